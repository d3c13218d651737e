/*
 * Stand-in for ExoPlayer 2.8's TextRenderer, written for this app. The stand-in player decodes
 * no subtitles; only the output interface the app implements is kept.
 */
package com.google.android.exoplayer2.text;

import java.util.List;

public final class TextRenderer {

    private TextRenderer() {
    }

    /** Receives the subtitle cues to show. */
    public interface Output {

        void onCues(List<Cue> cues);
    }
}
