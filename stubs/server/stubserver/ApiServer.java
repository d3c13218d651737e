/*
 * Stand-in for the app's REST backend, which can't be had: a small HTTP server written from the
 * app's client code (the contract is in notes/api-spec.md). It answers /api/<Name> (the app's
 * general.apiHost points at baseUrl()/api), serves the media files it lists and the public page of
 * a shared recording (/share/...), and answers the venue POS API under /pos (MydioPos) and the FCM
 * send endpoint at /fcm/send (chats' APIService), and the SMS verification service under /verify
 * (PhoneNumberConfirmActivity: its texted codes go to the outbox, as mailed codes do).
 * Every answer is computed from the in-memory Store. Purchases are never verified here.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubserver.Store.*;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ApiServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int BAD_REQUEST = 99999;

    private final Store store;
    private HttpServer http;
    private final String base;

    /** An answer that ends the handler early (an error reply). */
    static class Fail extends RuntimeException {
        final Object body; final int status;
        Fail(int status, Object body) { super(null, null, false, false); this.status = status; this.body = body; }
        Fail(int code, String msg) { this(200, err(code, msg)); }
    }

    private ApiServer(int port) throws Exception {
        store = Store.load();
        listen(port);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void listen(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
        http.createContext("/", this::handle);
        http.start();
    }

    /** Takes the server off the network (connections are refused), as when the device has no connection. */
    public void down() { http.stop(0); }
    /** Back on the network at the same address, with the same store. */
    public void up() throws Exception { listen(http.getAddress().getPort()); }

    /** Starts the server on the given port of 127.0.0.1 (0 = a free port). */
    public static ApiServer start(int port) throws Exception { return new ApiServer(port); }
    public String baseUrl() { return base; }
    /** The value for general.apiHost (system property mydio.apiHost). */
    public String apiHost() { return base + "/api"; }
    public Store store() { return store; }
    public void stop() { http.stop(0); }

    /**
     * Points the app at this server through the system properties that AppMain (mydio.apiHost,
     * mydio.mediaServer), POS.VolleyRequest (mydio.posHost), chats' Utils (mydio.fcmBase) and
     * PhoneNumberConfirmActivity (mydio.verifyHost) read.
     * The model classes keep the API host they saw when first loaded, so keep one server per JVM.
     */
    public ApiServer pointApp() {
        System.setProperty("mydio.apiHost", apiHost());
        System.setProperty("mydio.mediaServer", base);
        System.setProperty("mydio.posHost", base + "/pos");
        System.setProperty("mydio.fcmBase", base + "/");
        System.setProperty("mydio.verifyHost", base);
        return this;
    }

    /** Starts the server on the port given (default 8080) and prints its base URL. */
    public static void main(String[] args) throws Exception {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange x) {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            String path = x.getRequestURI().getPath();
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            Object res;
            try {
                synchronized (store) {
                    if (path.startsWith("/api/")) res = api(path.substring(5), q, x, body);
                    else if (path.startsWith("/pos/api/")) res = pos(path.substring(9), body);
                    else if (path.equals("/fcm/send")) res = fcm(body);
                    else if (path.equals("/verify-email")) res = verifyLink(q);
                    else if (path.startsWith("/verify/")) res = verifySms(path, q);
                    else {
                        Object[] m = media(path);
                        if (m == null) throw new Fail(404, err(BAD_REQUEST, "not found: " + path));
                        type = (String) m[0];
                        res = m[1];
                    }
                }
            } catch (Fail f) {
                status = f.status;
                res = f.body;
            }
            out = res instanceof byte[] ? (byte[]) res : GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            out = GSON.toJson(err(BAD_REQUEST, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        try {
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(status, out.length);
            try (OutputStream os = x.getResponseBody()) { os.write(out); }
        } catch (Exception ignored) {
        } finally { x.close(); }
    }

    private Object api(String name, Map<String, String> q, HttpExchange x, byte[] body) {
        String type = q.getOrDefault("type", ""), action = q.getOrDefault("action", "");
        switch (name) {
            case "Login": return login(q);
            case "Signup": return q.containsKey("continue") ? signupContinue(q) : signup(q, false);
            case "SignupPhone": return signup(q, true);
            case "Verify": return resendVerify(q);
            case "Password": return password(q, type);
            case "QueryUser": return queryUser(q, type);
            case "UpdateUser": return updateUser(q, type, x, body);
            case "QuerySong": return querySong(q, type);
            case "QueryRecording": return queryRecording(q, type);
            case "Follower": return follower(q, type);
            case "Like": return like(q, type);
            case "Listen": return listen(q, type);
            case "Notification": return notification(q);
            case "Upload": return upload(q, type, x, body);
            case "Package": return pkg(q, action);
            case "Subscription": return subscription(q, action);
            case "PaymentGoogle": return paymentGoogle(q, action);
            case "Coda": return m("resultCode", 1, "error", "carrier billing is not offered");
            case "Donation": return donation(q, action);
            case "Report": return report(q, action);
            case "Share": {
                Rec r = store.rec(num(q, "recordingId"));
                return r == null ? m("error", "recording not found") : m("shareUrl", base + "/share/recording-id-" + r.recordingId + ".html");
            }
            case "Stream": return stream(q, type);
            case "Messaging": return messaging(q);
            case "Cast": return cast(q, action);
            case "QueryLocation": return m("countryCode", store.geoCountry);
            case "Genre": return m("array", store.genres);
            case "Language": return m("array", store.languages.stream().map(l -> List.of(l.code, l.name)).collect(Collectors.toList()));
            case "Banner":
                return m("array", store.songs.stream().filter(s -> s.featured).map(s ->
                        m("bannerId", s.songId, "title", s.title, "url", songUrl(s), "urlImage", posterUrl(s))).collect(Collectors.toList()));
            case "Artist": {
                String kw = decode(q.getOrDefault("keyword", "")).toLowerCase();
                return m("array", page(store.artists.stream().filter(a -> a.artist.toLowerCase().contains(kw))
                        .map(a -> m("artistId", a.artistId, "artist", a.artist)).collect(Collectors.toList()), q));
            }
            default: throw new Fail(BAD_REQUEST, "unsupported: /" + name);
        }
    }

    // ---------------------------------------------------------------- accounts

    private Object sessionReply(User u, boolean withRef) {
        Session s = store.openSession(u);
        Map<String, Object> r = m("sessionId", s.sessionId, "salt", s.salt, "userId", String.valueOf(u.userId));
        if (withRef) r.put("refArtistId", u.refArtistId);
        return r;
    }

    private Object login(Map<String, String> q) {
        String using = q.getOrDefault("using", "");
        if (using.equals("phone")) {
            User u = find(x -> x.phone != null && x.phone.equals(q.get("phone")) && x.countryCode.equals(q.get("countryCode")));
            if (u == null) throw new Fail(10009, "phone number not registered");
            if (!u.phoneHash.equals(q.get("phoneHash"))) throw new Fail(10002, "invalid password");
            return sessionReply(u, false);
        }
        if (using.equals("fb") || using.equals("google")) {
            String tok = q.getOrDefault(using.equals("fb") ? "token" : "authCode", "");
            if (tok.isEmpty()) throw new Fail(BAD_REQUEST, "token missing");
            User u = find(x -> tok.equals(using.equals("fb") ? x.fbToken : x.googleCode));
            if (u == null) {
                u = new User();
                u.userId = store.nextUserId();
                u.name = (using.equals("fb") ? "Facebook user " : "Google user ") + u.userId;
                u.verified = true;
                if (using.equals("fb")) u.fbToken = tok; else u.googleCode = tok;
                store.users.add(u);
            }
            return sessionReply(u, using.equals("fb"));
        }
        User u = store.userByEmail(q.get("email"));
        if (u == null || u.hash == null || !u.hash.equals(q.get("hash"))) throw new Fail(10002, "invalid e-mail or password");
        if (!u.verified) throw new Fail(10030, "e-mail not verified");
        return sessionReply(u, false);
    }

    private Object signup(Map<String, String> q, boolean phone) {
        String email = q.getOrDefault("email", "").trim().toLowerCase();
        if (email.isEmpty() || q.getOrDefault("hash", "").isEmpty()) throw new Fail(BAD_REQUEST, "email and hash required");
        if (store.userByEmail(email) != null) throw new Fail(10001, "e-mail already registered");
        String device = q.getOrDefault("deviceId", "");
        if (!device.isEmpty() && store.users.stream().filter(x -> device.equals(x.deviceId)).count() >= store.maxAccountsPerDevice)
            throw new Fail(10110, "too many accounts registered on this device");
        User u = new User();
        u.deviceId = device;
        if (phone) {
            if (find(x -> q.get("phone").equals(x.phone) && q.get("countryCode").equals(x.countryCode)) != null)
                throw new Fail(200, m("errCode", 10008, "Error", "phone number already registered"));
            u.phone = q.get("phone"); u.countryCode = q.get("countryCode"); u.phoneHash = q.get("phoneHash");
        }
        u.userId = store.nextUserId();
        u.email = email; u.hash = q.get("hash"); u.name = q.getOrDefault("name", "");
        u.gender = q.get("gender"); u.relationship = q.get("relationship"); u.location = q.get("location");
        u.birthday = q.getOrDefault("birthdate", "").isEmpty() ? null : q.get("birthdate");
        u.refArtistId = num(q, "refArtistId");
        store.users.add(u);
        return newVerification(u);
    }

    /** Issues a verification id and token and "mails" the link that verifies the account. */
    private Object newVerification(User u) {
        u.verId = Store.hex(8);
        u.verToken = Store.hex(16);
        store.mail(u.email, "verify", base + "/verify-email?id=" + u.verId + "&token=" + u.verToken);
        return m("id", u.verId, "token", u.verToken);
    }

    private Object verifyLink(Map<String, String> q) {
        User u = find(x -> x.verId != null && x.verId.equals(q.get("id")) && x.verToken.equals(q.get("token")));
        if (u == null) throw new Fail(10010, "invalid verification link");
        u.verified = true;
        return m("result", true);
    }

    /**
     * The SMS verification service: a request (number) texts a four-digit code and answers its
     * request id; a check (request_id, code) closes the request when the code matches; a cancel
     * (request_id, cmd=cancel) closes it. Statuses as the service gives them: 0 done, 3 invalid
     * number, 6 no such open request, 10 a request already open for the number, 16 wrong code.
     */
    private Object verifySms(String path, Map<String, String> q) {
        String id = q.getOrDefault("request_id", "");
        Verification v = store.verifications.stream().filter(x -> x.open && x.requestId.equals(id)).findFirst().orElse(null);
        if (path.equals("/verify/check/json") || q.containsKey("cmd")) {
            if (v == null) return m("request_id", id, "status", "6", "error_text", "no open request " + id);
            if (path.equals("/verify/check/json") && !v.code.equals(q.get("code")))
                return m("request_id", id, "status", "16", "error_text", "the code does not match");
            v.open = false;
            return q.containsKey("cmd") ? m("status", "0", "command", q.get("cmd")) : m("request_id", id, "status", "0");
        }
        String number = q.getOrDefault("number", "").replaceAll("[+\\s]", "");
        if (!number.matches("\\d{7,15}")) return m("request_id", "", "status", "3", "error_text", "invalid number");
        for (Verification o : store.verifications)
            if (o.open && o.number.equals(number)) return m("request_id", o.requestId, "status", "10", "error_text", "a request is already open for this number");
        v = new Verification();
        v.requestId = Store.hex(16); v.number = number; v.code = String.format("%04d", Store.RND.nextInt(10000));
        store.verifications.add(v);
        store.mail(number, "sms code", v.code);
        return m("request_id", v.requestId, "status", "0");
    }

    private Object signupContinue(Map<String, String> q) {
        if (!q.containsKey("id") || !q.containsKey("token")) throw new Fail(BAD_REQUEST, "bad request");
        User u = find(x -> x.verId != null && x.verId.equals(q.get("id")) && x.verToken.equals(q.get("token")));
        if (u == null) throw new Fail(10010, "invalid verification id");
        if (!u.verified) throw new Fail(10030, "e-mail not verified");
        return sessionReply(u, false);
    }

    private Object resendVerify(Map<String, String> q) {
        User u = store.userByEmail(q.get("email"));
        if (u == null) throw new Fail(10020, "e-mail not registered");
        return newVerification(u);
    }

    private Object password(Map<String, String> q, String type) {
        User u;
        switch (type) {
            case "request":
                u = store.userByEmail(q.get("email"));
                if (u == null) return m("success", 0);
                u.resetCode = String.format("%06d", Store.RND.nextInt(1000000));
                store.mail(u.email, "reset", u.resetCode);
                return m("success", 1);
            case "reset":
                u = store.userByEmail(q.get("email"));
                if (u == null || u.resetCode == null || !u.resetCode.equals(q.get("resetCode"))) return m("success", 0);
                u.hash = q.get("newpassword");
                u.resetCode = null;
                return m("success", 1);
            default:
                u = need(q);
                if (!Objects.equals(u.hash, q.get("password"))) throw new Fail(10002, "invalid password");
                u.hash = q.get("newPassword");
                return m("success", 1);
        }
    }

    // ---------------------------------------------------------------- users

    private Object queryUser(Map<String, String> q, String type) {
        String query = q.getOrDefault("query", "").toLowerCase();
        switch (type) {
            case "me": {
                User u = need(q);
                Map<String, Object> r = userJson(u);
                r.put("clip", clipsOf(u).size());
                r.put("email", u.email);
                r.put("emailVerified", u.verified);
                return r;
            }
            case "userId": {
                User u = store.user(num(q, "query"));
                return m("array", u == null ? List.of() : List.of(userJson(u)));
            }
            case "name":
                return m("array", page(store.users.stream().filter(u -> u.name.toLowerCase().contains(query))
                        .map(this::userJson).collect(Collectors.toList()), q));
            case "lite":
                return m("array", store.users.stream().filter(u -> u.name.toLowerCase().contains(query)).limit(10)
                        .map(u -> m("name", u.name, "urlPP", ppUrl(u), "userId", u.userId)).collect(Collectors.toList()));
            case "clips": {
                List<Clip> l = clipsOf(need(q));
                return m("count", l.size(), "array", l.stream().map(this::clipJson).collect(Collectors.toList()));
            }
            default: throw new Fail(BAD_REQUEST, "unsupported type");
        }
    }

    private Object updateUser(Map<String, String> q, String type, HttpExchange x, byte[] body) {
        User u = need(q);
        switch (type) {
            case "name":
                if (q.getOrDefault("name", "").trim().isEmpty()) return m("result", false);
                u.name = q.get("name");
                u.mood = q.getOrDefault("mood", u.mood);
                u.gender = given(q, "gender", u.gender);
                u.relationship = given(q, "relationship", u.relationship);
                u.birthday = given(q, "birthdate", u.birthday);
                return m("result", true);
            case "photo": {
                byte[] f = filePart(x, body);
                if (f == null || f.length == 0) return m("result", false, "error", "no file");
                u.photo = f;
                u.ppVersion++;
                return m("result", true, "filesize", f.length, "urlPP", ppUrl(u));
            }
            case "completedata":
                u.gender = given(q, "gender", u.gender);
                u.relationship = given(q, "relationship", u.relationship);
                u.birthday = given(q, "birthdate", u.birthday);
                u.location = given(q, "location", u.location);
                u.refArtistId = num(q, "refArtistId");
                return m("result", true);
            case "updateEmail": {
                // the password comes in plain text; the stored hash is keyed by the e-mail, so it is hashed anew
                String email = q.getOrDefault("newEmail", "").trim().toLowerCase(), pw = q.getOrDefault("password", "");
                if (!Objects.equals(u.hash, Store.genHash(u.email, pw))) return m("result", false, "error", "invalid password");
                if (!email.matches("[^@\\s]+@[^@\\s]+")) return m("result", false, "error", "invalid e-mail");
                if (store.userByEmail(email) != null) return m("result", false, "error", "e-mail already exists");
                u.email = email;
                u.hash = Store.genHash(email, pw);
                return m("result", true);
            }
            default: throw new Fail(BAD_REQUEST, "unsupported type");
        }
    }

    // ---------------------------------------------------------------- songs

    private Object querySong(Map<String, String> q, String type) {
        User viewer = sessionUser(q);
        String query = q.getOrDefault("query", "").toLowerCase();
        Comparator<Song> byId = Comparator.comparingInt(s -> s.songId);
        List<Song> l;
        switch (type) {
            case "genre": l = songs(s -> s.genre.equalsIgnoreCase(query)); break;
            case "lang": l = songs(s -> s.genre.equalsIgnoreCase(query) || s.language.equalsIgnoreCase(query)); break;
            case "title": case "litetitle": l = songs(s -> s.title.toLowerCase().contains(query)); break;
            case "newsong": l = songs(s -> true); l.sort(byId.reversed()); break;
            case "mostrecent":
                l = songs(s -> s.lastPlayed > 0 || s.view > 0);
                l.sort(Comparator.<Song>comparingLong(s -> s.lastPlayed).thenComparingInt(s -> s.view).reversed());
                break;
            case "featured": l = songs(s -> s.featured); break;
            case "one": {
                Song s = store.song(num(q, "songId"));
                if (s != null && locked(s, viewer)) return m("array", List.of(), "errorCode", 11020);
                return m("array", s == null ? List.of() : List.of(songJson(s)), "errorCode", 0);
            }
            case "extrainfo": {
                Song s = found(store.song(num(q, "songId")), "song");
                return m("isLiked", viewer != null && viewer.likedSongs.contains(s.songId), "countLike", likes(s),
                        "countViewer", s.view, "description", s.title + " - " + s.artist, "ads", List.of());
            }
            default: throw new Fail(BAD_REQUEST, "unsupported type");
        }
        if (type.equals("litetitle")) return m("array", l.stream().limit(10).map(s -> m("artist", s.artist, "title", s.title,
                "songId", s.songId, "vocalPos", s.vocalPos, "subscription", locked(s, viewer) ? s.tier : null)).collect(Collectors.toList()));
        return m("array", page(l.stream().map(this::songJson).collect(Collectors.toList()), q));
    }

    /** A song of a paid tier is locked for whoever is not on a paid plan. */
    private boolean locked(Song s, User viewer) { return !s.tier.equalsIgnoreCase("FREE") && !store.paid(viewer); }

    private List<Song> songs(Predicate<Song> p) { return store.songs.stream().filter(p).collect(Collectors.toList()); }
    private int likes(Song s) { return (int) store.users.stream().filter(u -> u.likedSongs.contains(s.songId)).count(); }

    // ---------------------------------------------------------------- recordings

    private Object queryRecording(Map<String, String> q, String type) {
        int id = num(q, "id");
        User u = type.equals("direct") ? null : signed(q);
        List<Rec> l;
        switch (type) {
            case "topfeeds": l = recs(r -> true); l.sort(Comparator.comparingInt(this::score).reversed()); break;
            case "karaclip": l = recs(r -> !r.clips.isEmpty()); break;
            case "karafun": l = recs(r -> r.recordingType.startsWith("karafun")); break;
            case "karafie": l = recs(r -> r.hasVideo); break;
            case "recording": l = recs(r -> r.recordingId == id); break;
            case "song": l = recs(r -> r.songId == id); break;
            case "userid": l = recs(r -> r.userId == id); break;
            case "myfriends": {
                User me = store.user(id);
                l = recs(r -> me != null && me.following.contains(r.userId));
                break;
            }
            case "clips": {
                Rec r = store.rec(id);
                return m("array", r == null ? List.of() : r.clips.stream().map(store::clip).filter(Objects::nonNull)
                        .map(this::clipJson).collect(Collectors.toList()));
            }
            case "clipsdelete": {
                User me = must(u);
                Clip c = store.clip(q.getOrDefault("clips", ""));
                if (c != null && c.userId == me.userId) store.clips.remove(c);
                return m("array", clipsOf(me).stream().map(this::clipJson).collect(Collectors.toList()));
            }
            case "delete": {
                User me = must(u);
                Rec r = store.rec(id);
                if (r == null || r.userId != me.userId) throw new Fail(BAD_REQUEST, "not your recording");
                if (!store.paid(me)) throw new Fail(71010, "only subscribers may delete recordings");
                store.recordings.remove(r);
                return m("success", 1);
            }
            case "direct": {
                Rec r = found(store.rec(id), "recording");
                return m("urlDirect", recUrl(r));
            }
            default: throw new Fail(BAD_REQUEST, "unsupported type");
        }
        // the feeds leave out the recordings of users the viewer blocked
        if (u != null && Set.of("topfeeds", "karaclip", "karafun", "karafie", "myfriends").contains(type)) l.removeIf(r -> u.blocked.contains(r.userId));
        if (!type.equals("topfeeds")) l.sort(Comparator.comparingInt((Rec r) -> r.recordingId).reversed());
        return m("array", page(l.stream().map(this::recJson).collect(Collectors.toList()), q));
    }

    private List<Rec> recs(Predicate<Rec> p) {
        return store.recordings.stream().filter(r -> store.user(r.userId) != null && store.song(r.songId) != null)
                .filter(p).collect(Collectors.toList());
    }
    private int score(Rec r) { return r.countListen + 10 * r.likes.size(); }

    private Object upload(Map<String, String> q, String type, HttpExchange x, byte[] body) {
        User u;
        try { u = need(q); } catch (Fail f) { throw new Fail(401, f.body); }
        byte[] f = filePart(x, body);
        if (f == null || f.length == 0) throw new Fail(400, err(BAD_REQUEST, "file part missing"));
        if (type.equals("clip")) {
            if (clipsOf(u).size() >= 20) throw new Fail(400, err(BAD_REQUEST, "gallery full"));
            Clip c = new Clip();
            c.clipId = "c" + Store.hex(6); c.userId = u.userId; c.data = f;
            store.clips.add(c);
            return m("result", true, "clipId", c.clipId, "urlClip", clipUrl(c));
        }
        if (!type.equals("upload")) throw new Fail(400, err(BAD_REQUEST, "unsupported type"));
        Song s = store.song(num(q, "songId"));
        if (s == null) throw new Fail(400, err(BAD_REQUEST, "song not found"));
        Rec r = new Rec();
        r.recordingId = store.nextRecId(); r.userId = u.userId; r.songId = s.songId; r.data = f; r.key = Store.key();
        r.recordingType = q.getOrDefault("recordingType", "default");
        for (String c : q.getOrDefault("clips", "").split(",")) {
            Clip cl = store.clip(c.trim());
            if (cl != null && cl.userId == u.userId) r.clips.add(cl.clipId);
        }
        r.hasVideo = r.clips.isEmpty() && new String(f, StandardCharsets.ISO_8859_1).contains("vide");
        r.trimPos = num(q, "trimPos"); r.tempo = q.get("tempo"); r.pitch = q.get("pitch"); r.noMux = q.get("noMux");
        r.dtUpload = date(System.currentTimeMillis());
        store.recordings.add(r);
        store.notify(u.userId, 0, "R", r.recordingId, "Your recording of " + s.title + " is ready");
        return m("result", true, "recordingId", r.recordingId);
    }

    // ---------------------------------------------------------------- social

    private Object follower(Map<String, String> q, String type) {
        int other = num(q, "otherId");
        User viewer = signed(q);
        User owner = store.user(other);
        switch (type) {
            case "follower": case "following": {
                User v = store.user(num(q, "userId"));
                List<User> l = owner == null ? List.of() : type.equals("following")
                        ? owner.following.stream().map(store::user).filter(Objects::nonNull).collect(Collectors.toList())
                        : store.users.stream().filter(x -> x.following.contains(other)).collect(Collectors.toList());
                return m("array", page(l.stream().map(x -> m("viewerId", v != null && v.following.contains(x.userId) ? x.userId : 0,
                        "myId", other, "otherId", x.userId, "otherName", x.name, "otherUrlPic", ppUrl(x))).collect(Collectors.toList()), q));
            }
            case "isfollowing": {
                User v = store.user(num(q, "userId"));
                return m("isFollowing", v != null && v.following.contains(other) ? 1 : 0);
            }
        }
        User me = must(viewer);
        switch (type) {
            case "follow":
                if (owner == null || other == me.userId) return m("success", 0);
                if (me.following.add(other)) store.notify(other, me.userId, "F", 0, me.name + " followed you");
                return m("success", 1);
            case "unfollow": me.following.remove(other); return m("success", 1);
            case "block":
                if (owner == null || other == me.userId) return m("success", 0);
                me.blocked.add(other);
                return m("success", 1);
            case "unblock": me.blocked.remove(other); return m("success", 1);
            case "isBlocked": return m("isBlocked", me.blocked.contains(other));
            case "getBlockedUsers":
                return m("array", page(me.blocked.stream().map(store::user).filter(Objects::nonNull).map(x -> m("viewerId", 0,
                        "myId", me.userId, "otherId", x.userId, "otherName", x.name, "otherUrlPic", ppUrl(x))).collect(Collectors.toList()), q));
            default: throw new Fail(BAD_REQUEST, "unsupported type");
        }
    }

    private Object like(Map<String, String> q, String type) {
        int id = num(q, "id");
        User u = signed(q);
        boolean unlike = q.getOrDefault("unlike", "").equals("1");
        if (type.equals("status")) {
            Rec r = store.rec(id);
            return m("islike", u != null && r != null && r.likes.contains(u.userId) ? 1 : 0);
        }
        u = must(u);
        if (type.equals("song")) {
            Song s = found(store.song(id), "song");
            if (unlike) u.likedSongs.remove(id); else u.likedSongs.add(id);
            return m("countLike", likes(s));
        }
        Rec r = found(store.rec(id), "recording");
        if (unlike) r.likes.remove(u.userId);
        else if (r.likes.add(u.userId))
            store.notify(r.userId, u.userId, "L", id, u.name + " liked your recording " + store.song(r.songId).title);
        return m("countLike", r.likes.size());
    }

    private Object listen(Map<String, String> q, String type) {
        signed(q);
        if (type.equals("song")) {
            Song s = found(store.song(num(q, "id")), "song");
            return m("listen", ++s.view);
        }
        Rec r = found(store.rec(num(q, "id")), "recording");
        return m("countListen", ++r.countListen);
    }

    private Object notification(Map<String, String> q) {
        User u = need(q);
        if (q.containsKey("notifId")) {
            int id = num(q, "notifId");
            return m("success", store.notifications.removeIf(n -> n.notifId == id && n.toId == u.userId) ? 1 : 0);
        }
        List<Notif> l = store.notifications.stream().filter(n -> n.toId == u.userId).collect(Collectors.toList());
        Collections.reverse(l);
        return m("array", page(l.stream().map(n -> {
            User from = store.user(n.fromId);
            return m("notifId", n.notifId, "toId", n.toId, "fromId", n.fromId, "fromName", from == null ? null : from.name,
                    "fromPP", from == null ? null : ppUrl(from), "type", n.type, "message", n.message,
                    "recordingId", n.recordingId, "dtCreated", n.dtCreated);
        }).collect(Collectors.toList()), q));
    }

    private Object report(Map<String, String> q, String action) {
        User u = need(q);
        if (action.equals("getReportRecordingCategories"))
            return store.reportCategories.stream().map(c -> m("reportCategoryId", c.reportCategoryId, "description", c.description))
                    .collect(Collectors.toList());
        if (!action.equals("reportRecording")) throw new Fail(BAD_REQUEST, "unsupported action");
        Report r = new Report();
        r.userId = u.userId; r.recordingId = num(q, "recordingId"); r.reportCategoryId = num(q, "reportCategoryId");
        r.details = q.get("details");
        boolean ok = store.rec(r.recordingId) != null && store.reportCategories.stream().anyMatch(c -> c.reportCategoryId == r.reportCategoryId);
        if (ok) store.reports.add(r);
        return m("result", ok);
    }

    private Object messaging(Map<String, String> q) {
        User u;
        try { u = signed(q); } catch (Fail f) { u = null; }
        if (u != null) u.fcmToken = q.get("token");
        return m("appValid", store.appValid ? "1" : "0", "sessionInvalid", u == null ? 1 : 0);
    }

    private Object cast(Map<String, String> q, String action) {
        User u = need(q);
        String id = q.getOrDefault("castSessionId", "");
        Cast c = store.casts.stream().filter(k -> k.userId == u.userId && k.castSessionId.equals(id)).findFirst().orElse(null);
        if (c == null) {
            c = new Cast(); c.userId = u.userId; c.castSessionId = id; c.receiverLabel = q.get("receiverLabel");
            store.casts.add(c);
        }
        c.state = action;
        return m("success", "1");
    }

    // ---------------------------------------------------------------- quota and payments

    private Object subscription(Map<String, String> q, String action) {
        switch (action) {
            case "list": return store.plans.stream().map(p -> planJson(p, null)).collect(Collectors.toList());
            case "google": return m("subscriptionList", store.plans.stream().filter(p -> p.sku != null)
                    .map(p -> m("productId", p.sku)).collect(Collectors.toList()));
            case "coda": return m("countryCodeList", List.of(), "carrierList", List.of(),
                    "subscriptionList", store.plans.stream().map(p -> planJson(p, null)).collect(Collectors.toList()), "carrierPricingList", List.of());
        }
        String guest = q.get("guestId");
        User u = guest != null && !q.containsKey("sessionId") ? null : need(q);
        Quota qt = store.quota(u != null ? u.quota : store.guests.computeIfAbsent(guest, g -> new Quota()));
        switch (action) {
            case "info": return List.of(planJson(store.plan(qt.plan), qt));
            case "count":
                return m("songCounter", qt.songCounter, "recordingCounter", qt.recordingCounter,
                        "countUpload", u == null ? 0 : (int) store.recordings.stream().filter(r -> r.userId == u.userId).count());
            case "record":
                qt.recordingCounter = Math.max(0, qt.recordingCounter - 1);
                return m("songCounter", qt.songCounter, "recordingCounter", qt.recordingCounter,
                        "beginDate", date(qt.quotaBegin), "expDate", date(expiry(qt)));
            case "addMaxRecordingQuota":
                qt.recordingCounter += Math.max(0, num(q, "maxRecordingCount"));
                return m("maxRecording", qt.recordingCounter);
            default: throw new Fail(BAD_REQUEST, "unsupported action");
        }
    }

    private long expiry(Quota qt) { return qt.quotaBegin + store.plan(qt.plan).quotaReoccurringDays * Store.DAY; }

    private Map<String, Object> planJson(Plan p, Quota qt) {
        Map<String, Object> r = m("subscriptionId", p.subscriptionId, "subscription", p.subscription,
                "quotaReoccurringDays", p.quotaReoccurringDays, "expDays", p.expDays, "price", p.price, "maxSong", p.maxSong,
                "quotaExpDays", p.quotaReoccurringDays, "quotaRecording", p.maxRecording, "maxDevice", p.maxDevice,
                "maxRecording", p.maxRecording, "quotaSong", p.maxSong);
        if (p.sku != null) r.put("sku", p.sku);
        if (qt != null) {
            r.put("songCounter", qt.songCounter);
            r.put("recordingCounter", qt.recordingCounter);
            r.put("beginDate", date(qt.quotaBegin));
            r.put("endDate", date(expiry(qt)));
            r.put("expDate", date(expiry(qt)));
        }
        return r;
    }

    /** The store's purchase check is not here: every purchase is recorded and answered as not verified. */
    private Object paymentGoogle(Map<String, String> q, String action) {
        Purchase p = new Purchase();
        p.userId = q.get("userId"); p.token = q.get("token"); p.sku = q.get("productId");
        p.action = action; p.productType = q.get("productType"); p.verified = false;
        store.purchases.add(p);
        return m("verified", false, "subscription", "FREE", "error", "purchase not verified");
    }

    private Object donation(Map<String, String> q, String action) {
        if (action.equals("getActiveDonations")) {
            long now = System.currentTimeMillis();
            int uid = num(q, "userId");
            return m("activeDonations", store.donations.stream().filter(d -> d.userId == uid && d.expDate > now)
                    .map(d -> m("userId", d.userId, "donationId", d.donationId, "name", d.name, "donationUrl", d.donationUrl,
                            "expDate", d.expDate, "resultCode", 0)).collect(Collectors.toList()));
        }
        return m("resultCode", 1, "error", "donations are not verified here");
    }

    private Object pkg(Map<String, String> q, String action) {
        switch (action) {
            case "getFreeTrial": return m("packageState", 0);
            case "getReservationDetails": {
                User u = need(q);
                Room r = store.rooms.stream().filter(x -> x.userId == u.userId && !x.ended).findFirst().orElse(null);
                return m("roomId", r == null ? "" : String.valueOf(r.id), "karaokeId", r == null ? "" : String.valueOf(r.karaoke_id));
            }
            case "invalidateUnlockSongsQrCode": {
                User u = need(q);
                u.qrCodes.remove(q.getOrDefault("qrCode", ""));
                return m("success", true);
            }
            default: throw new Fail(BAD_REQUEST, "package not offered");
        }
    }

    private Object stream(Map<String, String> q, String type) {
        User u = need(q);
        Song s = found(store.song(num(q, "songId")), "song");
        s.lastPlayed = System.currentTimeMillis();
        if (!type.equals("song")) return m("songId", String.valueOf(s.songId), "userId", String.valueOf(u.userId));
        Quota qt = store.quota(u.quota);
        qt.songCounter = Math.max(0, qt.songCounter - 1);
        s.view++;
        return m("elapsedSong", String.valueOf(store.plan(qt.plan).maxSong - qt.songCounter),
                "songId", String.valueOf(s.songId), "userId", String.valueOf(u.userId));
    }

    // ---------------------------------------------------------------- POS and FCM

    private Object pos(String name, byte[] body) {
        JsonObject b = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        Room r = store.room(jnum(b, "room_id"));
        Waiter w = store.waiter(jnum(b, "waiter_id"));
        switch (name) {
            case "mac-address/search": {
                String mac = js(b, "mac_address");
                Room f = store.rooms.stream().filter(x -> x.mac_address.equalsIgnoreCase(mac)).findFirst().orElse(null);
                return f == null ? m() : m("id", f.id, "karaoke_id", f.karaoke_id, "name", f.name);
            }
            case "waiter/search": {
                if (r == null) return m("waiter", List.of());
                int k = jnum(b, "karaoke_id");
                Waiter f = store.waiters.stream().filter(x -> x.karaoke_id == k && store.rooms.stream().noneMatch(o -> o.waiterId == x.id))
                        .findFirst().orElse(null);
                if (f == null) return m("waiter", List.of());
                r.waiterId = f.id; r.confirm = 0;
                return m("waiter", List.of(waiterJson(r)));
            }
            case "room/check/waiter": return r == null || r.waiterId == 0 ? m() : waiterJson(r);
            case "mydio-token-store": if (r != null) r.token = js(b, "token"); break;
            case "rating/store": store.posRatings.add(b.toString()); break;
            case "end-duration":
                if (r == null) return m("error", "room not found");
                r.ended = true;
                return m("food", r.food, "drink", r.drink, "room_id", r.id);
            case "add-duration":
                if (r == null) return m("error", "room not found");
                r.duration += jnum(b, "duration");
                return m("room_id", r.id, "duration", r.duration);
            case "waiter/recall": if (r != null && w != null) { r.waiterId = w.id; r.confirm = 0; } break;
            case "waiter/cancel": case "waiter/done":
                store.rooms.stream().filter(x -> w != null && x.waiterId == w.id).forEach(x -> x.waiterId = 0);
                break;
            default: throw new Fail(404, err(BAD_REQUEST, "not found"));
        }
        return m("success", true);
    }

    private Map<String, Object> waiterJson(Room r) {
        Waiter w = store.waiter(r.waiterId);
        return m("id", w.id, "name", w.name, "confirm", r.confirm);
    }

    /**
     * Unlike the FCM legacy send endpoint, which delivers to the tokens named and counts a failure
     * for each bad token, this only keeps the raw request body in store.fcmSent. It always reports
     * one success and no failure, even when the body is not valid JSON.
     */
    private Object fcm(byte[] body) {
        store.fcmSent.add(new String(body, StandardCharsets.UTF_8));
        return m("multicast_id", store.fcmSent.size(), "success", 1, "failure", 0,
                "results", List.of(m("message_id", "m" + store.fcmSent.size())));
    }

    // ---------------------------------------------------------------- media

    private Object[] media(String path) {
        Matcher sh = Pattern.compile("/share/recording-id-(\\d+)\\.html").matcher(path);
        if (sh.matches()) {
            Rec rec = store.rec(Integer.parseInt(sh.group(1)));
            return rec == null ? null : new Object[]{"text/html; charset=utf-8", sharePage(rec)};
        }
        Matcher r = Pattern.compile("/recordings/mp4:R-(\\d+)[a-z]{10}\\.mp4/.*").matcher(path);
        if (r.matches()) {
            Rec rec = store.rec(Integer.parseInt(r.group(1)));
            return rec == null ? null : new Object[]{"video/mp4", rec.data != null ? rec.data : ("recording " + rec.recordingId).getBytes()};
        }
        Matcher mm = Pattern.compile("/media/(song|poster|pp|clip)/(\\w+)(-\\d+)?\\.\\w+").matcher(path);
        if (!mm.matches()) return null;
        String id = mm.group(2);
        switch (mm.group(1)) {
            case "song": {
                Song s = store.song(Integer.parseInt(id));
                return s == null ? null : new Object[]{"video/mp4", ("song " + s.songId + " " + s.title).getBytes(StandardCharsets.UTF_8)};
            }
            case "poster": return store.song(Integer.parseInt(id)) == null ? null : new Object[]{"image/png", png(path.hashCode())};
            case "pp": {
                User u = store.user(Integer.parseInt(id));
                if (u == null) return null;
                return u.photo != null ? new Object[]{"image/jpeg", u.photo} : new Object[]{"image/png", png(u.userId * 7919)};
            }
            default: {
                Clip c = store.clip(id);
                if (c == null) return null;
                return c.data != null ? new Object[]{"image/jpeg", c.data} : new Object[]{"image/png", png(id.hashCode())};
            }
        }
    }

    /** The public page of a shared recording: its Open Graph / Twitter card tags and a player. */
    private byte[] sharePage(Rec r) {
        User u = store.user(r.userId);
        Song s = store.song(r.songId);
        String title = esc(s.title + " - " + u.name), text = esc(u.name + " sings " + s.title + " by " + s.artist);
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<meta property=\"og:title\" content=\"" + title + "\">"
                + "<meta property=\"og:description\" content=\"" + text + "\">"
                + "<meta property=\"og:image\" content=\"" + posterUrl(s) + "\">"
                + "<meta property=\"og:url\" content=\"" + base + "/share/recording-id-" + r.recordingId + ".html\">"
                + "<meta name=\"twitter:card\" content=\"summary_large_image\">"
                + "<meta name=\"twitter:title\" content=\"" + title + "\">"
                + "<meta name=\"twitter:description\" content=\"" + text + "\">"
                + "<meta name=\"twitter:image\" content=\"" + posterUrl(s) + "\">"
                + "</head><body><h1>" + title + "</h1><video controls src=\"" + recUrl(r) + "\"></video></body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A tiny picture whose colour comes from the seed value. */
    static byte[] png(int seed) {
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 4; y++) for (int x = 0; x < 4; x++) img.setRGB(x, y, seed & 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (Exception e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    String songUrl(Song s) { return base + "/media/song/" + s.songId + ".mp4"; }
    String posterUrl(Song s) { return base + "/media/poster/" + s.songId + ".png"; }
    String ppUrl(User u) { return base + "/media/pp/" + u.userId + "-" + u.ppVersion + (u.photo != null ? ".jpg" : ".png"); }
    String clipUrl(Clip c) { return base + "/media/clip/" + c.clipId + ".jpg"; }
    String recUrl(Rec r) { return base + "/recordings/mp4:R-" + r.recordingId + r.key + ".mp4/media.mp4"; }

    // ---------------------------------------------------------------- JSON views

    private Map<String, Object> songJson(Song s) {
        return m("songId", s.songId, "title", s.title, "artist", s.artist, "song", songUrl(s), "poster", posterUrl(s),
                "rec", (int) store.recordings.stream().filter(r -> r.songId == s.songId).count(), "view", s.view, "listen", s.view,
                "like", likes(s), "vocalPos", s.vocalPos, "subscription", s.tier);
    }

    private Map<String, Object> recJson(Rec r) {
        User u = store.user(r.userId);
        Song s = store.song(r.songId);
        return m("recordingId", r.recordingId, "userId", r.userId, "songId", r.songId, "name", u.name, "title", s.title,
                "countLike", r.likes.size(), "countListen", r.countListen, "urlRecording", recUrl(r), "urlPP", ppUrl(u),
                "urlPoster", posterUrl(s), "dtUpload", r.dtUpload, "hasVideo", r.hasVideo);
    }

    private Map<String, Object> userJson(User u) {
        return m("userId", u.userId, "name", u.name, "mood", u.mood, "gender", u.gender, "birthday", u.birthday,
                "relationship", u.relationship, "urlPP", ppUrl(u),
                "follower", (int) store.users.stream().filter(x -> x.following.contains(u.userId)).count(),
                "following", u.following.size(), "recording", (int) store.recordings.stream().filter(r -> r.userId == u.userId).count());
    }

    private Map<String, Object> clipJson(Clip c) { return m("clipId", c.clipId, "urlClip", clipUrl(c)); }
    private List<Clip> clipsOf(User u) { return store.clips.stream().filter(c -> c.userId == u.userId).collect(Collectors.toList()); }

    // ---------------------------------------------------------------- request helpers

    /** The session's user when the request is signed with its salt; null for an anonymous call (no session named). */
    private User signed(Map<String, String> q) {
        String sid = q.get("sessionId");
        if (sid == null || sid.isEmpty() || sid.equals("null")) return null;
        Session s = store.session(sid);
        String rt = q.getOrDefault("reqTime", ""), sig = q.getOrDefault("sig", "").replace(' ', '+').replaceAll("\\s", "");
        if (s == null || rt.isEmpty() || !sig.equals(Store.genSignature(rt, s.salt))) throw new Fail(BAD_REQUEST, "invalid session or signature");
        return store.user(s.userId);
    }

    private User need(Map<String, String> q) { return must(signed(q)); }
    private User must(User u) { if (u == null) throw new Fail(BAD_REQUEST, "sign in first"); return u; }

    /** Calls that carry a sessionId but no signature. */
    private User sessionUser(Map<String, String> q) {
        Session s = store.session(q.getOrDefault("sessionId", ""));
        return s == null ? null : store.user(s.userId);
    }

    static <T> T found(T v, String what) { if (v == null) throw new Fail(BAD_REQUEST, what + " not found"); return v; }

    private User find(Predicate<User> p) { return store.users.stream().filter(p).findFirst().orElse(null); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static Map<String, Object> err(int code, String msg) { return m("errCode", code, "error", msg); }

    static <T> List<T> page(List<T> l, Map<String, String> q) {
        int off = Math.max(0, num(q, "offset")), lim = q.containsKey("limit") ? num(q, "limit") : 50;
        return off >= l.size() ? List.of() : l.subList(off, Math.min(l.size(), off + Math.max(0, lim)));
    }

    static int num(Map<String, String> q, String k) {
        try { return Integer.parseInt(q.getOrDefault(k, "").trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** A value the client sent, or the old one when it sent none (absent, empty or the text "null"). */
    static String given(Map<String, String> q, String k, String old) {
        String v = q.get(k);
        return v == null || v.isEmpty() || v.equals("null") ? old : v;
    }

    static String js(JsonObject b, String k) { JsonElement e = b.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }
    static int jnum(JsonObject b, String k) { try { return Integer.parseInt(js(b, k)); } catch (NumberFormatException e) { return 0; } }

    static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) q.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return q;
    }

    /** The first file part of a multipart/form-data body, whatever its field name. */
    static byte[] filePart(HttpExchange x, byte[] body) {
        String ct = x.getRequestHeaders().getFirst("Content-Type");
        int bi = ct == null ? -1 : ct.indexOf("boundary=");
        if (bi < 0) return null;
        String bnd = ct.substring(bi + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + bnd))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.substring(0, h).contains("filename=")) continue;
            String data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            return data.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    /** The client's date format: yyyy-MM-dd HH:mm:ssZ, in UTC. */
    static String date(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }
}
