/*
 * Stand-in for ExoPlayer 2.8's Player interface, written for this app: the states, the listener
 * the app implements (every method has a default, as the app overrides only some) and the calls
 * the stand-in controls and ad loader make on a player.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {

    /** No media prepared, or stopped. */
    int STATE_IDLE = 1;
    /** Prepared, but not yet able to play from the current position. */
    int STATE_BUFFERING = 2;
    /** Able to play from the current position; it plays when playWhenReady is set. */
    int STATE_READY = 3;
    /** Played to the end of the last window. */
    int STATE_ENDED = 4;

    /** The position moved on from one window of the timeline to the next. */
    int DISCONTINUITY_REASON_PERIOD_TRANSITION = 0;
    /** The position changed through a seek. */
    int DISCONTINUITY_REASON_SEEK = 1;

    /** The timeline of a newly prepared media source. */
    int TIMELINE_CHANGE_REASON_PREPARED = 0;
    /** The timeline was reset when a new source replaced the old one. */
    int TIMELINE_CHANGE_REASON_RESET = 1;

    interface EventListener {

        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onPositionDiscontinuity(int reason) {
        }
    }

    interface AudioComponent {

        /** Sets the volume, from 0 (silent) to 1 (unchanged). */
        void setVolume(float audioVolume);

        float getVolume();
    }

    AudioComponent getAudioComponent();

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void seekTo(int windowIndex, long positionMs);

    Timeline getCurrentTimeline();

    int getCurrentWindowIndex();

    long getDuration();

    long getCurrentPosition();

    long getBufferedPosition();
}
