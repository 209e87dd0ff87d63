// Stand-in server for local runs and tests: every endpoint of APIServers (/ms/api/...), computed from the DataSet.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubs.server.DataSet.Record;
import stubs.server.DataSet.Song;

import java.time.LocalDate;
import java.util.*;

/** Answers {"code":200,"msg":"ok","data":...} or {"code":N,"msg":reason}. */
class Api {
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private final DataSet data;

    Api(DataSet data) { this.data = data; }

    /** path is what follows /ms/api/; p holds query and form fields; token is the x-access-token header. */
    String call(String path, Map<String, String> p, String token) {
        JSONObject env = new JSONObject(true);
        synchronized (data) {
            try {
                Object result = route(path, p, data.userOf(token));
                env.put("code", 200); env.put("msg", "ok"); env.put("data", result);
            } catch (Fail f) {
                env.put("code", f.code); env.put("msg", f.getMessage());
            }
        }
        return JSON.toJSONString(env);
    }

    private Object route(String path, Map<String, String> p, String uid) {
        switch (path) {
            case "index/homeData": return home();
            case "recordPost/getRecordRankList": return leadRank(uid);
            case "recordPost/getScoreRankList": return todayRank(me(uid));
            case "user/getSongClassifyList": return classifies(reqInt(p, "gameTypeId"));
            case "recordPost/searchSong": return searchSong(str(p, "name"));
            case "recordPost/searchLyric": return searchLyric(req(p, "songName"), str(p, "artist"), uid);
            case "recordPost/getLyricList": return page(square(uid), p, 10);
            case "recordPost/getHotLyric": return hotLyrics(uid);
            case "recordPost/getRecordList": return recordList(reqInt(p, "lyricId"), intParam(p, "type", 0), p, uid);
            case "recordPost/uploadRecord": return uploadRecord(p, me(uid));
            case "recordPost/getUserInfoRecordList": return userRecords(p, uid);
            case "country/all": return data.countriesView();
            case "country/getProvinceArea": return provinces(req(p, "code"));
            case "user/getVerifyCode": return sendCode(req(p, "phoneCode"), req(p, "phoneNumber"));
            case "user/registerWithPlatform": return loginWithPlatform(p);
            case "user/registerOrLoginWithCode": return loginWithCode(p);
            case "user/getUser": return data.tokenOf(user(req(p, "userId")));
            case "game/shareSuccess": return share(req(p, "roomId"), me(uid));
            case "user/setUserInfo": return setUserInfo(p, me(uid));
            case "index/getUpgradeInfo": return upgrade(req(p, "platform"));
            case "relation/userFollowRelation": return contacts(reqInt(p, "status"), p, me(uid));
            case "user/findUserInfo": return data.userView(str(p, "userId").isEmpty() ? me(uid) : user(p.get("userId").trim()), uid);
            case "relation/follow": return follow(req(p, "targetId"), Boolean.parseBoolean(req(p, "flag")), me(uid));
            case "recordPost/voteForRecord": return vote(reqInt(p, "recordId"), me(uid));
            case "recordPost/getSharePick": return sharePick(me(uid));
            case "lyric/uploadLyric": return uploadLyric(p, me(uid));
            case "report/reportUser": return report(user(req(p, "reportedUserId")), req(p, "reason"), str(p, "content"), me(uid));
            case "message/getMessages": return page(data.messages.getOrDefault(me(uid), Collections.emptyList()), p, 20);
            default: throw new Fail(404, "no such endpoint: " + path);
        }
    }

    // ---------------------------------------------------------------- parameters
    private static String str(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v.trim();
    }

    private static String req(Map<String, String> p, String name) {
        String v = str(p, name);
        if (v.isEmpty()) throw new Fail(400, "missing " + name);
        return v;
    }

