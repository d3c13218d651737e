/*
 * Stand-in for ExoPlayer 2.8's DefaultBandwidthMeter, written for this app. No media is
 * transferred, so there is no bandwidth to measure: the meter only stands for the app's choice.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
