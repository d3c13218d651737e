/*
 * Stand-in for ExoPlayer 2.8's PriorityTaskManager, written for this app: keeps the priorities
 * of the tasks that are running, so the highest one can be told.
 */
package com.google.android.exoplayer2.util;

import java.util.Collections;
import java.util.PriorityQueue;

public final class PriorityTaskManager {

    private final PriorityQueue<Integer> queue = new PriorityQueue<>(10, Collections.reverseOrder());

    public synchronized void add(int priority) {
        queue.add(priority);
    }

    public synchronized void remove(int priority) {
        queue.remove(priority);
    }
}
