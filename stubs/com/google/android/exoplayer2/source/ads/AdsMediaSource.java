/*
 * Stand-in for ExoPlayer 2.8's AdsMediaSource, written for this app. Ads are an outside service
 * not rebuilt here: only the factory interface the app implements for ad media is kept.
 */
package com.google.android.exoplayer2.source.ads;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;

public final class AdsMediaSource {

    private AdsMediaSource() {
    }

    /** Builds the media sources that play ads. */
    public interface MediaSourceFactory {

        MediaSource createMediaSource(Uri uri);

        /** The C.TYPE_* stream types this factory can build. */
        int[] getSupportedTypes();
    }
}
