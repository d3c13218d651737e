/*
 * Stand-in for ExoPlayer 2.8's UnsupportedDrmException, written for this app.
 */
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {

    /** The DRM scheme is not supported here. */
    public static final int REASON_UNSUPPORTED_SCHEME = 1;
    /** The DRM engine could not be started. */
    public static final int REASON_INSTANTIATION_ERROR = 2;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
