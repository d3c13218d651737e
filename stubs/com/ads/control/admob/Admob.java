/* Stand-in for the Apero ad library's Admob settings (com.ads.control, not served), an ad service: plain stand-in. */
package com.ads.control.admob;

public class Admob {

    private static final Admob INSTANCE = new Admob();
    private boolean disableAdResumeWhenClickAds, openActivityAfterShowInterAds;

    public static Admob getInstance() {
        return INSTANCE;
    }

    public void setDisableAdResumeWhenClickAds(boolean disable) {
        disableAdResumeWhenClickAds = disable;
    }

    public void setOpenActivityAfterShowInterAds(boolean open) {
        openActivityAfterShowInterAds = open;
    }
}
