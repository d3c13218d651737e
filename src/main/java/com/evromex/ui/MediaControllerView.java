/*
 * Draws a playback control bar over a MediaPlayer: play/pause, seek to start or end, rewind, fast
 * forward, a 0–1000 seek bar, and elapsed and total time labels. Button clicks, seek-bar drags and
 * key events all act on the MediaPlayer passed to setPlayer. The play button also keeps an
 * optional SimpleExoPlayer's play state in step and reports changes to an OnplayerListener. While
 * the view is visible, updateProgress re-posts itself every 200 ms to refresh the labels and bar.
 * show() arms a delayed hide, and hide() cancels both posted runnables.
 */
package com.evromex.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.util.Util;
import com.evromex.mydiosingapp.R;

import java.util.Formatter;
import java.util.Locale;

/** A view for controlling {@link MediaPlayer} instances. */
public class MediaControllerView extends FrameLayout {

    /** The default fast forward increment, in milliseconds. */
    public static final int DEFAULT_FAST_FORWARD_MS = 15000;
    /** The default rewind increment, in milliseconds. */
    public static final int DEFAULT_REWIND_MS = 5000;
    /** The default show timeout, in milliseconds. */
    public static final int DEFAULT_SHOW_DURATION_MS = 5000;
    final String TAG = "MediaControllerView";
    private static final long MAX_POSITION_FOR_SEEK_TO_PREVIOUS = 3000;
    /**
     * The seek bar runs from 0 to this value; progressBarValue and positionValue scale between
     * this range and the player's duration in milliseconds.
     */
    private static final int PROGRESS_BAR_MAX = 1000;

    private final TextView time;
    private final TextView timeCurrent;
    private final SeekBar progressBar;
    private final ImageButton playButton;
    private final View previousButton;
    private final View nextButton;
    private final View rewindButton;
    private final View fastForwardButton;
    /**
     * The formatter writes into formatBuilder, so stringForTime must clear the builder before each
     * use or the strings would pile up.
     */
    private final Formatter formatter;
    private final StringBuilder formatBuilder;
    private final Timeline.Window currentWindow;
    /**
     * Each is kept as a single instance so that removeCallbacks can cancel the exact Runnable that
     * was posted.
     */
    private final Runnable updateProgressAction;
    private final Runnable hideAction;

    private MediaPlayer player;
    private int rewindMs;
    private int fastForwardMs;
    private int showDurationMs;
    /**
     * True while the user drags the seek bar; updateProgress then leaves the thumb and the
     * current-time label alone so they don't jump back to the playing position.
     */
    private boolean dragging;
    /**
     * Set only by the three-argument setPlayer and used only by the play button; null means
     * nothing extra is notified.
     */
    private SimpleExoPlayer simpleExoPlayer;
    private OnplayerListener listener;

    public MediaControllerView(Context context) {
        this(context, null);
    }

    public MediaControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateProgressAction = this::updateProgress;
        hideAction = this::hide;

