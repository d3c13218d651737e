/*
 * Stand-in for ExoPlayer 2.8's MediaSource, written for this app. No media is loaded: a source
 * only gives the player its timeline.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

public interface MediaSource {

    /** Called by the player when it prepares this source. */
    void prepareSource();

    /** The windows this source plays, in order. */
    Timeline getTimeline();
}
