/*
 * An ExoPlayer LoadControl that decides when to keep loading media and when playback may start,
 * using time watermarks in microseconds and a byte target on the allocator. onTracksSelected sets
 * the byte target. shouldContinueLoading updates isBuffering from the buffered duration and
 * allocated bytes and mirrors each change into an optional PriorityTaskManager. The prepare, stop
 * and release callbacks clear that state. shouldStartPlayback uses one threshold for a fresh start
 * and another for recovery after a rebuffer.
 */
package com.evromex.exoplayer2;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.PriorityTaskManager;
import com.google.android.exoplayer2.util.Util;

public final class FullloadLoadControl implements LoadControl {
    public static final int LOADING_PRIORITY = 0;
    /**
     * 300,000,000 µs, that is 300 seconds of media kept behind the playhead.
     */
    public static final int DEFAULT_BACK_BUFFER_DURATION_US = 300000000;
    final String TAG = "FullloadLoadControl";

    /**
     * 420,000 ms is 7 minutes of media ahead; the low watermark and both playback thresholds are
     * 10 seconds.
     */
    public static final int DEFAULT_MAX_BUFFER_MS = 420000;
    public static final int DEFAULT_MIN_BUFFER_MS = 10_000;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 10_000;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 10_000;

    /**
     * Return values of getBufferTimeState.
     */
    private static final int ABOVE_HIGH_WATERMARK = 0;
    private static final int BETWEEN_WATERMARKS = 1;
    private static final int BELOW_LOW_WATERMARK = 2;

    private final DefaultAllocator allocator;
    private final long minBufferUs;
    private final long maxBufferUs;
    private final long bufferForPlaybackUs;
    private final long bufferForPlaybackAfterRebufferUs;
    private final PriorityTaskManager priorityTaskManager;

    /**
     * Sum of the default buffer sizes for the track types with a selection, in bytes; reset sets
     * it back to 0.
     */
    private int targetBufferSize;
    /**
     * Last result of shouldContinueLoading; compared with the previous value so the
     * PriorityTaskManager only gets add or remove on a change.
     */
    private boolean isBuffering;

    public FullloadLoadControl() {
        // DefaultAllocator with trimming on reset and the library's default segment size.
        this(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE));
    }

    public FullloadLoadControl(DefaultAllocator allocator) {
        this(allocator,
                DEFAULT_MIN_BUFFER_MS,
                DEFAULT_MAX_BUFFER_MS,
                DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
        );
    }

    public FullloadLoadControl(DefaultAllocator allocator,
                              int minBufferMs,
                              int maxBufferMs,
                              long bufferForPlaybackMs,
                              long bufferForPlaybackAfterRebufferMs) {
        this(allocator, minBufferMs, maxBufferMs, bufferForPlaybackMs,
                bufferForPlaybackAfterRebufferMs, null);
    }

    /**
     * Constructs a new instance.
     *
     * @param minBufferMs The minimum duration of media that the player will attempt to ensure is buffered at all times, in milliseconds.
     * @param maxBufferMs The maximum duration of media that the player will attempt buffer, in milliseconds.
     * @param bufferForPlaybackMs The duration of media that must be buffered for playback to start or resume following a user action such as a seek, in milliseconds.
     * @param bufferForPlaybackAfterRebufferMs The default duration of media that must be buffered for playback to resume after a rebuffer, in milliseconds.
     * @param priorityTaskManager Optional {@link PriorityTaskManager}. If not null, registered task with priority {@link C#PRIORITY_PLAYBACK} during loading periods, and unregisters it during draining periods.
     */
    public FullloadLoadControl(DefaultAllocator allocator,
                              int minBufferMs,
                              int maxBufferMs,
                              long bufferForPlaybackMs,
                              long bufferForPlaybackAfterRebufferMs,
                              PriorityTaskManager priorityTaskManager) {
        this.allocator = allocator;
        // Multiplying by 1000L widens to long first, so large millisecond values cannot overflow
        // int; 3,000,000 ms would exceed the int range as microseconds.
        this.minBufferUs = minBufferMs * 1000L;
        this.maxBufferUs = maxBufferMs * 1000L;
        this.bufferForPlaybackUs = bufferForPlaybackMs * 1000L;
        this.bufferForPlaybackAfterRebufferUs = bufferForPlaybackAfterRebufferMs * 1000L;
        this.priorityTaskManager = priorityTaskManager;
    }

    @Override
    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Renderers with no selected track add nothing; one video and one audio selection give the
        // sum of the library defaults for those two types.
        targetBufferSize = 0;
        for (int i = 0; i < renderers.length; i++) {
            if (trackSelections.get(i) != null) {
                targetBufferSize += Util.getDefaultBufferSize(renderers[i].getTrackType());
            }
        }
        allocator.setTargetBufferSize(targetBufferSize);
    }

    @Override
    public void onPrepared() {
        reset(false);
    }

    @Override
    public void onStopped() {
        reset(false);
    }

    @Override
    public void onReleased() {
        reset(true);
    }

    @Override
    public Allocator getAllocator() {
        return allocator;
    }

    @Override
    public long getBackBufferDurationUs() {
        return DEFAULT_BACK_BUFFER_DURATION_US;
    }

    @Override
    public boolean retainBackBufferFromKeyframe() {
        return true;
    }

    @Override
    public boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed) {
        boolean wasBuffering = isBuffering;

        // The new state is computed before the comparison with wasBuffering so transitions can be
        // detected.
        computeIsBuffering(bufferedDurationUs);

        if (priorityTaskManager != null && isBuffering != wasBuffering) {
            if (isBuffering) {
                priorityTaskManager.add(C.PRIORITY_PLAYBACK);
            } else {
                priorityTaskManager.remove(C.PRIORITY_PLAYBACK);
            }
        }

        return isBuffering;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering) {
        long minBufferDurationUs = rebuffering ? bufferForPlaybackAfterRebufferUs : bufferForPlaybackUs;
        // A threshold of zero or less starts playback at once; otherwise the buffered duration
        // must reach it, 10,000,000 µs with the defaults in both cases.
        return minBufferDurationUs <= 0 || bufferedDurationUs >= minBufferDurationUs;
    }

    private int getBufferTimeState(long bufferedDurationUs) {
        // Above the max is high, below the min is low, and both bounds themselves count as
        // between.
        return bufferedDurationUs > maxBufferUs ? ABOVE_HIGH_WATERMARK : bufferedDurationUs < minBufferUs ? BELOW_LOW_WATERMARK : BETWEEN_WATERMARKS;
    }

    private void computeIsBuffering(long bufferedDurationUs) {
        int bufferTimeState = getBufferTimeState(bufferedDurationUs);
        boolean targetBufferSizeReached = allocator.getTotalBytesAllocated() >= targetBufferSize;
        // With the defaults, 5 s buffered keeps loading, 100 s keeps loading only while allocated
        // bytes are under the target, and 500 s stops loading.
        if (bufferTimeState == BELOW_LOW_WATERMARK) {
            isBuffering = true;
        } else if (bufferTimeState == BETWEEN_WATERMARKS) {
            isBuffering = !targetBufferSizeReached ? true : false;
        } else {
            isBuffering = false;
        }

    }

    /**
     * Removes the playback priority only when isBuffering shows it was added, keeping add and
     * remove paired. The allocator is reset only on release.
     */
    private void reset(boolean resetAllocator) {
        targetBufferSize = 0;
        if (priorityTaskManager != null && isBuffering) {
            priorityTaskManager.remove(C.PRIORITY_PLAYBACK);
        }
        isBuffering = false;
        if (resetAllocator) {
            allocator.reset();
        }
    }
}
