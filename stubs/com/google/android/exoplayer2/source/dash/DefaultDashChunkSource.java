/*
 * Stand-in for ExoPlayer 2.8's DefaultDashChunkSource, written for this app. No chunk is loaded,
 * so its factory only stands for the app's choice of data source.
 */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {

    private DefaultDashChunkSource() {
    }

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
