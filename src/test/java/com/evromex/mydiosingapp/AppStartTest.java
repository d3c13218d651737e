/*
 * Checks the app's first launch under Robolectric by opening the launcher screen and following the
 * screen it starts by itself.
 */
package com.evromex.mydiosingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.evromex.language.LanguageActivity;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: AppMain, then the launcher ScreenStartup, then the screens it opens by itself. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // This runs before any test, so the app's models are created with the stub server as their
        // host.
        AppTour.server();
    }

    @Test
    public void firstRunGoesFromTheSplashToTheLanguageChoice() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppMain);
        Activity splash = AppTour.open(ScreenStartup.class);
        // Runs the main looper's clock five seconds, then opens the started screen. If none was
        // started it returns null, and the next line fails.
        Activity next = AppTour.next(Duration.ofSeconds(5));
        assertEquals(LanguageActivity.class, next.getClass());
        // The splash screen must finish itself once it hands over.
        assertTrue(splash.isFinishing());
    }
}
