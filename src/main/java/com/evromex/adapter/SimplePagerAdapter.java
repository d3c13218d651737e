/*
 * Pages fragments through FragmentStatePagerAdapter and leaves both the page count and each page's
 * Fragment to an ISimplePagerAdapter callback.
 */
package com.evromex.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class SimplePagerAdapter extends FragmentStatePagerAdapter {

    public interface ISimplePagerAdapter {

        Fragment onGetItem(SimplePagerAdapter adapter, int position);
        int onGetCount(SimplePagerAdapter adapter);
    }
    
    ISimplePagerAdapter callback;
    public SimplePagerAdapter(@NonNull FragmentManager fm, ISimplePagerAdapter callback) {
        super(fm);
        this.callback = callback;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return this.callback.onGetItem(this, position);
    }

    @Override
    public int getCount() {
        return this.callback.onGetCount(this);
    }

}
