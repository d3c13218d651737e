/* Stand-in for the Apero ad library's ApInterstitialAd (com.ads.control, not served): an interstitial that is always ready (AperoAd.forceShowInterstitial shows it). */
package com.ads.control.ads.wrapper;

public class ApInterstitialAd {
    public boolean isReady() {
        return true;
    }
}
