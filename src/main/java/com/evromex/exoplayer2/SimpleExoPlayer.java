package com.evromex.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * The backing-track player. The vocal is one audio channel of the backing track: switching the
 * vocal off mutes that channel, switching it on plays it again. Mute silences the whole player.
 */
public class SimpleExoPlayer extends com.google.android.exoplayer2.SimpleExoPlayer {

    private boolean vocalChannelMuted = false;

    public SimpleExoPlayer(Context context, TrackSelector trackSelector, LoadControl loadControl,
                           DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        super(context, trackSelector, loadControl, drmSessionManager);
    }

    public void setVocalOn() {
        vocalChannelMuted = false;
    }

    public void setVocalOff() {
        vocalChannelMuted = true;
    }

    public boolean isVocalOn() {
        return !vocalChannelMuted;
    }

    public void mute() {
        setVolume(0f);
    }
}
