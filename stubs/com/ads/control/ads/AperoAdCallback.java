/* Stand-in for the Apero ad library's AperoAdCallback (com.ads.control, not served): ad events, all empty by default. */
package com.ads.control.ads;

import com.ads.control.ads.wrapper.ApAdError;
import com.ads.control.ads.wrapper.ApNativeAd;

public class AperoAdCallback {
    public void onNextAction() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(ApAdError adError) {
    }

    public void onAdFailedToShow(ApAdError adError) {
    }

    public void onNativeAdLoaded(ApNativeAd nativeAd) {
    }
}
