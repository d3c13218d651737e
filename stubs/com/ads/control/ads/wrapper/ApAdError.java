/* Stand-in for the Apero ad library's ApAdError (com.ads.control, not served): why no ad came. */
package com.ads.control.ads.wrapper;

public class ApAdError {
    private final String message;

    public ApAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
