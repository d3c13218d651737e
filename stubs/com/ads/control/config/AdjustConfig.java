/* Stand-in for the Apero ad library's AdjustConfig (com.ads.control, not served): the attribution app token. */
package com.ads.control.config;

public class AdjustConfig {
    private final String appToken;

    public AdjustConfig(String appToken) {
        this.appToken = appToken;
    }
}
