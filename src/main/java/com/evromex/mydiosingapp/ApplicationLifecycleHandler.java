/*
 * Shows an app-open ad when the app comes back to the foreground. onTrimMemory with
 * TRIM_MEMORY_UI_HIDDEN marks the app as backgrounded, and the next onActivityResumed shows the ad
 * on that activity. The two static flags are shared across all activities. isInBackground stays
 * true until the ad callback's onNextAction runs. After that isCloseAd stays false, so further
 * backgrounding is ignored until onAdClosed sets it true again.
 */
package com.evromex.mydiosingapp;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ads.control.admob.AppOpenManager;
import com.ads.control.ads.AperoAd;
import com.ads.control.ads.AperoAdCallback;
import com.ads.control.funtion.AdCallback;

public class ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Public, so other code can read or change it; while it is false, onTrimMemory does not mark
     * the app as backgrounded.
     */
    public static boolean isCloseAd = true;
    private static boolean isInBackground = false;

    @Override
    public void onTrimMemory(int level) {
        // UI hidden: the app went to the background
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && isCloseAd) {
            isInBackground = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {

        if (isInBackground) {

            // Both callbacks request a new app-open ad so one is ready for the next return:
            // onNextAction uses the inter splash unit and onAdClosed the resume unit.
            AppOpenManager.getInstance().showAppOpenSplash(activity, new AdCallback() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    isCloseAd = true;
                    AperoAd.getInstance().loadAppOpenSplashSameTime(activity, "YOUR_RESUME_AD_UNIT_ID", 5000L, 5000L, false, new AperoAdCallback());

                }

                @Override
                public void onNextAction() {
                    super.onNextAction();
                    AperoAd.getInstance().loadAppOpenSplashSameTime(activity, "YOUR_INTER_SPLASH_AD_UNIT_ID", 5000L, 5000L, false, new AperoAdCallback());
                    isInBackground = false;
                    isCloseAd = false;
                }
            });

        }


    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
