/*
 * Stand-in for ExoPlayer's ExoPlayerFactory, written for this app: builds the stand-in
 * SimpleExoPlayer (see there) with the default track selector and no load control.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer(context, new DefaultTrackSelector(), null, null);
    }
}
