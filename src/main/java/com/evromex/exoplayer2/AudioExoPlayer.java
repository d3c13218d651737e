/*
 * Declares an empty final class with no fields or methods.
 */
package com.evromex.exoplayer2;

public final class AudioExoPlayer {
}
