/*
 * Stand-in for ExoPlayer 2.8's ConcatenatingMediaSource, written for this app: a playlist that
 * plays its sources one after the other, its timeline being their windows in order.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

import java.util.ArrayList;
import java.util.List;

public class ConcatenatingMediaSource implements MediaSource {

    private final List<MediaSource> mediaSources = new ArrayList<>();

    public void addMediaSource(MediaSource mediaSource) {
        mediaSources.add(mediaSource);
    }

    public MediaSource getMediaSource(int index) {
        return mediaSources.get(index);
    }

    public int getSize() {
        return mediaSources.size();
    }

    public void clear() {
        mediaSources.clear();
    }

    @Override
    public void prepareSource() {
        for (MediaSource mediaSource : mediaSources) {
            mediaSource.prepareSource();
        }
    }

    @Override
    public Timeline getTimeline() {
        List<Timeline.Window> windows = new ArrayList<>();
        for (MediaSource mediaSource : mediaSources) {
            Timeline timeline = mediaSource.getTimeline();
            for (int i = 0; i < timeline.getWindowCount(); i++) {
                windows.add(timeline.getWindow(i, new Timeline.Window()));
            }
        }
        return new Timeline(windows);
    }
}
