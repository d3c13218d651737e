/*
 * Stand-in for ExoPlayer 2.8's AudioRendererEventListener, written for this app: what the
 * player's audio output reports once a source's audio track is selected.
 */
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.Format;

public interface AudioRendererEventListener {

    /** The audio session the player's output plays in, e.g. for an equaliser. */
    default void onAudioSessionId(int audioSessionId) {
    }

    default void onAudioInputFormatChanged(Format format) {
    }
}
