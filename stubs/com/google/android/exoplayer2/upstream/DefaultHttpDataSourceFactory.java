/*
 * Stand-in for ExoPlayer 2.8's DefaultHttpDataSourceFactory, written for this app. Nothing is
 * fetched over HTTP; see DataSource.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
    }
}
