/*
 * Base page fragment that reads its Step from the "step" fragment argument in onCreate.
 */
package com.evromex.tutorial;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class StepView extends Fragment {
    Step step;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        step = getArguments().getParcelable("step");
    }
}
