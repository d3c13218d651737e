/*
 * Stand-in for ExoPlayer 2.8's TrackSelection, written for this app: the track chosen from a
 * track group for one renderer.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {

    Format getSelectedFormat();

    interface Factory {

        TrackSelection createTrackSelection(TrackGroup group);
    }
}
