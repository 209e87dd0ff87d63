// Stand-in server for local runs and tests: the in-memory data set (users, songs, recordings, relations, messages, regions, S3 objects).
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.*;

/** All state of the stand-in server. Callers hold the lock of this object while they read or change it. */
class DataSet {
    static final String SCHEME = "meetmusic://com.taldelor.meetmusic/page/";

    static class Song { int id; String title, artist, lyric0, lyric1; Set<Integer> classifies = new HashSet<>(); String uploader; }
    static class Record { int id, lyricId, votes, persitent; String userId, recordUrl; long time; Set<String> voters = new HashSet<>(); }
    static class Classify { int id, type; String name; }
    static class Stored { final String type; final byte[] bytes; Stored(String type, byte[] bytes) { this.type = type; this.bytes = bytes; } }
    static class Country { String countryEn, code, mobilePrefix; Map<String, List<String>> provinces = new LinkedHashMap<>(); }

    final String base;
    final Random random;
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();          // token -> user id
    final Set<String> follows = new HashSet<>();                  // "a>b": a follows b
    final List<Song> songs = new ArrayList<>();
    final List<Record> records = new ArrayList<>();
    final List<Classify> classifies = new ArrayList<>();
    final Map<Integer, String> rules = new HashMap<>();
    final List<Country> countries = new ArrayList<>();
    final Map<String, List<JSONObject>> messages = new HashMap<>();
    final Map<String, String> verifyCodes = new HashMap<>();     // "phoneCode phoneNumber" -> code
    final Map<String, LocalDate> sharePickDay = new HashMap<>();
    final Map<String, Integer> todayScores = new HashMap<>();
    final List<JSONObject> reports = new ArrayList<>(), shares = new ArrayList<>();
    final Map<Integer, String> gameShares = new HashMap<>();     // game number -> share text
    final Map<String, Stored> objects = new HashMap<>();          // S3 "bucket/key" -> stored object
    LocalDate scoreDay = LocalDate.now();
    Song currentRoundSong;                                        // song of the latest round the game started
    private int nextMessageId = 1;

