package com.evromex.mydiosingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.evromex.tutorial.AppTutorialActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The main screen: a free user logs in, the app shows its tutorial, the user skips it, and the app
 * opens ScreenParent on its home tab with the replacement server's recommended songs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTour.server();
    }

    @Test
    public void aFreeUserReachesTheHomeTabThroughTheTutorial() {
        Activity tutorial = AppTour.logIn("alice@example.com", "secret123");
        assertEquals(AppTutorialActivity.class, tutorial.getClass());

        tutorial.findViewById(R.id.prev).performClick(); // "Skip"
        assertTrue(tutorial.isFinishing());
        Activity main = AppTour.nextStarted(Duration.ofSeconds(20));
        assertEquals(ScreenParent.class, main.getClass());

        BottomNavigationView bar = main.findViewById(R.id.bnv);
        assertEquals(R.id.navigation_home, bar.getSelectedItemId());
        Fragment home = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("HOME");
        assertTrue(home != null && home.isVisible());

        // the seed's featured songs, as the server lists them
        View root = main.getWindow().getDecorView();
        AppTour.idleUntil(() -> shows(root, "Morning Tide") && shows(root, "Lampu Kota"), Duration.ofSeconds(20));
        assertTrue(shows(root, "The Harbour Lights"));
        assertTrue(shows(root, "Sari Melati"));
    }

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
