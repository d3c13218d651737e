/* Stand-in for the Apero ad library's ApNativeAd (com.ads.control, not served): a loaded native ad, never made here. */
package com.ads.control.ads.wrapper;

public class ApNativeAd {
}
