/*
 * Declares one callback that receives a navigation title's new text.
 */
package com.evromex.mydiosingapp;

public interface NavigationTitleTextChangeListener {
    void onTitleTextChanged(String title);
}
