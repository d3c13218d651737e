/*
 * Gives the tutorial pager a new StepFragment for the Step at each requested index. The list is
 * held by reference, so the count follows its current size.
 */
package com.evromex.tutorial;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class StepPagerAdapter extends FragmentStatePagerAdapter {

    private List<Step> stepList;

    public StepPagerAdapter(FragmentManager fragmentManager, List<Step> stepList) {
        super(fragmentManager);
        this.stepList = stepList;
    }


    @Override
    public Fragment getItem(int i) {
        return StepFragment.createFragment(stepList.get(i));
    }

    @Override
    public int getCount() {
        return stepList.size();
    }

}
