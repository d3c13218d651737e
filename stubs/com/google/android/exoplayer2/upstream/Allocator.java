/*
 * Stand-in for ExoPlayer 2.8's Allocator, written for this app (a LoadControl hands one out).
 */
package com.google.android.exoplayer2.upstream;

public interface Allocator {

    /** The number of bytes handed out for loaded media. */
    int getTotalBytesAllocated();
}
