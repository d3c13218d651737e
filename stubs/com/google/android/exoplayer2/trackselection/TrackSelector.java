/*
 * Stand-in for ExoPlayer 2.8's TrackSelector, written for this app: picks, for each renderer of
 * a player, the track it plays.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {

    public abstract TrackSelectionArray selectTracks(Renderer[] renderers, TrackGroupArray trackGroups);
}
