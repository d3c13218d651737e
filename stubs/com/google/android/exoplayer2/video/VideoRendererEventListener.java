/*
 * Stand-in for ExoPlayer 2.8's VideoRendererEventListener, written for this app. The stand-in
 * player renders no video, so it has nothing to report to this listener.
 */
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
}
