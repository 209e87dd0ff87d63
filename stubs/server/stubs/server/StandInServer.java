// Stand-in server for local runs and tests: the app's HTTP API, files, ACRCloud humming, Instagram authorize, Cognito identity, S3 objects and the game socket.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Runs on 127.0.0.1 only: HTTP (default 8087; the app's API under /ms/api/, Cognito at /cognito, S3 under /s3/) and socket.io (default 8089).
 * Usage: java stubs.server.StandInServer [httpPort [socketPort]]. Tests may call start/stop in-process.
 */
public class StandInServer {
    /** Multiplies every game delay (GameServer); tests set it low, e.g. 0.02. System property standin.timeScale. */
    public static volatile double timeScale = Double.parseDouble(System.getProperty("standin.timeScale", "1"));
    /** Rounds and lives of a game; chances that a stand-in player grabs a free mic, and sings right. */
    public static volatile int rounds = 3, lives = 3;
    public static volatile double botGrabChance = 0.6, botSuccessChance = 0.6;
    /** RMS (16-bit scale) above which /v1/identify hears a voice. */
    public static volatile double identifyThreshold = 100;

    private DataSet data;
    private Api api;
    private HttpServer http;
    private ExecutorService httpThreads;
    private GameServer game;

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8087, args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    public synchronized void start(int httpPort, int socketPort) throws IOException {
        data = new DataSet("http://127.0.0.1:" + httpPort, Long.getLong("standin.seed", System.nanoTime()));
        api = new Api(data);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        httpThreads = Executors.newFixedThreadPool(4);
        http.setExecutor(httpThreads);
        http.start();
        game = new GameServer(data, socketPort);
        game.start();
        System.out.println("StandInServer ready: http://127.0.0.1:" + httpPort + "/ms/ and socket.io http://127.0.0.1:" + socketPort);
    }

    public synchronized void stop() {
        if (game != null) game.stop();
        if (http != null) http.stop(0);
        if (httpThreads != null) httpThreads.shutdownNow();
        game = null;
        http = null;
    }

    /** The verification code last issued for this phone (also printed to stdout), or null. */
    public String verifyCode(String phoneCode, String phoneNumber) {
        synchronized (data) {
            return data.verifyCodes.get(phoneCode.replace("+", "") + " " + phoneNumber);
        }
    }

