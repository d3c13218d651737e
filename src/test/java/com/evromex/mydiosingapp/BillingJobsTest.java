package com.evromex.mydiosingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.evromex.library.Helper;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import java.time.Duration;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import stubserver.ApiServer;
import stubserver.Store;

/**
 * Billing: the subscription screen from the drawer, the subscription sync on each
 * ScreenParent resume, donations. Play is a stand-in that answers every purchase unpaid; only these
 * tests put a purchase in its PAID list or a paid plan in the server's store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillingJobsTest {
    private static final Duration WAIT = Duration.ofSeconds(20);
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTour.server();
    }

    @After
    public void reset() {
        BillingClient.PAID.clear();
        server.store().donations.clear();
        server.store().purchases.clear();
        for (Store.User u : server.store().users) u.quota.plan = "FREE";
    }

    /** A free user opens Subscriptions, sees the store's plans and no plan of his own; a purchase comes back unpaid. */
    @Test
    public void aFreeUserSeesThePlansAndAPurchaseComesBackUnpaid() {
        Activity billing = subscriptions(parent("alice@example.com", "secret123"));
        View root = billing.getWindow().getDecorView();
        AppTour.idleUntil(() -> billing.findViewById(R.id.no_subscription).isShown(), WAIT);

        ((TabLayout) billing.findViewById(R.id.tabs)).getTabAt(1).select();
        AppTour.idleUntil(() -> shows(root, "Monthly") && shows(root, "3 Months") && shows(root, "Yearly"), WAIT);
        assertTrue(shows(root, "IDR 49000"));

        View monthly = row(root, "Monthly");
        monthly.findViewById(R.id.buy).performClick();
        settle();
        // unpaid: nothing is acknowledged or sent to the backend, the user stays free
        assertTrue(server.store().purchases.isEmpty());
        assertFalse(Helper.isSubscription());
        assertEquals(null, Helper.readSubsciptionPref());
        ((TabLayout) billing.findViewById(R.id.tabs)).getTabAt(0).select();
        AppTour.idleUntil(() -> billing.findViewById(R.id.no_subscription).isShown(), WAIT);
    }

    /** The background subscription sync and which plan counts as subscribed: the flag follows the server's plan on every resume. */
    @Test
    public void theSubscriptionFlagFollowsTheServersPlanOnResume() {
        Activity main = parent("bob@example.com", "hunter22");
        AppTour.idleUntil(() -> Helper.readBoolean("IS_SUBSCRIBE", true) == false, WAIT);
        assertFalse(Helper.isSubscription());

        user("bob@example.com").quota.plan = "PREMIUM YEARLY";
        resume(main);
        AppTour.idleUntil(Helper::isSubscription, WAIT);

        // the subscription screen shows the plan, and no other plan can be bought over it
        Activity billing = subscriptions(main);
        View root = billing.getWindow().getDecorView();
        AppTour.idleUntil(() -> shows(root, "PREMIUM YEARLY"), WAIT);
        ((TabLayout) billing.findViewById(R.id.tabs)).getTabAt(1).select();
        AppTour.idleUntil(() -> shows(root, "Monthly"), WAIT);
        row(root, "Monthly").findViewById(R.id.buy).performClick();
        AppTour.idleUntil(() -> ShadowDialog.getLatestDialog() != null, WAIT);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), billing.getString(R.string.prompt_active_subs)));

        user("bob@example.com").quota.plan = "FREE";
        resume(main);
        AppTour.idleUntil(() -> !Helper.isSubscription(), WAIT);
    }

    /** Donations and an expired one: an active donation counts as a subscription until it expires. */
    @Test
    public void aDonationCountsAsASubscriptionUntilItExpires() throws Exception {
        Activity main = parent("alice@example.com", "secret123");
        Store.Donation d = new Store.Donation();
        d.userId = user("alice@example.com").userId;
        d.expDate = System.currentTimeMillis() + 1500;
        server.store().donations.add(d);
        resume(main);
        AppTour.idleUntil(Helper::isSubscription, WAIT);
        Thread.sleep(1600);
        assertFalse(Helper.isSubscription());
    }

    /** A paid purchase whose signature does not verify is neither acknowledged nor sent to the backend. */
    @Test
    public void aPurchaseWhoseSignatureFailsIsNotRecorded() {
        BillingClient.PAID.add(new Purchase("{\"productIds\":[\"1_month\"],\"purchaseToken\":\"t1\",\"purchaseState\":0,"
                + "\"acknowledged\":false,\"purchaseTime\":1}", "bm90IHNpZ25lZA=="));
        Activity billing = subscriptions(parent("alice@example.com", "secret123"));
        View root = billing.getWindow().getDecorView();
        ((TabLayout) billing.findViewById(R.id.tabs)).getTabAt(1).select();
        AppTour.idleUntil(() -> shows(root, "Monthly") && Helper.readSubsciptionPref() != null, WAIT);
        settle();
        assertTrue(server.store().purchases.isEmpty());
    }

    /** Lets the app's background calls to the server finish. */
    private static void settle() {
        long end = System.currentTimeMillis() + 1500;
        AppTour.idleUntil(() -> System.currentTimeMillis() > end, WAIT);
    }

    private static Store.User user(String email) {
        return server.store().userByEmail(email);
    }

    /** Logs in, skips the tutorial and returns ScreenParent. */
    private static Activity parent(String email, String password) {
        Activity tutorial = AppTour.logIn(email, password);
        tutorial.findViewById(R.id.prev).performClick();
        Activity main = AppTour.nextStarted(WAIT);
        assertEquals(ScreenParent.class, main.getClass());
        return main;
    }

    /** The drawer's Subscription item. */
    private static Activity subscriptions(Activity main) {
        ((NavigationView) main.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.subscription, 0);
        Activity billing = AppTour.nextStarted(WAIT);
        assertEquals(ScreenBilling.class, billing.getClass());
        return billing;
    }

    private static void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    private static View row(View root, String title) {
        for (View v = find(root, title); v != null; v = (View) v.getParent()) {
            if (v.getId() == R.id.item) return v;
        }
        throw new AssertionError("no row " + title);
    }

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
