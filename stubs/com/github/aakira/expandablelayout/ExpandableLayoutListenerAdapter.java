/* Stand-in for aakira's ExpandableLayoutListenerAdapter (expandable-layout is not served): the open/close events, empty by default. */
package com.github.aakira.expandablelayout;

public class ExpandableLayoutListenerAdapter {
    public void onPreOpen() {
    }

    public void onPreClose() {
    }
}
