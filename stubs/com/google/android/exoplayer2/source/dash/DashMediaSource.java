/*
 * Stand-in for ExoPlayer 2.8's DashMediaSource (DASH streams), written for this app. No
 * manifest or chunk is loaded; see BaseMediaSource for the timeline it gives.
 */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource extends BaseMediaSource {

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                          DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                          MediaSourceEventListener eventListener) {
        super(manifestUri, null, eventHandler, eventListener);
    }

    private DashMediaSource(Uri manifestUri, Object tag) {
        super(manifestUri, tag, null, null);
    }

    public static final class Factory extends BaseMediaSource.Factory<DashMediaSource> {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        @Override
        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri, tag);
        }
    }
}
