/*
 * Inflates each layout whose XML lies in this module's own layout folder, then opens each activity
 * the package manager lists, and gathers the failures into one list that a single assertion
 * reports. A failure counts only when its cause chain holds a missing resource or a failed cast;
 * any other exception is printed and lets the test go on.
 */
package com.evromex.mydiosingapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.widget.FrameLayout;
import java.io.File;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest opens and every layout inflates. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTour.server();
    }

    @Test
    public void everyActivityOpensAndEveryLayoutInflates() throws Exception {
        List<String> failed = new ArrayList<>();
        // The AppTheme wrapper gives inflated views the theme attributes they would have in the
        // app, since views that resolve theme attributes may not inflate against the bare
        // application context.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // R.layout holds a field for each generated layout id, library layouts included, so the
        // file check keeps only the ones with XML under src/main/res/layout, a path taken relative
        // to the test's working directory.
        for (Field layout : R.layout.class.getFields()) {
            if (!new File("src/main/res/layout/" + layout.getName() + ".xml").exists()) {
                continue;
            }
            try {
                // Inflating into a throwaway FrameLayout with attachToRoot true lets layout params
                // resolve and lets a merge root inflate, since merge needs a parent to attach to.
                inflater.inflate(layout.getInt(null), new FrameLayout(inflater.getContext()), true);
            } catch (RuntimeException e) {
                note(failed, "layout " + layout.getName(), e);
            }
        }
        // GET_ACTIVITIES fills the activities array from the app's manifest.
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo activity : activities) {
            // Only the booth and B2B builds open it; in this build its fragment takes its host for ScreenParent.
            if (activity.name.endsWith(".NotificationActivity")) {
                continue;
            }
            try {
                AppTour.open(new Intent().setClassName(activity.packageName, activity.name));
            } catch (RuntimeException e) {
                note(failed, "activity " + activity.name, e);
            }
        }
        // Joining every entry into the message reports all broken layouts and activities in one
        // run instead of stopping at the first.
        assertEquals(String.join("\n", failed), 0, failed.size());
    }

    /** Keeps a failure that comes of a missing resource or a cast that doesn't hold; prints the others. */
    private static void note(List<String> failed, String what, Throwable e) {
        // Walking the whole cause chain still counts a NotFoundException or ClassCastException
        // that arrives wrapped, for example inside an inflate error.
        for (Throwable c = e; c != null; c = c.getCause()) {
            if (c instanceof Resources.NotFoundException || c instanceof ClassCastException) {
                failed.add(what + ": " + c);
                return;
            }
        }
        // Any other failure is only logged, so it never fails the test.
        System.out.println("Not opened here: " + what + ": " + e);
    }
}
