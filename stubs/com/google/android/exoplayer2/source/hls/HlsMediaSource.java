/*
 * Stand-in for ExoPlayer 2.8's HlsMediaSource (HLS streams), written for this app. No playlist
 * or segment is loaded; see BaseMediaSource for the timeline it gives.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource extends BaseMediaSource {

    private HlsMediaSource(Uri playlistUri, Object tag) {
        super(playlistUri, tag, null, null);
    }

    public static final class Factory extends BaseMediaSource.Factory<HlsMediaSource> {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        @Override
        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, tag);
        }
    }
}
