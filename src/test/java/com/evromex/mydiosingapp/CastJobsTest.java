package com.evromex.mydiosingapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.evromex.config.general;
import com.evromex.queue.QueueDataProvider;
import com.evromex.queue.ui.QueueListViewActivity;
import com.evromex.utils.Utils;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import stubserver.Store;

/**
 * Casting, the cast queue and kara-cast, with the Cast stand-in's one receiver, a TV that renders nothing: a
 * subscriber (a paid plan on the server and a paid Play purchase, both set here) casts from the
 * Cast button, queues songs, controls the TV from the expanded controls and records over the
 * casting song.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CastJobsTest {
    private static final Duration WAIT = Duration.ofSeconds(60);
    private static final String CHANNEL = "urn:x-cast:com.evromex.cast.custom";
    private static Store store;

    @BeforeClass
    public static void startServer() throws Exception {
        store = AppTour.server().store();
    }

    /**
     * Robolectric clears the platform's media router between tests, while androidx.mediarouter's
     * router (and the Cast stand-in on it) lives on in this JVM, as in one process: the platform
     * router is made again, as the first test's start made it.
     */
    @Before
    public void platformMediaRouter() {
        RuntimeEnvironment.getApplication().getSystemService(Context.MEDIA_ROUTER_SERVICE);
    }

    @After
    public void reset() {
        CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager().endCurrentSession(true);
        AppTour.idleUntil(() -> session() == null, WAIT);
        QueueDataProvider.getInstance(RuntimeEnvironment.getApplication()).clearQueue();   // the ended session's queue, kept in this JVM
        BillingClient.PAID.clear();
        store.userByEmail("alice@example.com").quota.plan = "FREE";
        general.VOC = 1;
    }

    /** Cast button, the TV, two songs queued (the third is over max_queue_size), the queue list; stop casting. */
    @Test
    public void aSubscriberCastsAndQueuesSongs() {
        ScreenParent main = castingSubscriber();
        AppTour.idleUntil(() -> cast("castSessionStarted") != null, WAIT);
        assertEquals("stand-in-tv", cast("castSessionStarted").receiverLabel);
        AppTour.idleUntil(() -> !session().getMessagesReceived(CHANNEL).isEmpty(), WAIT);
        assertTrue(session().getMessagesReceived(CHANNEL).get(0).contains("\"product\":\"mydiosing\""));

        RecyclerView songs = queueBothSongs(main);
        addToQueue(songs, 0);
        AppTour.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), WAIT);
        assertEquals(main.getString(R.string.playlist_maximum_reached),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(2, client().getMediaQueue().getItemCount());

        main.onOptionsItemSelected(CastAdsPosJobsTest.toolbar(main).findItem(R.id.action_show_queue));
        Activity queue = AppTour.nextStarted(WAIT);
        assertEquals(QueueListViewActivity.class, queue.getClass());
        RecyclerView rows = queue.findViewById(com.ads.control.R.id.recycler_view);
        AppTour.idleUntil(() -> rows.getChildCount() == 2, WAIT);
        assertEquals("Morning Tide", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Lampu Kota", ((TextView) rows.getChildAt(1).findViewById(R.id.title)).getText().toString());

        castButton(main).performClick();
        AppTour.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.button1) != null, WAIT);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();   // stop casting
        AppTour.idleUntil(() -> cast("castSessionEnded") != null, WAIT);
    }

    /** From the Home tab's genre list: a song added to the empty queue is queued once. */
    @Test
    public void aGenreSongIsQueuedOnce() {
        ScreenParent main = castingSubscriber();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        addToQueue(SongJobsTest.songs(main, FragmentSongGenre.class), 0);
        AppTour.idleUntil(() -> client().getMediaQueue().getItemCount() > 0, WAIT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, client().getMediaQueue().getItemCount());
    }

    /** From the queue list's playing song to the expanded controls; the vocal switch and next reach the TV. */
    @Test
    public void theExpandedControlsSwitchTheVocalAndSkipToTheNextSong() {
        Activity controls = expandedControls(castingSubscriber());
        ((ExpandedControllerActivity) controls).getButtonImageViewAt(3).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.card_vocal).performClick();
        AppTour.idleUntil(() -> general.VOC == 0, WAIT);
        assertArrayEquals(new long[]{2}, client().getMediaStatus().getActiveTrackIds());   // the minus-one track, pitch unshifted

        ((ExpandedControllerActivity) controls).getButtonImageViewAt(2).performClick();
        AppTour.idleUntil(() -> "Lampu Kota".equals(client().getCurrentItem().getMedia().getMetadata().getString(MediaMetadata.KEY_SUBTITLE)), WAIT);
    }

    /** The kara-cast card opens ScreenCastRecording with the casting song, which records in ScreenCastFilterRecording. */
    @Test
    public void karaCastRecordsOverTheCastingSong() {
        Activity controls = expandedControls(castingSubscriber());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ((ExpandedControllerActivity) controls).getButtonImageViewAt(3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.card_kara_cast).performClick();
        Activity recording = AppTour.open(AppTour.started(ScreenCastRecording.class, WAIT));
        assertEquals("Morning Tide", SongJobsTest.text(recording, R.id.tv_title));
        assertEquals("The Harbour Lights", SongJobsTest.text(recording, R.id.tv_artist));
        recording.findViewById(R.id.btn_record).performClick();
        AppTour.started(ScreenCastFilterRecording.class, WAIT);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Alice with a paid plan and a paid purchase starts the app (Remote Config's max_queue_size is
     * 2 once the splash has set the defaults) and casts to the TV from the Cast button's chooser.
     */
    private static ScreenParent castingSubscriber() {
        store.userByEmail("alice@example.com").quota.plan = "PREMIUM";
        BillingClient.PAID.add(new Purchase("{\"productIds\":[\"1_month\"],\"purchaseToken\":\"t1\",\"purchaseState\":0,"
                + "\"acknowledged\":false,\"purchaseTime\":1}", "bm90IHNpZ25lZA=="));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppTour.open(ScreenStartup.class);
        AppTour.next(Duration.ofSeconds(5));
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        AppTour.idleUntil(() -> !config.getString("cast_config").isEmpty(), WAIT);
        Map<String, Object> defaults = new HashMap<>();
        config.getAll().forEach((key, value) -> defaults.put(key, value.asString()));
        defaults.put("max_queue_size", 2L);
        config.setDefaultsAsync(defaults);
        AppTour.idleUntil(() -> config.getLong("max_queue_size") == 2, WAIT);
        Activity tutorial = AppTour.logIn("alice@example.com", "secret123");
        tutorial.findViewById(R.id.prev).performClick();
        ScreenParent main = (ScreenParent) AppTour.nextStarted(WAIT);
        AppTour.idleUntil(() -> Utils.isGoogleSubscriptionActive() && CastAdsPosJobsTest.toolbar(main).findItem(R.id.media_route_menu_item).isVisible(), WAIT);

        castButton(main).performClick();
        AppTour.idleUntil(() -> chooser() != null && chooser().getChildCount() > 0, WAIT);
        ListView routes = chooser();
        assertEquals("TV (stand-in receiver)", ((TextView) routes.getChildAt(0).findViewById(androidx.mediarouter.R.id.mr_chooser_route_name)).getText().toString());
        routes.performItemClick(routes.getChildAt(0), 0, routes.getItemIdAtPosition(0));
        AppTour.idleUntil(() -> session() != null && session().isConnected(), WAIT);
        return main;
    }

    /** Taps each featured song while casting and picks the dialog's add-to-queue button. */
    private static RecyclerView queueBothSongs(ScreenParent main) {
        RecyclerView songs = SongJobsTest.songs(main, FragmentSongFeatured.class);
        addToQueue(songs, 0);
        AppTour.idleUntil(() -> client().getMediaQueue().getItemCount() == 1, WAIT);
        addToQueue(songs, 1);
        AppTour.idleUntil(() -> client().getMediaQueue().getItemCount() == 2, WAIT);
        return songs;
    }

    private static void addToQueue(RecyclerView songs, int row) {
        songs.getChildAt(row).performClick();
        AppTour.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_close) != null, WAIT);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
    }

    /** Two songs queued, the queue list opened from the menu, and its playing row tapped. */
    private static Activity expandedControls(ScreenParent main) {
        queueBothSongs(main);
        main.onOptionsItemSelected(CastAdsPosJobsTest.toolbar(main).findItem(R.id.action_show_queue));
        Activity queue = AppTour.nextStarted(WAIT);
        RecyclerView rows = queue.findViewById(com.ads.control.R.id.recycler_view);
        AppTour.idleUntil(() -> rows.getChildCount() == 2, WAIT);
        rows.getChildAt(0).performClick();
        Activity controls = AppTour.nextStarted(WAIT);
        assertEquals(ExpandedControlsActivity.class, controls.getClass());
        return controls;
    }

    private static androidx.mediarouter.app.MediaRouteButton castButton(ScreenParent main) {
        MenuItem item = CastAdsPosJobsTest.toolbar(main).findItem(R.id.media_route_menu_item);
        return ((MediaRouteActionProvider) MenuItemCompat.getActionProvider(item)).getMediaRouteButton();
    }

    private static ListView chooser() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.findViewById(androidx.mediarouter.R.id.mr_chooser_list);
    }

    private static CastSession session() {
        return CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager().getCurrentCastSession();
    }

    private static RemoteMediaClient client() {
        return session().getRemoteMediaClient();
    }

    private static Store.Cast cast(String state) {
        return store.casts.stream().filter(c -> state.equals(c.state)).findFirst().orElse(null);
    }
}
