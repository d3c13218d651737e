/*
 * Stand-in for ExoPlayer 2.8's MappingTrackSelector, written for this app: maps each renderer to
 * the first track group of its track type, and lets the subclass pick the track within it.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector extends TrackSelector {

    @Override
    public final TrackSelectionArray selectTracks(Renderer[] renderers, TrackGroupArray trackGroups) {
        TrackSelection[] selections = new TrackSelection[renderers.length];
        boolean[] groupTaken = new boolean[trackGroups.length];
        for (int i = 0; i < renderers.length; i++) {
            for (int g = 0; g < trackGroups.length; g++) {
                TrackGroup group = trackGroups.get(g);
                if (!groupTaken[g] && group.length > 0
                        && trackTypeOf(group.getFormat(0)) == renderers[i].getTrackType()) {
                    groupTaken[g] = true;
                    selections[i] = selectTrack(group);
                    break;
                }
            }
        }
        return new TrackSelectionArray(selections);
    }

    /** Picks the track the renderer plays from its group. */
    protected abstract TrackSelection selectTrack(TrackGroup group);

    private static int trackTypeOf(Format format) {
        String mimeType = format.sampleMimeType;
        if (mimeType == null) {
            return C.INDEX_UNSET;
        } else if (mimeType.startsWith("audio/")) {
            return C.TRACK_TYPE_AUDIO;
        } else if (mimeType.startsWith("video/")) {
            return C.TRACK_TYPE_VIDEO;
        } else if (mimeType.startsWith("text/")) {
            return C.TRACK_TYPE_TEXT;
        }
        return C.INDEX_UNSET;
    }
}
