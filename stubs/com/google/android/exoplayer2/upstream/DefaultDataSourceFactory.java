/*
 * Stand-in for ExoPlayer 2.8's DefaultDataSourceFactory, written for this app. Nothing is read;
 * see DataSource.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener,
                                    DataSource.Factory baseDataSourceFactory) {
    }
}
