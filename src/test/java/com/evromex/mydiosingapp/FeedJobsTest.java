/*
 * Robolectric tests that log in against the server AppTour starts, step past the tutorial to the
 * main screen, and then drive the friends, top and listen feeds, the row menus, the comment field
 * and the contest popup. Nearly every check polls with until() until the screen and the server's
 * store() agree, because replies arrive asynchronously. The static helpers main, friendsFeed, row,
 * menu and startedForResult build on each other: main yields the activity, friendsFeed its list,
 * and row, menu and title act on rows of that list. State shared between steps lives in store()
 * records, the users, the reports and geoCountry, and in the preferences read through Helper.
 */
package com.evromex.mydiosingapp;

import static com.evromex.mydiosingapp.ListenJobsTest.press;
import static com.evromex.mydiosingapp.ListenJobsTest.store;
import static com.evromex.mydiosingapp.ListenJobsTest.text;
import static com.evromex.mydiosingapp.ListenJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.evromex.blockedaccount.BlockedAccountActivity;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The feeds in the main screen and what their rows offer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test of the class, so every test logs in against the same server.
        AppTour.server();
    }

    /** Logs in, skips the tutorial the app shows, and returns the main screen. */
    static ScreenParent main(String email, String password) {
        // The activity returned is the tutorial, not the main screen, so it has to be dismissed
        // before the main screen can be awaited.
        Activity tutorial = AppTour.logIn(email, password);
        tutorial.findViewById(R.id.prev).performClick();
        // The cast throws ClassCastException if the next activity to start within
        // ListenJobsTest.WAIT is not a ScreenParent.
        return (ScreenParent) AppTour.nextStarted(ListenJobsTest.WAIT);
    }

    /** Taps "my friends" in the bottom bar and returns the feed once its first page is in. */
    static RecyclerView friendsFeed(ScreenParent main) {
        BottomNavigationView bar = main.findViewById(R.id.bnv);
        // The wait comes before selecting the tab so that the lookup by the same tag below cannot
        // return null.
        until(() -> main.getSupportFragmentManager().findFragmentByTag("MY_FRIENDS") != null);
        bar.setSelectedItemId(R.id.navigation_my_friends);
        RecyclerView feed = main.getSupportFragmentManager().findFragmentByTag("MY_FRIENDS").getView().findViewById(R.id.playlist);
        // Waits for both a non-empty adapter and laid-out children, so rows can be fetched as
        // views straight away.
        until(() -> feed.getAdapter().getItemCount() > 0 && feed.getChildCount() > 0);
        return feed;
    }

    static String title(RecyclerView list, int row) {
        // Goes through row, so the row is scrolled into view before its title is read.
        return ((TextView) row(list, row).findViewById(R.id.feed_title)).getText().toString();
    }

    /** The view of a list's row, scrolled into sight. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // findViewHolderForAdapterPosition returns null until the row has been laid out, which can
        // take a few passes after the scroll.
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens a row's more-menu and picks an item of it. */
    static void menu(RecyclerView feed, int row, int item) {
        row(feed, row).findViewById(R.id.btnMore).performClick();
        // Takes the most recent popup, which is the one the click just opened.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem choice = popup.getMenu().findItem(item);
        // The item's listener is called directly rather than through a click; findItem returns
        // null if the id is not in this row's menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(choice);
        // Runs the work the choice posted to the main thread, so callers can check the result
        // straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the activity to start, for a result, an intent with this action or for this class,
     * and passes over the others it started before (the tutorial, its location permission request).
     */
    static Intent startedForResult(Activity from, String actionOrClass) {
        // A one-element array, because the lambda can only capture effectively final locals yet
        // must hand back the match.
        Intent[] found = new Intent[1];
        until(() -> {
            // Each pass drains the queue of activities started for a result until one matches;
            // entries that do not match are consumed and lost, and an empty queue ends the pass so
            // until can poll again.
            for (org.robolectric.shadows.ShadowActivity.IntentForResult r; found[0] == null
                    && (r = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                Intent i = r.intent;
                // Explicit intents are matched by component class name and implicit ones by
                // action; a ScreenListen intent, for example, matches on its class name.
                found[0] = actionOrClass.equals(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void theFriendsFeedShowsFollowedSingersAndPlaysFromThem() {
        ScreenParent main = main("alice@example.com", "secret123");
        RecyclerView feed = friendsFeed(main);
        assertEquals(2, feed.getAdapter().getItemCount());
        assertEquals("Static Heart", title(feed, 0));
        assertEquals("Lampu Kota", title(feed, 1));
        // The count is read before playing so that the increment can be checked relative to it;
        // recording 3 is the one on row 0.
        int before = store().rec(3).countListen;
        row(feed, 0).findViewById(R.id.btn_play).performClick();
        Intent played = startedForResult(main, ScreenListen.class.getName());
        // AppTour.open launches the captured intent, because Robolectric records started
        // activities without launching them.
        ScreenListen listen = (ScreenListen) AppTour.open(played);
        assertEquals("Static Heart", text(listen, R.id.listen_title));
        until(() -> store().rec(3).countListen == before + 1);
        listen.onBackPressed();
        // Hands the player's result back to the main screen as if it had returned, which is what
        // lets the feed refresh its count.
        shadowOf(main).receiveResult(played, shadowOf(listen).getResultCode(), shadowOf(listen).getResultIntent());
        // If the count was 7 before the play, row 0 must end up showing "8".
        until(() -> ((TextView) feed.getLayoutManager().findViewByPosition(0).findViewById(R.id.feed_play_count))
                .getText().toString().equals(String.valueOf(before + 1)));
    }

    /** Likes tapped on two cards in a row each show on their own card, and stay when the cards are bound again. */
    @Test
    public void eachLikeInTheFriendsFeedShowsOnItsOwnCard() {
        ScreenParent main = main("alice@example.com", "secret123");
        RecyclerView feed = friendsFeed(main);
        // A status of 0 or 1 on both rows means the initial like state has loaded, so the taps
        // below toggle a known value.
        until(() -> likeText(feed, 0, R.id.tvLikeStatus).matches("[01]") && likeText(feed, 1, R.id.tvLikeStatus).matches("[01]"));
        boolean[] liked = {likeText(feed, 0, R.id.tvLikeStatus).equals("1"), likeText(feed, 1, R.id.tvLikeStatus).equals("1")};
        row(feed, 0).findViewById(R.id.iv_like).performClick(); // Static Heart, recording 3
        // This tap happens before the first reply arrives, so the two requests overlap and each
        // reply has to land on its own card.
        row(feed, 1).findViewById(R.id.iv_like).performClick(); // Lampu Kota, recording 2, before the first reply
        // Each recording's likes must have flipped for user 1, the account the report test also
        // sees as 1: if it was not liked, the list must now contain 1.
        until(() -> store().rec(3).likes.contains(1) != liked[0] && store().rec(2).likes.contains(1) != liked[1]);
        // Pass 0 checks the counts after the replies; notifyDataSetChanged then rebinds every
        // card, and pass 1 checks that the counts survive the rebind.
        for (int pass = 0; pass < 2; pass++) {
            until(() -> likeText(feed, 0, R.id.feed_like_count).equals(String.valueOf(store().rec(3).likes.size()))
                    && likeText(feed, 1, R.id.feed_like_count).equals(String.valueOf(store().rec(2).likes.size())));
            feed.getAdapter().notifyDataSetChanged();
        }
    }

    static String likeText(RecyclerView feed, int row, int id) {
        // Scrolls the row into view through row before reading the text.
        return ((TextView) row(feed, row).findViewById(id)).getText().toString();
    }

    /** A comment typed in a card and sent with the field's icon is stored under the recording and shown on the card. */
    @Test
    public void aCommentSentFromAFeedCardIsStoredAndShownOnIt() {
        ScreenParent main = main("alice@example.com", "secret123");
        View card = row(friendsFeed(main), 0); // Static Heart, recording 3
        // The last-comment area is hidden until the card has a comment.
        assertEquals(View.GONE, card.findViewById(R.id.comment_add).getVisibility());
        EditText field = card.findViewById(R.id.comment_bar);
        field.setText("Lovely high notes");
        // Only an ACTION_UP is dispatched, with no ACTION_DOWN before it, at x one pixel left of
        // the field's right edge and y 1.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getRight() - 1, 1, 0)); // on the send icon
        // String.valueOf turns a null read into "null", so the poll keeps going instead of
        // throwing until the comment is stored.
        until(() -> String.valueOf(ChatJobsTest.read("Comments/3")).contains("comment=Lovely high notes"));
        until(() -> card.findViewById(R.id.comment_add).getVisibility() == View.VISIBLE
                && "Lovely high notes".equals(((TextView) card.findViewById(R.id.comment_last_comment)).getText().toString()));
        // After sending, the field is emptied.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void reportsARecordingFromTheFeedOnceACategoryIsChosen() {
        ScreenParent main = main("alice@example.com", "secret123");
        RecyclerView feed = friendsFeed(main);
        // Row 1 is Lampu Kota, recording 2.
        menu(feed, 1, R.id.report);
        until(() -> ShadowDialog.getLatestDialog() instanceof DialogVideoReport);
        android.app.Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.btnReport).performClick();
        // Sending with no category chosen shows the error text and leaves the dialog open.
        assertEquals(View.VISIBLE, report.findViewById(R.id.textRadioError).getVisibility());
        assertTrue(report.isShowing());
        ((RadioGroup) report.findViewById(R.id.reportRadioGroup)).check(2);
        ((TextView) report.findViewById(R.id.editReportDetail)).setText("not a karaoke");
        report.findViewById(R.id.btnReport).performClick();
        // check(2) selects the radio button whose view id is 2, and the stored report has to carry
        // category 2 along with the typed details, user 1 and recording 2.
        until(() -> store().reports.stream().anyMatch(r -> r.userId == 1 && r.recordingId == 2 && r.reportCategoryId == 2
                && "not a karaoke".equals(r.details)));
    }

    @Test
    public void blockingASingerEmptiesTheFeedOfThemUntilUnblockedInSettings() {
        ScreenParent main = main("alice@example.com", "secret123");
        RecyclerView feed = friendsFeed(main);
        menu(feed, 1, R.id.block_user);
        // Confirms the block dialog that the menu choice opened.
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> store().user(1).blocked.contains(2));
        // Once the singer is blocked, their recording leaves the feed and only Static Heart
        // remains.
        until(() -> feed.getAdapter().getItemCount() == 1 && feed.getChildCount() == 1);
        assertEquals("Static Heart", title(feed, 0));

        NavigationView drawer = main.findViewById(R.id.nvView);
        drawer.getMenu().performIdentifierAction(R.id.setting, 0);
        // Duration.ZERO takes whichever activity has already started, without waiting.
        Activity settings = AppTour.next(Duration.ZERO);
        // The settings rows are the container's first child.
        RecyclerView rows = (RecyclerView) ((android.view.ViewGroup) settings.findViewById(R.id.container)).getChildAt(0);
        row(rows, 6).performClick(); // "Blocked account"
        BlockedAccountActivity blocked = (BlockedAccountActivity) AppTour.next(Duration.ZERO);
        RecyclerView list = blocked.findViewById(R.id.rv_blocked_account);
        until(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        // Opens the blocked singer's overflow menu; the unblock choice below runs its listener
        // directly, as menu does.
        list.getChildAt(0).findViewById(R.id.overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.unblock_user));
        // Unblocking must clear the block in the store and empty the blocked list.
        until(() -> !store().user(1).blocked.contains(2) && list.getAdapter().getItemCount() == 0);
    }
    /** Whether a view under root shows the text. */
    static boolean shows(View root, String text) {
        // Only the full text counts as a match, not a part of it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        // Searches depth first and returns at the first match; a view that is neither a matching
        // TextView nor a group yields false.
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aSingerWhoFollowsNobodyGetsAnEmptyFeed() {
        // This account follows nobody.
        ScreenParent main = main("citra@example.com", "123456");
        ((BottomNavigationView) main.findViewById(R.id.bnv)).setSelectedItemId(R.id.navigation_my_friends);
        Fragment feed = main.getSupportFragmentManager().findFragmentByTag("MY_FRIENDS");
        SwipeRefreshLayout refresh = feed.getView().findViewById(R.id.refresh);
        ((SwipeRefreshLayout.OnRefreshListener) feed).onRefresh(); // the user pulls the list down
        // Waits for the refresh to finish before checking, so the count reflects the reload.
        until(() -> !refresh.isRefreshing());
        assertEquals(0, ((RecyclerView) feed.getView().findViewById(R.id.playlist)).getAdapter().getItemCount());
    }

    @Test
    public void theTopFeedsListVideoAndClipRecordings() {
        // Installs the providers, which has to happen before Remote Config is used below.
        AppTour.installProviders();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults); // as ScreenStartup does: ads on
        // setDefaultsAsync applies the defaults asynchronously, so the flag is polled until it
        // reads true.
        until(() -> FirebaseRemoteConfig.getInstance().getBoolean("apero_native_home_top_feeds"));
        ScreenParent main = main("alice@example.com", "secret123");
        // No bottom-bar item or menu shows the explore tab in this build; it is shown as the
        // other tabs are.
        FragmentManager fm = main.getSupportFragmentManager();
        until(() -> fm.findFragmentByTag("EXPLORE") != null);
        Fragment explore = fm.findFragmentByTag("EXPLORE");
        // commitNow applies the swap synchronously, so the explore tab's child fragments can be
        // created.
        fm.beginTransaction().hide(fm.findFragmentByTag("HOME")).show(explore).commitNow();
        // The explore tab hosts two child fragments: the first lists video recordings and the
        // second lists clips.
        until(() -> explore.getChildFragmentManager().getFragments().size() == 2);
        View karafie = explore.getChildFragmentManager().getFragments().get(0).getView();
        View karaclip = explore.getChildFragmentManager().getFragments().get(1).getView();
        until(() -> shows(karafie, "Morning Tide") && shows(karaclip, "Lampu Kota"));
        // Each recording shows only in its own list, and Static Heart shows in neither.
        assertFalse(shows(karafie, "Lampu Kota") || shows(karaclip, "Morning Tide") || shows(karafie, "Static Heart"));
    }

    @Test
    public void aGuestListensFromTheListenListInTheDrawer() {
        Activity options = AppTour.open(ScreenLoginOption.class);
        // Enters as a guest, without logging in.
        options.findViewById(R.id.guest).performClick();
        ScreenParent main = (ScreenParent) AppTour.nextStarted(ListenJobsTest.WAIT);
        ((NavigationView) main.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.listen, 0);
        // Runs the work the drawer choice posted, so the listen list is in place before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.list_listen);
        // The guest's listen list is expected to hold three recordings.
        until(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);
        row(list, 0).findViewById(R.id.btn_play).performClick();
        ScreenListen listen = (ScreenListen) AppTour.open(startedForResult(main, ScreenListen.class.getName()));
        // A guest's player names no title or singer (runNext fills them for members only).
        int shown = Integer.parseInt(text(listen, R.id.count_play));
        // Defaults to 0 if the intent carries no recording id.
        int id = listen.getIntent().getIntExtra(ScreenListen.INT_RECORDING_ID, 0);
        until(() -> store().rec(id).countListen == shown + 1);
        // A guest gets no follow button and no bottom bar in the player.
        assertEquals(View.GONE, listen.findViewById(R.id.follow).getVisibility());
        assertEquals(View.GONE, listen.findViewById(R.id.bottombar).getVisibility());
    }
    /** Whether a window the app opened shows a view with the id. */
    static boolean windowShows(int id) {
        // Covers every window root, so dialogs and popups count as well as the activity's own
        // view.
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            // Returns at the first window that holds a view with the id.
            if (windows.getRootView(name).findViewById(id) != null) {
                return true;
            }
        }
        return false;
    }

    /** The remote values Firebase Remote Config would publish while the contest runs. */
    static void contestRuns() {
        // Both values are set as defaults, a Boolean and a Long, the types Remote Config reads
        // back with getBoolean and getLong.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(java.util.Map.of(
                "sctv_karaoke_contest_enabled", true, "sctv_karaoke_contest_popup_count", 5L));
        // setDefaultsAsync applies asynchronously, so the test waits until the enabled flag reads
        // true.
        until(() -> FirebaseRemoteConfig.getInstance().getBoolean("sctv_karaoke_contest_enabled"));
    }

    @Test
    public void theContestPopupShowsInIndonesiaWhileRemoteConfigRunsTheContest() {
        // The server reports Indonesia as the device's country for this test only.
        store().geoCountry = "ID";
        try {
            main("alice@example.com", "secret123");
            contestRuns();
            // The popup depends on the country code the app stores, so the test waits until "ID"
            // has been saved.
            until(() -> "ID".equals(Helper.readString(general.SHARED_COUNTRY_CODE, "")));
            // Moves the main looper's clock on by one second, so delayed work such as showing the
            // popup can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(windowShows(R.id.seasonal_product_poster));
            // Showing the popup once raises the stored counter from 0 to 1.
            assertEquals(1, Helper.readLong(general.SHARED_SCTV_KARAOKE_CONTEST_POPUP_COUNTER, 0));
        } finally {
            // The finally block puts "-" back even when an assertion fails.
            store().geoCountry = "-";
        }
    }

    @Test
    public void noContestPopupOutsideIndonesia() {
        // The country is left as "-", so the app sees no Indonesian code.
        main("alice@example.com", "secret123");
        contestRuns();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Under the same contest values and after the same wait, no poster window shows and the
        // counter stays at 0.
        assertFalse(windowShows(R.id.seasonal_product_poster));
        assertEquals(0, Helper.readLong(general.SHARED_SCTV_KARAOKE_CONTEST_POPUP_COUNTER, 0));
    }
}