    private static int intParam(Map<String, String> p, String name, int def) {
        String v = str(p, name);
        if (v.isEmpty()) return def;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Fail(400, "bad " + name + ": " + v);
        }
    }

    private static int reqInt(Map<String, String> p, String name) {
        req(p, name);
        return intParam(p, name, 0);
    }

    private static String me(String uid) {
        if (uid == null) throw new Fail(401, "not logged in");
        return uid;
    }

    private String user(String id) {
        if (!data.users.containsKey(id)) throw new Fail(404, "no such user: " + id);
        return id;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p, int defaultSize) {
        int num = intParam(p, "pageNum", 1), size = intParam(p, "pageSize", defaultSize);
        if (num < 1 || size < 1) throw new Fail(400, "bad page");
        int from = (num - 1) * size;
        return from >= all.size() ? Collections.<T>emptyList() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ---------------------------------------------------------------- home, ranks, classifies
    private JSONObject home() {
        JSONArray banners = new JSONArray();
        banners.add(banner(data.base + "/ms/page/event", "Sing-along week", "banner-event"));
        String leader = data.weekLeader();
        banners.add(leader == null ? banner(DataSet.SCHEME + "rank_list", "Today's ranking", "banner-rank")
                : banner(DataSet.SCHEME + "user_detail?_key_user_id=" + leader,
                "Lead singer of the week: " + data.users.get(leader).getString("nickName"), "banner-leader"));
        JSONObject o = new JSONObject(true);
        o.put("bannerList", banners);
        return o;
    }

    private JSONObject banner(String scheme, String title, String img) {
        JSONObject b = new JSONObject(true);
        b.put("scheme", scheme); b.put("title", title); b.put("img", data.base + "/ms/static/img/" + img + ".png");
        return b;
    }

    private List<JSONObject> rank(Map<String, Integer> counts, String viewer) {
        List<Map.Entry<String, Integer>> es = new ArrayList<>(counts.entrySet());
        es.sort((a, b) -> b.getValue() - a.getValue());
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : es) {
            if (e.getValue() <= 0 || out.size() >= 20) continue;
            JSONObject o = new JSONObject(true);
            o.put("count", e.getValue()); o.put("user", data.userView(e.getKey(), viewer));
            out.add(o);
        }
        return out;
    }

    private List<JSONObject> leadRank(String uid) {
        Map<String, Integer> votes = new HashMap<>();
        for (Record r : data.records) votes.merge(r.userId, r.votes, Integer::sum);
        return rank(votes, uid);
    }

    private JSONObject todayRank(String uid) {
        data.todayScore(uid);
        JSONObject o = new JSONObject(true);
        o.put("recordRankList", rank(data.todayScores, uid));
        o.put("currentDayScore", data.todayScore(uid));
        return o;
    }

    private JSONObject classifies(int gameTypeId) {
        if (!data.rules.containsKey(gameTypeId)) throw new Fail(404, "no such game type: " + gameTypeId);
        JSONArray list = new JSONArray();
        for (DataSet.Classify c : data.classifies) {
            if (c.type != gameTypeId) continue;
            JSONObject o = new JSONObject(true);
            o.put("id", c.id); o.put("type", c.type); o.put("name", c.name); o.put("parentId", gameTypeId);
            o.put("img", data.base + "/ms/static/img/classify-" + c.id + ".png"); o.put("count", data.songsOf(c.id).size());
            list.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put("id", gameTypeId); o.put("name", gameTypeId == 2 ? "Special" : "Star");
        o.put("rules", data.rules.get(gameTypeId)); o.put("songClassifies", list);
        return o;
    }

    // ---------------------------------------------------------------- songs and recordings
    private List<JSONObject> searchSong(String name) {
        List<JSONObject> out = new ArrayList<>();
        if (name.isEmpty()) return out;
        Set<String> seen = new HashSet<>();
        String key = name.toLowerCase();
        for (Song s : data.songs) {
            if (!(s.title.toLowerCase().contains(key) || s.artist.toLowerCase().contains(key)) || !seen.add(s.title + "\n" + s.artist)) continue;
            JSONObject o = new JSONObject(true);
            o.put("title", s.title); o.put("artist", s.artist);
            out.add(o);
        }
        return out;
    }

    private List<JSONObject> searchLyric(String title, String artist, String uid) {
        List<JSONObject> out = new ArrayList<>();
        for (Song s : data.songs)
            if (s.title.equalsIgnoreCase(title) && (artist.isEmpty() || s.artist.equalsIgnoreCase(artist))) out.add(data.songView(s, uid));
        return out;
    }

    /** One entry per sung lyric part: its best-voted recording, newest sung part first. */
    private List<JSONObject> square(String uid) {
        Map<Integer, Record> best = new HashMap<>(), newest = new HashMap<>();
        for (Record r : data.records) {
            best.merge(r.lyricId, r, (a, b) -> DataSet.HOT.compare(a, b) <= 0 ? a : b);
            newest.merge(r.lyricId, r, (a, b) -> a.time >= b.time ? a : b);
        }
        List<Integer> lyrics = new ArrayList<>(best.keySet());
        lyrics.sort((a, b) -> Long.compare(newest.get(b).time, newest.get(a).time));
        List<JSONObject> out = new ArrayList<>();
        for (int id : lyrics) out.add(data.recordView(best.get(id), uid));
        return out;
    }

    private List<JSONObject> hotLyrics(String uid) {
        List<Song> all = new ArrayList<>(data.songs);
        all.sort((a, b) -> data.recordsOfLyric(b.id).size() - data.recordsOfLyric(a.id).size());
        List<JSONObject> out = new ArrayList<>();
        for (Song s : all.subList(0, Math.min(10, all.size()))) out.add(data.songView(s, uid));
        return out;
    }

    private List<JSONObject> recordList(int lyricId, int type, Map<String, String> p, String uid) {
        if (data.song(lyricId) == null) throw new Fail(404, "no such lyric: " + lyricId);
        if (type != 0 && type != 1) throw new Fail(400, "bad type: " + type);
        List<Record> list = data.recordsOfLyric(lyricId);
        list.sort(type == 0 ? DataSet.HOT : DataSet.NEW);
        List<JSONObject> out = new ArrayList<>();
        for (Record r : page(list, p, 10)) out.add(data.recordView(r, uid));
        return out;
    }

    private int uploadRecord(Map<String, String> p, String uid) {
        int lyricId = reqInt(p, "lyricId");
        if (data.song(lyricId) == null) throw new Fail(404, "no such lyric: " + lyricId);
        int seconds = intParam(p, "persitent", 15);
        if (seconds < 1) throw new Fail(400, "bad persitent: " + seconds);
        return data.addRecord(lyricId, uid, req(p, "recordUrl"), seconds).id;
    }

    private List<JSONObject> userRecords(Map<String, String> p, String uid) {
        String who = str(p, "userId").isEmpty() ? me(uid) : user(p.get("userId").trim());
        List<Record> list = new ArrayList<>();
        for (Record r : data.records) if (r.userId.equals(who)) list.add(r);
        list.sort(DataSet.NEW);
        List<JSONObject> out = new ArrayList<>();
        for (Record r : page(list, p, 10)) out.add(data.recordView(r, uid));
        return out;
    }

    private int vote(int recordId, String uid) {
        Record r = data.record(recordId);
        if (r == null) throw new Fail(404, "no such recording: " + recordId);
        if (r.voters.contains(uid)) throw new Fail(409, "already picked");
        JSONObject u = data.users.get(uid);
        int left = u.getIntValue("votes");
        if (left < 1) throw new Fail(403, "no picks left");
        u.put("votes", left - 1);
        r.votes++;
        r.voters.add(uid);
        if (!r.userId.equals(uid))
            data.notify(r.userId, "New pick", u.getString("nickName") + " picked your recording of " + data.song(r.lyricId).title,
                    DataSet.SCHEME + "user_detail?_key_user_id=" + uid);
        return left - 1;
    }

    private int sharePick(String uid) {
        JSONObject u = data.users.get(uid);
        if (!LocalDate.now().equals(data.sharePickDay.get(uid))) {
            data.sharePickDay.put(uid, LocalDate.now());
            u.put("votes", u.getIntValue("votes") + 1);
        }
        return u.getIntValue("votes");
    }

    private String uploadLyric(Map<String, String> p, String uid) {
        String title = req(p, "title"), artist = req(p, "artist"), l0 = req(p, "lyric0"), l1 = req(p, "lyric1");
        for (Song s : data.songs)
            if (s.title.equalsIgnoreCase(title) && s.artist.equalsIgnoreCase(artist) && s.lyric0.equalsIgnoreCase(l0))
                throw new Fail(409, "lyric already exists");
        return String.valueOf(data.addSong(title, artist, l0, l1, uid).id);
    }

    // ---------------------------------------------------------------- regions, login, profile
    private JSONArray provinces(String code) {
        JSONArray a = data.provincesView(code);
        if (a == null) throw new Fail(404, "no such country: " + code);
        return a;
    }

    private static String phoneKey(String phoneCode, String phoneNumber) {
        return phoneCode.replace("+", "") + " " + phoneNumber;
    }

    private String sendCode(String phoneCode, String phoneNumber) {
        if (!phoneCode.replace("+", "").matches("\\d{1,4}") || !phoneNumber.matches("\\d{5,15}"))
            throw new Fail(400, "bad phone number");
        int digits = 4 + data.random.nextInt(3);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) code.append(data.random.nextInt(10));
        data.verifyCodes.put(phoneKey(phoneCode, phoneNumber), code.toString());
        // The code only reaches this console; a live server would deliver it to the phone.
        System.out.println("[StandInServer] verify code for +" + phoneKey(phoneCode, phoneNumber) + ": " + code);
        return "code sent";
    }

    private JSONObject loginWithCode(Map<String, String> p) {
        String key = phoneKey(req(p, "phoneCode"), req(p, "phoneNumber"));
        String code = str(p, "code");
        if (code.isEmpty() || !code.equals(data.verifyCodes.get(key))) throw new Fail(403, "wrong code");
        data.verifyCodes.remove(key);
        String uid = null;
        for (JSONObject u : data.users.values())
            if (key.equals(phoneKey(u.getString("phoneCode") + "", u.getString("phoneNumber") + ""))) uid = u.getString("id");
        if (uid == null) {
            JSONObject u = data.newUser("Singer" + (data.users.size() + 1), 0, 20, "", 50, 80);
            u.put("phoneCode", key.split(" ")[0]); u.put("phoneNumber", key.split(" ")[1]);
            uid = u.getString("id");
        }
        JSONObject o = new JSONObject(true);
        o.put("token", data.tokenOf(uid)); o.put("user", data.userView(uid, uid));
        return o;
    }

    private String loginWithPlatform(Map<String, String> p) {
        String key = (str(p, "platform").isEmpty() ? "instagram" : str(p, "platform")) + ":" + req(p, "openId");
        for (JSONObject u : data.users.values()) if (key.equals(u.getString("platformKey"))) return data.tokenOf(u.getString("id"));
        String name = str(p, "nickName");
        JSONObject u = data.newUser(name.isEmpty() ? "Singer" + (data.users.size() + 1) : name, 0, 20, "", 50, 80);
        u.put("platformKey", key);
        if (!str(p, "headImgUrl").isEmpty()) u.put("headImgUrl", str(p, "headImgUrl"));
        return data.tokenOf(u.getString("id"));
    }

    private String share(String roomId, String uid) {
        JSONObject s = new JSONObject(true);
        s.put("userId", uid); s.put("roomId", roomId); s.put("time", System.currentTimeMillis());
        data.shares.add(s);
        return "shared";
    }

    private String setUserInfo(Map<String, String> p, String uid) {
        JSONObject u = data.users.get(uid);
        if (p.containsKey("nickName") && str(p, "nickName").isEmpty()) throw new Fail(400, "empty nickName");
        for (String key : new String[]{"nickName", "birthday", "address", "headImgUrl"})
            if (p.containsKey(key)) u.put(key, str(p, key));
        if (p.containsKey("sex")) {
            int sex = intParam(p, "sex", 0);
            if (sex != 0 && sex != 1) throw new Fail(400, "bad sex: " + sex);
            u.put("sex", sex);
        }
        if (p.containsKey("age")) {
            int age = intParam(p, "age", 0);
            if (age < 0 || age > 150) throw new Fail(400, "bad age: " + age);
            u.put("age", age);
        }
        return "saved";
    }

    private JSONObject upgrade(String platform) {
        if (!platform.equalsIgnoreCase("android")) throw new Fail(404, "no upgrade for " + platform);
        JSONObject o = new JSONObject(true);
        o.put("baseName", "googleplay-release"); o.put("enabled", true); o.put("fullName", "googleplayRelease");
        o.put("outputFile", "app-googleplay-release.apk"); o.put("path", data.base + "/ms/static/app-googleplay-release.apk");
        o.put("splits", new JSONArray()); o.put("type", "MAIN"); o.put("versionCode", 140); o.put("versionName", "1.4.0");
        return o;
    }

    private List<JSONObject> contacts(int status, Map<String, String> p, String uid) {
        if (status < 1 || status > 3) throw new Fail(400, "bad status: " + status);
        List<JSONObject> all = new ArrayList<>();
        for (String id : data.users.keySet()) {
            int rel = data.relation(uid, id);
            if (rel == 3 || rel == status) all.add(data.userView(id, uid));
        }
        return page(all, p, 20);
    }

    private int follow(String target, boolean flag, String uid) {
        user(target);
        if (target.equals(uid)) throw new Fail(400, "cannot follow yourself");
        data.follow(uid, target, flag);
        return data.relation(uid, target);
    }

    private String report(String reported, String reason, String content, String uid) {
        if (reported.equals(uid)) throw new Fail(400, "cannot report yourself");
        JSONObject r = new JSONObject(true);
        r.put("id", data.reports.size() + 1); r.put("fromUserId", uid); r.put("reportedUserId", reported);
        r.put("reason", reason); r.put("content", content); r.put("time", System.currentTimeMillis());
        data.reports.add(r);
        System.out.println("[StandInServer] report by " + uid + " on " + reported + ": " + reason);
        return "reported";
    }
}
