/*
 * Stand-in for the media sources of ExoPlayer 2.8 that play one URI (progressive, extractor,
 * DASH, HLS and SmoothStreaming), written for this app.
 *
 * DURATION: the stand-in reads nothing from the URI (a local file or a server on this machine),
 * so it cannot learn the media's length. Every such source is taken as one seekable, static
 * window of DEFAULT_DURATION_MS, a plain default of 3 minutes.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Timeline;

import java.util.Collections;

public abstract class BaseMediaSource implements MediaSource {

    /** The length given to every source, as the media itself is not read. */
    public static final long DEFAULT_DURATION_MS = 3 * 60 * 1000;

    private final Uri uri;
    private final Object tag;
    private final Handler eventHandler;
    private final MediaSourceEventListener eventListener;

    protected BaseMediaSource(Uri uri, Object tag, Handler eventHandler, MediaSourceEventListener eventListener) {
        this.uri = uri;
        this.tag = tag;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public void prepareSource() {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onLoadCompleted(uri));
        }
    }

    @Override
    public Timeline getTimeline() {
        Timeline.Window window = new Timeline.Window();
        window.tag = tag;
        window.isSeekable = true;
        window.isDynamic = false;
        window.durationUs = DEFAULT_DURATION_MS * 1000;
        return new Timeline(Collections.singletonList(window));
    }

    /** Builds sources of one type for URIs, each with the tag set, if any. */
    public abstract static class Factory<T extends MediaSource> {

        protected Object tag;

        public Factory<T> setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public abstract T createMediaSource(Uri uri);
    }
}
