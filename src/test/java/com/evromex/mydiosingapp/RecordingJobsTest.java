/*
 * Runs the recording flow end to end under Robolectric against one stub API server shared by every
 * test. A test logs in through AppTour, reaches ScreenRecording from the Home tab's sing button or
 * by starting it directly, and moves the main looper's clock to play out the countdown and the
 * backing track. It then goes on into ScreenReview, ScreenGallery, the billing screen or the
 * rewarded-video screen. Tests both prepare and inspect the server's Store, and the quota reads
 * and edits lock on it. device() sets up permissions, a front camera and a three-minute media
 * length before each test, and settle() drains queued requests after each one.
 */
package com.evromex.mydiosingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ActivityManager;
import android.os.AsyncTask;
import android.app.Application;
import android.app.Dialog;
import android.widget.Button;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.evromex.library.Helper;
import android.widget.TextView;
import android.widget.ListView;
import android.graphics.Bitmap;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import java.io.FileOutputStream;
import java.util.List;
import java.util.ArrayList;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.RobolectricTestRunner;
import com.evromex.ads.RecordingRewardedVideoActivity;
import com.evromex.config.DatabaseConfig;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowAlertDialog;
import stubserver.ApiServer;
import stubserver.Store;

/** Sing and record, AR filters, the quota gate, review, save, clips, publish, discard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingJobsTest {
    private static ApiServer server;
    /**
     * Reassigned in device() before each test, since Robolectric gives each test its own
     * Application.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Obtained once for the class, so every test reads and edits the same store.
        server = AppTour.server();
    }

    /** The device: a front camera, the permissions the user granted, a take of 3 minutes. */
    @Before
    public void device() {
        // Fetched per test rather than kept static, because the Application of an earlier test is
        // no longer the one the screens run in.
        app = RuntimeEnvironment.getApplication();
        // Granting through the shadow makes the permission checks pass with no runtime prompt, so
        // the screens go straight to the camera and the recorder.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NOTIFICATION_POLICY,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Without a registered camera ShadowCamera reports none, and the recording screen would
        // have no front camera (id 0) to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // Every source reports a duration of 180000 ms and a preparation delay of 0, so the
        // backing track is ready at once and ends after three minutes of looper time, which is
        // what sing() idles for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
    }

    /**
     * The requests this test started answer within it: otherwise an answer (such as a recordings
     * count of 0) is delivered into the next test's app.
     */
    @After
    public void settle() {
        // A marker task on the serial executor runs only after every task queued before it, so
        // once it has run, the requests this test started have finished; the wait gives up after
        // 10 seconds.
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        AppTour.idleUntil(done::get, Duration.ofSeconds(10));
    }

    /**
     * Resolves the user by email, then looks up the Quota that the user's quota field refers to;
     * it holds the store's lock like the other quota edits in this class.
     */
    private Store.Quota quota(String email) {
        synchronized (server.store()) {
            return server.store().quota(server.store().userByEmail(email).quota);
        }
    }

    /**
     * The two buttons are clicked in order and only the tasks already due are run, so the
     * countdown dialog shows its first digit, 3, and the clock has not moved yet.
     */
    private static void startSinging(ScreenRecording rec) {
        rec.findViewById(R.id.btnStartSinging).performClick();
        rec.findViewById(R.id.btnStart).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens ScreenRecording from the Home tab's sing button, from the app's start. The Home tab is
     * paused and stopped as Android does when a screen covers it (its one-second quota poll stops).
     */
    private static ScreenRecording openRecording(String email, String password) {
        return singFrom(home(email, password));
    }

    /**
     * The Home tab is paused and stopped only after the new screen has started, in the platform's
     * order; otherwise its poll would keep firing through the minutes the looper is advanced.
     */
    private static ScreenRecording singFrom(ScreenParent home) {
        tapSing(home);
        ScreenRecording rec = (ScreenRecording) AppTour.nextStarted(Duration.ofSeconds(10));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
        return rec;
    }

    /**
     * Starts singing, lets the 3-2-1 countdown run and the backing track play to its end, and
     * answers the finish prompt. The shadow recorder writes no file, so the take's bytes are
     * written where the device's recorder would have put them.
     */
    private ScreenReview sing(ScreenRecording rec) throws IOException {
        // Three seconds cover the countdown (one second a digit, as the countdown test shows), so
        // the recorder has started when the file is written.
        startSinging(rec);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // ShadowMediaRecorder writes nothing, and review and the save and discard tests need the
        // take's file to exist at outputFile.
        Files.write(Paths.get(rec.outputFile), "ftyp mp4a take".getBytes());
        // Three minutes match the media length set in device(), so the backing track reaches its
        // end and the finish prompt appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        if ("guest".equals(Global.LOGINBY)) { // a guest gets the guest menu instead of the finish prompt
            rec.findViewById(R.id.playGuest_1).performClick();
            return (ScreenReview) AppTour.nextStarted(Duration.ofSeconds(10));
        }
        // The prompt's title is checked before its positive button is pressed, so a different
        // dialog on top fails here rather than later.
        AlertDialog finished = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(rec.getString(R.string.recording_is_finish), shadowOf(finished).getTitle().toString());
        finished.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return (ScreenReview) AppTour.nextStarted(Duration.ofSeconds(10));
    }

    /** Logs in, skips the tutorial and returns the Home tab the app opens. */
    private static ScreenParent home(String email, String password) {
        // The 20-second wait allows for the requests the Home tab makes while it loads after
        // login.
        AppTour.logIn(email, password).findViewById(R.id.prev).performClick();
        return (ScreenParent) AppTour.nextStarted(Duration.ofSeconds(20));
    }

    /** Taps "sing" on the first song of the Home tab and returns the screen the gate opens, if any. */
    private static void tapSing(ScreenParent home) {
        // A one-element array lets the lambda keep the view it found; await searches again after
        // each idle, because the song list fills only after its request answers.
        View[] sing = new View[1];
        await(() -> (sing[0] = shownSingButton(home.getWindow().getDecorView())) != null);
        sing[0].performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches depth first and prunes any view that is not shown, so a btnSing in a hidden tab or
     * row is skipped; it returns the first match in child order, or null.
     */
    private static View shownSingButton(View view) {
        if (!view.isShown()) return null;
        if (view.getId() == R.id.btnSing) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownSingButton(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Starts ScreenRecording directly with a song URL on the stub server, a title and an artist,
     * skipping Home and the quota gate, so the quota does not decide whether the take happens.
     */
    private ScreenReview recordTake() throws IOException {
        // opened with the intent the sing gate builds
        ScreenRecording.startActivity(AppTour.logIn("alice@example.com", "secret123"), server.baseUrl() + "/media/song/1.mp4",
                "Morning Tide", "The Harbour Lights", 1, 1);
        return sing((ScreenRecording) AppTour.nextStarted(Duration.ofSeconds(10)));
    }

    /**
     * Only the server's count changes; the device keeps its own count under
     * SHARED_RECORDING_COUNTER, which some tests set as well.
     */
    private void noRecordingsLeft(String email) {
        synchronized (server.store()) {
            quota(email).recordingCounter = 0;
        }
    }

    /** Taps a button of the dialog on top (the app uses both the platform and the AppCompat dialogs). */
    private static void answer(int button) {
        // The latest dialog is cast to the AlertDialog class it really is, and the looper runs
        // afterwards so the click's handlers finish before the caller checks.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button b = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(button);
        b.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The message of the dialog on top. */
    private static String shown() {
        // Returns an empty string when no dialog or no message view exists, so await can poll
        // shown() before any dialog appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    /** Taps the button that shows the text, as a user finds it. */
    private static void click(Activity activity, String text) {
        click(activity.getWindow(), text);
    }

    private static void click(Dialog dialog, String text) {
        click(dialog.getWindow(), text);
    }

    /**
     * Clicks the first view whose text matches; if none matches, get(0) throws and the test fails
     * at the tap.
     */
    private static void click(android.view.Window window, String text) {
        ArrayList<View> found = new ArrayList<>();
        window.getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void await(BooleanSupplier done) {
        AppTour.idleUntil(done, Duration.ofSeconds(10));
    }

    /**
     * Reads the row right after the call returns, so this expects the callback to have run by
     * then; with duplicate filenames the last match wins, and null means no row.
     */
    private static DatabaseConfig.Item.Recording savedRow(String file) {
        DatabaseConfig.Item.Recording[] row = new DatabaseConfig.Item.Recording[1];
        new DatabaseConfig(RuntimeEnvironment.getApplication()).getAllRecording((e, list) -> {
            for (DatabaseConfig.Item.Recording r : list) if (r.filename.equals(file)) row[0] = r;
        });
        return row[0];
    }

    @Test
    public void singAndRecordSavesTheTakeAndOpensReview() throws IOException {
        // With 3 left the gate lets the user record; after the take the server's count drops by
        // one, to 2.
        synchronized (server.store()) {
            quota("alice@example.com").recordingCounter = 3;
        }
        ScreenReview review = sing(openRecording("alice@example.com", "secret123"));
        String take = review.getIntent().getStringExtra(ScreenReview.INTENT_FILENAME);
        assertTrue(new File(take).exists());
        // The database row carries the same title that was passed to review.
        assertEquals(review.getIntent().getStringExtra(ScreenReview.INTENT_TITLE), savedRow(take).title);
        await(() -> quota("alice@example.com").recordingCounter == 2);
    }

    @Test
    public void theCountdownGoesThreeTwoOneThenRecords() {
        ScreenRecording rec = openRecording("bob@example.com", "hunter22");
        startSinging(rec);
        // The counter is the countdown dialog's text; each second of looper time moves it down one
        // digit.
        TextView counter = ShadowDialog.getLatestDialog().findViewById(R.id.textView);
        assertEquals("3", counter.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", counter.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", counter.getText().toString());
        // The recorder is created only once the countdown passes 1, so it is still null at this
        // point.
        assertNull(rec.recorder);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(rec.recorder).getState());
    }

    @Test
    public void leavingDuringTheCountdownRecordsNothingUntilTheUserIsBack() {
        ScreenRecording rec = openRecording("bob@example.com", "hunter22");
        startSinging(rec);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(rec);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(rec);
        // Five seconds in the background is longer than the whole countdown, yet nothing records
        // while the screen is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(rec.recorder);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(rec);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(rec);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(rec);
        // Within three seconds of resuming, the countdown has run out and recording starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(rec.recorder).getState());
    }

    // On a device below OpenGL ES 3.0
    @Test
    public void whereTheDeviceCannotDoArTheFilterButtonShowsTheCodesMessage() {
        ScreenRecording rec = openRecording("bob@example.com", "hunter22");
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so this reports ES 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        rec.findViewById(R.id.btnFilter).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(rec.getString(R.string.opengl_not_supported), shown());
        // Drains every intent the app started; a null component means an implicit intent, which
        // cannot be the AR screen.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertTrue(next.getComponent() == null || !next.getComponent().getClassName().equals(ScreenFilterRecording.class.getName()));
        }
    }

    // The filter button opens the AR screen; an AR take is saved, counted, and reviewed as a karafun take.
    @Test
    public void anArTakeIsSavedCountedAndReviewed() {
        synchronized (server.store()) {
            quota("alice@example.com").recordingCounter = 3;
        }
        ScreenRecording rec = openRecording("alice@example.com", "secret123");
        rec.findViewById(R.id.btnFilter).performClick();
        Activity ar = AppTour.nextStarted(Duration.ofSeconds(10));
        assertEquals(ScreenFilterRecording.class, ar.getClass());
        ar.findViewById(R.id.btnStartSinging).performClick();
        ar.findViewById(R.id.btnStart).performClick();
        // Ten seconds beyond the song's three minutes cover the three-second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3).plusSeconds(10)); // the 3-2-1 countdown, then the song
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenReview review = (ScreenReview) AppTour.nextStarted(Duration.ofSeconds(10));
        assertTrue(review.getIntent().getBooleanExtra(ScreenReview.INTENT_KARAFUN, false));
        // A ratio of 1 within 0.01 means the take lasts as long as the three-minute song.
        assertEquals(1f, review.getIntent().getFloatExtra(ScreenReview.INTENT_RATIO_DURATION, 0f), 0.01f); // the song's 3 minutes over the take's
        await(() -> quota("alice@example.com").recordingCounter == 2);
    }

    // The quota gate, registered user: the decision uses the count on the device, refreshed after it.
    @Test
    public void aFreeUserWithNoRecordingsLeftIsOfferedBilling() {
        // The server says 0 left, but the first tap still opens recording because the gate reads
        // the device's count, which at that point still holds its default of 1.
        noRecordingsLeft("bob@example.com");
        ScreenParent home = home("bob@example.com", "hunter22");
        tapSing(home);
        assertEquals(ScreenRecording.class, AppTour.nextStarted(Duration.ofSeconds(10)).getClass());
        // The device's count is refreshed from the server after the screen opens; only then does a
        // second tap reach the billing offer.
        await(() -> Helper.readInt("SHARED_RECORDING_COUNTER", 1) == 0);
        tapSing(home);
        assertEquals(home.getString(R.string.subscribe_to_get_unlimited_recording), shown());
        click(ShadowDialog.getLatestDialog(), home.getString(R.string.get_unlimited_recordings));
        Intent billing = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenBilling.class.getName(), billing.getComponent().getClassName());
        // pagerPayment 1 is the page index the offer opens billing on.
        assertEquals(1, billing.getIntExtra("pagerPayment", 0));
    }

    // The quota gate for guests counts on the server by the guest's id; a contest song (Indonesia, Remote Config's ids) skips the count.
    @Test
    public void guestsRecordWhileTheServerCountsRecordingsLeftAndContestSongsAlways() throws IOException {
        // The contest applies only in Indonesia; the finally block puts back the country "-" and
        // switches the contest off, so later tests on the shared store are unaffected.
        server.store().geoCountry = "ID";
        try {
            Activity options = AppTour.open(ScreenLoginOption.class);
            contest(true);
            options.findViewById(R.id.guest).performClick();
            ScreenParent home = (ScreenParent) AppTour.nextStarted(Duration.ofSeconds(20));
            await(() -> "ID".equals(Helper.readString(general.SHARED_COUNTRY_CODE, "")));
            Store.Quota guest;
            synchronized (server.store()) {
                // The guest's quota is keyed by the guestId stored on the device; computeIfAbsent
                // creates one if the server has none yet, and its count is set to 0.
                guest = server.store().quota(server.store().guests.computeIfAbsent(Helper.readString("guestId", ""), g -> new Store.Quota()));
                guest.recordingCounter = 0;
            }
            // While the contest runs on every song, a guest with 0 left still reaches recording.
            assertEquals(ScreenRecording.class, singFrom(home).getClass());
            contest(false);
            tapSing(home);
            // With the contest off the gate asks the server, so the subscribe offer is polled for
            // rather than checked at once.
            await(() -> shown().equals(home.getString(R.string.subscribe_to_get_unlimited_recording)));
            synchronized (server.store()) {
                guest.recordingCounter = 1;
            }
            tapSing(home);
            ScreenRecording rec = (ScreenRecording) AppTour.nextStarted(Duration.ofSeconds(10));
            // One tap turns the camera off, so the take is audio only.
            rec.findViewById(R.id.swCamera).performClick();
            ScreenReview review = sing(rec);
            review.findViewById(R.id.change_clip).performClick();
            // A guest's take cannot get a clip; the dialog says so instead of opening the gallery.
            assertEquals(review.getString(R.string.guest_cant_clip), shown());
        } finally {
            server.store().geoCountry = "-";
            contest(false);
        }
    }

    /** Remote Config's values while the contest runs on every song of the store, or after it. */
    private static void contest(boolean runs) {
        // Joins every song id in the store as "[1,2,...]"; setting these as defaults and waiting
        // for the boolean to read back ensures the gate sees the new values.
        String ids = server.store().songs.stream().map(x -> String.valueOf(x.songId)).collect(java.util.stream.Collectors.joining(",", "[", "]"));
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(java.util.Map.of("sctv_karaoke_contest_enabled", runs, "sctv_karaoke_contest_song_ids", ids));
        await(() -> FirebaseRemoteConfig.getInstance().getBoolean("sctv_karaoke_contest_enabled") == runs);
    }

    @Test
    public void theRewardedVideoAddsOneRecordingAndOpensRecording() {
        noRecordingsLeft("alice@example.com");
        ScreenParent home = home("alice@example.com", "secret123");
        // The device's count is forced to 0 as well, so the first tap shows the offer without
        // waiting for a refresh.
        Helper.writeInt("SHARED_RECORDING_COUNTER", 0);
        tapSing(home);
        click(ShadowDialog.getLatestDialog(), home.getString(R.string.watch_rewarded_video));
        assertEquals(RecordingRewardedVideoActivity.class, AppTour.nextStarted(Duration.ofSeconds(10)).getClass());
        // After the rewarded screen, recording follows within 3 seconds, and the server count goes
        // from 0 to 1.
        assertEquals(ScreenRecording.class, AppTour.next(Duration.ofSeconds(3)).getClass());
        await(() -> quota("alice@example.com").recordingCounter == 1);
    }

    // Back before the gate's delay ends leaves the user where they were
    @Test
    public void backOnTheRewardedVideoGateOpensNoRecording() {
        noRecordingsLeft("alice@example.com");
        ScreenParent home = home("alice@example.com", "secret123");
        Helper.writeInt("SHARED_RECORDING_COUNTER", 0);
        tapSing(home);
        click(ShadowDialog.getLatestDialog(), home.getString(R.string.watch_rewarded_video));
        // Back pressed during the gate's delay: no screen follows within 3 seconds and the count
        // stays at 0.
        AppTour.nextStarted(Duration.ofSeconds(10)).onBackPressed();
        assertNull(AppTour.next(Duration.ofSeconds(3)));
        assertEquals(0, quota("alice@example.com").recordingCounter);
    }

    @Test
    public void reviewMovesTheVocalOffsetInFiveMsSteps() throws IOException {
        ScreenReview review = recordTake();
        TextView offset = review.findViewById(R.id.countseek);
        review.findViewById(R.id.seekup).performClick();
        review.findViewById(R.id.seekup).performClick();
        // Starting from 0 ms, two steps up give 5 + 5 = 10 ms, and one step down leaves 5 ms.
        assertEquals("10 ms", offset.getText().toString());
        review.findViewById(R.id.seekdown).performClick();
        assertEquals("5 ms", offset.getText().toString());
    }

    @Test
    public void savingKeepsTheTakeForMyLibrary() throws IOException {
        ScreenReview review = recordTake();
        String take = review.getIntent().getStringExtra(ScreenReview.INTENT_FILENAME);
        // Saving shows REC_SAVE_DONE; confirming it finishes review, and onDestroy is called by
        // hand so anything done on destroy has run before the checks.
        review.findViewById(R.id.saverec).performClick();
        await(() -> shown().equals(review.getString(R.string.REC_SAVE_DONE)));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(review.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(review);
        // An isUpload of 0 means the row was kept on the device and not published.
        assertEquals(0, savedRow(take).isUpload);
        assertTrue(new File(take).exists());
    }

    @Test
    public void savingAKaraCastTakeWithoutABackingTrackKeepsIt() throws IOException {
        ScreenReview take = recordTake();
        // opened as kara-cast opens its take: a karafun review with no backing track (noMux)
        ScreenReview.startActivityForKarafun(take, take.getIntent().getData().toString(),
                take.getIntent().getStringExtra(ScreenReview.INTENT_RECORDING_ID), 1.0f, true, true);
        ScreenReview review = (ScreenReview) AppTour.nextStarted(Duration.ofSeconds(10));
        review.findViewById(R.id.saverec).performClick();
        await(() -> shown().equals(review.getString(R.string.REC_SAVE_DONE)));
    }

    // The photo library is the device's part; the picked photo comes back as its Uri.
    @Test
    public void anAudioTakeGetsAClipUploadedInTheGalleryAndPublishedWithIt() throws IOException {
        ScreenRecording rec = openRecording("alice@example.com", "secret123");
        rec.findViewById(R.id.swCamera).performClick(); // one tap: the switch starts on the camera, as the screen does
        ScreenReview review = sing(rec);
        // The clip button is offered because the take is audio only.
        assertEquals(View.VISIBLE, review.findViewById(R.id.change_clip).getVisibility());
        review.findViewById(R.id.change_clip).performClick();
        ScreenGallery gallery = (ScreenGallery) AppTour.nextStarted(Duration.ofSeconds(10));
        RecyclerView grid = gallery.findViewById(R.id.playlist);
        await(() -> grid.getChildCount() > 0);
        // Remembers how many clips are shown, so the upload is seen as exactly one new item.
        int shown = grid.getChildCount();
        grid.getChildAt(0).performClick();
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the options is the photo library; clicking it starts the picker for a result.
        assertEquals(gallery.getString(R.string.choosefromlibrary), choices.getAdapter().getItem(1));
        choices.performItemClick(null, 1, 1);
        Intent picker = shadowOf(gallery).getNextStartedActivityForResult().intent;
        File photo = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 800 by 600 JPEG is written so the app can decode the picked photo before
            // uploading it.
            Bitmap.createBitmap(800, 600, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the picked photo's file Uri as the picker's result.
        shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        await(() -> grid.getChildCount() == shown + 1);
        // The newest clip in the store is the one just uploaded, and its data must not be empty.
        String clip = server.store().clips.get(server.store().clips.size() - 1).clipId;
        assertTrue(server.store().clip(clip).data.length > 0);
        grid.getChildAt(shown).findViewById(R.id.clip).performClick();
        click(gallery, gallery.getString(R.string.apply));
        // Robolectric does not pass one activity's result to another, so the gallery's result code
        // and intent are handed to review by hand.
        shadowOf(review).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // One page in the pager means the applied clip is the only one.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) review.findViewById(R.id.viewPagerAds)).getAdapter().getCount());
        int published = server.store().recordings.size();
        click(review, "Publish");
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> server.store().recordings.size() == published + 1);
        // The published recording lists exactly the uploaded clip.
        assertEquals(List.of(clip), server.store().recordings.get(published).clips);
    }

    /**
     * With Remote Config's ad flags on as the splash sets them: the banners stay in their place, the
     * interstitial on finishing a take goes on to review (onNextAction), and a rewarded ad that cannot be shown
     * (onAdFailedToShow) offers retry or cancel and adds no recording. The splash, choose-song interstitial,
     * native lists and pre-roll run with the flags on in SongJobsTest.
     */
    @Test
    public void withTheAdFlagsOnTheFlowGoesOnAfterEachAd() throws IOException {
        AppTour.installProviders();
        com.google.firebase.remoteconfig.FirebaseRemoteConfig config = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        config.setDefaultsAsync(R.xml.remote_config_defaults);
        // Defaults from the app's XML are awaited until both ad flags read true, so the screens
        // see them.
        await(() -> config.getBoolean("apero_reward_recording") && config.getBoolean("apero_inter_finish_recording"));
        try {
            ScreenReview review = recordTake();
            // The banner stays visible in review with the flags on.
            assertEquals(View.VISIBLE, review.findViewById(R.id.bannerView).getVisibility());
            int left = quota("alice@example.com").recordingCounter;
            Activity rewarded = AppTour.open(new Intent(app, RecordingRewardedVideoActivity.class).putExtra("songId", 1));
            // Within three seconds the rewarded ad fails to show and the retry prompt appears;
            // retry fails again, and cancel finishes the screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(rewarded.getString(R.string.failed_to_load_rewarded_video), shown());
            click(ShadowDialog.getLatestDialog(), rewarded.getString(R.string.retry));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            click(ShadowDialog.getLatestDialog(), rewarded.getString(R.string.cancel));
            assertTrue(rewarded.isFinishing());
            // The count is unchanged, so a failed rewarded ad grants nothing.
            assertEquals(left, quota("alice@example.com").recordingCounter);
        } finally {
            // Clearing the defaults keeps the ad flags from reaching later tests.
            config.setDefaultsAsync(java.util.Map.of());
        }
    }

    @Test
    public void publishingUploadsTheTakeToTheServer() throws IOException {
        ScreenReview review = recordTake();
        int before = server.store().recordings.size();
        click(review, "Publish");
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> server.store().recordings.size() == before + 1);
        // The new recording sits at the old size's index; its song and user must match the take
        // and the logged-in user.
        Store.Rec published = server.store().recordings.get(before);
        assertEquals(review.getIntent().getIntExtra(ScreenReview.INTENT_SONG_ID, 0), published.songId);
        assertEquals(server.store().userByEmail("alice@example.com").userId, published.userId);
        await(() -> shown().equals(review.getString(R.string.upload_done)));
    }

    @Test
    public void aRefusedUploadTellsTheUserAndPublishesNothing() throws IOException {
        ScreenReview review = recordTake();
        int before = server.store().recordings.size();
        synchronized (server.store()) {
            // Removing the current session makes the server refuse the upload.
            server.store().sessions.removeIf(x -> x.sessionId.equals(Global.sessionId));
        }
        click(review, "Publish");
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> shown().equals(review.getString(R.string.unabletoconnect)));
        // After the refusal, the store holds no new recording.
        assertEquals(before, server.store().recordings.size());
    }

    @Test
    public void discardingDeletesTheTake() throws IOException {
        ScreenReview review = recordTake();
        File take = new File(review.getIntent().getStringExtra(ScreenReview.INTENT_FILENAME));
        assertTrue(take.exists());
        // Cancel asks for confirmation; confirming finishes review, and onDestroy is run by hand,
        // after which the take's file is gone.
        click(review, "Cancel");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(review.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(review);
        assertFalse(take.exists());
    }
}
