/*
 * Stand-in for ExoPlayer 2.8's Format, written for this app: the format of one track, as far as
 * the stand-in player knows it without reading the media.
 */
package com.google.android.exoplayer2;

public final class Format {

    /** A value that is not known. */
    public static final int NO_VALUE = -1;

    public final String sampleMimeType;
    public final int channelCount;
    public final int sampleRate;

    public Format(String sampleMimeType, int channelCount, int sampleRate) {
        this.sampleMimeType = sampleMimeType;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
    }

    @Override
    public String toString() {
        return sampleMimeType + ", channels=" + channelCount + ", sampleRate=" + sampleRate;
    }
}
