/* Stand-in for the Apero ad library's ApRewardAd (com.ads.control, not served): a rewarded ad that never loads. */
package com.ads.control.ads.wrapper;

public class ApRewardAd {
    public boolean isReady() {
        return false;
    }
}
