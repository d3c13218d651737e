/*
 * Stand-in for ExoPlayer 2.8's MediaSourceEventListener, written for this app: told on the given
 * handler when a media source has been loaded for a player. The stand-in reads nothing, so the
 * load never fails.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSourceEventListener {

    default void onLoadCompleted(Uri uri) {
    }
}
