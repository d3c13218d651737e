/*
 * Stand-in for ExoPlayer 2.8's DecoderCounters, written for this app. The stand-in player has no
 * decoder, so there is nothing to count.
 */
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
