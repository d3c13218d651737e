/*
 * Stand-in for ExoPlayer 2.8's FrameworkMediaCrypto, written for this app (the type parameter of
 * the app's DrmSessionManager).
 */
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {

    private FrameworkMediaCrypto() {
    }
}
