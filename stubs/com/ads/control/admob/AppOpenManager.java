/*
 * Stand-in for the Apero ad library's AppOpenManager (com.ads.control, not served), an ad
 * service: plain stand-in. The app-open ad is always ready; showing it draws nothing, logs that
 * it was shown, and reports it closed by the user, then the next action, as the SDK calls back.
 */
package com.ads.control.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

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
        Log.i("AppOpenManager", "app-open ad shown");
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onAdClosed();
            callback.onNextAction();
        });
    }
}
