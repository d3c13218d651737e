/*
 * Walks through the settings screen reached from the main screen's drawer and the help, FAQ, terms
 * and privacy screens it leads to, under Robolectric with the stub server. Rows are picked by
 * child index through the constants below. Dialogs are filled through fill and confirmed with
 * press, and results are read from saved preferences, the server's Store and the WebView and
 * VideoView shadows. settings logs in and opens the list the row helpers act on; collect's
 * depth-first walk serves fill and page.
 */
package com.evromex.mydiosingapp;

import static com.evromex.mydiosingapp.FeedJobsTest.row;
import static com.evromex.mydiosingapp.FeedJobsTest.shows;
import static com.evromex.mydiosingapp.ListenJobsTest.press;
import static com.evromex.mydiosingapp.ListenJobsTest.started;
import static com.evromex.mydiosingapp.ListenJobsTest.store;
import static com.evromex.mydiosingapp.ListenJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.VideoView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import stubserver.Store;

/** The settings list from the main screen's drawer, help, FAQ, terms and privacy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {
    // rows of ScreenSetting
    private static final int NOTIFICATION = 0, LANGUAGE = 1, SERVER = 2, PASSWORD = 3, EMAIL = 4, VERIFY = 5, HELP = 7,
            TERMS = 8, PRIVACY = 9, LOGOUT = 11;

    @BeforeClass
    public static void startServer() throws Exception {
        AppTour.server();
    }

    /** The switch and the media server keep their values on the next visit, and the switch through logout. */
    @Test
    public void notificationSwitchAndMediaServerPersist() {
        RecyclerView rows = settings("alice@example.com", "secret123");
        assertFalse(row(rows, LANGUAGE).isEnabled()); // the code disables the language row
        ((Switch) row(rows, NOTIFICATION).findViewById(R.id.switchh)).performClick();
        row(rows, SERVER).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // "AWS"
        until(() -> shows(row(rows, SERVER), "AWS"));
        // The default -1 makes an unsaved choice fail; the chosen index and its URL are both
        // saved.
        assertEquals(0, Helper.readInt("MEDIA_SERVER_SELECTED", -1));
        assertEquals("https://media.example:1935", Helper.readString("MEDIA_SERVER", ""));

        // A newly opened settings screen builds its rows from saved values, so these checks show
        // the changes persisted.
        RecyclerView again = list(AppTour.open(ScreenSetting.class));
        // One click turned the switch off, so it must have started on.
        assertFalse(((Switch) row(again, NOTIFICATION).findViewById(R.id.switchh)).isChecked());
        assertTrue(shows(row(again, SERVER), "AWS"));
        row(again, LOGOUT).performClick();
        // The notification preference is still off after logout.
        assertEquals(general.NOTIF_OFF, Helper.readInt(general.getNotification, 0));
    }

    /** A new password and a new e-mail reach the server; the verification mail goes to the new address. */
    @Test
    public void passwordAndEmailChangeOnTheServer() {
        Store.User u = new Store.User();
        // The id and the add happen under the store's monitor, the same one the leaving test below
        // holds to delay the server.
        synchronized (store()) {
            u.userId = store().nextUserId();
            u.email = "lee@example.com";
            // The hash covers the e-mail as well as the password, so after the address change the
            // check hashes the new address with the same password.
            u.hash = Store.genHash(u.email, "pw-lee");
            u.verified = true;
            store().users.add(u);
        }
        RecyclerView rows = settings(u.email, "pw-lee");
        row(rows, PASSWORD).performClick();
        fill("pw-lee", "pw-lee-2");
        until(() -> Store.genHash("lee@example.com", "pw-lee-2").equals(u.hash));

        row(rows, EMAIL).performClick();
        // A wrong current password leaves the address unchanged and the dialog shows "invalid
        // password".
        fill("lee@example.org", "wrong");
        until(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "invalid password"));
        row(rows, EMAIL).performClick();
        fill("lee@example.org", "pw-lee-2");
        until(() -> "lee@example.org".equals(u.email) && Store.genHash(u.email, "pw-lee-2").equals(u.hash));

        row(rows, VERIFY).performClick();
        until(() -> store().outbox.stream().anyMatch(m -> m.to.equals("lee@example.org") && m.subject.equals("verify")));
    }

    /** The user changes the password and leaves the settings before the server answers. */
    @Test
    public void leavingTheSettingsBeforeTheServerAnswers() {
        Store.User u = ProfileJobsTest.signedIn("Max");
        ActivityController<ScreenSetting> screen = Robolectric.buildActivity(ScreenSetting.class).setup();
        // While the test holds the store's monitor the request cannot be answered, so the screen
        // is left and destroyed with it pending.
        synchronized (store()) {   // the server answers once the screen is gone
            row(list(screen.get()), PASSWORD).performClick();
            fill("pass1234", "pass1234-2");
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
        }
        AtomicBoolean answered = new AtomicBoolean();
        // The serial executor runs its tasks one after another, so the flag is set only once the
        // request's task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> answered.set(true));   // after the request's task
        until(answered::get);
        // Runs what the request posted to the main thread against the destroyed screen; the test
        // only needs this not to throw.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Store.genHash(u.email, "pass1234-2"), u.hash);
    }

    /** Help topics open their page from the assets and their video; the terms row its page. */
    @Test
    public void helpTopicsOpenTheirPageAndVideo() {
        row(settings("alice@example.com", "secret123"), HELP).performClick();
        Activity help = AppTour.open(started());
        ViewGroup topics = help.findViewById(R.id.layout);
        topics.getChildAt(0).findViewById(R.id.button_info).performClick();
        assertEquals("file:///android_asset/songs_doc.htm", page(ShadowDialog.getLatestDialog()));
        topics.getChildAt(0).findViewById(R.id.button_play).performClick();
        Intent video = started();
        assertEquals(ScreenVideoView.class.getName(), video.getComponent().getClassName());
        // The video screen gets an HLS playlist URL in its "url" extra and hands it unchanged to
        // its VideoView.
        assertTrue(video.getStringExtra("url").endsWith("mp4:song_library.mp4/playlist.m3u8"));
        VideoView player = AppTour.open(video).findViewById(R.id.videoView);
        assertEquals(video.getStringExtra("url"), shadowOf(player).getVideoURIString());
        // findViewById returns the first depth-first match; the expected terms page shows this is
        // not a topic's play button.
        help.findViewById(R.id.button_play).performClick();
        assertEquals("file:///android_asset/tc-eng.html", page(ShadowDialog.getLatestDialog()));
    }

    /** The help video goes on from where it was when the screen turns. */
    @Test
    public void theHelpVideoKeepsItsPlaceWhenTheScreenTurns() {
        row(settings("alice@example.com", "secret123"), HELP).performClick();
        Activity help = AppTour.open(started());
        ((ViewGroup) help.findViewById(R.id.layout)).getChildAt(0).findViewById(R.id.button_play).performClick();
        // Built directly so the test keeps the controller and can recreate the activity.
        ActivityController<ScreenVideoView> video = Robolectric.buildActivity(ScreenVideoView.class, started()).setup();
        ((VideoView) video.get().findViewById(R.id.videoView)).seekTo(42000);   // 42 s played
        // Recreation destroys and recreates the screen with saved state, as turning it does; the
        // new VideoView must still report 42000 ms.
        video.recreate();
        assertEquals(42000, ((VideoView) video.get().findViewById(R.id.videoView)).getCurrentPosition());
    }

    /** The FAQ lists Remote Config's questions, the first answer open, a tap opens another. */
    @Test
    public void faqListsTheRemoteQuestions() {
        AppTour.installProviders();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults); // as ScreenStartup does
        // The FAQ reads this key, so the screen opens only once the defaults are applied.
        until(() -> !FirebaseRemoteConfig.getInstance().getString("musictainment_faq").isEmpty());
        Activity faq = AppTour.open(FAQActivity.class);
        RecyclerView list = faq.findViewById(R.id.faq_list);
        until(() -> list.getChildCount() == 2);
        assertTrue(shows(list.getChildAt(0), "How do I start singing?"));
        assertEquals(View.VISIBLE, answer(list, 0).getVisibility());
        assertEquals(View.GONE, answer(list, 1).getVisibility());
        list.getChildAt(1).findViewById(R.id.faq_container).performClick();
        // isShown also checks every ancestor, so the answer is really on screen.
        assertTrue(answer(list, 1).isShown());
        assertTrue(shows(answer(list, 1), "Open Singing Packages and choose a package."));
    }

    /** Terms and privacy open the web page their URL strings name. */
    @Test
    public void termsAndPrivacyOpenTheirPages() {
        RecyclerView rows = settings("alice@example.com", "secret123");
        row(rows, TERMS).performClick();
        assertEquals("file:///android_asset/tc-eng.html", loaded(AppTour.open(started())));
        row(rows, PRIVACY).performClick();
        assertEquals("file:///android_asset/privasi.htm", loaded(AppTour.open(started())));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in, skips the tutorial and opens the settings from the main screen's drawer. */
    private static RecyclerView settings(String email, String password) {
        AppTour.logIn(email, password).findViewById(R.id.prev).performClick(); // "Skip"
        Activity main = AppTour.nextStarted(ListenJobsTest.WAIT);
        ((NavigationView) main.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.setting, 0);
        return list(AppTour.open(started()));
    }

    private static RecyclerView list(Activity settings) {
        // The RecyclerView is taken as the container's first child; another layout would make this
        // cast throw.
        return (RecyclerView) ((ViewGroup) settings.findViewById(R.id.container)).getChildAt(0);
    }

    /** Types into the latest dialog's fields in order and presses OK. */
    private static void fill(String... values) {
        List<EditText> fields = new ArrayList<>();
        // Depth-first collection puts the fields in layout order.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, fields);
        // Fields past the given values keep their text; more values than fields throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static String page(Dialog dialog) {
        List<WebView> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), WebView.class, views);
        // Reads the first WebView found; a dialog without one throws IndexOutOfBoundsException.
        return shadowOf(views.get(0)).getLastLoadedUrl();
    }

    private static View answer(RecyclerView faq, int row) {
        // row counts laid-out children, not adapter positions.
        return faq.getChildAt(row).findViewById(R.id.expandable_answer);
    }

    private static String loaded(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        // The view is checked before its children, so a matching ViewGroup comes ahead of its
        // descendants.
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }
}
