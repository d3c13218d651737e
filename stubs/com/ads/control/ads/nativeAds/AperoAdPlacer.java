/* Stand-in for the Apero ad library's AperoAdPlacer (com.ads.control, not served): its listener type. */
package com.ads.control.ads.nativeAds;

import android.view.View;

import com.ads.control.ads.wrapper.ApAdValue;

public class AperoAdPlacer {

    public interface Listener {
        void onAdLoaded(int position);

        void onAdRemoved(int position);

        void onAdClicked();

        void onAdRevenuePaid(ApAdValue adValue);

        void onAdImpression();

        default void onAdLoadFail(View adView, int position) {
        }

        default void onAdPopulate(View adView, int position) {
        }

        default void onAdBindHolder(View adView, int position) {
        }
    }
}
