// Stand-in server for local runs and tests: the game socket (socket.io, event "message"), a plain game with stand-in players.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import stubs.server.Api.Fail;

import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Client -> server: {"header":{"x-access-token":T},"path":P,"body":{...}}; server -> client: {"code":N,"data":...}
 * or {"code":300,"msg":reason,"path":P}. One human per room, with two stand-in players drawn from the data set.
 */
class GameServer {
    /** Delays at StandInServer.timeScale 1; every one is multiplied by it. */
    static final int ALLOW_GRAB_TIME = 3, LIKE_COST = 1;
    static final long MATCH_MS = 2000, BOT_READY_MS = 1500, PREPARE_TIMEOUT_MS = 10000, BEGIN_TIMEOUT_MS = 15000,
            ROUND_START_MS = 1500, GRAB_WINDOW_MS = 9000, BOT_SING_MS = 5000, RECOGNIZE_MS = 1500, SING_TIMEOUT_MS = 30000,
            RESULT_TIMEOUT_MS = 15000, NEXT_SONG_MS = 2000;

    static class Player {
        final String id;
        final boolean bot;
        boolean ready, begun;
        int lives = StandInServer.lives, points, grabs, successes, best;
        Player(String id, boolean bot) { this.id = id; this.bot = bot; }
    }

    static class Game {
        final int seq;
        final DataSet.Classify classify;
        final List<Player> players = new ArrayList<>();
        final List<ScheduledFuture<?>> tasks = new ArrayList<>();
        final Set<Integer> used = new HashSet<>();
        String phase = "matching";
        int step, round = -1;
        boolean started, grabOpen, over;
        DataSet.Song song;
        Player singer;
        Game(int seq, DataSet.Classify classify) { this.seq = seq; this.classify = classify; }
        String roomId() { return "room-" + seq; }
    }

    private final DataSet data;
    private final int port;
    private final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, SocketIOClient> clients = new HashMap<>();
    private final Map<String, Game> games = new HashMap<>();
    private final Map<String, JSONObject> lastSettlement = new HashMap<>();
    private SocketIOServer io;
    private int seq, likeSeq;

    GameServer(DataSet data, int port) { this.data = data; this.port = port; }

    void start() {
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        c.getSocketConfig().setReuseAddress(true);
        c.setAuthorizationListener(hd -> { synchronized (data) { return data.userOf(hd.getSingleUrlParam("token")) != null; } });
        io = new SocketIOServer(c);
        io.addConnectListener(client -> {
            synchronized (data) {
                String uid = data.userOf(client.getHandshakeData().getSingleUrlParam("token"));
                client.set("uid", uid);
                clients.put(uid, client);
            }
        });
        io.addDisconnectListener(client -> exec.execute(() -> {
            synchronized (data) {
                String uid = client.get("uid");
                if (uid == null || clients.get(uid) != client) return;
                clients.remove(uid);
                Game g = games.get(uid);
                if (g != null) end(g);
            }
        }));
        io.addEventListener("message", String.class, (client, text, ack) -> exec.execute(() -> onMessage(client, text)));
        io.start();
    }

    void stop() {
        if (io != null) io.stop();
        exec.shutdownNow();
    }

    // ---------------------------------------------------------------- messages
    private void onMessage(SocketIOClient client, String text) {
        synchronized (data) {
            String path = null;
            try {
                JSONObject m = JSON.parseObject(text);
                path = m.getString("path");
                JSONObject header = m.getJSONObject("header"), body = m.getJSONObject("body");
                String token = header == null ? null : header.getString("x-access-token");
                String uid = token == null || token.isEmpty() ? client.get("uid") : data.userOf(token);
                if (uid == null) throw new Fail(401, "not logged in");
                clients.put(uid, client);
                handle(uid, path == null ? "" : path, body == null ? new JSONObject() : body);
            } catch (Exception e) {
                JSONObject err = new JSONObject(true);
                err.put("code", 300);
                err.put("msg", e instanceof Fail ? e.getMessage() : "bad message: " + e);
                err.put("path", path);
                client.sendEvent("message", JSON.toJSONString(err));
            }
        }
    }

