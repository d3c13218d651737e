package com.evromex.mydiosingapp;

import androidx.fragment.app.Fragment;

/**
 * The profile tab of the Glamz flavour, which FragmentFeedsAndProfile adds in place of
 * FragmentParentProfile when Global.isGlamz().
 */
public class GlamzProfileFragment extends Fragment {

    public GlamzProfileFragment() {
    }
}
