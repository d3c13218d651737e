/*
 * Stand-in for ExoPlayer 2.8's DrmSessionManager, written for this app. The stand-in plays no
 * protected content; see DefaultDrmSessionManager.
 */
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