    private void handle(String uid, String path, JSONObject body) {
        switch (path) {
            case "/api/game/joinGame": join(uid, body.getIntValue("classifyId")); break;
            case "/api/game/cancelGame": if (games.containsKey(uid)) end(games.get(uid)); break;
            case "/api/game/ready": ready(game(uid, "prepare"), uid); break;
            case "/api/game/beginGame": begin(game(uid, "playing"), uid, body.getString("roomId")); break;
            case "/api/game/grabMicrophone": grab(game(uid, "playing"), uid, body.getIntValue("round"), body.getBooleanValue("isGrab")); break;
            case "/api/game/beginRecognize": recognize(game(uid, "playing"), uid); break;
            case "/api/game/songResult": songResult(game(uid, "playing"), uid, body); break;
            case "/api/gift/like": like(game(uid, "playing"), uid); break;
            case "/api/game/roundOver": game(uid, "playing"); break; // rounds are timed here
            case "/api/game/clientOverGame":
                if (!lastSettlement.containsKey(uid)) throw new Fail(404, "no finished game");
                send(uid, 111, lastSettlement.get(uid));
                break;
            default: throw new Fail(404, "unknown path: " + path);
        }
    }

    private Game game(String uid, String phase) {
        Game g = games.get(uid);
        if (g == null || !g.phase.equals(phase)) throw new Fail(409, phase.equals("prepare") ? "not in a prepare room" : "not in a game");
        return g;
    }

    private Player player(Game g, String id) {
        for (Player p : g.players) if (p.id.equals(id)) return p;
        throw new Fail(404, "not in this room");
    }

    private void send(String uid, int code, Object payload) {
        SocketIOClient c = clients.get(uid);
        if (c == null) return;
        JSONObject m = new JSONObject(true);
        m.put("code", code);
        m.put("data", payload);
        c.sendEvent("message", JSON.toJSONString(m));
    }

    private void room(Game g, int code, Object payload) {
        for (Player p : g.players) if (!p.bot) send(p.id, code, payload);
    }

