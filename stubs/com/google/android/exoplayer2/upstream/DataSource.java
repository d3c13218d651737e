/*
 * Stand-in for ExoPlayer 2.8's DataSource, written for this app. The stand-in player reads no
 * media, so a data source and its factory only stand for where the app would read it from.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