    DataSet(String base, long seed) {
        this.base = base;
        this.random = new Random(seed);
        classify(5, 2, "Folk Classics"); classify(6, 2, "Holiday & Party"); classify(7, 2, "Nursery Rhymes");
        classify(11, 15, "Stephen Foster"); classify(12, 15, "Robert Burns"); classify(13, 15, "Traditional");
        rules.put(2, "Three singers, three lives each. Listen to the clip, grab the mic when the countdown ends and sing the line."
                + " A song the judge does not recognise costs a life. Most points after the last round wins.");
        rules.put(15, "Star rooms play the songs of one artist. Grab the mic, sing the line, keep your lives: the best singer wins.");
        song("Twinkle, Twinkle, Little Star", "Jane Taylor", new int[]{7}, "Twinkle, twinkle, little star", "How I wonder what you are",
                "Up above the world so high", "Like a diamond in the sky");
        song("Jingle Bells", "James Lord Pierpont", new int[]{6}, "Dashing through the snow", "In a one-horse open sleigh",
                "Jingle bells, jingle bells", "Jingle all the way");
        song("Amazing Grace", "John Newton", new int[]{5}, "Amazing grace, how sweet the sound", "That saved a wretch like me",
                "I once was lost, but now am found", "Was blind, but now I see");
        song("Oh! Susanna", "Stephen Foster", new int[]{6, 11}, "I come from Alabama", "With a banjo on my knee",
                "Oh! Susanna, oh don't you cry for me", "For I come from Alabama with a banjo on my knee");
        song("Camptown Races", "Stephen Foster", new int[]{6, 11}, "Camptown ladies sing this song", "Doo-dah! Doo-dah!",
                "Gwine to run all night", "Gwine to run all day");
        song("Auld Lang Syne", "Robert Burns", new int[]{6, 12}, "Should auld acquaintance be forgot", "And never brought to mind",
                "For auld lang syne, my dear", "For auld lang syne");
        song("A Red, Red Rose", "Robert Burns", new int[]{12}, "O my Luve is like a red, red rose", "That's newly sprung in June");
        song("Scarborough Fair", "Traditional", new int[]{5, 13}, "Are you going to Scarborough Fair", "Parsley, sage, rosemary and thyme");
        song("Greensleeves", "Traditional", new int[]{5, 13}, "Alas, my love, you do me wrong", "To cast me off discourteously");
        song("Row, Row, Row Your Boat", "Traditional", new int[]{7, 13}, "Row, row, row your boat", "Gently down the stream",
                "Merrily, merrily, merrily, merrily", "Life is but a dream");
        song("Yankee Doodle", "Traditional", new int[]{5, 7, 13}, "Yankee Doodle went to town", "A-riding on a pony");
        song("Home on the Range", "Brewster Higley", new int[]{5}, "Oh, give me a home where the buffalo roam", "Where the deer and the antelope play");
        song("Beautiful Dreamer", "Stephen Foster", new int[]{11}, "Beautiful dreamer, wake unto me", "Starlight and dewdrops are waiting for thee");

        country("United States", "US", "1", "Texas", "Austin,Houston,Dallas", "California", "Los Angeles,San Diego,San Francisco");
        country("United Kingdom", "GB", "44", "England", "London,Manchester,Leeds", "Scotland", "Edinburgh,Glasgow");
        country("India", "IN", "91", "Maharashtra", "Mumbai,Pune", "Karnataka", "Bengaluru,Mysuru");
        country("Brazil", "BR", "55", "São Paulo", "São Paulo,Campinas", "Rio de Janeiro", "Rio de Janeiro,Niterói");

        JSONObject mia = newUser("Mia", 0, 24, "Austin , Texas , United States", 120, 100);
        mia.put("phoneCode", "1"); mia.put("phoneNumber", "5550101");
        newUser("Leo", 1, 27, "London , England , United Kingdom", 95, 90);
        newUser("Ava", 0, 22, "Mumbai , Maharashtra , India", 80, 85);
        newUser("Noah", 1, 30, "Campinas , São Paulo , Brazil", 60, 70);
        newUser("Zoe", 0, 19, "San Diego , California , United States", 150, 100);
        follow("2", "1", true); follow("1", "2", true); follow("3", "1", true); follow("1", "4", true); follow("5", "2", true);
        long min = 60_000L, now = System.currentTimeMillis();
        int[][] recs = {{1, 2, 30, 12, 14}, {1, 3, 90, 5, 12}, {3, 1, 180, 9, 16}, {5, 5, 300, 21, 18}, {5, 2, 1200, 3, 15},
                {11, 4, 1560, 7, 13}, {14, 5, 2880, 15, 17}, {16, 3, 2900, 2, 10}, {7, 1, 4320, 6, 14}, {19, 2, 5760, 4, 16},
                {1, 5, 7200, 8, 12}, {15, 4, 8640, 1, 11}};
        for (int[] s : recs) {
            Record r = addRecord(s[0], String.valueOf(s[1]), null, s[4]);
            r.time = now - s[2] * min;
            r.votes = s[3];
        }
        records.get(3).voters.add("1");
        todayScores.put("5", 140); todayScores.put("2", 90); todayScores.put("3", 40);
    }

    // ---------------------------------------------------------------- seeding helpers
    private void classify(int id, int type, String name) {
        Classify c = new Classify(); c.id = id; c.type = type; c.name = name; classifies.add(c);
    }

    private void song(String title, String artist, int[] classifyIds, String... lines) {
        for (int i = 0; i + 1 < lines.length; i += 2) {
            Song s = addSong(title, artist, lines[i], lines[i + 1], null);
            for (int c : classifyIds) s.classifies.add(c);
        }
    }

    private void country(String en, String code, String prefix, String... provinceCities) {
        Country c = new Country(); c.countryEn = en; c.code = code; c.mobilePrefix = prefix;
        for (int i = 0; i + 1 < provinceCities.length; i += 2) c.provinces.put(provinceCities[i], Arrays.asList(provinceCities[i + 1].split(",")));
        countries.add(c);
    }