    /** Runs r after baseMs * timeScale unless the game moved on (another step) or ended meanwhile. */
    private void later(Game g, long baseMs, Runnable r) {
        int step = g.step;
        g.tasks.add(exec.schedule(() -> {
            synchronized (data) {
                try {
                    if (!g.over && g.step == step) r.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, Math.max(1, (long) (baseMs * StandInServer.timeScale)), TimeUnit.MILLISECONDS));
    }

    private String viewer(Game g) {
        for (Player p : g.players) if (!p.bot) return p.id;
        return null;
    }

    private JSONArray users(Game g, boolean aliveOnly) {
        JSONArray a = new JSONArray();
        for (Player p : g.players) if (!aliveOnly || p.lives > 0) a.add(data.userView(p.id, viewer(g)));
        return a;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    // ---------------------------------------------------------------- matching and prepare
    private void join(String uid, int classifyId) {
        if (games.containsKey(uid)) throw new Fail(409, "already in game");
        DataSet.Classify c = data.classify(classifyId);
        if (c == null) throw new Fail(404, "no such classify: " + classifyId);
        Game g = new Game(++seq, c);
        g.players.add(new Player(uid, false));
        List<String> others = new ArrayList<>(data.users.keySet());
        others.remove(uid);
        Collections.shuffle(others, data.random);
        for (String id : others.subList(0, Math.min(2, others.size()))) g.players.add(new Player(id, true));
        games.put(uid, g);
        later(g, MATCH_MS, () -> openPrepare(g));
    }

    private void openPrepare(Game g) {
        g.phase = "prepare";
        g.step++;
        room(g, 101, obj("roomId", "match-" + g.seq, "classifyName", g.classify.name, "grabNextRound", 0, "users", users(g, false)));
        int i = 0;
        for (Player p : g.players) if (p.bot) later(g, BOT_READY_MS * ++i, () -> ready(g, p.id));
        later(g, PREPARE_TIMEOUT_MS, () -> { room(g, 103, null); end(g); });
    }

    private void ready(Game g, String id) {
        Player p = player(g, id);
        if (p.ready) return;
        p.ready = true;
        room(g, 102, obj("id", id, "isReady", true));
        for (Player q : g.players) if (!q.ready) return;
        g.phase = "playing";
        g.step++;
        room(g, 105, obj("type", g.classify.type, "roomId", g.roomId(), "yunxinId", g.roomId(), "lifeCount", StandInServer.lives,
                "roundCount", StandInServer.rounds, "users", users(g, false), "av_type", 1, "allowWatch", false, "allowGift", true));
        later(g, BEGIN_TIMEOUT_MS, () -> startRounds(g));
    }

    // ---------------------------------------------------------------- rounds
    private void begin(Game g, String uid, String roomId) {
        if (!g.roomId().equals(roomId)) throw new Fail(404, "no such room: " + roomId);
        player(g, uid).begun = true;
        for (Player p : g.players) if (!p.bot && !p.begun) return;
        startRounds(g);
    }

    private void startRounds(Game g) {
        if (g.started) return;
        g.started = true;
        g.step++;
        later(g, ROUND_START_MS, () -> nextRound(g));
    }

    private void nextRound(Game g) {
        g.step++;
        g.round++;
        g.singer = null;
        List<DataSet.Song> pool = data.songsOf(g.classify.id);
        pool.removeIf(s -> g.used.contains(s.id));
        if (pool.isEmpty()) {
            g.used.clear();
            pool = data.songsOf(g.classify.id);
        }
        g.song = pool.get(data.random.nextInt(pool.size()));
        g.used.add(g.song.id);
        data.currentRoundSong = g.song;
        g.grabOpen = true;
        room(g, 107, obj("round", g.round, "allowGrabTime", ALLOW_GRAB_TIME, "musicInfo", data.musicInfo(g.song),
                "grabMicUsers", users(g, true)));
        later(g, GRAB_WINDOW_MS, () -> grabTimeout(g));
    }

    private void grab(Game g, String uid, int round, boolean isGrab) {
        if (!g.grabOpen || round != g.round) throw new Fail(409, "grab closed for round " + round);
        Player p = player(g, uid);
        if (p.lives <= 0) throw new Fail(403, "no life left");
        if (isGrab) give(g, p);
    }

    private void grabTimeout(Game g) {
        g.grabOpen = false;
        List<Player> bots = new ArrayList<>();
        for (Player p : g.players) if (p.bot && p.lives > 0) bots.add(p);
        if (!bots.isEmpty() && data.random.nextDouble() < StandInServer.botGrabChance) {
            give(g, bots.get(data.random.nextInt(bots.size())));
        } else {
            g.step++;
            room(g, 114, g.round);
            roundEnd(g);
        }
    }

    private void give(Game g, Player p) {
        g.grabOpen = false;
        g.step++;
        g.singer = p;
        p.grabs++;
        room(g, 109, obj("musicInfo", data.musicInfo(g.song), "grabUser", data.userView(p.id, viewer(g))));
        if (!p.bot) {
            later(g, SING_TIMEOUT_MS, () -> score(g, p, false, 0));
            return;
        }
        later(g, BOT_SING_MS, () -> {
            g.step++;
            room(g, 112, null);
            later(g, RECOGNIZE_MS, () -> {
                boolean ok = data.random.nextDouble() < StandInServer.botSuccessChance;
                score(g, p, ok, ok ? Math.round((0.6f + 0.4f * data.random.nextFloat()) * 100) / 100f : 0);
            });
        });
    }

    private void recognize(Game g, String uid) {
        if (g.singer == null || !g.singer.id.equals(uid)) throw new Fail(409, "you are not singing");
        g.step++;
        room(g, 112, null);
        Player p = g.singer;
        later(g, RESULT_TIMEOUT_MS, () -> score(g, p, false, 0));
    }

    private void songResult(Game g, String uid, JSONObject body) {
        if (g.singer == null || !g.singer.id.equals(uid)) throw new Fail(409, "you are not singing");
        if (body.getIntValue("lyricId") != g.song.id) throw new Fail(400, "wrong lyricId: " + body.getIntValue("lyricId"));
        score(g, g.singer, body.getBooleanValue("success"), body.getFloatValue("score"));
    }

    private void score(Game g, Player p, boolean success, float score) {
        g.step++;
        g.singer = null;
        if (success) {
            int points = Math.round(score <= 1 ? score * 100 : score);
            p.points += points;
            p.best = Math.max(p.best, points);
            p.successes++;
        }
        room(g, 110, obj("success", success, "score", score, "userId", p.id, "lyricId", g.song.id));
        if (!success) {
            p.lives = Math.max(0, p.lives - 1);
            room(g, 104, obj("roomId", g.roomId(), "userId", p.id, "lifeCount", p.lives));
        }
        roundEnd(g);
    }

    private void roundEnd(Game g) {
        boolean humanAlive = false;
        for (Player p : g.players) humanAlive |= !p.bot && p.lives > 0;
        if (g.round + 1 >= StandInServer.rounds || !humanAlive) {
            later(g, NEXT_SONG_MS, () -> finish(g));
        } else {
            later(g, NEXT_SONG_MS, () -> {
                room(g, 115, null);
                later(g, ROUND_START_MS, () -> nextRound(g));
            });
        }
    }

    private void like(Game g, String uid) {
        Player singer = g.singer;
        if (singer == null || singer.id.equals(uid)) throw new Fail(409, "nobody to like");
        JSONObject me = data.users.get(uid), target = data.users.get(singer.id);
        if (me.getIntValue("score") < LIKE_COST) throw new Fail(403, "not enough score");
        me.put("score", me.getIntValue("score") - LIKE_COST);
        target.put("likeCount", target.getIntValue("likeCount") + 1);
        room(g, 108, obj("roomId", g.roomId(), "userId", singer.id, "songId", g.song.id, "id", ++likeSeq, "fromUserId", uid));
        room(g, 121, obj("currentScore", me.getIntValue("score"), "roomId", g.roomId(), "userId", uid));
    }

    // ---------------------------------------------------------------- settlement
    private void finish(Game g) {
        g.step++;
        List<Player> ranked = new ArrayList<>(g.players);
        ranked.sort((a, b) -> a.points != b.points ? b.points - a.points : b.lives - a.lives);
        JSONArray users = new JSONArray();
        for (Player p : ranked) {
            JSONObject u = data.users.get(p.id);
            u.put("totalGames", u.getIntValue("totalGames") + 1);
            u.put("totalGrabSuccess", u.getIntValue("totalGrabSuccess") + p.grabs);
            u.put("totalSongSuccess", u.getIntValue("totalSongSuccess") + p.successes);
            u.put("score", u.getIntValue("score") + p.points);
            if (p == ranked.get(0) && p.points > 0) u.put("manOfTheMatch", u.getIntValue("manOfTheMatch") + 1);
            data.addTodayScore(p.id, p.points);
            JSONObject v = data.userView(p.id, viewer(g));
            v.put("index", users.size() + 1);
            v.put("currentSore", p.points);
            v.put("grabMicCount", p.grabs);
            v.put("selfMaxGrade_S", p.best >= 90 ? "S" : p.best >= 80 ? "A" : p.best >= 70 ? "B" : p.best > 0 ? "C" : "-");
            users.add(v);
        }
        String winner = data.users.get(ranked.get(0).id).getString("nickName");
        Player me = player(g, viewer(g));
        String share = "I scored " + me.points + " points in " + g.classify.name + " (" + me.successes + " of " + (g.round + 1)
                + " songs sung right)";
        JSONObject s = obj("roomId", g.roomId(), "gameId", "game-" + g.seq, "lyric", g.song == null ? null : data.musicInfo(g.song),
                "tip", ranked.get(0).points > 0 ? winner + " wins with " + ranked.get(0).points + " points" : "Nobody scored this time",
                "resultTip", "You scored " + me.points + " points, rank " + (ranked.indexOf(me) + 1) + " of " + ranked.size(),
                "users", users, "shareText", share, "shareUrl", data.base + "/ms/share/game/" + g.seq);
        data.gameShares.put(g.seq, share);
        room(g, 120, null);
        room(g, 111, s);
        for (Player p : g.players) if (!p.bot) lastSettlement.put(p.id, s);
        end(g);
    }

    private void end(Game g) {
        g.over = true;
        g.phase = "over";
        for (ScheduledFuture<?> t : g.tasks) t.cancel(false);
        for (Player p : g.players) if (!p.bot) games.remove(p.id, g);
    }
}
