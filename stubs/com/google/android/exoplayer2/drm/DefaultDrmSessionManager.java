/*
 * Stand-in for ExoPlayer 2.8's DefaultDrmSessionManager, written for this app. This host has no
 * DRM engine and the stand-in player decodes nothing, so no DRM scheme is supported: asking for
 * one fails as it does on a device that lacks the scheme.
 */
package com.google.android.exoplayer2.drm;

import java.util.HashMap;
import java.util.UUID;

public final class DefaultDrmSessionManager<T> implements DrmSessionManager<T> {

    private DefaultDrmSessionManager() {
    }

    public static DefaultDrmSessionManager<FrameworkMediaCrypto> newFrameworkInstance(
            UUID uuid, HttpMediaDrmCallback callback, HashMap<String, String> optionalKeyRequestParameters)
            throws UnsupportedDrmException {
        throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
    }
}
