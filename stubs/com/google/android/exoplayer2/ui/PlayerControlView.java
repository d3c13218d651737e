/*
 * Stand-in for ExoPlayer 2.8's PlayerControlView, written for this app: a plain FrameLayout with
 * the playback controls of layout exo_player_control_view (previous, rewind, play, pause, fast
 * forward, next, position, progress bar, duration). It drives the player set on it, follows its
 * events, and hides itself showTimeoutMs after it was shown.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

import java.util.Locale;

/**
 * Unlike ExoPlayer's PlayerControlView, it reads no values from the attributes passed in, so the
 * rewind and fast forward steps and the show timeout change only through their setters. It also
 * ignores repeat and shuffle modes: next moves only to the following window index, and previous
 * only to the one before. Rewind, fast forward and the progress bar are enabled whenever the
 * timeline has a window, whether or not that window is seekable. A plain SeekBar with 1000 steps
 * takes the place of the library's time bar.
 */
public class PlayerControlView extends FrameLayout {

    /** Told when the controls are shown or hidden. */
    public interface VisibilityListener {

        void onVisibilityChange(int visibility);
    }

    private static final int PROGRESS_BAR_MAX = 1000;
    /** Previous goes back to the start of the window when played further than this. */
    private static final long MAX_POSITION_FOR_SEEK_TO_PREVIOUS_MS = 3000;

    private final View previousButton;
    private final View rewindButton;
    private final View playButton;
    private final View pauseButton;
    private final View fastForwardButton;
    private final View nextButton;
    private final TextView positionView;
    private final SeekBar progressBar;
    private final TextView durationView;
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateAll();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            updateAll();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            updateAll();
        }
    };
    private final Runnable updateProgressAction = this::updateProgress;
    private final Runnable hideAction = this::hide;

    private Player player;
    private VisibilityListener visibilityListener;
    private int rewindMs = 5000;
    private int fastForwardMs = 15000;
    private int showTimeoutMs = 5000;
    private boolean dragging;

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.exo_player_control_view, this);
        previousButton = findViewById(R.id.exo_prev);
        rewindButton = findViewById(R.id.exo_rew);
        playButton = findViewById(R.id.exo_play);
        pauseButton = findViewById(R.id.exo_pause);
        fastForwardButton = findViewById(R.id.exo_ffwd);
        nextButton = findViewById(R.id.exo_next);
        positionView = findViewById(R.id.exo_position);
        progressBar = findViewById(R.id.exo_progress);
        durationView = findViewById(R.id.exo_duration);

        progressBar.setMax(PROGRESS_BAR_MAX);
        playButton.setOnClickListener(v -> {
            if (player != null) {
                if (player.getPlaybackState() == Player.STATE_ENDED) {
                    player.seekTo(player.getCurrentWindowIndex(), C.TIME_UNSET);
                }
                player.setPlayWhenReady(true);
            }
        });
        pauseButton.setOnClickListener(v -> {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        });
        rewindButton.setOnClickListener(v -> seekBy(-rewindMs));
        fastForwardButton.setOnClickListener(v -> seekBy(fastForwardMs));
        previousButton.setOnClickListener(v -> previous());
        nextButton.setOnClickListener(v -> next());
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    positionView.setText(stringForTime(positionForProgress(progress)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                removeCallbacks(hideAction);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                if (player != null) {
                    player.seekTo(positionForProgress(seekBar.getProgress()));
                }
                hideAfterTimeout();
            }
        });
        updateAll();
    }

    /** The player to control; null detaches the controls. */
    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
        }
        updateAll();
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setRewindIncrementMs(int rewindMs) {
        this.rewindMs = rewindMs;
    }

    public void setFastForwardIncrementMs(int fastForwardMs) {
        this.fastForwardMs = fastForwardMs;
    }

    /** How long the controls stay shown; 0 or less keeps them until hidden. */
    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
    }

    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(VISIBLE);
            }
            updateAll();
        }
        hideAfterTimeout();
    }

    public void hide() {
        if (isVisible()) {
            setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(GONE);
            }
            removeCallbacks(updateProgressAction);
            removeCallbacks(hideAction);
        }
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(updateProgressAction);
        removeCallbacks(hideAction);
    }

    private void hideAfterTimeout() {
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0 && isVisible()) {
            postDelayed(hideAction, showTimeoutMs);
        }
    }

    private void seekBy(long offsetMs) {
        if (player == null) {
            return;
        }
        long positionMs = Math.max(player.getCurrentPosition() + offsetMs, 0);
        long durationMs = player.getDuration();
        if (durationMs != C.TIME_UNSET) {
            positionMs = Math.min(positionMs, durationMs);
        }
        player.seekTo(positionMs);
    }

    private void previous() {
        if (player == null) {
            return;
        }
        int windowIndex = player.getCurrentWindowIndex();
        if (windowIndex > 0 && player.getCurrentPosition() <= MAX_POSITION_FOR_SEEK_TO_PREVIOUS_MS) {
            player.seekTo(windowIndex - 1, C.TIME_UNSET);
        } else {
            player.seekTo(0);
        }
    }

    private void next() {
        if (player == null) {
            return;
        }
        int windowIndex = player.getCurrentWindowIndex();
        if (windowIndex + 1 < player.getCurrentTimeline().getWindowCount()) {
            player.seekTo(windowIndex + 1, C.TIME_UNSET);
        }
    }

    private boolean isPlaying() {
        return player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_IDLE
                && player.getPlaybackState() != Player.STATE_ENDED;
    }

    private void updateAll() {
        boolean playing = isPlaying();
        playButton.setVisibility(playing ? GONE : VISIBLE);
        pauseButton.setVisibility(playing ? VISIBLE : GONE);
        int windowIndex = player == null ? 0 : player.getCurrentWindowIndex();
        int windowCount = player == null ? 0 : player.getCurrentTimeline().getWindowCount();
        previousButton.setEnabled(windowCount > 0);
        nextButton.setEnabled(windowIndex + 1 < windowCount);
        rewindButton.setEnabled(windowCount > 0);
        fastForwardButton.setEnabled(windowCount > 0);
        progressBar.setEnabled(windowCount > 0);
        updateProgress();
    }

    /** Shows the position, and refreshes it each second while playing and shown. */
    private void updateProgress() {
        removeCallbacks(updateProgressAction);
        long durationMs = player == null ? C.TIME_UNSET : player.getDuration();
        long positionMs = player == null ? 0 : player.getCurrentPosition();
        long bufferedMs = player == null ? 0 : player.getBufferedPosition();
        durationView.setText(stringForTime(durationMs));
        if (!dragging) {
            positionView.setText(stringForTime(positionMs));
            progressBar.setProgress(progressForPosition(positionMs, durationMs));
        }
        progressBar.setSecondaryProgress(progressForPosition(bufferedMs, durationMs));
        if (isVisible() && isPlaying()) {
            postDelayed(updateProgressAction, 1000 - (positionMs % 1000));
        }
    }

    private int progressForPosition(long positionMs, long durationMs) {
        return durationMs == C.TIME_UNSET || durationMs == 0 ? 0
                : (int) (positionMs * PROGRESS_BAR_MAX / durationMs);
    }

    private long positionForProgress(int progress) {
        long durationMs = player == null ? C.TIME_UNSET : player.getDuration();
        return durationMs == C.TIME_UNSET ? 0 : durationMs * progress / PROGRESS_BAR_MAX;
    }

    /** mm:ss, or h:mm:ss from one hour up. */
    private static String stringForTime(long timeMs) {
        long totalSeconds = timeMs == C.TIME_UNSET ? 0 : (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
