/*
 * Stand-in for ExoPlayer 2.8's Timeline, written for this app: the windows of the media source
 * a player has, in play order. Each window is one piece of media; the stand-in has one period per
 * window, so no separate periods are kept.
 */
package com.google.android.exoplayer2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Timeline {

    public static final Timeline EMPTY = new Timeline(Collections.emptyList());

    private final List<Window> windows;

    public Timeline(List<Window> windows) {
        this.windows = new ArrayList<>(windows);
    }

    public int getWindowCount() {
        return windows.size();
    }

    /**
     * Copies the window at windowIndex into window and returns it.
     *
     * @throws IndexOutOfBoundsException if there is no window at windowIndex.
     */
    public Window getWindow(int windowIndex, Window window) {
        Window source = windows.get(windowIndex);
        window.tag = source.tag;
        window.isSeekable = source.isSeekable;
        window.isDynamic = source.isDynamic;
        window.durationUs = source.durationUs;
        return window;
    }

    /** One piece of media in a timeline. */
    public static final class Window {

        public Object tag;
        public boolean isSeekable;
        /** Whether the window may still change, as a live stream does. */
        public boolean isDynamic;
        public long durationUs;

        /** The duration in milliseconds, or C.TIME_UNSET if it is not known. */
        public long getDurationMs() {
            return durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs / 1000;
        }
    }
}