        rewindMs = DEFAULT_REWIND_MS;
        fastForwardMs = DEFAULT_FAST_FORWARD_MS;
        showDurationMs = DEFAULT_SHOW_DURATION_MS;
        currentWindow = new Timeline.Window();
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        LayoutInflater.from(context).inflate(R.layout.media_controller_view, this);
        time = findViewById(R.id.time);
        timeCurrent = findViewById(R.id.time_current);
        progressBar = findViewById(R.id.mediacontroller_progress);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // During a drag the label previews the time the thumb points at, without
                    // seeking yet.
                    timeCurrent.setText(stringForTime(positionValue(progress)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels the pending auto-hide so the controller stays up for the whole drag.
                removeCallbacks(hideAction);
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                try {
                    if (player != null) {
                        // The seek happens once, on release; the seek-complete listener set in
                        // setPlayer then starts playback if it was paused.
                        player.seekTo((int) positionValue(seekBar.getProgress()));
                    }

                } catch (IllegalStateException e) {
                }
                // Re-arms the auto-hide that was cancelled when the drag started.
                hideDeferred();
            }
        });
        progressBar.setMax(PROGRESS_BAR_MAX);
        playButton = findViewById(R.id.play);
        // Toggles the MediaPlayer and sets the optional SimpleExoPlayer's play-when-ready to
        // match; the listener gets true after a pause and false after a start.
        playButton.setOnClickListener(v -> {
            if (player == null) {
                return;
            }
            try {

                if (player.isPlaying()) {
                    player.pause();
                    if (simpleExoPlayer != null) {
                        simpleExoPlayer.setPlayWhenReady(false);
                    }
                    if (listener != null) {
                        listener.OnPlayerChanged(true);
                    }
                } else {
                    player.start();
                    if (simpleExoPlayer != null) {
                        simpleExoPlayer.setPlayWhenReady(true);
                    }
                    if (listener != null) {
                        listener.OnPlayerChanged(false);
                    }
                }
            } catch (IllegalStateException e) {
            }
            updatePlayPauseButton();
        });
        previousButton = findViewById(R.id.prev);
        previousButton.setOnClickListener(v -> {
            previous();
        });
        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(v -> {
            next();
        });
        rewindButton = findViewById(R.id.rew);
        rewindButton.setOnClickListener(v -> {
            rewind();
        });
        fastForwardButton = findViewById(R.id.ffwd);
        fastForwardButton.setOnClickListener(v -> {
            fastForward();
        });
        // A new FrameLayout is VISIBLE, so this draws the initial state and starts the 200 ms
        // progress loop.
        updateAll();
    }

    /** Sets the {@link MediaPlayer} to control. */
    public void setPlayer(MediaPlayer player) {
        this.player = player;
        if (player != null) {

            // After any seek completes, a paused player is started again, so seeking from the bar,
            // the buttons or the keys also resumes playback.
            player.setOnSeekCompleteListener(mp -> {
                if (!mp.isPlaying()) {
                    mp.start();
                    updatePlayPauseButton();
                }
            });
            player.setOnCompletionListener(mp -> {
                // Switches the button back to the play icon when playback ends.
                updatePlayPauseButton();
            });
        }
        // Repaints for the new player; with a null player both time labels show 00:00.
        updateAll();
    }


    /**
     * Same as setPlayer(MediaPlayer), but also stores the SimpleExoPlayer and the listener that
     * the play button notifies; null for either skips that part.
     */
    public void setPlayer(MediaPlayer player, SimpleExoPlayer simpleExoPlayer, OnplayerListener onPlayerListener) {
        this.player = player;
        this.listener = onPlayerListener;
        this.simpleExoPlayer = simpleExoPlayer;
        if (player != null) {
            player.setOnSeekCompleteListener(mp -> {
                if (!mp.isPlaying()) {
                    mp.start();
                    updatePlayPauseButton();
                }
            });
            player.setOnCompletionListener(mp -> {
                updatePlayPauseButton();
            });
        }
        updateAll();
    }


    public void setVisibilityListener(PlayerControlView.VisibilityListener listener) {
    }

    /** Sets the rewind increment in milliseconds. */
    public void setRewindIncrementMs(int rewindMs) {
        this.rewindMs = rewindMs;
    }

    /** Sets the fast forward increment in milliseconds. */
    public void setFastForwardIncrementMs(int fastForwardMs) {
        this.fastForwardMs = fastForwardMs;
    }

    /**
     * Takes effect on the next hideDeferred call; zero or less keeps the controller shown until
     * hide() is called.
     */
    public void setShowDurationMs(int showDurationMs) {
        this.showDurationMs = showDurationMs;
    }

    /** Shows the controller. */
    public void show() {
        show(showDurationMs);
    }

    /**
     * Also replaces showDurationMs, so later show() calls reuse this duration. updateAll runs
     * after the visibility change because each update method returns early while the view is not
     * visible.
     */
    public void show(int duration) {
        setVisibility(VISIBLE);
        updateAll();
        this.showDurationMs = duration;
        hideDeferred();
    }

    /** Hides the controller. */
    public void hide() {
        setVisibility(GONE);
        // Cancels both posted runnables; updateProgress would also stop on its next run, since the
        // view is no longer visible.
        removeCallbacks(updateProgressAction);
        removeCallbacks(hideAction);
    }

    /** Returns whether the controller is currently visible. */
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Removing first keeps at most one pending hide, so each call restarts the full countdown.
     */
    private void hideDeferred() {
        removeCallbacks(hideAction);
        if (showDurationMs > 0) {
            postDelayed(hideAction, showDurationMs);
        }
    }

    private void updateAll() {
        updatePlayPauseButton();
        updateNavigation();
        updateProgress();
    }

    public void updatePlayPauseButton() {
        if (!isVisible()) {
            return;
        }
        try {
            // isPlaying can throw IllegalStateException in some player states; the catch then
            // leaves the button as it was.
            boolean isPlaying = player != null && player.isPlaying();
            playButton.setImageResource(isPlaying ? R.drawable.ic_media_pause : R.drawable.ic_media_play);
            playButton.setContentDescription(getResources().getString(isPlaying ? R.string.pause_description : R.string.play_description));
        } catch (IllegalStateException e) {
        }
    }

    private void updateNavigation() {
        if (!isVisible()) {
            return;
        }

        // While visible, every control is enabled without any condition.
        setButtonEnabled(true, previousButton);
        setButtonEnabled(true, nextButton);
        setButtonEnabled(true, fastForwardButton);
        setButtonEnabled(true, rewindButton);
        progressBar.setEnabled(true);
    }

    private void updateProgress() {
        if (!isVisible()) {
            return;
        }
        long position = 0;
        long duration = 0;
        try {
            // An exception from the player leaves both values at 0, so the labels show 00:00.
            duration = player == null ? 0 : player.getDuration();
            position = player == null ? 0 : player.getCurrentPosition();

        } catch (Exception e) {
        }

        time.setText(stringForTime(duration));
        if (!dragging) {
            timeCurrent.setText(stringForTime(position));
        }
        if (!dragging) {
            progressBar.setProgress(progressBarValue(position));
        }
        // The secondary progress follows the playing position even during a drag, marking where
        // playback is compared with the thumb.
        progressBar.setSecondaryProgress(progressBarValue(position));
        // Remove scheduled updates.
        removeCallbacks(updateProgressAction);
        // Schedule the next update.
        postDelayed(updateProgressAction, 200L);
    }

    private void setButtonEnabled(boolean enabled, View view) {
        view.setEnabled(enabled);
        // setAlpha needs API 11, so older devices hide disabled buttons instead of dimming them;
        // INVISIBLE keeps their space in the layout.
        if (Util.SDK_INT >= 11) {
            view.setAlpha(enabled ? 1f : 0.3f);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Rounds to the nearest second. 3725400 ms gives (3725400+500)/1000 = 3725 s, which is 1 h 2
     * min 5 s and formats as "1:02:05". 65499 ms gives 65 s and "01:05", since hours is 0.
     * TIME_UNSET is shown as zero.
     */
    private String stringForTime(long timeMs) {
        if (timeMs == C.TIME_UNSET) {
            timeMs = 0;
        }
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0
                ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Scales a position in ms to the 0–1000 bar: 30000 ms of a 120000 ms track gives
     * 30000*1000/120000 = 250. Returns 0 when there is no player, when the duration is zero, or
     * when reading it throws, since duration then stays 0.
     */
    private int progressBarValue(long position) {
        long duration = 0;
        try {
            duration = player == null ? C.TIME_UNSET : player.getDuration();
        } catch (Exception e) {
        }
        return duration == C.TIME_UNSET || duration == 0 ? 0 : (int) ((position * PROGRESS_BAR_MAX) / duration);
    }

    /**
     * The reverse of progressBarValue: progress 250 on a 120000 ms track gives 250*120000/1000 =
     * 30000 ms. With no player it returns 0, and if getDuration throws, timeNew stays 0.
     */
    private long positionValue(int progress) {
        long duration = 0;
        long timeNew = 0;
        try {
            duration = player == null ? C.TIME_UNSET : player.getDuration();

            timeNew = duration == C.TIME_UNSET ? 0 : (progress * duration) / PROGRESS_BAR_MAX;
            return timeNew;
        } catch (IllegalStateException e) {
        }
        return timeNew;
    }

    /**
     * Restarts the current track from 0 rather than moving to another item.
     */
    private void previous() {
        try {
            player.seekTo(0);
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Seeks to the end of the current track, at its duration in ms.
     */
    private void next() {
        try {
            int currentDuration = player.getDuration();
            player.seekTo(currentDuration);
        } catch (IllegalStateException e) {
        }

    }

    private void rewind() {
        try {
            // Example: at 20000 ms with the default 5000 ms increment, the seek target is 15000
            // ms; the seek-complete listener then resumes playback.
            int currentPosition = player.getCurrentPosition();
            currentPosition -= rewindMs;
            player.seekTo(currentPosition);
        } catch (IllegalStateException e) {
        }

    }

    private void fastForward() {
        try {
            // Example: at 20000 ms with the default 15000 ms increment, the seek target is 35000
            // ms.
            int currentPosition = player.getCurrentPosition();
            currentPosition += fastForwardMs;
            player.seekTo(currentPosition);
        } catch (IllegalStateException e) {
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled here, so each press acts once; key-up events, and every
        // key when there is no player, take the default dispatch.
        if (player == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            rewind();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            fastForward();
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            previous();
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            next();
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
            rewind();
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            fastForward();
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            // Unlike the play button, the key toggles only the MediaPlayer; it does not notify the
            // listener or change the SimpleExoPlayer.
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            player.start();
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            player.pause();
        } else {
            // Unhandled keys take the default dispatch.
            return super.dispatchKeyEvent(event);
        }
        // Any handled key re-shows the controller and restarts its auto-hide timer.
        show();
        return true;
    }

    /**
     * Receives play-state changes from the play button; isPause is true after pausing and false
     * after starting.
     */
    public interface OnplayerListener {
        void OnPlayerChanged(boolean isPause);
    }
}
