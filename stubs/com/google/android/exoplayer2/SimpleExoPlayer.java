/*
 * Stand-in for ExoPlayer 2.8's SimpleExoPlayer, written for this app: the served ExoPlayer
 * releases lack the 2.8 API it calls. No media is read or decoded. The player keeps its state
 * (idle, buffering, ready, ended), playWhenReady, the timeline of the source it prepared (a
 * ConcatenatingMediaSource is a playlist), the window and the position, which advances with the
 * clock (SystemClock, events on the main Looper) at the playback speed while ready and playing,
 * the volume and the playback parameters, and it tells its listeners of each change.
 *
 * As the media is not read, every source is taken as one stereo audio track of unknown encoding,
 * selected when the player first gets ready after a prepare. No video or text is rendered.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioManager;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayDeque;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

public class SimpleExoPlayer implements Player, Player.AudioComponent {

    /** Told of the size of the video. */
    public interface VideoListener {

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);
    }

    /** The one track every source is taken to have. */
    private static final Format SOURCE_AUDIO_FORMAT = new Format("audio/x-unknown", 2, Format.NO_VALUE);

    private final Context context;
    private final TrackSelector trackSelector;
    private final LoadControl loadControl;
    private final Renderer[] renderers = {
            () -> C.TRACK_TYPE_VIDEO, () -> C.TRACK_TYPE_AUDIO, () -> C.TRACK_TYPE_TEXT};
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final ArrayDeque<Consumer<EventListener>> pendingEvents = new ArrayDeque<>();
    private final Runnable becomeReadyAction = this::becomeReady;
    private final Runnable windowEndAction = this::reachWindowEnd;
    private boolean dispatching;
    private AudioRendererEventListener audioDebugListener;

    private MediaSource mediaSource;
    private boolean tracksPending;
    private boolean loading;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int windowIndex;
    /** The position at clockMs; it moves on from there only while ready and playing. */
    private long positionMs;
    private long clockMs;
    private float speed = 1f;
    private float pitch = 1f;
    private float volume = 1f;
    private Format audioFormat;
    private int audioSessionId = C.AUDIO_SESSION_ID_UNSET;

    protected SimpleExoPlayer(Context context, TrackSelector trackSelector, LoadControl loadControl,
                              DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        this.context = context;
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
    }

    // Preparing and playing

    /**
     * Plays the source from the start (resetPosition) or from the window and position set by an
     * earlier seek. The player buffers, then gets ready on the next turn of the main Looper.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        settlePosition();
        cancelScheduled();
        if (resetState && this.mediaSource != null) {
            notifyListeners(listener -> listener.onTimelineChanged(Timeline.EMPTY, null,
                    TIMELINE_CHANGE_REASON_RESET));
        }
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        audioFormat = null;
        this.mediaSource = mediaSource;
        mediaSource.prepareSource();
        if (loadControl != null) {
            loadControl.onPrepared();
        }
        tracksPending = true;
        setLoading(true);
        setPlaybackState(STATE_BUFFERING);
        handler.post(becomeReadyAction);
    }

    public void stop() {
        settlePosition();
        cancelScheduled();
        if (loadControl != null) {
            loadControl.onStopped();
        }
        audioFormat = null;
        tracksPending = false;
        setLoading(false);
        setPlaybackState(STATE_IDLE);
    }

    /** Frees the player; it tells its listeners nothing more. */
    public void release() {
        cancelScheduled();
        if (loadControl != null) {
            loadControl.onReleased();
        }
        listeners.clear();
        pendingEvents.clear();
        mediaSource = null;
        audioFormat = null;
        tracksPending = false;
        loading = false;
        playbackState = STATE_IDLE;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        settlePosition();
        this.playWhenReady = playWhenReady;
        notifyPlayerStateChanged();
        scheduleWindowEnd();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /** Always null: reading nothing, the player never fails. */
    public ExoPlaybackException getPlaybackError() {
        return null;
    }

    // Seeking

    @Override
    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    /** C.TIME_UNSET seeks to the window's default position, its start. */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs == C.TIME_UNSET ? 0 : positionMs;
        long durationMs = getDuration();
        if (durationMs != C.TIME_UNSET && this.positionMs > durationMs) {
            this.positionMs = durationMs;
        }
        clockMs = SystemClock.elapsedRealtime();
        if (playbackState != STATE_IDLE) {
            cancelScheduled();
            notifyListeners(listener -> listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK));
            setPlaybackState(STATE_BUFFERING);
            handler.post(becomeReadyAction);
        }
    }

    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, C.TIME_UNSET);
    }

    // Timeline and position

    @Override
    public Timeline getCurrentTimeline() {
        return mediaSource == null ? Timeline.EMPTY : mediaSource.getTimeline();
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    /** The duration of the current window, or C.TIME_UNSET if there is none. */
    @Override
    public long getDuration() {
        Timeline timeline = getCurrentTimeline();
        if (windowIndex >= timeline.getWindowCount()) {
            return C.TIME_UNSET;
        }
        return timeline.getWindow(windowIndex, new Timeline.Window()).getDurationMs();
    }

    @Override
    public long getCurrentPosition() {
        if (playbackState != STATE_READY || !playWhenReady) {
            return positionMs;
        }
        long position = positionMs + (long) ((SystemClock.elapsedRealtime() - clockMs) * speed);
        long durationMs = getDuration();
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /** Once ready, the whole window counts as loaded, as nothing has to be read. */
    @Override
    public long getBufferedPosition() {
        long durationMs = getDuration();
        if ((playbackState == STATE_READY || playbackState == STATE_ENDED) && durationMs != C.TIME_UNSET) {
            return durationMs;
        }
        return getCurrentPosition();
    }

    // Audio, renderers and tracks

    @Override
    public AudioComponent getAudioComponent() {
        return this;
    }

    @Override
    public void setVolume(float audioVolume) {
        volume = audioVolume;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    /** Sets the speed (the position then moves on at that rate) and the pitch; null resets both. */
    public void setPlaybackParams(PlaybackParams params) {
        settlePosition();
        speed = params == null ? 1f : params.getSpeed();
        pitch = params == null ? 1f : params.getPitch();
        scheduleWindowEnd();
    }

    /** The format of the selected audio track, or null while none is selected. */
    public Format getAudioFormat() {
        return audioFormat;
    }

    public int getRendererCount() {
        return renderers.length;
    }

    public int getRendererType(int index) {
        return renderers[index].getTrackType();
    }

    // Listeners and outputs

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListener = listener;
    }

    /** No video is rendered, so this listener is never told anything. */
    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    /** No video is rendered, so this listener is never told anything. */
    public void setVideoListener(VideoListener listener) {
    }

    /** No subtitles are decoded, so this output never gets cues. */
    public void setTextOutput(TextRenderer.Output output) {
    }

    /** No video is rendered: nothing is drawn on the surface. */
    public void setVideoSurface(Surface surface) {
    }

    /** No video is rendered: nothing is drawn on the view. */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    /** No video is rendered: nothing is drawn on the view. */
    public void setVideoTextureView(TextureView textureView) {
    }

    // Internal

    private void becomeReady() {
        if (mediaSource == null || playbackState != STATE_BUFFERING) {
            return;
        }
        if (tracksPending) {
            tracksPending = false;
            Timeline timeline = getCurrentTimeline();
            notifyListeners(listener -> listener.onTimelineChanged(timeline, null,
                    TIMELINE_CHANGE_REASON_PREPARED));
            selectTracks();
            setLoading(false);
        }
        clockMs = SystemClock.elapsedRealtime();
        setPlaybackState(STATE_READY);
        scheduleWindowEnd();
    }

    private void selectTracks() {
        TrackGroupArray trackGroups = new TrackGroupArray(new TrackGroup(SOURCE_AUDIO_FORMAT));
        TrackSelectionArray trackSelections = trackSelector.selectTracks(renderers, trackGroups);
        if (loadControl != null) {
            loadControl.onTracksSelected(renderers, trackGroups, trackSelections);
        }
        notifyListeners(listener -> listener.onTracksChanged(trackGroups, trackSelections));
        for (int i = 0; i < renderers.length; i++) {
            if (renderers[i].getTrackType() == C.TRACK_TYPE_AUDIO && trackSelections.get(i) != null) {
                audioFormat = trackSelections.get(i).getSelectedFormat();
            }
        }
        if (audioFormat != null) {
            if (audioSessionId == C.AUDIO_SESSION_ID_UNSET) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioSessionId = audioManager.generateAudioSessionId();
            }
            if (audioDebugListener != null) {
                audioDebugListener.onAudioSessionId(audioSessionId);
                audioDebugListener.onAudioInputFormatChanged(audioFormat);
            }
        }
    }

    /** Plays on into the next window of the timeline, or ends after the last one. */
    private void reachWindowEnd() {
        settlePosition();
        long durationMs = getDuration();
        if (durationMs != C.TIME_UNSET && positionMs < durationMs) {
            scheduleWindowEnd();
        } else if (windowIndex + 1 < getCurrentTimeline().getWindowCount()) {
            windowIndex++;
            positionMs = 0;
            notifyListeners(listener -> listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION));
            scheduleWindowEnd();
        } else {
            setPlaybackState(STATE_ENDED);
        }
    }

    private void scheduleWindowEnd() {
        handler.removeCallbacks(windowEndAction);
        long durationMs = getDuration();
        if (playbackState == STATE_READY && playWhenReady && durationMs != C.TIME_UNSET) {
            long delayMs = (long) Math.ceil((durationMs - getCurrentPosition()) / speed);
            handler.postDelayed(windowEndAction, Math.max(0, delayMs));
        }
    }

    private void cancelScheduled() {
        handler.removeCallbacks(becomeReadyAction);
        handler.removeCallbacks(windowEndAction);
    }

    private void settlePosition() {
        positionMs = getCurrentPosition();
        clockMs = SystemClock.elapsedRealtime();
    }

    private void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            notifyListeners(listener -> listener.onLoadingChanged(loading));
        }
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState != playbackState) {
            this.playbackState = playbackState;
            notifyPlayerStateChanged();
        }
    }

    private void notifyPlayerStateChanged() {
        boolean playWhenReady = this.playWhenReady;
        int playbackState = this.playbackState;
        notifyListeners(listener -> listener.onPlayerStateChanged(playWhenReady, playbackState));
    }

    /**
     * Tells every listener of the event. An event raised by a listener while others are told is
     * queued, so every listener gets the events in the order they happened.
     */
    private void notifyListeners(Consumer<EventListener> event) {
        pendingEvents.add(event);
        if (dispatching) {
            return;
        }
        dispatching = true;
        try {
            while (!pendingEvents.isEmpty()) {
                Consumer<EventListener> next = pendingEvents.poll();
                for (EventListener listener : listeners) {
                    next.accept(listener);
                }
            }
        } finally {
            dispatching = false;
        }
    }
}
