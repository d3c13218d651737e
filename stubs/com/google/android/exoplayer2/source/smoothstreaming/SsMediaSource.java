/*
 * Stand-in for ExoPlayer 2.8's SsMediaSource (SmoothStreaming streams), written for this app. No
 * manifest or chunk is loaded; see BaseMediaSource for the timeline it gives.
 */
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource extends BaseMediaSource {

    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                          DefaultSsChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                          MediaSourceEventListener eventListener) {
        super(manifestUri, null, eventHandler, eventListener);
    }

    private SsMediaSource(Uri manifestUri, Object tag) {
        super(manifestUri, tag, null, null);
    }

    public static final class Factory extends BaseMediaSource.Factory<SsMediaSource> {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        @Override
        public SsMediaSource createMediaSource(Uri uri) {
            return new SsMediaSource(uri, tag);
        }
    }
}
