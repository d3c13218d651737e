/* Stand-in for the Apero ad library's AdCallback (com.ads.control, not served): ad events, all empty by default. */
package com.ads.control.funtion;

public class AdCallback {
    public void onNextAction() {
    }

    public void onAdClosed() {
    }
}
