package com.evromex.mydiosingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.RatingBar;
import android.widget.TextView;
import com.evromex.cast.MydioCastListener;
import com.evromex.library.Helper;
import com.evromex.services.FCMMessagingService;
import com.evromex.services.WifiService;
import com.evromex.utils.Utils;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jaredrummler.materialspinner.MaterialSpinner;
import java.time.Duration;
import java.util.Map;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;
import stubserver.ApiServer;
import stubserver.Store;

/**
 * The Cast button and queue gate, the ads' callbacks, and the karaoke room's
 * POS (call a waiter, extend or end the room's time, rate it). The room is found by the access
 * point's BSSID, given here through Robolectric's Wi-Fi shadows; the POS's pushes arrive through
 * the app's FCMMessagingService as Firebase would hand them on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CastAdsPosJobsTest {
    private static final Duration WAIT = Duration.ofSeconds(30);
    private static final String ROOM_AP = "02:00:00:00:00:01";
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTour.server();
    }

    @After
    public void reset() {
        for (Store.Room r : server.store().rooms) { r.waiterId = 0; r.duration = 0; r.ended = false; }
        server.store().posRatings.clear();
        ScreenParent.isKaraoke = false;
    }

    /** On the room's Wi-Fi the drawer offers Call waiter; call, cancel, call again, the waiter arrives, recall, done. */
    @Test
    public void aWaiterIsCalledCancelledRecalledAndDoneFromTheRoom() {
        onWifi(ROOM_AP);
        Activity main = parent();
        Store.Room room = server.store().rooms.get(0);
        AppTour.idleUntil(() -> drawer(main).findItem(R.id.call_waiter).isVisible(), WAIT);

        callWaiter(main);
        AppTour.idleUntil(() -> room.waiterId == 1 && shown(R.id.im_close), WAIT);
        latest().findViewById(R.id.btn_cancel).performClick();
        AppTour.idleUntil(() -> room.waiterId == 0 && !latest().isShowing(), WAIT);

        callWaiter(main);
        AppTour.idleUntil(() -> room.waiterId == 1 && shown(R.id.im_close), WAIT);
        String waiter = "{\"id\":1,\"name\":\"" + server.store().waiter(1).name + "\"}";
        push(Map.of("type", "waiter_arrived", "waiter", waiter, "room_id", "1"));
        AppTour.idleUntil(() -> shown(R.id.btn_no), WAIT);
        assertEquals("Waiter Dewi has arrived", ((TextView) latest().findViewById(R.id.txt_text)).getText().toString());
        latest().findViewById(R.id.btn_no).performClick();          // not here yet: recall him
        AppTour.idleUntil(() -> !latest().isShowing(), WAIT);
        assertEquals(1, room.waiterId);

        push(Map.of("type", "waiter_arrived", "waiter", waiter, "room_id", "1"));
        AppTour.idleUntil(() -> shown(R.id.btn_yes), WAIT);
        Dialog arrived = latest();
        arrived.findViewById(R.id.btn_yes).performClick();
        AppTour.idleUntil(() -> room.waiterId == 0 && !arrived.isShowing(), WAIT);
    }

    /**
     * The room check, on each return to the main screen and on each Wi-Fi change WifiService sees: only the
     * known room's access point shows Call waiter; another one, or no Wi-Fi, hides it.
     */
    @Test
    public void onlyAKnownRoomsAccessPointShowsCallWaiter() {
        onWifi(ROOM_AP);
        Activity main = parent();
        AppTour.idleUntil(() -> drawer(main).findItem(R.id.call_waiter).isVisible(), WAIT);
        onWifi("02:00:00:00:00:99");
        resume(main);
        AppTour.idleUntil(() -> !drawer(main).findItem(R.id.call_waiter).isVisible(), WAIT);

        // the service ScreenParent starts, with the Remote Config defaults the splash sets
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        AppTour.idleUntil(() -> !FirebaseRemoteConfig.getInstance().getString("cast_config").isEmpty(), WAIT);
        Robolectric.buildService(WifiService.class).create();
        onWifi(ROOM_AP);
        wifiChanged();
        AppTour.idleUntil(() -> drawer(main).findItem(R.id.call_waiter).isVisible(), WAIT);
        onWifi(null);
        wifiChanged();
        AppTour.idleUntil(() -> !drawer(main).findItem(R.id.call_waiter).isVisible(), WAIT);
    }

    /** Five minutes before the end the room's time is extended, twice; at the next warning it is ended and rated; at expiry the app restarts. */
    @Test
    public void theRoomsTimeIsExtendedThenEndedAndRated() {
        onWifi(ROOM_AP);
        Activity main = parent();
        Store.Room room = server.store().rooms.get(0);

        push(Map.of("type", "remaining_time", "hour", "2", "room_id", "1"));
        AppTour.idleUntil(() -> shown(R.id.btn_extend), WAIT);
        MaterialSpinner spinner = latest().findViewById(com.ads.control.R.id.spinner);
        assertEquals(4, spinner.getItems().size());
        spinner.expand();
        spinner.getListView().performItemClick(null, 0, 0);     // the first choice under the shown one
        assertEquals("30 minutes", spinner.getText().toString());
        latest().findViewById(R.id.btn_extend).performClick();
        AppTour.idleUntil(() -> room.duration == 30, WAIT);
        push(Map.of("type", "remaining_time", "hour", "1", "room_id", "1"));
        AppTour.idleUntil(() -> shown(R.id.btn_extend), WAIT);
        assertEquals("15 minutes", spinner.getText().toString());   // the reused dialog starts again on its first choice
        latest().findViewById(R.id.btn_extend).performClick();
        AppTour.idleUntil(() -> room.duration == 45, WAIT);

        push(Map.of("type", "remaining_time", "hour", "2", "room_id", "1"));
        AppTour.idleUntil(() -> shown(R.id.btn_cancel), WAIT);
        latest().findViewById(R.id.btn_cancel).performClick();
        AppTour.idleUntil(() -> room.ended && shown(R.id.btn_submit), WAIT);
        Dialog rating = latest();
        assertTrue(rating.findViewById(R.id.linear_food).isShown() && rating.findViewById(R.id.linear_drink).isShown());
        ((RatingBar) rating.findViewById(R.id.rb_service)).setRating(4);
        ((RatingBar) rating.findViewById(R.id.rb_drink)).setRating(5);
        ((TextView) rating.findViewById(R.id.ed_advice)).setText("more ice");
        rating.findViewById(R.id.btn_submit).performClick();
        AppTour.idleUntil(() -> !server.store().posRatings.isEmpty(), WAIT);
        String stored = server.store().posRatings.get(0);
        assertTrue(stored, stored.contains("\"waiter\":4.0") && stored.contains("\"bar\":5.0")
                && !stored.contains("kitchen") && stored.contains("more ice") && stored.contains("\"room_id\":1"));

        push(Map.of("type", "duration_expired", "room_id", "1"));
        assertEquals(ScreenStartup.class, AppTour.next(Duration.ofSeconds(121)).getClass());
        assertTrue(main.isFinishing());
    }

    /** After the closing notice (hour 0) a later warning offers the choices again, and Extend adds the time. */
    @Test
    public void aWarningAfterTheClosingNoticeOffersTheChoicesAgain() {
        onWifi(ROOM_AP);
        parent();
        push(Map.of("type", "remaining_time", "hour", "0", "room_id", "1"));
        AppTour.idleUntil(() -> shown(R.id.txt_karaoke_closing), WAIT);
        assertFalse(latest().findViewById(R.id.btn_extend).isShown());
        latest().cancel();                                          // the notice may be closed
        push(Map.of("type", "remaining_time", "hour", "2", "room_id", "1"));
        AppTour.idleUntil(() -> shown(R.id.btn_extend) && !latest().findViewById(R.id.txt_karaoke_closing).isShown(), WAIT);
        latest().findViewById(R.id.btn_extend).performClick();
        AppTour.idleUntil(() -> server.store().rooms.get(0).duration == 15, WAIT);
    }

    /**
     * Back from the background, the main screen shows an app-open ad once the splash's
     * interstitial was closed; the ad's own next action disarms it, so a second return shows none.
     */
    @Test
    public void anAppOpenAdShowsOnReturnFromTheBackground() {
        AppTour.logIn("alice@example.com", "secret123");
        AppTour.open(ScreenStartup.class);                          // the next start: splash, interstitial, main screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ApplicationLifecycleHandler.isCloseAd);
        Activity main = AppTour.open(AppTour.started(ScreenParent.class, WAIT));
        for (int shown : new int[] {1, 1}) {
            RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
            resume(main);
            assertEquals(shown, ShadowLog.getLogsForTag("AppOpenManager").size());
            assertFalse(main.isFinishing());
        }
    }

    /**
     * The Cast gate: a free user has only the disabled Cast placeholder, a paid plan puts the Cast
     * button (the stand-in receiver's route is there) in its place; until a receiver is chosen
     * there is no session, so Show queue opens nothing.
     */
    @Test
    public void theCastButtonShowsOnceThePlanIsPaid() {
        Activity main = parent();
        AppTour.idleUntil(() -> toolbar(main).findItem(R.id.media_route_disabled).isVisible()
                && !toolbar(main).findItem(R.id.media_route_menu_item).isVisible(), WAIT);
        server.store().userByEmail("alice@example.com").quota.plan = "PREMIUM";
        try {
            resume(main);
            AppTour.idleUntil(Helper::isSubscription, WAIT);
            resume(main);
            AppTour.idleUntil(() -> !toolbar(main).findItem(R.id.media_route_disabled).isVisible()
                    && toolbar(main).findItem(R.id.media_route_menu_item).isVisible(), WAIT);
            assertFalse(main.onOptionsItemSelected(toolbar(main).findItem(R.id.action_show_queue)));
        } finally {
            server.store().userByEmail("alice@example.com").quota.plan = "FREE";
        }
        // back to the placeholder, so this test's Cast button leaves the window before the next test
        resume(main);
        AppTour.idleUntil(() -> !Helper.isSubscription(), WAIT);
        resume(main);
        AppTour.idleUntil(() -> toolbar(main).findItem(R.id.media_route_disabled).isVisible(), WAIT);
    }

    /** The Cast queue gate: a free user is asked to subscribe and sent to the plans; a stored paid plan lets the song into the queue. */
    @Test
    public void onlyASubscriberMayAddToTheCastQueue() {
        Activity main = parent();
        int[] queued = {0};
        MydioCastListener listener = new MydioCastListener() {
            @Override public void addToCastQueue() { queued[0]++; }
            @Override public void addToCastQueue(int position) { queued[0]++; }
            @Override public void castServerError() { }
        };
        Utils.verifySubscriptionBeforeCasting(main, listener);
        AppTour.idleUntil(() -> latest() != null && latest().isShowing(), WAIT);
        assertTrue(texts(latest()).contains(main.getString(R.string.cast_only_registered_user)));
        clickText(latest(), main.getString(R.string.get_unlimited_recordings));
        Activity billing = AppTour.nextStarted(WAIT);
        assertEquals(ScreenBilling.class, billing.getClass());
        assertEquals(1, billing.getIntent().getIntExtra("pagerPayment", 0));
        assertEquals(0, queued[0]);

        Helper.writeString("CODA_SUBSCRIPTION", "PREMIUM");
        Helper.writeLong("CODA_SUBSCRIPTION_LAST_CHECKED_TS", System.currentTimeMillis());
        Utils.verifySubscriptionBeforeCasting(main, listener, 0);
        assertEquals(1, queued[0]);
    }

    // ---------------------------------------------------------------- helpers

    static Menu toolbar(Activity main) {
        return ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    private static String texts(Dialog dialog) {
        StringBuilder all = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), all);
        return all.toString();
    }

    private static void collect(android.view.View v, StringBuilder all) {
        if (v instanceof TextView) all.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), all);
        }
    }

    private static void clickText(Dialog dialog, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Joins the access point with this BSSID over Wi-Fi, or leaves Wi-Fi for mobile data when null. */
    private static void onWifi(String bssid) {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(bssid == null ? NetworkCapabilities.TRANSPORT_CELLULAR : NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Logs Alice in (her reservation holds room 1), skips the tutorial and returns ScreenParent. */
    private static Activity parent() {
        Activity tutorial = AppTour.logIn("alice@example.com", "secret123");
        tutorial.findViewById(R.id.prev).performClick();
        Activity main = AppTour.nextStarted(WAIT);
        assertEquals(ScreenParent.class, main.getClass());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // the room check runs 3 s after resume
        return main;
    }

    private static void wifiChanged() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private static Menu drawer(Activity main) {
        return ((NavigationView) main.findViewById(R.id.nvView)).getMenu();
    }

    /** The drawer's Call waiter, then the call dialog's Call. */
    private static void callWaiter(Activity main) {
        drawer(main).performIdentifierAction(R.id.call_waiter, 0);
        AppTour.idleUntil(() -> shown(R.id.btn_call), WAIT);
        latest().findViewById(R.id.btn_call).performClick();
    }

    private static void resume(Activity activity) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** Hands a POS push to the app's messaging service, as Firebase does. */
    private static void push(Map<String, String> data) {
        Robolectric.setupService(FCMMessagingService.class).onMessageReceived(new RemoteMessage.Builder("pos@fcm").setData(data).build());
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static boolean shown(int id) {
        Dialog d = latest();
        return d != null && d.isShowing() && d.findViewById(id) != null && d.findViewById(id).isShown();
    }
}
