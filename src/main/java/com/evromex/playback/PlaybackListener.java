package com.evromex.playback;

/**
 * Starts local playback once the subscription check has decided how: without ads for an active
 * subscription, with IMA ads otherwise, or with ads after a playback server error.
 */
public interface PlaybackListener {
    void doPlayback();
    void doPlaybackWithImaAds();
    void playbackServerError();
}
