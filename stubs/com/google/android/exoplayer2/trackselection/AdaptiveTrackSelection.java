/*
 * Stand-in for ExoPlayer 2.8's AdaptiveTrackSelection, written for this app. Adapting picks a
 * format by measured bandwidth; the stand-in loads nothing, so no bandwidth is measured and the
 * first format of the group stays selected.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection implements TrackSelection {

    private final TrackGroup group;

    private AdaptiveTrackSelection(TrackGroup group) {
        this.group = group;
    }

    @Override
    public Format getSelectedFormat() {
        return group.getFormat(0);
    }

    public static final class Factory implements TrackSelection.Factory {

        public Factory() {
        }

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }

        @Override
        public TrackSelection createTrackSelection(TrackGroup group) {
            return new AdaptiveTrackSelection(group);
        }
    }
}
