package com.evromex.mydiosingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.evromex.tutorial.AppTutorialActivity;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The main screen: a free user logs in, the app shows its tutorial, the user skips it, and the app
 * opens ScreenParent on its home tab.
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

        tutorial.findViewById(R.id.prev).performClick();
        assertTrue(tutorial.isFinishing());
        Activity main = AppTour.nextStarted(Duration.ofSeconds(20));
        assertEquals(ScreenParent.class, main.getClass());
        assertNotNull(main);
    }
}
