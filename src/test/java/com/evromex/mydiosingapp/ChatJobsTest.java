/*
 * Robolectric tests drive the chat screens, the notification list and incoming pushes against the
 * shared stub ApiServer from AppTour, logging in as Alice, Bob or no one as each case needs. Chats
 * open from intents built the way the app's adapters build them. Incoming pushes go straight into
 * FCMMessagingService.onMessageReceived, and the notice it posts is read back from the shadow
 * NotificationManager. Outgoing pushes are read from the server store's fcmSent bodies, and
 * Realtime Database nodes through one-shot listeners. Every wait polls with AppTour.idleUntil up
 * to WAIT. The server and database outlive each test, so some tests first clear what earlier ones
 * left.
 */
package com.evromex.mydiosingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.evromex.chats.ChatActivity;
import com.evromex.chats.MessageActivity;
import com.evromex.chats.Notifications.Token;
import com.evromex.comments.CommentActivity;
import com.evromex.database.firebase.RealTimeDb;
import com.evromex.services.FCMMessagingService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import stubserver.ApiServer;

/** Chat, the chat home, pushes, the device token and the push setting, logged in as two users in turn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobsTest {
    /**
     * Upper bound handed to every AppTour.idleUntil in this class, including the ones inside read
     * and until.
     */
    private static final Duration WAIT = Duration.ofSeconds(15);
    private static ApiServer server;

    /**
     * The server and its store are shared by all tests in this class, so chats, tokens and notices
     * written by one test are still there for the next.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTour.server();
    }

    /** Alice writes to Bob; the push reaches Bob, whose tap opens the chat; Alice then sees it seen. */
    @Test
    public void chatTextReachesTheReceiverThroughThePushAndIsMarkedSeen() {
        // Alice is user 1 and Bob user 2, which is why the chat node read later is Chats/1-2 and
        // the intent targets id 2.
        AppTour.logIn("alice@example.com", "secret123");
        // Bob's device token, as his phone's messaging service (a Google service) would register it.
        RealTimeDb.getRefTokens().child("2").setValue(new Token("bob-device"));
        Activity chat = AppTour.open(chatWith(2, "Bob"));
        send(chat, "Hi Bob");
        // Polls until the stub server has recorded a push body addressed to the token just stored
        // under Tokens/2; that JSON is replayed below as Bob's incoming push.
        JsonObject push = until(() -> pushTo("bob-device"));
        // The trailing newline makes the match cover a whole TextView's text, since collect ends
        // each view's text with one.
        AppTour.idleUntil(() -> shown(chat).contains("Hi Bob\n") && shown(chat).contains(chat.getString(R.string.chat_delivered)), WAIT);

        AppTour.logIn("bob@example.com", "hunter22");
        // Only the push's data object reaches the messaging service, which turns it into the
        // notice.
        Notification n = receive(push.getAsJsonObject("data"));
        assertEquals("Alice: Hi Bob", n.extras.getString(Notification.EXTRA_TEXT));
        // The notice's content intent is unwrapped through the PendingIntent shadow and opened,
        // standing in for Bob's tap.
        Activity bobChat = AppTour.open(shadowOf(n.contentIntent).getSavedIntent());
        AppTour.idleUntil(() -> shown(bobChat).contains("Hi Bob"), WAIT);

        AppTour.logIn("alice@example.com", "secret123");
        Activity again = AppTour.open(chatWith(2, "Bob"));
        // Alice reopens the same chat; the seen label can only come from Bob's chat screen having
        // read the message.
        AppTour.idleUntil(() -> shown(again).contains(again.getString(R.string.chat_seen)), WAIT);
    }

    /** A picture from the gallery is stored in Storage and its link put in the message. */
    @Test
    public void pictureFromTheGalleryIsUploadedIntoTheChat() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        AppTour.logIn("alice@example.com", "secret123");
        Activity chat = AppTour.open(chatWith(3, "Citra"));
        chat.findViewById(R.id.attach).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        // The gallery button starts the picker for a result; the same intent is handed back to
        // receiveResult so the result matches that request.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The document picker is the device's: it answers with the picture the user chose.
        File photo = new File(chat.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri chosen = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        // Makes the content resolver answer an open of this Uri with the PNG's bytes.
        serve(chat, chosen, photo);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        // Polls the Alice-Citra chat node until a message with an image link appears.
        Map<?, ?> message = until(() -> message("Chats/1-3", m -> m.get("imageUrl") != null));
        assertEquals("image", message.get("type"));
        // The stored link's path names a file on this machine, so the upload really wrote the
        // picture there.
        assertTrue(new File(Uri.parse((String) message.get("imageUrl")).getPath()).isFile());
        // A picked document named like a GIF goes the same way, as its picture.
        Uri gif = Uri.parse("content://com.android.providers.downloads.documents/document/party.gif");
        serve(chat, gif, photo);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gif));
        // The second wait skips the first message's link, so it only ends on a new upload.
        Map<?, ?> second = until(() -> message("Chats/1-3", m -> m.get("imageUrl") != null && !m.get("imageUrl").equals(message.get("imageUrl"))));
        assertTrue(new File(Uri.parse((String) second.get("imageUrl")).getPath()).length() > 0);
    }

    /** A photo taken with the camera goes into the chat, also when the camera app hands back an empty result. */
    @Test
    public void photoFromTheCameraIsUploadedIntoTheChat() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        // The camera flow needs these permissions granted before the attach dialog's camera button
        // is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppTour.logIn("alice@example.com", "secret123");
        Activity chat = AppTour.open(chatWith(2, "Bob"));
        chat.findViewById(R.id.attach).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // The started capture intent carries the output Uri the app chose under
        // MediaStore.EXTRA_OUTPUT.
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The camera app writes its photo where the app asked, and hands back an Intent without extras.
        try (OutputStream out = chat.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An empty result Intent, with no data and no extras, so the app can only find the photo
        // at the output Uri it supplied.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Map<?, ?> message = until(() -> message("Chats/1-2", m -> "image".equals(m.get("type")) && m.get("imageUrl") != null));
        assertTrue(new File(Uri.parse((String) message.get("imageUrl")).getPath()).isFile());
    }

    /** A recording attached from my list goes as its share link, previewed from the page it names. */
    @Test
    public void sharedRecordingShowsItsLinkPreview() {
        AppTour.logIn("alice@example.com", "secret123");
        Activity chat = AppTour.open(chatWith(2, "Bob"));
        chat.findViewById(R.id.attach).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.recording).performClick();
        // The recording picker is started without a result request, so it is taken from the
        // application's next started activity.
        Activity pickRecording = AppTour.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RecyclerView list = pickRecording.findViewById(R.id.listUserSong);
        // Idles inside the condition so the list can load and bind; the wait ends once position 0
        // has a view holder.
        AppTour.idleUntil(() -> { idle(); return list.findViewHolderForAdapterPosition(0) != null; }, WAIT);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking a recording starts a new chat screen whose text field already holds the share
        // link.
        Activity withLink = AppTour.nextStarted(WAIT);
        String text = ((EditText) withLink.findViewById(R.id.text_send)).getText().toString();
        // The share link is built on the stub server's base URL, so the preview page can be served
        // by it.
        assertTrue(text, text.contains(server.baseUrl() + "/share/recording-id-1.html"));
        withLink.findViewById(R.id.btn_send).performClick();
        // The preview title is the store's song 1 title followed by the sender's name.
        String title = server.store().song(1).title + " - Alice";
        AppTour.idleUntil(() -> shown(withLink).contains(title), WAIT);
    }

    /** The chat home lists my conversation, deletes it on my side only; a friend starts a chat. */
    @Test
    public void chatHomeDeletesMyConversationAndStartsOneWithAFriend() {
        AppTour.logIn("alice@example.com", "secret123");
        send(AppTour.open(chatWith(3, "Citra")), "Hello Citra");
        // Waits until the message is in the database before the chat home opens, so the home list
        // can show it.
        until(() -> message("Chats/1-3", m -> "Hello Citra".equals(m.get("message"))));

        // main logs in again and skips the tutorial before the chat tab is tapped.
        main("alice@example.com", "secret123").findViewById(R.id.navigation_chat).performClick();
        Activity home = AppTour.open(next(ChatActivity.class));
        AppTour.idleUntil(() -> shown(home).contains("Hello Citra"), WAIT);
        RecyclerView chats = home.findViewById(com.ads.control.R.id.recycler_view);
        View row = chats.findViewHolderForAdapterPosition(0).itemView;
        // The delete control stays hidden until the row is long-pressed.
        assertEquals(View.GONE, row.findViewById(R.id.delete_conversation).getVisibility());
        row.performLongClick();
        row.findViewById(R.id.delete_conversation).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting on Alice's side only flags the message as deleted by the sender; the message
        // itself stays in the chat node.
        Map<?, ?> mine = until(() -> message("Chats/1-3", m -> Boolean.TRUE.equals(m.get("deletedBySender"))));
        assertEquals(false, mine.get("deletedByReceiver"));
        // Alice's Chatlist entry for Citra is gone, while Citra's entry for Alice is kept.
        assertNull(read("Chatlist/1/3"));
        assertNotNull(read("Chatlist/3/1"));
        AppTour.idleUntil(() -> !shown(home).contains("Hello Citra"), WAIT);

        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView friends = home.findViewById(R.id.friends_recycler);
        AppTour.idleUntil(() -> shown(home).contains("Bob"), WAIT);
        friends.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A friend's row opens a dialog, and its message button starts the chat with that friend.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_button).performClick();
        Activity started = AppTour.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(MessageActivity.class, started.getClass());
        assertTrue(shown(started).contains("Bob"));
    }

    /** The notification list on the main screen shows a like, and opens the recording and the liker. */
    @Test
    public void notificationListOpensTheRecordingAndTheUser() {
        // Seeds the store with a notice before Bob logs in, so the list's first load on the main
        // screen finds it.
        server.store().notify(2, 1, "L", 2, "Alice liked your recording");
        Activity main = main("bob@example.com", "hunter22");
        main.findViewById(R.id.navigation_notifications).performClick();
        // The liker's name and the like text sit in adjacent TextViews, hence the newline between
        // them.
        AppTour.idleUntil(() -> shown(main).contains("Alice\n" + main.getString(R.string.notif_like)), WAIT);
        RecyclerView list = main.findViewById(R.id.listNotif);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_dot).getVisibility()); // not read yet
        row.performClick();
        Intent listen = next(ScreenListen.class);
        // The row's tap opens ScreenListen on a stream Uri that names the liked recording.
        assertTrue(listen.getData().toString(), listen.getData().toString().contains("mp4:R-2"));
        row.findViewById(R.id.imgNotif).performClick();
        // The liker's avatar opens ScreenPeople for Alice's user id.
        assertEquals("1", next(ScreenPeople.class).getStringExtra("user_id"));
    }

    /** Each push type shows its text, and its tap goes to the screen the code names. */
    @Test
    public void eachPushTypeShowsItsNoticeAndOpensItsScreen() {
        AppTour.logIn("bob@example.com", "hunter22");
        // Each row holds the push type, the activity its tap must open, a text the notice must
        // contain, then key and value pairs for the push data.
        Object[][] cases = {
                {"L", ScreenStartup.class, "Alice", "fromUserName", "Alice", "recordingTitle", "Yesterday"},
                {"F", ScreenStartup.class, "Alice", "fromUserName", "Alice"},
                {"S", ScreenStartup.class, "Yesterday", "fromUserName", "Alice", "recordingTitle", "Yesterday"},
                {"R", ScreenStartup.class, "3", "recordingTitle", "Yesterday", "bonusRating", "3"},
                {"A", ScreenStartup.class, "Maintenance tonight", "message", "Maintenance tonight"},
                {"KMSR", ScreenStartup.class, "Two stars", "message", "Two stars"},
                {"P", ScreenStartup.class, "Premium", "subscription", "Premium", "expDate", "2027-01-31 10:00:00+0000"},
                {"N", CommentActivity.class, "Alice commented", "body", "Alice commented", "title", "Comment", "user", "5"},
                {"M", MessageActivity.class, "Alice: hi", "body", "Alice: hi", "title", "Messenger", "user", "1"},
                {"LISTEN_SONG", ScreenStartup.class, "New song", "songId", "4", "message", "New song"},
                {"LISTEN_RECORDING", ScreenStartup.class, "Listen", "uri", server.baseUrl() + "/share/recording-id-2.html",
                        "message", "Listen"},
        };
        for (Object[] c : cases) {
            JsonObject data = new JsonObject();
            data.addProperty("type", (String) c[0]);
            // Pairs start at index 3; the L row of 7 items gives fromUserName=Alice and
            // recordingTitle=Yesterday.
            for (int i = 3; i < c.length; i += 2) data.addProperty((String) c[i], (String) c[i + 1]);
            // receive clears earlier notices, so each case sees only its own notice.
            Notification n = receive(data);
            assertNotNull(c[0] + " shows nothing", n);
            assertTrue(c[0] + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT),
                    String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains((String) c[2]));
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            // The assertion message is the push type, so a failure names the case.
            assertEquals((String) c[0], ((Class<?>) c[1]).getName(), tap.getComponent().getClassName());
            // Only these three types add extras or an action beyond the target screen, so only
            // they get these extra checks.
            if (c[0].equals("M")) assertEquals(1, tap.getIntExtra("chat_receiver_id", 0));
            if (c[0].equals("LISTEN_SONG")) assertEquals("1", tap.getStringExtra("category"));
            if (c[0].equals("LISTEN_RECORDING")) assertEquals(Intent.ACTION_VIEW, tap.getAction());
        }
    }

    /** Of two pushes of a kind, the later one's tap opens its own chat, or its own song. */
    @Test
    public void aLaterPushOpensItsOwnTarget() {
        AppTour.logIn("bob@example.com", "hunter22");
        // Each row is a type, its data key and two values, sent in turn; a later tap must carry
        // its own value, not reuse the earlier notice's.
        for (String[] push : new String[][] {{"M", "user", "1", "3"}, {"LISTEN_SONG", "songId", "2", "4"}}) {
            for (int i = 2; i < 4; i++) {
                JsonObject data = new JsonObject();
                data.addProperty("type", push[0]);
                data.addProperty(push[1], push[i]);
                Intent tap = shadowOf(receive(data).contentIntent).getSavedIntent();
                // String.valueOf compares the extra as text whether it was stored as a number or a
                // string; for M the second tap must give "3".
                assertEquals(push[0], push[i], String.valueOf(tap.getExtras().get(push[0].equals("M") ? "chat_receiver_id" : "songId")));
            }
        }
    }

    /** No push shows while logged out, for another product, or after the setting turns them off. */
    @Test
    public void pushesShowOnlyWhenLoggedInForThisProductAndSwitchedOn() {
        JsonObject follow = new JsonObject();
        follow.addProperty("type", "F");
        follow.addProperty("fromUserName", "Alice");
        // No one has logged in yet in this test, so the follow push must post nothing.
        assertNull(receive(follow));

        Activity main = main("bob@example.com", "hunter22");
        // A deep copy, so adding productId leaves the plain follow push unchanged for the next
        // checks.
        JsonObject other = follow.deepCopy();
        other.addProperty("productId", "grammy");
        assertNull(receive(other));
        assertNotNull(receive(follow));

        ((NavigationView) main.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.setting, 0);
        Activity settings = AppTour.open(next(ScreenSetting.class));
        // The first Switch found depth-first in the settings screen is taken to be the push
        // setting.
        Switch notifications = find(settings.getWindow().getDecorView(), Switch.class);
        assertTrue(notifications.isChecked());
        // Each click flips the setting; off must silence the push, and on again must bring it
        // back.
        notifications.performClick();
        assertNull(receive(follow));
        notifications.performClick();
        assertNotNull(receive(follow));
    }

    /** The token the phone was issued reaches the server at the app's next start, and the Tokens node from the chat home. */
    @Test
    public void theIssuedTokenReachesTheServerAndTheTokensNode() {
        server.store().user(1).fcmToken = null; // what earlier tests registered
        // Clearing the Tokens node too means the value read at the end can only come from this
        // start.
        RealTimeDb.getRefTokens().child("1").removeValue();
        AppTour.logIn("alice@example.com", "secret123");
        // The splash screen starts the app again, which is when the issued token is sent to the
        // server.
        AppTour.open(ScreenStartup.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the splash
        // until needs a non-null value to stop, so a token that does not match yet becomes null
        // and polling goes on.
        until(() -> AppTour.DEVICE_TOKEN.equals(server.store().user(1).fcmToken) ? true : null);
        AppTour.open(ChatActivity.class);
        // Tokens/1 reads back as a map once written; until waits for that, and its token field
        // must be the issued one.
        assertEquals(AppTour.DEVICE_TOKEN, ((Map<?, ?>) until(() -> read("Tokens/1") instanceof Map ? read("Tokens/1") : null)).get("token"));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in, skips the tutorial and returns the main screen. */
    private static Activity main(String email, String password) {
        AppTour.logIn(email, password).findViewById(R.id.prev).performClick(); // "Skip"
        return AppTour.nextStarted(WAIT);
    }

    private static Intent next(Class<? extends Activity> type) {
        // Waits for an activity of this type to be started and returns its intent without opening
        // it.
        return AppTour.started(type, WAIT);
    }

    /** The intent FriendsAdapter and UserAdapter build to open a chat. */
    private static Intent chatWith(int id, String name) {
        Context app = RuntimeEnvironment.getApplication();
        // The receiver's id and name keys come from string resources, as the app's adapters use
        // them.
        return new Intent(app, MessageActivity.class).putExtra("chatKey", "default")
                .putExtra(app.getString(R.string.chat_receiver_id), id)
                .putExtra(app.getString(R.string.chat_receiver_name), name);
    }

    /** The document picker's provider: it hands out the file's bytes for the Uri. */
    private static void serve(Activity chat, Uri uri, File file) {
        // Each open of the Uri gets a fresh stream; a missing file becomes an AssertionError since
        // the supplier cannot throw a checked exception.
        shadowOf(chat.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.text_send)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        idle();
    }

    /** Hands the push data to the app's messaging service and returns the notice it shows, or null. */
    private static Notification receive(JsonObject data) {
        Map<String, String> map = new HashMap<>();
        // getAsString needs each value to be a JSON primitive; a nested object in the data would
        // throw here.
        data.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Clearing first makes notice id 0 this push's own; if the service posts nothing,
        // getNotification returns null.
        nm.cancelAll();
        Robolectric.setupService(FCMMessagingService.class).onMessageReceived(new RemoteMessage.Builder("me").setData(map).build());
        return shadowOf(nm).getNotification(0);
    }

    /** The last push the replacement server's FCM endpoint took for the token, or null. */
    private static JsonObject pushTo(String token) {
        JsonObject found = null;
        // Reads the fcmSent list while holding the store's lock, and keeps the last matching body,
        // so a newer push wins over older ones.
        synchronized (server.store()) {
            for (String body : server.store().fcmSent) {
                JsonObject o = JsonParser.parseString(body).getAsJsonObject();
                if (o.has("to") && token.equals(o.get("to").getAsString())) found = o;
            }
        }
        return found;
    }

    /** The value at the path of the app's Realtime Database, as a listener reads it once. */
    static Object read(String path) {
        // Slot 1 marks that the callback ran, which tells an empty node (null in slot 0) apart
        // from a read still pending.
        Object[] value = {null, false};
        RealTimeDb.getRef().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Object.class);
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // A cancelled read never sets the flag, so the wait then runs out after WAIT.
        AppTour.idleUntil(() -> (Boolean) value[1], WAIT);
        return value[0];
    }

    /** A message of the chat that passes the test, else null. */
    private static Map<?, ?> message(String chat, Predicate<Map<?, ?>> test) {
        Object all = read(chat);
        // A missing node or one that is not a map gives null, so callers polling through until
        // keep waiting.
        if (!(all instanceof Map)) return null;
        for (Object m : ((Map<?, ?>) all).values()) {
            if (test.test((Map<?, ?>) m)) return (Map<?, ?>) m;
        }
        return null;
    }

    private static <T> T until(Supplier<T> value) {
        Object[] out = {null};
        // The assignment inside the condition keeps the last polled value, so it is returned
        // without a second call.
        AppTour.idleUntil(() -> (out[0] = value.get()) != null, WAIT);
        @SuppressWarnings("unchecked") T t = (T) out[0];
        return t;
    }

    private static void idle() {
        // Runs main-looper tasks due within 100 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The text of every view the user can see on the screen and its dialogs. */
    private static String shown(Activity activity) {
        // Idles first so recent clicks and bindings are on screen before the text is gathered.
        idle();
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // Invisible or gone views and all their children are skipped, so hidden text never counts
        // as shown.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, in child order; returns the first view of the type, or null if the tree has
        // none.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