    // ---------------------------------------------------------------- users, tokens, relations
    JSONObject newUser(String nickName, int sex, int age, String address, int score, int credit) {
        String id = String.valueOf(users.size() + 1);
        JSONObject u = new JSONObject(true);
        u.put("id", id); u.put("mmId", "MM" + (10000 + users.size() + 1)); u.put("nickName", nickName);
        u.put("sex", sex); u.put("age", age); u.put("address", address); u.put("birthday", (LocalDate.now().getYear() - age) + "-06-01");
        u.put("headImgUrl", base + "/ms/static/img/user-" + id + ".png");
        u.put("score", score); u.put("credit", credit); u.put("votes", 3); u.put("likeCount", 0);
        u.put("prohibitionTime", 0L); u.put("manOfTheMatch", 0); u.put("totalGames", 0); u.put("totalGrabSuccess", 0);
        u.put("totalSongSuccess", 0);
        users.put(id, u);
        notify(id, "Welcome", "Welcome, " + nickName + "! See who sings best today.", SCHEME + "rank_list");
        return u;
    }

    String tokenOf(String userId) {
        for (Map.Entry<String, String> e : tokens.entrySet()) if (e.getValue().equals(userId)) return e.getKey();
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    String userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** 4 none (also when no viewer; 0 for oneself), 1 viewer follows target, 2 target follows viewer (fan), 3 mutual: the app's codes. */
    int relation(String viewer, String target) {
        if (viewer == null) return 4;
        if (viewer.equals(target)) return 0;
        boolean f = follows.contains(viewer + ">" + target), b = follows.contains(target + ">" + viewer);
        return f && b ? 3 : f ? 1 : b ? 2 : 4;
    }

    void follow(String from, String to, boolean flag) {
        if (flag) {
            if (follows.add(from + ">" + to))
                notify(to, "New fan", users.get(from).getString("nickName") + " followed you", SCHEME + "user_detail?_key_user_id=" + from);
        } else {
            follows.remove(from + ">" + to);
        }
    }

    JSONObject userView(String id, String viewer) {
        JSONObject v = new JSONObject(true);
        v.putAll(users.get(id));
        int following = 0, fans = 0;
        for (String f : follows) {
            if (f.startsWith(id + ">")) following++;
            if (f.endsWith(">" + id)) fans++;
        }
        v.put("followCount", following);
        v.put("fansCount", fans);
        v.put("isFollow", relation(viewer, id));
        v.put("weekLeader", id.equals(weekLeader()) ? 1 : 0);
        v.remove("platformKey");
        if (!id.equals(viewer)) {
            v.remove("votes"); v.remove("phoneCode"); v.remove("phoneNumber");
        }
        return v;
    }

    /** The user whose recordings of the last 7 days got the most votes, or null. */
    String weekLeader() {
        Map<String, Integer> sum = new HashMap<>();
        long since = System.currentTimeMillis() - 7 * 86_400_000L;
        for (Record r : records) if (r.time >= since) sum.merge(r.userId, r.votes, Integer::sum);
        String best = null;
        for (Map.Entry<String, Integer> e : sum.entrySet()) if (best == null || e.getValue() > sum.get(best)) best = e.getKey();
        return best;
    }

    void notify(String userId, String title, String content, String scheme) {
        JSONObject m = new JSONObject(true);
        m.put("id", nextMessageId++); m.put("title", title); m.put("content", content);
        m.put("time", System.currentTimeMillis()); m.put("scheme", scheme);
        messages.computeIfAbsent(userId, k -> new ArrayList<>()).add(0, m);
    }

    int todayScore(String userId) {
        if (!LocalDate.now().equals(scoreDay)) { todayScores.clear(); scoreDay = LocalDate.now(); }
        Integer s = todayScores.get(userId);
        return s == null ? 0 : s;
    }

    void addTodayScore(String userId, int points) {
        todayScores.put(userId, todayScore(userId) + points);
    }

    // ---------------------------------------------------------------- songs and recordings
    Song addSong(String title, String artist, String lyric0, String lyric1, String uploader) {
        Song s = new Song();
        s.id = songs.size() + 1; s.title = title; s.artist = artist; s.lyric0 = lyric0; s.lyric1 = lyric1; s.uploader = uploader;
        songs.add(s);
        return s;
    }

    Song song(int id) {
        return id >= 1 && id <= songs.size() ? songs.get(id - 1) : null;
    }

    Record addRecord(int lyricId, String userId, String recordUrl, int persitent) {
        Record r = new Record();
        r.id = records.size() + 1; r.lyricId = lyricId; r.userId = userId; r.persitent = persitent;
        r.recordUrl = recordUrl != null ? recordUrl : base + "/ms/static/record/" + r.id + ".wav";
        r.time = System.currentTimeMillis();
        records.add(r);
        return r;
    }

    Record record(int id) {
        return id >= 1 && id <= records.size() ? records.get(id - 1) : null;
    }

    List<Record> recordsOfLyric(int lyricId) {
        List<Record> out = new ArrayList<>();
        for (Record r : records) if (r.lyricId == lyricId) out.add(r);
        return out;
    }

    static final Comparator<Record> HOT = (a, b) -> a.votes != b.votes ? b.votes - a.votes : Long.compare(b.time, a.time);
    static final Comparator<Record> NEW = (a, b) -> Long.compare(b.time, a.time);

    JSONObject songView(Song s, String viewer) {
        JSONObject v = new JSONObject(true);
        v.put("id", s.id); v.put("title", s.title); v.put("artist", s.artist); v.put("lyric0", s.lyric0); v.put("lyric1", s.lyric1);
        boolean sang = false;
        for (Record r : records) sang |= r.lyricId == s.id && r.userId.equals(viewer);
        v.put("sang", sang);
        return v;
    }

    JSONObject recordView(Record r, String viewer) {
        List<Record> same = recordsOfLyric(r.lyricId);
        same.sort(HOT);
        JSONObject v = new JSONObject(true);
        v.put("id", r.id); v.put("user", userView(r.userId, viewer)); v.put("lyricVo", songView(song(r.lyricId), viewer));
        v.put("count", same.size()); v.put("votes", r.votes); v.put("picked", viewer != null && r.voters.contains(viewer));
        v.put("time", r.time); v.put("persitent", r.persitent); v.put("recordUrl", r.recordUrl);
        v.put("shareUrl", base + "/ms/share/record/" + r.id); v.put("index", same.indexOf(r));
        return v;
    }

    /** Lyric part id -> nickname of its best-voted singer, or "". */
    String leaderSinger(int lyricId) {
        List<Record> same = recordsOfLyric(lyricId);
        if (same.isEmpty()) return "";
        same.sort(HOT);
        return users.get(same.get(0).userId).getString("nickName");
    }

    Classify classify(int id) {
        for (Classify c : classifies) if (c.id == id) return c;
        return null;
    }

    List<Song> songsOf(int classifyId) {
        List<Song> out = new ArrayList<>();
        for (Song s : songs) if (s.classifies.contains(classifyId)) out.add(s);
        return out;
    }

    JSONObject musicInfo(Song s) {
        JSONObject m = new JSONObject(true);
        m.put("id", s.id); m.put("title", s.title); m.put("artist", s.artist);
        m.put("audioUrl", base + "/ms/static/song/" + s.id + ".wav"); m.put("lyric0", s.lyric0); m.put("lyric1", s.lyric1);
        m.put("leaderSinger", leaderSinger(s.id)); m.put("persitent", 4);
        m.put("artistHead", base + "/ms/static/img/artist-" + s.artist.toLowerCase().replaceAll("[^a-z]+", "-") + ".png");
        return m;
    }

    // ---------------------------------------------------------------- regions
    JSONArray countriesView() {
        JSONArray a = new JSONArray();
        for (Country c : countries) {
            JSONObject o = new JSONObject(true);
            o.put("countryEn", c.countryEn); o.put("code", c.code); o.put("mobilePrefix", c.mobilePrefix); o.put("displayName", c.countryEn);
            a.add(o);
        }
        return a;
    }

    JSONArray provincesView(String code) {
        for (Country c : countries) {
            if (!c.code.equalsIgnoreCase(code)) continue;
            JSONArray a = new JSONArray();
            for (Map.Entry<String, List<String>> p : c.provinces.entrySet()) {
                JSONArray cities = new JSONArray();
                for (String city : p.getValue()) {
                    JSONObject o = new JSONObject(true); o.put("name", city); o.put("displayName", city); cities.add(o);
                }
                JSONObject o = new JSONObject(true);
                o.put("name", p.getKey()); o.put("displayName", p.getKey()); o.put("areaList", cities);
                a.add(o);
            }
            return a;
        }
        return null;
    }
}
