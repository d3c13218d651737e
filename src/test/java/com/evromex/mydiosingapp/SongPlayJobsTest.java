package com.evromex.mydiosingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evromex.mydiosingapp.SongJobsTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.model.ModelGenre;
import com.evromex.model.ModelSearchSong;
import com.evromex.services.FCMMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.android.material.tabs.TabLayout;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import stubserver.Store;

/** Play, like, search, by language and push, in the main screen; helpers are SongJobsTest's. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongPlayJobsTest {
    private static final Duration WAIT = Duration.ofSeconds(60);

    private static Store store;

    @BeforeClass
    public static void startServer() throws Exception {
        SongJobsTest.startServer();
        store = AppTour.server().store();
    }

    @After
    public void reset() {
        new SongJobsTest().reset();
    }

    /** The tapped song plays with its tab's playlist, the vocal switch works, and 30 s of play are counted. */
    @Test
    public void aTappedSongPlaysWithItsPlaylistAndVocalSwitchAndIsCounted() {
        ScreenParent main = start("alice@example.com", "secret123");
        int views = song(2).view;
        play(main, songs(main, FragmentSongFeatured.class), 1);
        AppTour.idleUntil(() -> titles(playlist(main)).equals(List.of("Lampu Kota", "Morning Tide")), WAIT);
        main.findViewById(R.id.exo_play).performClick();
        run(Duration.ofSeconds(2));
        ImageButton vocal = main.findViewById(R.id.vocal_on_btn);
        vocal.performClick();
        assertEquals(R.drawable.ic_vocalonoff_disable, shadowOf(vocal.getDrawable()).getCreatedFromResId());
        vocal.performClick();
        assertEquals(R.drawable.ic_vocalonoff, shadowOf(vocal.getDrawable()).getCreatedFromResId());
        // a device's main thread is never exactly on time: the counter's last tick comes just under a second before the end
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        run(Duration.ofSeconds(28));
        AppTour.idleUntil(() -> song(2).view == views + 1, WAIT);
    }

    /** Each song played on the phone is reported to the server as started, not only the first one. */
    @Test
    public void eachSongPlayedIsReportedAsStarted() {
        ScreenParent main = start("alice@example.com", "secret123");
        RecyclerView list = songs(main, FragmentSongFeatured.class);
        long first = song(2).lastPlayed, second = song(1).lastPlayed;
        int views = song(1).view;
        play(main, list, 1);
        main.findViewById(R.id.exo_play).performClick();
        ProfileJobsTest.idleUntilTicking(() -> song(2).lastPlayed > first);
        play(main, list, 0);   // it plays at once
        // the started report, which comes before the 30-s play count
        ProfileJobsTest.idleUntilTicking(() -> song(1).lastPlayed > second && song(1).view == views);
    }

    /** The preview rule and autoplay: a subscriber plays on past 30 s; at a song's end autoplay plays the next, or, switched off, stops. */
    @Test
    public void aSubscriberPlaysPastThePreviewAndAutoplayGoesOnOrStops() {
        store.userByEmail("bob@example.com").quota.plan = "PREMIUM";
        ScreenParent main = start("bob@example.com", "hunter22");
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        play(main, songs(main, FragmentSongNew.class), 0);
        AppTour.idleUntil(() -> titles(playlist(main)).equals(List.of("Gold Record", "Jalan Pulang")), WAIT);
        main.findViewById(R.id.exo_play).performClick();
        run(Duration.ofSeconds(35));
        assertNull(dialog());
        endSong(main);
        AppTour.idleUntil(() -> text(main, R.id.listen_titles).equals("Jalan Pulang"), WAIT);
        main.findViewById(R.id.autoplay).performClick();
        endSong(main);
        assertEquals("Jalan Pulang", text(main, R.id.listen_titles));
    }

    /** Drags the player's time bar to just before the end, and lets the song end. */
    static void endSong(ScreenParent main) {
        SeekBar bar = main.findViewById(R.id.exo_progress);
        bar.setProgress(bar.getMax() - 1);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        run(Duration.ofSeconds(2));
    }

    /** Like and unlike the playing song; the count and the server follow. */
    @Test
    public void likingTheSongInThePlayerCountsAndUnlikingTakesItBack() {
        ScreenParent main = start("bob@example.com", "hunter22");
        play(main, songs(main, FragmentSongFeatured.class), 1);
        AppTour.idleUntil(() -> text(main, R.id.like_count).equals("0"), WAIT); // the counts come with the song's details
        main.findViewById(R.id.like_btn).performClick();
        AppTour.idleUntil(() -> text(main, R.id.like_count).equals("1"), WAIT);
        assertTrue(store.userByEmail("bob@example.com").likedSongs.contains(2));
        main.findViewById(R.id.like_btn).performClick();
        AppTour.idleUntil(() -> text(main, R.id.like_count).equals("0"), WAIT);
        assertFalse(store.userByEmail("bob@example.com").likedSongs.contains(2));
    }

    /** Search from the Home toolbar: nothing typed asks for nothing, suggestions as you type, a subscriber-only song's notice, a pick plays. */
    @Test
    public void searchSuggestsAsYouTypeAndThePickedSongPlays() {
        Activity search = search(start("bob@example.com", "hunter22"), "o");
        ListView suggestions = search.findViewById(R.id.listQuery);
        AppTour.idleUntil(() -> suggestions(search).equals(List.of("Morning Tide", "Lampu Kota", "Gold Record", "More")), WAIT);
        shadowOf(suggestions).performItemClick(2);
        assertEquals("This song is for PREMIUM subscribers only", message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(suggestions).performItemClick(1);
        ScreenParent player = player();
        AppTour.idleUntil(() -> text(player, R.id.listen_titles).equals("Lampu Kota")
                && titles(playlist(player)).equals(List.of("Lampu Kota", "Morning Tide")), WAIT);
    }

    /** The server's lock (11020) as search shows it: a song locked after it was suggested shows the notice and closes search. */
    @Test
    public void aSongLockedByTheServerShowsTheLockNotice() {
        Activity search = search(start("bob@example.com", "hunter22"), "static");
        AppTour.idleUntil(() -> suggestions(search).equals(List.of("Static Heart", "More")), WAIT);
        song(3).tier = "PREMIUM";
        shadowOf((ListView) search.findViewById(R.id.listQuery)).performItemClick(0);
        AppTour.idleUntil(() -> dialog() != null && message(dialog()).equals("This song is locked"), WAIT);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(Duration.ZERO);
        assertTrue(search.isFinishing());
    }

    /**
     * The toolbar's category button lists the server's languages, then the chosen one's songs (a page that
     * answers for a language no longer chosen is dropped); sing goes
     * through the record gate (none left on the device: the offer; then the count the server gives), a tap plays it.
     */
    @Test
    public void songsByLanguageSingThroughTheRecordGateAndPlayInTheMainPlayer() {
        shadowOf(start("alice@example.com", "secret123")).clickMenuItem(R.id.action_show_category);
        Activity languages = AppTour.open(started(ScreenSongLanguage.class));
        Spinner spinner = languages.findViewById(R.id.spinner);
        AppTour.idleUntil(() -> spinner.getCount() == 2, WAIT);
        assertEquals("Bahasa Indonesia", spinner.getItemAtPosition(1).toString());
        RecyclerView list = languages.findViewById(R.id.playlist);
        List<String> english = List.of("Morning Tide", "Static Heart", "Gold Record");
        AppTour.idleUntil(() -> titles(list).equals(english), WAIT);
        // Bahasa Indonesia's page is held while English is chosen again, then answers.
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        spinner.setSelection(1);
        AppTour.idleUntil(held::hasQueuedTasks, WAIT);
        spinner.setSelection(0);
        run(Duration.ZERO);
        held.runAll();
        ShadowPausedAsyncTask.overrideExecutor(null);
        AppTour.idleUntil(() -> titles(list).equals(english), WAIT);
        assertEquals(3, list.getAdapter().getItemCount());
        spinner.setSelection(1);
        AppTour.idleUntil(() -> titles(list).equals(List.of("Lampu Kota", "Jalan Pulang")), WAIT);
        shadowOf(languages.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        Helper.writeInt("SHARED_RECORDING_COUNTER", 0);
        list.getChildAt(1).findViewById(R.id.btnSing).performClick();
        assertEquals(languages.getString(R.string.subscribe_to_get_unlimited_recording), message(dialog()));
        dialog().dismiss();
        AppTour.idleUntil(() -> Helper.readInt("SHARED_RECORDING_COUNTER", 0) > 0, WAIT);
        list.getChildAt(1).findViewById(R.id.btnSing).performClick();
        assertEquals("Jalan Pulang", started(ScreenRecording.class).getStringExtra(ScreenRecording.INTENT_TITLE));
        list.getChildAt(1).performClick();
        ScreenParent player = player();
        AppTour.idleUntil(() -> text(player, R.id.listen_titles).equals("Jalan Pulang")
                && titles(playlist(player)).equals(List.of("Jalan Pulang", "Lampu Kota")), WAIT);
    }

    /** A song push, tapped, opens the app through its start screen on that song and its language's playlist. */
    @Test
    public void aTappedSongPushOpensTheAppOnThatSong() {
        start("alice@example.com", "secret123");
        Robolectric.setupService(FCMMessagingService.class).onMessageReceived(new RemoteMessage.Builder("me")
                .setData(Map.of("type", "LISTEN_SONG", "songId", "3", "category", "4", "language", "eng")).build());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        AppTour.open(shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent());
        run(Duration.ofSeconds(5));
        ScreenParent player = player();
        AppTour.idleUntil(() -> text(player, R.id.listen_titles).equals("Static Heart")
                && titles(playlist(player)).equals(List.of("Static Heart", "Morning Tide")), WAIT);
    }
}
