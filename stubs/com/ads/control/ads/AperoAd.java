/*
 * Stand-in for the Apero ad library's AperoAd (com.ads.control, not served), an ad service:
 * plain stand-in. Interstitials are ready and report themselves closed by the user, drawing
 * nothing; no other ad is ever loaded or shown. Each call that the app waits on answers on the
 * main Looper, as the real library does once its ad request is over, so the app's flow goes on.
 */
package com.ads.control.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ads.control.ads.nativeAds.AperoAdAdapter;
import com.ads.control.ads.nativeAds.AperoAdPlacer;
import com.ads.control.ads.wrapper.ApAdError;
import com.ads.control.ads.wrapper.ApInterstitialAd;
import com.ads.control.ads.wrapper.ApNativeAd;
import com.ads.control.ads.wrapper.ApRewardAd;
import com.ads.control.config.AperoAdConfig;

public class AperoAd {

    private static final AperoAd INSTANCE = new AperoAd();
    private AperoAdConfig config;

    public static AperoAd getInstance() {
        return INSTANCE;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void init(Application application, AperoAdConfig config, Boolean enableDebugMediation) {
        this.config = config;
    }

    /** The app-open ad loads at once and, not asked to show (showSplashIfReady false), lets the splash go on. */
    public void loadAppOpenSplashSameTime(Context context, String adId, long timeOut, long timeDelay,
                                          boolean showSplashIfReady, AperoAdCallback callback) {
        post(callback::onNextAction);
    }

    public ApInterstitialAd getInterstitialAds(Context context, String adId) {
        return new ApInterstitialAd();
    }

    /**
     * The interstitial is shown (nothing is drawn) and closed by the user; the next action follows
     * the close, as AppMain sets it (Admob.setOpenActivityAfterShowInterAds(false)).
     */
    public void forceShowInterstitial(Context context, ApInterstitialAd ad, AperoAdCallback callback, boolean shouldReload) {
        post(() -> {
            callback.onAdClosed();
            callback.onNextAction();
        });
    }

    public ApRewardAd getRewardAd(Activity activity, String adId) {
        return new ApRewardAd();
    }

    /** No rewarded ad can be shown, so no reward is earned. */
    public void forceShowRewardAd(Activity activity, ApRewardAd ad, AperoAdCallback callback) {
        post(() -> callback.onAdFailedToShow(new ApAdError("No rewarded ad available")));
    }

    public void loadNativeAdResultCallback(Activity activity, String adId, int layoutCustomNative, AperoAdCallback callback) {
        post(() -> callback.onAdFailedToLoad(new ApAdError("No native ad available")));
    }

    /** Only reached with a loaded native ad, which never happens here. */
    public void populateNativeAdView(Activity activity, ApNativeAd nativeAd, FrameLayout adPlaceHolder, FrameLayout containerShimmerLoading) {
    }

    /** The wrapped adapter unchanged: with no ad loaded there are no ad rows to insert. */
    public AperoAdAdapter getNativeRepeatAdapter(Activity activity, String adId, int layoutCustomNative, int layoutAdPlaceHolder,
                                                 RecyclerView.Adapter adapter, AperoAdPlacer.Listener listener, int repeatingInterval) {
        return new AperoAdAdapter(adapter);
    }

    public AperoAdAdapter getNativeFixedPositionAdapter(Activity activity, String adId, int layoutCustomNative, int layoutAdPlaceHolder,
                                                        RecyclerView.Adapter adapter, AperoAdPlacer.Listener listener, int position) {
        return new AperoAdAdapter(adapter);
    }
}
