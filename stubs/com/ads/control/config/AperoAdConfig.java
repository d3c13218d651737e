/* Stand-in for the Apero ad library's AperoAdConfig (com.ads.control, not served): the settings passed to AperoAd.init. */
package com.ads.control.config;

import android.app.Application;

public class AperoAdConfig {

    private final Application application;
    private final int mediationProvider;
    private final String environment;
    private AdjustConfig adjustConfig;

    public AperoAdConfig(Application application, int mediationProvider, String environment) {
        this.application = application;
        this.mediationProvider = mediationProvider;
        this.environment = environment;
    }

    public void setAdjustConfig(AdjustConfig adjustConfig) {
        this.adjustConfig = adjustConfig;
    }
}
