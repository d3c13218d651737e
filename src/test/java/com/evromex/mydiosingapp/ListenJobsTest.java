/*
 * Robolectric tests that drive ScreenListen, the screen that plays one recording, and check both
 * what it shows and what each button changes in the server's Store. Every test logs in through
 * AppTour first, which sets the user the screen acts for. Helpers build the intent the app itself
 * builds with ScreenListen.startActivity, open it through AppTour, and poll with until, because
 * the screen fills in its data asynchronously. Server-side effects are read straight from the
 * Store: listen counts, likes, follows and sent push bodies. Robolectric shadows are used to catch
 * started activities and dialogs.
 */
package com.evromex.mydiosingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.evromex.chats.MessageActivity;
import com.evromex.chats.Notifications.Token;
import com.evromex.comments.CommentActivity;
import com.evromex.database.firebase.RealTimeDb;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import stubserver.Store;

/** Listening to a published recording, and what the listener does with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListenJobsTest {
    /**
     * Runs AppTour.server() once before any test. Only the call's side effect is used here; later
     * helpers reach the server again through store().
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTour.server();
    }

    /**
     * Upper bound on how long each until poll waits before AppTour.idleUntil gives up.
     */
    static final Duration WAIT = Duration.ofSeconds(20);

    /**
     * Polls the condition through AppTour.idleUntil within WAIT. What a timeout does is decided by
     * idleUntil.
     */
    static void until(BooleanSupplier done) {
        AppTour.idleUntil(done, WAIT);
    }

    /**
     * Wraps the checked exception from AppTour.server() in an AssertionError, so lambdas and
     * helpers can call this without a throws clause. A server failure then fails the test.
     */
    static Store store() {
        try {
            return AppTour.server().store();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The Store's record for this user id. The tests read its following set.
     */
    static Store.User user(int id) {
        return store().user(id);
    }

    /** The intent ScreenListen.startActivity builds, as the feeds and lists open it with. */
    static Intent listenIntent(int recordingId) {
        // startActivity hands its intent to a callback that may run later, so a one-element array
        // captures it and until waits for it to be set. The intent is returned rather than
        // started, so callers can open it through AppTour or a controller.
        Intent[] built = new Intent[1];
        ScreenListen.startActivity(RuntimeEnvironment.getApplication(), String.valueOf(recordingId), 0, i -> built[0] = i);
        until(() -> built[0] != null);
        return built[0];
    }

    /** Opens ScreenListen as the feeds and lists do. */
    static ScreenListen listen(int recordingId) {
        // The wait for at least one up-next row means callers start from a screen whose lists have
        // filled in, not a blank layout.
        ScreenListen screen = (ScreenListen) AppTour.open(listenIntent(recordingId));
        until(() -> upNext(screen).getAdapter().getItemCount() > 0);
        return screen;
    }

    /**
     * The up-next list is the view with id list_library.
     */
    static RecyclerView upNext(Activity a) {
        return a.findViewById(R.id.list_library);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * activity has no such view.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses a button of the dialog the app showed last. */
    static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling the main looper runs whatever the click posted, so the caller's next check sees
        // the dialog's effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next activity start recorded by the application, or returns null. Tests call it
     * once before a click to drain earlier starts, so the next call returns the click's own
     * intent.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void playsARecordingFromAListAndCountsTheListen() {
        AppTour.logIn("alice@example.com", "secret123");
        // The count is read before opening because opening the screen counts one listen. If the
        // store holds 5, the screen shows "5" and the store then reaches 6.
        int before = store().rec(2).countListen;
        ScreenListen screen = listen(2);
        assertEquals("Lampu Kota", text(screen, R.id.listen_title));
        assertEquals("Bob", text(screen, R.id.listen_name));
        assertEquals("All recordings by Bob", text(screen, R.id.upnext));
        assertEquals(String.valueOf(before), text(screen, R.id.count_play));
        until(() -> store().rec(2).countListen == before + 1);
        // Row 0 of up-next is expected to be the recording itself.
        View row = upNext(screen).getLayoutManager().findViewByPosition(0);
        assertEquals("Lampu Kota", ((TextView) row.findViewById(R.id.user_title)).getText().toString());
        // a clip recording: its first clip in the video box, where a video recording shows its picture
        ViewPager clips = screen.findViewById(R.id.viewPagerAds);
        // The adapter count of 2 is the number of clips this test expects for recording 2. The
        // pager must sit directly in videoContainer and start on page 0.
        until(() -> clips.getAdapter() != null && clips.getAdapter().getCount() == 2);
        assertEquals(screen.findViewById(R.id.videoContainer), clips.getParent());
        assertTrue(clips.isShown());
        assertEquals(0, clips.getCurrentItem());
    }
    /**
     * The label starts as "unfollow" because user 1 already follows user 2. Each click raises a
     * confirm dialog, and only after the positive button do both the store and the label flip,
     * first one way and then back.
     */
    @Test
    public void followsAndUnfollowsTheSinger() {
        AppTour.logIn("alice@example.com", "secret123");
        ScreenListen screen = listen(2);
        TextView follow = screen.findViewById(R.id.follow);
        String unfollow = screen.getString(R.string.unfollow);
        until(() -> follow.getText().toString().equals(unfollow));
        follow.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> !user(1).following.contains(2) && follow.getText().toString().equals(screen.getString(R.string.follow)));
        follow.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> user(1).following.contains(2) && follow.getText().toString().equals(unfollow));
    }

    @Test
    public void likesAndUnlikesARecording() {
        AppTour.logIn("alice@example.com", "secret123");
        ScreenListen screen = listen(2);
        View like = screen.findViewById(R.id.like);
        // A background on the like view marks the initial like state as drawn, which is the start
        // point for counting clicks.
        until(() -> like.getBackground() != null);
        like.performClick();
        // The expected counts "1" and then "0" assume no other user likes recording 2 when the
        // test starts.
        until(() -> store().rec(2).likes.contains(1) && text(screen, R.id.count_like).equals("1"));
        like.performClick();
        until(() -> !store().rec(2).likes.contains(1) && text(screen, R.id.count_like).equals("0"));
    }

    @Test
    public void sharesARecordingThroughTheShareSheet() {
        AppTour.logIn("alice@example.com", "secret123");
        ScreenListen screen = listen(2);
        // Drains earlier starts so the chooser is the next one.
        started();
        screen.findViewById(R.id.share).performClick();
        Intent[] chooser = new Intent[1];
        // The assignment inside the lambda keeps the first non-null start, which is the chooser.
        until(() -> (chooser[0] = started()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT. Its text must carry the share
        // path of recording 2.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/share/recording-id-2.html"));
    }

    @Test
    public void messagesTheSingerAndSharesARecordingIntoTheChat() {
        AppTour.logIn("alice@example.com", "secret123");
        ScreenListen screen = listen(2);
        started();
        screen.findViewById(R.id.send_message).performClick();
        // Duration.ZERO means the chat activity must already have started by the time the click
        // returns.
        Activity chat = AppTour.next(Duration.ZERO);
        assertEquals(MessageActivity.class, chat.getClass());
        assertEquals("Bob", text(chat, R.id.msg_username));
        chat.findViewById(R.id.attach).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The attach dialog's "recording" entry opens a picker of the user's own recordings.
        ShadowDialog.getLatestDialog().findViewById(R.id.recording).performClick();
        Activity pick = AppTour.next(Duration.ZERO);
        RecyclerView mine = pick.findViewById(R.id.listUserSong);
        // The adapter can report items before layout has made child views, and getChildAt(0) needs
        // a laid-out row.
        until(() -> mine.getAdapter().getItemCount() > 0 && mine.getChildCount() > 0);
        mine.getChildAt(0).performClick();
        Activity withLink = AppTour.nextStarted(WAIT);
        assertEquals(MessageActivity.class, withLink.getClass());
        // Tapping the first own recording returns to a chat whose input is prefilled with the
        // share path of recording 1.
        assertTrue(text(withLink, R.id.text_send).contains("/share/recording-id-1.html"));
    }

    @Test
    public void aCommentReachesTheOwnerAndBothUsersSeeIt() {
        // Registering a token under key "2" ties user 2, the owner of recording 2, to the device
        // name that the push check below looks for.
        AppTour.logIn("bob@example.com", "hunter22");
        // Bob's phone registered its push token (the FCM device part, absent here).
        RealTimeDb.getRefTokens().child("2").setValue(new Token("bob-phone"));
        AppTour.logIn("alice@example.com", "secret123");
        ScreenListen screen = listen(2);
        started();
        screen.findViewById(R.id.comment_bar).performClick();
        Activity comments = AppTour.next(Duration.ZERO);
        assertEquals(CommentActivity.class, comments.getClass());
        ((TextView) comments.findViewById(R.id.text_send)).setText("Lovely voice");
        comments.findViewById(R.id.btn_send).performClick();
        RecyclerView list = comments.findViewById(R.id.comment_recycler);
        // The sender's comment list must show exactly one comment after sending.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Push delivery is checked in the store's fcmSent bodies, which must contain both the
        // owner's token and the recording's title.
        until(() -> store().fcmSent.stream().anyMatch(b -> b.contains("bob-phone") && b.contains("Lampu Kota")));
        AppTour.logIn("bob@example.com", "hunter22");
        // Logged in as the owner, the same recording's screen lists that single comment too.
        ScreenListen bobs = listen(2);
        RecyclerView seen = bobs.findViewById(R.id.comment_list);
        until(() -> seen.getAdapter() != null && seen.getAdapter().getItemCount() == 1);
    }

    /** A listen screen that has closed no longer rebuilds its comment list when a comment comes in. */
    @Test
    public void aClosedListenScreenStopsFollowingTheComments() {
        AppTour.logIn("bob@example.com", "hunter22");
        // Built with a controller rather than AppTour.open, so the test can drive pause, stop and
        // destroy itself.
        ActivityController<ScreenListen> screen = Robolectric.buildActivity(ScreenListen.class, listenIntent(3)).setup();
        RecyclerView seen = screen.get().findViewById(R.id.comment_list);
        until(() -> seen.getAdapter() != null);
        // If the screen kept listening and rebuilt its list, the adapter instance would change.
        // assertSame against this reference detects that.
        RecyclerView.Adapter<?> shown = seen.getAdapter();
        screen.pause().stop().destroy();
        // The comment is written straight to the comments reference for recording 3 while no
        // screen is open.
        Map<String, Object> comment = new HashMap<>();   // from another phone
        comment.put("sender", "1");
        comment.put("receiver", "3");
        comment.put("content", "3");
        comment.put("comment", "Encore");
        comment.put("timestamp", System.currentTimeMillis());
        RealTimeDb.getRefComments().child("3").push().setValue(comment);
        // Idling delivers any callbacks the write triggered before the adapter is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, seen.getAdapter());
    }

    /** The poster slides stop turning when the screen closes, also after another recording came to it. */
    @Test
    public void aClosedListenScreenStopsTurningItsSlides() {
        AppTour.logIn("alice@example.com", "secret123");
        // Threads that already exist are recorded so only threads started by this test are checked
        // at the end.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Intent three = listenIntent(3);
        ActivityController<ScreenListen> screen = Robolectric.buildActivity(ScreenListen.class, three).setup();
        ViewPager slides = screen.get().findViewById(R.id.viewPagerAds);
        until(() -> slides.getAdapter() != null);
        PagerAdapter first = slides.getAdapter();
        // Delivering the same intent again makes the screen load once more and swap in a new slide
        // adapter. The end check therefore covers a screen that has run its slide loading twice.
        screen.newIntent(three);
        until(() -> slides.getAdapter() != first);
        screen.pause().stop().destroy();
        // java.util.Timer names its thread "Timer-" plus a number by default. No such thread
        // started during the test may survive the destroy.
        until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t) && t.getName().startsWith("Timer-")));
    }

    /** A recording that was playing plays again when the user comes back to its screen. */
    @Test
    public void theRecordingPlaysAgainWhenTheUserComesBack() {
        // ShadowMediaPlayer needs media info for its data sources. This provider gives every
        // source 180000 ms of duration and no preparation delay, so playback can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
        AppTour.logIn("alice@example.com", "secret123");
        ActivityController<ScreenListen> screen = Robolectric.buildActivity(ScreenListen.class, listenIntent(2)).setup();
        until(() -> playing(screen.get()));
        // Pausing and stopping, then restarting, starting and resuming, is the lifecycle of
        // leaving the screen and coming back to it.
        screen.pause().stop();
        screen.restart().start().resume();
        until(() -> playing(screen.get()));
    }

    /**
     * isPlaying can throw NullPointerException before a player exists. That case counts as not
     * playing, so until keeps polling instead of failing.
     */
    static boolean playing(ScreenListen screen) {
        try {
            return screen.isPlaying();
        } catch (NullPointerException noPlayer) {
            return false;
        }
    }

    @Test
    public void ownRecordingShowsYourLibraryAndOnlyTheShareButton() {
        // Recording 1 belongs to the logged-in user, so the name reads as the "you" string, follow
        // is hidden, and the self-share button shows.
        AppTour.logIn("alice@example.com", "secret123");
        ScreenListen screen = listen(1);
        assertEquals(screen.getString(R.string.you), text(screen, R.id.listen_name));
        assertEquals("All your recordings", text(screen, R.id.upnext));
        assertEquals(View.GONE, screen.findViewById(R.id.follow).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_share_self).getVisibility());
    }

    /** Whether the view's background is the app's drawable of this id. */
    static boolean drawn(View v, int drawable) {
        // getDrawable returns a new Drawable each call, but drawables loaded from the same
        // resource share one ConstantState. Comparing those tells which resource is the
        // background.
        return v.getBackground() != null
                && v.getBackground().getConstantState() == v.getContext().getDrawable(drawable).getConstantState();
    }

    @Test
    public void theFollowAndLikeButtonsShowTheServersStateEachTimeTheScreenOpens() {
        AppTour.logIn("alice@example.com", "secret123");
        // The first pass clears the seeded follow and like, and the second restores them. Each
        // pass opens a fresh screen, so it must show the server's state rather than what an
        // earlier screen held.
        for (boolean on : new boolean[] {false, true}) { // the seed: Alice follows Citra and likes her recording 3
            // The edits are made while holding the store's lock, the same lock the other store
            // edits in these tests take.
            synchronized (store()) {
                if (on) { user(1).following.add(3); store().rec(3).likes.add(1); }
                else { user(1).following.remove(3); store().rec(3).likes.remove(1); }
            }
            ScreenListen screen = listen(3);
            TextView follow = screen.findViewById(R.id.follow);
            String shown = screen.getString(on ? R.string.unfollow : R.string.follow);
            until(() -> follow.getText().toString().equals(shown)
                    && drawn(screen.findViewById(R.id.like), on ? R.drawable.ic_heart_red : R.drawable.ic_heart_blank));
        }
    }

    @Test
    public void opensAShareLinkAndARecordingLink() {
        AppTour.logIn("alice@example.com", "secret123");
        // ACTION_VIEW with a share page link and then with a media file link must each resolve to
        // the right recording's title and owner.
        ScreenListen shared = (ScreenListen) AppTour.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://share.example/share/recording-id-2.html"), RuntimeEnvironment.getApplication(), ScreenListen.class));
        until(() -> text(shared, R.id.listen_title).equals("Lampu Kota") && text(shared, R.id.listen_name).equals("Bob"));
        ScreenListen media = (ScreenListen) AppTour.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://media.example/recordings/mp4:R-3abcdefghij.mp4/media.mp4"), RuntimeEnvironment.getApplication(), ScreenListen.class));
        until(() -> text(media, R.id.listen_title).equals("Static Heart"));
    }

    @Test
    public void aLinkToARecordingThatNoLongerExistsGoesBackToTheMainScreen() {
        AppTour.logIn("alice@example.com", "secret123");
        // Drains earlier starts so the start checked below comes from the dialog.
        started();
        ScreenListen gone = (ScreenListen) AppTour.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://share.example/share/recording-id-99.html"), RuntimeEnvironment.getApplication(), ScreenListen.class));
        // Recording 99 is not in the store, and the screen answers with a dialog that the test
        // waits for.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming starts ScreenParent and finishes the listen screen.
        assertEquals(ScreenParent.class.getName(), started().getComponent().getClassName());
        assertTrue(gone.isFinishing());
    }
}
