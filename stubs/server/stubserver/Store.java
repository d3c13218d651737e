/*
 * Stand-in for the app's REST backend (see ApiServer): its in-memory store, seeded from
 * stubs/server/seed.json. Everything the server answers is read from, or written to, these lists.
 * Written from the app's client code; tests may read and change the fields directly.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Store {
    public static final long DAY = 24L * 3600 * 1000;

    /** A plan of /Subscription. "FREE" is every account's plan; the others are only sold. */
    public static class Plan {
        public int subscriptionId, maxSong, maxRecording, quotaReoccurringDays = 1, expDays, price, maxDevice = 1;
        public String subscription, sku;
    }

    /** Plan and remaining counters of a user or of a guest (keyed by guestId). */
    public static class Quota {
        public String plan = "FREE", quotaPlan;
        public int songCounter, recordingCounter;
        public long quotaBegin;
    }

    public static class User {
        public int userId, refArtistId, ppVersion;
        public String email, password, hash, name = "", mood = "", gender, birthday, relationship, location;
        public String phone, countryCode, phoneHash, fbToken, googleCode, verId, verToken, resetCode, fcmToken, deviceId;
        public boolean verified;
        public byte[] photo;
        public Quota quota = new Quota();
        public Set<Integer> following = new LinkedHashSet<>(), likedSongs = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();
        public Set<String> qrCodes = new LinkedHashSet<>();
    }

    public static class Song {
        public int songId, vocalPos, view;
        public String title, artist, genre, language, tier = "FREE";
        public boolean featured;
        public long lastPlayed;
    }

    public static class Rec {
        public int recordingId, userId, songId, countListen, trimPos;
        public String recordingType = "default", dtUpload, key, tempo, pitch, noMux;
        public boolean hasVideo;
        public List<String> clips = new ArrayList<>();
        public Set<Integer> likes = new LinkedHashSet<>();
        public byte[] data;
    }

    public static class Clip { public String clipId; public int userId; public byte[] data; }
    public static class Notif { public int notifId, toId, fromId, recordingId; public String type, message, dtCreated; }
    public static class Session { public String sessionId, salt; public int userId; }
    public static class Mail { public String to, subject, text; }
    /** A code the SMS verification service texted to a number, open until it is checked or cancelled. */
    public static class Verification { public String requestId, number, code; public boolean open = true; }
    public static class Report { public int userId, recordingId, reportCategoryId; public String details; }
    public static class Category { public int reportCategoryId; public String description; }
    public static class Artist { public int artistId; public String artist; }
    public static class Language { public String code, name; }
    public static class Purchase { public String userId, token, sku, action, productType; public boolean verified; }
    public static class Donation { public int userId, donationId; public String name, donationUrl; public long expDate; }
    public static class Cast { public int userId; public String castSessionId, receiverLabel, state; }
    public static class Room {
        public int id, karaoke_id, food, drink, waiterId, confirm, duration;
        /** The user whose reservation holds the room (0: none). */
        public int userId;
        public String name, mac_address, token;
        public boolean ended;
    }
    public static class Waiter { public int id, karaoke_id; public String name; }

    public List<Plan> plans = new ArrayList<>();
    public List<String> genres = new ArrayList<>();
    public List<Language> languages = new ArrayList<>();
    public List<Artist> artists = new ArrayList<>();
    public List<Song> songs = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Rec> recordings = new ArrayList<>();
    public List<Clip> clips = new ArrayList<>();
    public List<Category> reportCategories = new ArrayList<>();
    public List<Room> rooms = new ArrayList<>();
    public List<Waiter> waiters = new ArrayList<>();
    public List<Notif> notifications = new ArrayList<>();
    public List<Session> sessions = new ArrayList<>();
    public List<Mail> outbox = new ArrayList<>();
    public List<Verification> verifications = new ArrayList<>();
    /** The kill switch answered to /Messaging (appValid), and how many accounts one device may sign up. */
    public boolean appValid = true;
    public int maxAccountsPerDevice = 10;
    public List<Report> reports = new ArrayList<>();
    public List<Purchase> purchases = new ArrayList<>();
    public List<Donation> donations = new ArrayList<>();
    public List<Cast> casts = new ArrayList<>();
    public List<String> fcmSent = new ArrayList<>();
    public List<String> posRatings = new ArrayList<>();
    /** The country /QueryLocation places the caller in ("-": not known, as for this machine's address). */
    public String geoCountry = "-";
    public java.util.Map<String, Quota> guests = new java.util.HashMap<>();

    /** Reads the seed from the system property mydio.seed, stubs/server/seed.json, or the class path. */
    public static Store load() throws Exception {
        Path p = Paths.get(System.getProperty("mydio.seed", "stubs/server/seed.json"));
        InputStream in = Files.exists(p) ? Files.newInputStream(p) : Store.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IllegalStateException("seed.json not found: " + p.toAbsolutePath());
        Store s;
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { s = new Gson().fromJson(r, Store.class); }
        for (User u : s.users) {
            if (u.email != null) u.email = u.email.toLowerCase();
            if (u.password != null) u.hash = genHash(u.email, u.password);
            u.password = null;
            if (u.phone != null) u.phoneHash = genHash(u.countryCode, u.phone);
        }
        for (Rec r : s.recordings) if (r.key == null) r.key = key();
        return s;
    }

    public User user(int id) { for (User u : users) if (u.userId == id) return u; return null; }
    public User userByEmail(String e) { for (User u : users) if (e != null && e.equalsIgnoreCase(u.email)) return u; return null; }
    public Song song(int id) { for (Song s : songs) if (s.songId == id) return s; return null; }
    public Rec rec(int id) { for (Rec r : recordings) if (r.recordingId == id) return r; return null; }
    public Clip clip(String id) { for (Clip c : clips) if (c.clipId.equals(id)) return c; return null; }
    public Plan plan(String name) {
        for (Plan p : plans) if (p.subscription.equalsIgnoreCase(name)) return p;
        return plan("FREE");
    }
    public Session session(String id) { for (Session s : sessions) if (s.sessionId.equals(id)) return s; return null; }
    public Room room(int id) { for (Room r : rooms) if (r.id == id) return r; return null; }
    public Waiter waiter(int id) { for (Waiter w : waiters) if (w.id == id) return w; return null; }

    public int nextUserId() { int m = 0; for (User u : users) m = Math.max(m, u.userId); return m + 1; }
    public int nextRecId() { int m = 0; for (Rec r : recordings) m = Math.max(m, r.recordingId); return m + 1; }

    /** Refills the counters when the plan changed or its period ran out. */
    public Quota quota(Quota q) {
        Plan p = plan(q.plan);
        long now = System.currentTimeMillis();
        if (!p.subscription.equals(q.quotaPlan) || now >= q.quotaBegin + p.quotaReoccurringDays * DAY) {
            q.quotaPlan = p.subscription;
            q.songCounter = p.maxSong;
            q.recordingCounter = p.maxRecording;
            q.quotaBegin = now;
        }
        return q;
    }

    public boolean paid(User u) { return u != null && !plan(u.quota.plan).subscription.equalsIgnoreCase("FREE"); }

    public Session openSession(User u) {
        Session s = new Session();
        s.sessionId = hex(16);
        s.salt = Base64.getEncoder().encodeToString(bytes(16));
        s.userId = u.userId;
        sessions.add(s);
        return s;
    }

    public void notify(int toId, int fromId, String type, int recordingId, String message) {
        if (toId == fromId) return;
        Notif n = new Notif();
        int m = 0;
        for (Notif o : notifications) m = Math.max(m, o.notifId);
        n.notifId = m + 1; n.toId = toId; n.fromId = fromId; n.type = type; n.recordingId = recordingId;
        n.message = message; n.dtCreated = ApiServer.date(System.currentTimeMillis());
        notifications.add(n);
    }

    public void mail(String to, String subject, String text) {
        Mail m = new Mail(); m.to = to; m.subject = subject; m.text = text;
        outbox.add(m);
        System.out.println("mail to " + to + " (" + subject + "): " + text);
    }

    /** The client's password hash: SHA-256 of plain text XOR key (cycled), in Base64. */
    public static String genHash(String plain, String key) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(
                    xor(plain.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** The client's request signature: reqTime XOR the session's decoded salt (cycled), in Base64. */
    public static String genSignature(String reqTime, String salt) {
        return Base64.getEncoder().encodeToString(xor(reqTime.getBytes(StandardCharsets.UTF_8), Base64.getDecoder().decode(salt)));
    }

    static byte[] xor(byte[] a, byte[] b) {
        byte[] x = new byte[Math.max(a.length, b.length)];
        for (int i = 0; i < x.length; i++) x[i] = (byte) (a[i % a.length] ^ b[i % b.length]);
        return x;
    }

    static final java.security.SecureRandom RND = new java.security.SecureRandom();
    static byte[] bytes(int n) { byte[] b = new byte[n]; RND.nextBytes(b); return b; }
    static String hex(int n) { StringBuilder sb = new StringBuilder(); for (byte b : bytes(n)) sb.append(String.format("%02x", b)); return sb.toString(); }
    /** Ten lower-case letters: the tail the app strips from recording URLs. */
    static String key() { StringBuilder sb = new StringBuilder(); for (int i = 0; i < 10; i++) sb.append((char) ('a' + RND.nextInt(26))); return sb.toString(); }
}
