/*
 * Stand-in for ExoPlayer's ProgressiveMediaSource (a plain media file), written for this app.
 * Nothing is read; see BaseMediaSource for the timeline it gives.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ProgressiveMediaSource extends BaseMediaSource {

    private ProgressiveMediaSource(Uri uri, Object tag) {
        super(uri, tag, null, null);
    }

    public static final class Factory extends BaseMediaSource.Factory<ProgressiveMediaSource> {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        @Override
        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri, tag);
        }
    }
}
