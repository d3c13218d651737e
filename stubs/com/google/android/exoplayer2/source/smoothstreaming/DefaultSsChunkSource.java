/*
 * Stand-in for ExoPlayer 2.8's DefaultSsChunkSource, written for this app. No chunk is loaded,
 * so its factory only stands for the app's choice of data source.
 */
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultSsChunkSource {

    private DefaultSsChunkSource() {
    }

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
