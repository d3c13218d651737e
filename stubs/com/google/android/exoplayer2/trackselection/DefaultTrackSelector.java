/*
 * Stand-in for ExoPlayer 2.8's DefaultTrackSelector, written for this app: the track within each
 * mapped group is picked by the track selection factory given.
 */
package com.google.android.exoplayer2.trackselection;

import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.source.TrackGroup;

public class DefaultTrackSelector extends MappingTrackSelector {

    private final TrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector() {
        this(new AdaptiveTrackSelection.Factory());
    }

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }

    @Override
    protected TrackSelection selectTrack(TrackGroup group) {
        return trackSelectionFactory.createTrackSelection(group);
    }

    /** Collects selection parameters: which renderers are disabled. */
    public static final class ParametersBuilder {

        private final SparseBooleanArray rendererDisabledFlags = new SparseBooleanArray();

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            rendererDisabledFlags.put(rendererIndex, disabled);
            return this;
        }
    }
}
