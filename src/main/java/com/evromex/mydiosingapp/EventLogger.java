/*
 * Writes ExoPlayer player, audio renderer and media source callbacks to logcat under one tag, one
 * line per event. The constructor records an elapsedRealtime start, and getSessionTimeString turns
 * the time since then into seconds with two decimals. Only state changes, player errors, audio
 * format changes and completed loads carry that stamp; the other events log their values alone.
 * Player states are cut to one letter by getStateString.
 */
package com.evromex.mydiosingapp;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.Locale;

/**
 * Logs the player's events for debugging, each with the seconds since this logger was made.
 */
public class EventLogger implements Player.EventListener, AudioRendererEventListener,
        VideoRendererEventListener, MediaSourceEventListener {

    /**
     * Shared by every log call, so one logcat filter on this tag shows all events.
     */
    private static final String TAG = "EventLogger";

    /**
     * Fixed at construction; every session time is measured from here, so a logger made later
     * starts counting again from zero.
     */
    private final long startTimeMs;

    public EventLogger() {
        startTimeMs = SystemClock.elapsedRealtime();
    }

    // Player.EventListener

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Logged as time, playWhenReady, then the state letter, for example "state [3.40, true,
        // R]".
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", "
                + getStateString(state) + "]");
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Only the seek reason gets its own label; every other reason code is printed as
        // PERIOD_TRANSITION.
        Log.d(TAG, "positionDiscontinuity [" + (reason == Player.DISCONTINUITY_REASON_SEEK
                ? "SEEK" : "PERIOD_TRANSITION") + "]");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // Likewise any reason other than reset is printed as PREPARED.
        Log.d(TAG, "timelineChanged [windowCount=" + timeline.getWindowCount() + ", reason="
                + (reason == Player.TIMELINE_CHANGE_REASON_RESET ? "RESET" : "PREPARED") + "]");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        StringBuilder tracks = new StringBuilder();
        // Null entries are renderers with no selection and are skipped, but the index i still
        // counts them, so the renderer numbers stay true.
        for (int i = 0; i < trackSelections.length; i++) {
            if (trackSelections.get(i) != null) {
                tracks.append(" renderer ").append(i).append(": ")
                        .append(trackSelections.get(i).getSelectedFormat());
            }
        }
        Log.d(TAG, "tracksChanged [" + trackGroups.length + " groups," + tracks + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Logged at error level with the exception, so logcat also prints its stack trace.
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    // AudioRendererEventListener

    @Override
    public void onAudioSessionId(int audioSessionId) {
        Log.d(TAG, "audioSessionId [" + audioSessionId + "]");
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        Log.d(TAG, "audioFormatChanged [" + getSessionTimeString() + ", " + format + "]");
    }

    // MediaSourceEventListener

    @Override
    public void onLoadCompleted(Uri uri) {
        Log.d(TAG, "loadCompleted [" + getSessionTimeString() + ", " + uri + "]");
    }

    private String getSessionTimeString() {
        // Locale.US keeps a dot as the decimal separator; for example 3456 ms since start gives
        // 3.456f, printed as "3.46".
        return String.format(Locale.US, "%.2f", (SystemClock.elapsedRealtime() - startTimeMs) / 1000f);
    }

    private static String getStateString(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                return "B";
            case Player.STATE_ENDED:
                return "E";
            case Player.STATE_IDLE:
                return "I";
            case Player.STATE_READY:
                return "R";
            default:
                // Any state outside the four known constants shows as "?".
                return "?";
        }
    }
}