    // ---------------------------------------------------------------- HTTP
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if ((path.startsWith("/ms/api/") || path.startsWith("/oauth/")) && type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8), p);
            if (path.startsWith("/ms/api/")) {
                String answer = api.call(path.substring("/ms/api/".length()), p, ex.getRequestHeaders().getFirst("x-access-token"));
                send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/v1/identify") && ex.getRequestMethod().equals("POST")) {
                send(ex, 200, "application/json; charset=utf-8", identify(p, body).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/standin/bots")) {
                // Tests: ?grab=0..1 sets the stand-in players' chance to grab a free mic; answers the chance in force.
                if (p.containsKey("grab")) botGrabChance = Double.parseDouble(p.get("grab"));
                send(ex, 200, "text/plain", String.valueOf(botGrabChance).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/oauth/authorize")) {
                authorize(ex, p);
            } else if (path.equals("/oauth/access_token") && ex.getRequestMethod().equals("POST")) {
                accessToken(ex, p);
            } else if (path.startsWith("/ms/static/") || path.startsWith("/ms/page/") || path.startsWith("/ms/share/")) {
                file(ex, path);
            } else if ((path.equals("/cognito") || path.equals("/cognito/")) && ex.getRequestMethod().equals("POST")) {
                cognito(ex, body);
            } else if (path.startsWith("/s3/")) {
                s3(ex, path.substring("/s3/".length()), body);
            } else {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean empty = body.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) ex.getResponseBody().write(body);
    }

    /** ACRCloud's identify: the song of the latest round when the PCM16LE body carries sound. */
    private String identify(Map<String, String> p, byte[] pcm) {
        JSONObject status = new JSONObject(true), answer = new JSONObject(true);
        answer.put("status", status);
        status.put("version", "1.0");
        if (p.getOrDefault("access_key", "").isEmpty()) {
            status.put("code", 3001); status.put("msg", "Missing/Invalid Access Key");
            return JSON.toJSONString(answer);
        }
        double sum = 0;
        int n = pcm.length / 2;
        for (int i = 0; i < n; i++) {
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        double rms = n == 0 ? 0 : Math.sqrt(sum / n);
        DataSet.Song song;
        synchronized (data) {
            song = data.currentRoundSong;
        }
        if (song == null || rms <= identifyThreshold) {
            status.put("code", 1001); status.put("msg", "No result");
            return JSON.toJSONString(answer);
        }
        status.put("code", 0); status.put("msg", "Success");
        JSONObject hum = new JSONObject(true), artist = new JSONObject(), meta = new JSONObject(true);
        artist.put("name", song.artist);
        hum.put("title", song.title);
        hum.put("score", Math.round(Math.min(1.0, 0.6 + rms / 20000) * 100) / 100.0);
        hum.put("artists", new JSONArray(java.util.Collections.<Object>singletonList(artist)));
        hum.put("acrid", "standin-" + song.id);
        hum.put("duration_ms", n * 1000L / Math.max(1, Integer.parseInt(p.getOrDefault("sample_rate", "8000"))));
        meta.put("timestamp_utc", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        meta.put("humming", new JSONArray(java.util.Collections.<Object>singletonList(hum)));
        answer.put("metadata", meta);
        return JSON.toJSONString(answer);
    }

    /** Instagram's authorize page, answered at once: back to redirect_uri with a code, or denied when deny=1. */
    private static void authorize(HttpExchange ex, Map<String, String> p) throws IOException {
        String redirect = p.get("redirect_uri");
        if (redirect == null || redirect.isEmpty() || p.getOrDefault("client_id", "").isEmpty()) {
            send(ex, 400, "text/plain", "missing client_id or redirect_uri".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String sep = redirect.contains("?") ? "&" : "?";
        ex.getResponseHeaders().set("Location", "1".equals(p.get("deny"))
                ? redirect + sep + "error=access_denied&error_reason=user_denied&error_description=The+user+denied+your+request."
                : redirect + sep + "code=" + issueInsCode());
        send(ex, 302, null, new byte[0]);
    }

    /** Instagram codes issued by authorize, each for a new Instagram account number. */
    private static final Map<String, Integer> insCodes = new HashMap<>();

    private static synchronized String issueInsCode() {
        String code = UUID.randomUUID().toString().replace("-", "");
        insCodes.put(code, 1000 + insCodes.size());
        return code;
    }

    /** Instagram's oauth/access_token: an issued code (once) gives a token and its account's user info. */
    private static void accessToken(HttpExchange ex, Map<String, String> p) throws IOException {
        Integer account;
        synchronized (StandInServer.class) {
            account = insCodes.remove(p.getOrDefault("code", ""));
        }
        JSONObject answer = new JSONObject(true);
        if (account == null || p.getOrDefault("client_id", "").isEmpty()) {
            answer.put("error_type", "OAuthException");
            answer.put("code", 400);
            answer.put("error_message", "Matching code was not found or was already used.");
            send(ex, 400, "application/json", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject user = new JSONObject(true);
        user.put("id", String.valueOf(account));
        user.put("username", "ins_user_" + account);
        user.put("full_name", "Instagram User " + account);
        user.put("profile_picture", "");
        answer.put("access_token", UUID.randomUUID().toString());
        answer.put("user", user);
        send(ex, 200, "application/json", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static final SecureRandom secure = new SecureRandom();

    private static String randomText(int bytes) {
        byte[] b = new byte[bytes];
        secure.nextBytes(b);
        return Base64.getEncoder().encodeToString(b);
    }

    /** Cognito identity (JSON 1.1): GetId gives a new identity, GetCredentialsForIdentity fresh credentials for an hour. */
    private static void cognito(HttpExchange ex, byte[] body) throws IOException {
        String target = String.valueOf(ex.getRequestHeaders().getFirst("X-Amz-Target"));
        JSONObject in = JSON.parseObject(new String(body, StandardCharsets.UTF_8)), answer = new JSONObject(true);
        int status = 200;
        if (target.equals("AWSCognitoIdentityService.GetId") && in != null && in.getString("IdentityPoolId") != null) {
            answer.put("IdentityId", "us-east-1:" + UUID.randomUUID());
        } else if (target.equals("AWSCognitoIdentityService.GetCredentialsForIdentity") && in != null && in.getString("IdentityId") != null) {
            JSONObject c = new JSONObject(true);
            c.put("AccessKeyId", "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase());
            c.put("SecretKey", randomText(30)); c.put("SessionToken", randomText(96));
            c.put("Expiration", System.currentTimeMillis() / 1000 + 3600);
            answer.put("IdentityId", in.getString("IdentityId"));
            answer.put("Credentials", c);
        } else {
            status = 400;
            answer.put("__type", "InvalidParameterException"); answer.put("message", "unknown target or missing parameter: " + target);
        }
        send(ex, status, "application/x-amz-json-1.1", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** S3, path style (<bucket>/<key>): PUT stores the object (aws-chunked bodies decoded), GET and HEAD return it. */
    private void s3(HttpExchange ex, String bucketKey, byte[] body) throws Exception {
        String method = ex.getRequestMethod();
        if (method.equals("PUT") && bucketKey.indexOf('/') > 0) {
            byte[] bytes = "STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(ex.getRequestHeaders().getFirst("x-amz-content-sha256")) ? unchunk(body) : body;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            synchronized (data) {
                data.objects.put(bucketKey, new DataSet.Stored(type == null ? "binary/octet-stream" : type, bytes));
            }
            ex.getResponseHeaders().set("ETag", "\"" + md5Hex(bytes) + "\"");
            send(ex, 200, null, new byte[0]);
            return;
        }
        DataSet.Stored o;
        synchronized (data) {
            o = method.equals("GET") || method.equals("HEAD") ? data.objects.get(bucketKey) : null;
        }
        if (o == null) {
            boolean read = method.equals("GET") || method.equals("HEAD");
            send(ex, read ? 404 : 405, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + (read ? "NoSuchKey" : "MethodNotAllowed")
                    + "</Code><Message>" + (read ? "The specified key does not exist." : "Not supported here.") + "</Message><Key>" + bucketKey
                    .replace("&", "&amp;").replace("<", "&lt;") + "</Key></Error>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("ETag", "\"" + md5Hex(o.bytes) + "\"");
        if (method.equals("HEAD")) ex.getResponseHeaders().set("Content-Length", String.valueOf(o.bytes.length));
        send(ex, 200, o.type, o.bytes);
    }

    /** Decodes an aws-chunked body: "<hex size>;chunk-signature=<sig>\r\n<bytes>\r\n" chunks up to a size 0 one. */
    static byte[] unchunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int at = 0, eol, size; ; at = eol + 2 + size + 2) {
            for (eol = at; in[eol] != '\r'; ) eol++;
            size = Integer.parseInt(new String(in, at, eol - at, StandardCharsets.US_ASCII).split(";")[0].trim(), 16);
            if (size == 0) return out.toByteArray();
            out.write(in, eol + 2, size);
        }
    }

    private static String md5Hex(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    // ---------------------------------------------------------------- files and pages
    private void file(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        if (path.startsWith("/ms/static/song/") || path.startsWith("/ms/static/record/")) {
            boolean song = path.startsWith("/ms/static/song/");
            String text;
            synchronized (data) {
                int id = stem.matches("\\d+") ? Integer.parseInt(stem) : 0;
                DataSet.Record r = song ? null : data.record(id);
                DataSet.Song s = data.song(song ? id : r != null ? r.lyricId : 0);
                text = s == null ? null : s.lyric0;
            }
            if (text == null) {
                send(ex, 404, "text/plain", ("no such audio: " + name).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "audio/wav", wav(text, song ? 220 : 330));
            }
        } else if (path.startsWith("/ms/static/img/")) {
            send(ex, 200, "image/png", png((stem.hashCode() * 0x9E3779B1 & 0x7f7f7f) + 0x404040, 64));
        } else if (path.equals("/ms/static/app-googleplay-release.apk")) {
            send(ex, 200, "application/vnd.android.package-archive", "PK\u0003\u0004stand-in upgrade package 1.4.0\n".getBytes(StandardCharsets.ISO_8859_1));
        } else if (path.equals("/ms/page/event")) {
            html(ex, "Sing-along week", "Grab the mic in any room this week: every recognised song counts twice on the board.");
        } else if (path.startsWith("/ms/share/record/")) {
            String text;
            synchronized (data) {
                DataSet.Record r = stem.matches("\\d+") ? data.record(Integer.parseInt(stem)) : null;
                text = r == null ? null : data.users.get(r.userId).getString("nickName") + " sang \"" + data.song(r.lyricId).lyric0
                        + "\" (" + data.song(r.lyricId).title + ") and got " + r.votes + " picks.";
            }
            if (text == null) send(ex, 404, "text/plain", "no such recording".getBytes(StandardCharsets.UTF_8));
            else html(ex, "A recording", text);
        } else if (path.startsWith("/ms/share/game/")) {
            String text;
            synchronized (data) {
                text = stem.matches("\\d+") ? data.gameShares.get(Integer.parseInt(stem)) : null;
            }
            if (text == null) send(ex, 404, "text/plain", "no such game".getBytes(StandardCharsets.UTF_8));
            else html(ex, "A game", text);
        } else {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void html(HttpExchange ex, String title, String text) throws IOException {
        String esc = text.replace("&", "&amp;").replace("<", "&lt;");
        send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + esc + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** A 4 s, 8 kHz mono 16-bit WAV: one sine note per letter of text, quarter-second notes. */
    static byte[] wav(String text, double baseHz) {
        String letters = text.toLowerCase().replaceAll("[^a-z]", "");
        int rate = 8000, n = rate * 4, noteLen = rate / 4;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n * 2);
        for (int i = 0; i < n; i++) {
            int note = i / noteLen, at = i % noteLen;
            int semitone = letters.isEmpty() ? 0 : (letters.charAt(note % letters.length()) - 'a') * 7 % 12;
            double hz = baseHz * Math.pow(2, semitone / 12.0), fade = Math.min(1, Math.min(at, noteLen - at) / 200.0);
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 9000 * fade));
        }
        return b.array();
    }

    /** A size x size PNG of one colour. */
    static byte[] png(int rgb, int size) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) { raw.write(rgb >> 16 & 255); raw.write(rgb >> 8 & 255); raw.write(rgb & 255); }
        }
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
