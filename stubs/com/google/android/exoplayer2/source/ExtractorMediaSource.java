/*
 * Stand-in for ExoPlayer 2.8's ExtractorMediaSource (a plain media file), written for this app.
 * Nothing is read or extracted; see BaseMediaSource for the timeline it gives.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource extends BaseMediaSource {

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                MediaSourceEventListener eventListener) {
        super(uri, null, eventHandler, eventListener);
    }
}
