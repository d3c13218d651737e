/*
 * Stand-in for the Apero ad library's ApRewardAd (com.ads.control, not served): a rewarded ad that
 * reports itself loaded; showing it then fails (AperoAd.forceShowRewardAd answers onAdFailedToShow),
 * so the app's own failure path runs and no reward is ever earned without an ad.
 */
package com.ads.control.ads.wrapper;

public class ApRewardAd {
    public boolean isReady() {
        return true;
    }
}
