/*
 * Stand-in for ExoPlayer 2.8's Renderer, written for this app. The stand-in player decodes
 * nothing: a renderer here only tells which track type it would render.
 */
package com.google.android.exoplayer2;

public interface Renderer {

    /** One of the C.TRACK_TYPE_* constants. */
    int getTrackType();
}
