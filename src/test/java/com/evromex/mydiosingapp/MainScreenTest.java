/*
 * Both tests go from AppTour.logIn through the tutorial's skip button to ScreenParent. The first
 * checks the selected home tab and the song titles it lists. The second checks that recreating the
 * screen leaves exactly one fragment per bottom-tab tag. The helper shows walks the visible view
 * tree to find a text anywhere on screen.
 */
package com.evromex.mydiosingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.evromex.tutorial.AppTutorialActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The main screen: a free user logs in, the app shows its tutorial, the user skips it, and the app
 * opens ScreenParent on its home tab with the replacement server's recommended songs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * Starts the server that the login and the home tab's list talk to.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTour.server();
    }

    @Test
    public void aFreeUserReachesTheHomeTabThroughTheTutorial() {
        Activity tutorial = AppTour.logIn("alice@example.com", "secret123");
        assertEquals(AppTutorialActivity.class, tutorial.getClass());

        tutorial.findViewById(R.id.prev).performClick(); // "Skip"
        // Skipping finishes the tutorial, and ScreenParent is then started within 20 seconds.
        assertTrue(tutorial.isFinishing());
        Activity main = AppTour.nextStarted(Duration.ofSeconds(20));
        assertEquals(ScreenParent.class, main.getClass());

        BottomNavigationView bar = main.findViewById(R.id.bnv);
        // The home item is selected, and the fragment tagged HOME is attached and visible.
        assertEquals(R.id.navigation_home, bar.getSelectedItemId());
        Fragment home = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("HOME");
        assertTrue(home != null && home.isVisible());

        // the seed's featured songs, as the server lists them
        View root = main.getWindow().getDecorView();
        // Polls for two titles because the list loads from the server. The other two titles are
        // then asserted without waiting, so they must arrive with the same load.
        AppTour.idleUntil(() -> shows(root, "Morning Tide") && shows(root, "Lampu Kota"), Duration.ofSeconds(20));
        assertTrue(shows(root, "The Harbour Lights"));
        assertTrue(shows(root, "Sari Melati"));
    }

    /** The main screen turned (made anew with its saved state) still holds one of each bottom tab. */
    @Test
    public void theTurnedMainScreenHoldsOneOfEachBottomTab() {
        AppTour.logIn("alice@example.com", "secret123").findViewById(R.id.prev).performClick();
        Activity main = AppTour.nextStarted(Duration.ofSeconds(20));
        // A second ScreenParent is built from the first one's intent through a controller, so the
        // test can call recreate. Recreate saves the state and builds a new instance from it.
        ActivityController<ScreenParent> screen = Robolectric.buildActivity(ScreenParent.class, main.getIntent()).setup();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> tabs = new ArrayList<>();
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            // Only the five tab tags are collected, since the fragment manager can hold other
            // fragments. A tab restored and also added again would show as a repeated tag, and
            // comparing lists checks the order too.
            if (List.of("HOME", "EXPLORE", "MY_FRIENDS", "NOTIFICATION", "MY_PROFILE").contains(f.getTag())) {
                tabs.add(f.getTag());
            }
        }
        assertEquals(List.of("HOME", "EXPLORE", "MY_FRIENDS", "NOTIFICATION", "MY_PROFILE"), tabs);
    }

    /**
     * A view that is not shown hides its whole subtree. contentEquals compares the characters of
     * any CharSequence, so styled text still matches its plain string. The search is depth-first
     * and stops at the first match.
     */
    private static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
