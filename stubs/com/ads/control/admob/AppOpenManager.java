/*
 * Stand-in for the Apero ad library's AppOpenManager (com.ads.control, not served), an ad
 * service: plain stand-in. There is never an app-open ad to show, so the next action follows.
 */
package com.ads.control.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ads.control.funtion.AdCallback;

public class AppOpenManager {

    private static final AppOpenManager INSTANCE = new AppOpenManager();
    private String splashAdId;

    public static AppOpenManager getInstance() {
        return INSTANCE;
    }

    public void setSplashAdId(String adId) {
        splashAdId = adId;
    }

    public void showAppOpenSplash(Context context, AdCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onNextAction);
    }
}
