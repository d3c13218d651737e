/*
 * Stand-in for ExoPlayer 2.8's DefaultAllocator, written for this app. The stand-in player loads
 * no media, so no memory is ever handed out: the allocator keeps the target size it is given and
 * counts no allocated bytes.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator implements Allocator {

    private int targetBufferSize;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }

    public synchronized void setTargetBufferSize(int targetBufferSize) {
        this.targetBufferSize = targetBufferSize;
    }

    public synchronized void reset() {
        targetBufferSize = 0;
    }

    @Override
    public synchronized int getTotalBytesAllocated() {
        return 0;
    }
}
