/*
 * Stand-in for ExoPlayer 2.8's PlaybackControlView, written for this app: the playback controls
 * that SimpleExoPlayerView holds (id exo_controller); see PlayerControlView.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

public class PlaybackControlView extends PlayerControlView {

    public PlaybackControlView(Context context) {
        super(context);
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
