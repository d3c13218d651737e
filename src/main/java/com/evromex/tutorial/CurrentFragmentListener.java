/*
 * Callback that receives the index of the tutorial page currently shown.
 */
package com.evromex.tutorial;

public interface CurrentFragmentListener {
    void currentFragmentPosition(int position);
}
