/*
 * Stand-in for ExoPlayer 2.8's HttpMediaDrmCallback, written for this app: where licences would
 * be asked for. No licence server is asked; see DefaultDrmSessionManager.
 */
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

public final class HttpMediaDrmCallback {

    public HttpMediaDrmCallback(String defaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
    }
}
