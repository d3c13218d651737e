/*
 * Drives the app's model classes against the stub API server from AppTour, with no screens
 * involved. Each model call gets a callback that hands its error, if any, or else its result to
 * await, which idles until something arrives. Checks read the returned objects or the server's
 * Store directly. session logs in and derives the signature that every signed call in the class
 * reuses with the fixed REQ_TIME.
 */
package com.evromex.mydiosingapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evromex.library.Helper;
import com.evromex.model.ModelFollowers;
import com.evromex.model.ModelGenre;
import com.evromex.model.ModelLike;
import com.evromex.model.ModelListen;
import com.evromex.model.ModelLogin;
import com.evromex.model.ModelNotif;
import com.evromex.model.ModelSong;
import com.evromex.model.ModelUser;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.ApiServer;
import stubserver.Store;

/** The app's own model classes against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * Fixed request time for every signed call; session signs this exact string with the login's
     * salt, so a call sent with another time string carries a signature that does not match.
     */
    private static final String REQ_TIME = "20240501123045";
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTour.server();
    }

    @Before
    public void startProcess() {
        AppTour.installProviders();
    }

    /** Runs a model call and waits for what its callback hands on (the result, or the exception). */
    static <T> T await(Consumer<Consumer<T>> call) {
        AtomicReference<T> got = new AtomicReference<>();
        // The model call gets the setter as its callback; the callers' lambdas prefer the error
        // over the result, so a failed call still ends the wait and then fails as a bad cast or
        // assertion.
        call.accept(got::set);
        // The reference stays null until the callback fires, so a callback that hands on null
        // keeps the wait going to the 20-second limit.
        AppTour.idleUntil(() -> got.get() != null, Duration.ofSeconds(20));
        return got.get();
    }

    /** Logs in through ModelLogin and returns {sessionId, sig of REQ_TIME}. */
    static String[] session(String email, String password) throws Exception {
        JSONObject jo = (JSONObject) ServerTest.<Object>await(r -> ModelLogin.loginByEmail(email, password, (o, e) -> r.accept(e != null ? e : o)));
        // Element 0 is the session id from the login reply, element 1 the signature of REQ_TIME
        // under that reply's salt; both go unchanged into each signed call below.
        return new String[] {jo.getString("sessionId"), Helper.genSignature(REQ_TIME, jo.getString("salt"))};
    }

    @Test
    public void signedCallsNeedTheSessionsSignature() throws Exception {
        String[] s = session("alice@example.com", "secret123");
        ModelUser.Item me = (ModelUser.Item) ServerTest.<Object>await(r -> ModelUser.getMyProfile(s[0], REQ_TIME, s[1], (o, e) -> r.accept(e != null ? e : o)));
        assertEquals("Alice", me.name);
        // A signature over a different time string, keyed by a value that is not this session's
        // salt, so it fits neither the request time nor the session.
        String wrong = Helper.genSignature("20240501123046", Helper.genSignature(REQ_TIME, "AQIDBAUGBwgJCgsMDQ4PEA=="));
        Object refused = ServerTest.<Object>await(r -> ModelFollowers.queryFollow("2", s[0], REQ_TIME, wrong, "1", (i, e) -> r.accept(e != null ? e : i)));
        // A successful follow hands on Integer 1, as the follow test shows, so anything else
        // counts as refused; the message shows what came back.
        assertTrue(String.valueOf(refused), !Integer.valueOf(1).equals(refused));
    }

    @Test
    public void signupIsVerifiedByTheMailedLinkThenLogsIn() throws Exception {
        // The mail goes to the lower-cased address, and later logins written in other cases still
        // match. The reply's id and token are kept for signupContinue.
        JSONObject ids = (JSONObject) ServerTest.<Object>await(r -> ModelLogin.signup("Dina@example.com", "pass1234", "Dina", "dev1",
                "F", "SINGLE", "2000-01-02", 0, "Surabaya", (o, e) -> r.accept(e != null ? e : o)));
        Object early = ServerTest.<Object>await(r -> ModelLogin.loginByEmail("dina@example.com", "pass1234", (o, e) -> r.accept(e != null ? e : o)));
        // Before the mailed link is opened, the login hands on a JSON error object instead of a
        // session.
        assertEquals(10030, ((JSONObject) early).getInt("errCode"));

        Store.Mail mail = server.store().outbox.get(server.store().outbox.size() - 1);
        assertEquals("dina@example.com", mail.to);
        // The link runs from the first "http" to the end of the mail text; opening the stream
        // makes the request that verifies the signup.
        new URL(mail.text.substring(mail.text.indexOf("http"))).openStream().close();
        JSONObject done = (JSONObject) ServerTest.<Object>await(r -> ModelLogin.signupContinue(ids.optString("id"), ids.optString("token"), (o, e) -> r.accept(e != null ? e : o)));
        assertTrue(done.has("sessionId"));
        assertNotNull(session("DINA@example.com", "pass1234")[0]);
        Object wrong = ServerTest.<Object>await(r -> ModelLogin.loginByEmail("dina@example.com", "pass12345", (o, e) -> r.accept(e != null ? e : o)));
        assertEquals(10002, ((JSONObject) wrong).getInt("errCode"));
    }

    @Test
    public void catalogueListsGenresAndTheirSongs() {
        // The callback drops the error, so a failed call runs the wait to its limit; the genres
        // come in the server's order.
        String[] genres = ServerTest.<String[]>await(r -> ModelGenre.queryGenre((d, e) -> r.accept(d)));
        assertArrayEquals(new String[] {"Pop", "Rock", "Dangdut"}, genres);
        Object rock = ServerTest.<Object>await(r -> ModelSong.queryByGenre("null", "Rock", 0, 10, (l, o, n, e) -> r.accept(e != null ? e : l)));
        assertEquals("Static Heart", ((ModelSong.Item) ((List<?>) rock).get(0)).title);
    }

    @Test
    public void followLikeAndNotificationsChangeTheStore() throws Exception {
        String[] bob = session("bob@example.com", "hunter22");
        Store store = server.store();
        // User 2 follows user 3; the call hands on 1 and user 2's following list in the Store
        // gains 3.
        assertEquals(1, (int) ServerTest.<Integer>await(r -> ModelFollowers.queryFollow("3", bob[0], REQ_TIME, bob[1], "2", (i, e) -> r.accept(i))));
        assertTrue(store.user(2).following.contains(3));
        JSONObject liked = ServerTest.<JSONObject>await(r -> ModelLike.LikeRecording("0", "3", bob[0], REQ_TIME, bob[1], (o, e) -> r.accept(o)));
        assertEquals(2, liked.getInt("countLike"));
        assertTrue(store.rec(3).likes.contains(2));

        List<Store.Notif> toCitra = store.notifications.stream().filter(n -> n.toId == 3).collect(Collectors.toList());
        // The follow and the like each left one notification for user 3, in that order.
        assertEquals(List.of("F", "L"), toCitra.stream().map(n -> n.type).collect(Collectors.toList()));
        String[] citra = session("citra@example.com", "123456");
        // Deleted with user 3's own session; this callback's arguments come as (error, result),
        // the reverse of the others.
        int deleted = ServerTest.<Integer>await(r -> ModelNotif.deleteNotification(String.valueOf(toCitra.get(0).notifId), citra[0], REQ_TIME, citra[1], (e, ok) -> r.accept(ok)));
        assertEquals(1, deleted);
        assertEquals(1, store.notifications.stream().filter(n -> n.toId == 3).count());
    }

    @Test
    public void feedsListRecordingsAndAProfilePictureIsUploadedAndServed() throws Exception {
        List<ModelListen.Item> feeds = ServerTest.<List<ModelListen.Item>>await(r -> ModelListen.queryAllFeeds(0, 10, (l, o, n, e) -> r.accept(l)));
        assertTrue(feeds.stream().anyMatch(i -> i.recordingId == 1 && "Morning Tide".equals(i.title)));

        String[] alice = session("alice@example.com", "secret123");
        File pic = File.createTempFile("photo", ".jpg");
        Files.write(pic.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // On failure the string handed on is not a URL, so new URL below throws with the error in
        // its message.
        String url = ServerTest.<String>await(r -> ModelUser.updatePP(pic.getPath(), alice[0], REQ_TIME, alice[1], (ok, size, u, e) -> r.accept(ok ? u : "failed " + e)));
        // The bytes served at the returned URL equal the stored photo, which the next line ties to
        // the uploaded file.
        assertArrayEquals(server.store().user(1).photo, new URL(url).openStream().readAllBytes());
        assertArrayEquals(Files.readAllBytes(pic.toPath()), server.store().user(1).photo);
    }
}
