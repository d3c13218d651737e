/*
 * Stand-in for ExoPlayer 2.8's DefaultExtractorsFactory, written for this app. The stand-in
 * extracts nothing from media files; the class only stands for the app's choice.
 */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
