/*
 * Callbacks that receive a new visibility value and hint string.
 */
package com.evromex.mydiosingapp;

public interface SearchBarChangeListener {
    public void onVisibilityChanged(int visibility);
    public void onHintChanged(String hint);
}
