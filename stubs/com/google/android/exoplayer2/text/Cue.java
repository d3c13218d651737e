/*
 * Stand-in for ExoPlayer 2.8's Cue, written for this app: one piece of subtitle text.
 */
package com.google.android.exoplayer2.text;

public final class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
