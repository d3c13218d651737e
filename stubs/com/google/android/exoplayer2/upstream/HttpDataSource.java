/*
 * Stand-in for ExoPlayer 2.8's HttpDataSource, written for this app; see DataSource.
 */
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }
}
