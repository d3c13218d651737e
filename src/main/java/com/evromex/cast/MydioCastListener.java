/*
 * Hooks for queueing cast items, optionally at a position, and for reporting server errors.
 */
package com.evromex.cast;

public interface MydioCastListener {
    void addToCastQueue();
    void addToCastQueue(int position);
    void castServerError();
}
