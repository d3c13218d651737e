/*
 * Shows either a single KarafunFragment, when Global reports booth or B2B mode, or a two-tab pager
 * of FragmentKarafie and FragmentKaraclip. mPager and mTabs are bound only in pager mode, so
 * onPause and onResume repeat the same mode check before using them. The adapter records the page
 * instances it builds or restores, so onRefresh can reach them. The selected tab is saved in
 * onPause, restored in onResume, and also written to Global.submenu_explore on each selection.
 */
package com.evromex.mydiosingapp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evromex.config.Global;

public class FragmentExplore extends Fragment implements TabLayout.OnTabSelectedListener {

    private ViewPager mPager;
    private TabLayout mTabs;
    private FragmentKarafie fragmentKarafie;
    private FragmentKaraclip fragmentKaraclip;
    View root;
    /**
     * Selected tab saved in onPause and reapplied in onResume; starts at 0.
     */
    int loc;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_explore, container, false);

        if (Global.isMydiosingBooth() || Global.isB2B()){
            root.findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
            root.findViewById(R.id.viewpager).setVisibility(View.GONE);
            root.findViewById(R.id.tabs).setVisibility(View.GONE);

            // In booth or B2B mode the content is a child fragment placed in the container that
            // was just made visible.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new KarafunFragment())
                    .commit();
        } else{
            mPager = root.findViewById(R.id.viewpager);
            mTabs = root.findViewById(R.id.tabs);

            setupPager();
        }
        return root;
    }


    /**
     * Refreshes only pages the adapter has already created. The fields hold the last instance
     * built or restored by the adapter.
     */
    public void onRefresh() {
        if (fragmentKarafie != null)
            fragmentKarafie.onRefresh();
        if (fragmentKaraclip != null)
            fragmentKaraclip.onRefresh();
    }

    private void setupPager() {
        mTabs.removeAllTabs();
        mTabs.addTab(mTabs.newTab().setText(getString(R.string.top_karafie)));
        mTabs.addTab(mTabs.newTab().setText(getString(R.string.top_karaclip)));
        PagerAdapter adapter = new PagerAdapter(getContext(), getChildFragmentManager(), mTabs.getTabCount());
        mPager.setAdapter(adapter);
        // Swipes move the tab indicator through this listener, and tab taps move the pager through
        // onTabSelected below.
        mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs));
        mTabs.setOnTabSelectedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the mode check in onCreateView, because the tabs are only bound in pager mode.
        if (!Global.isMydiosingBooth() && !Global.isB2B())
            loc = mTabs.getSelectedTabPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!Global.isMydiosingBooth() && !Global.isB2B()) {
            // Restores both the tab indicator and the page, so they agree after returning.
            mTabs.setScrollPosition(loc, 0, true);
            mPager.setCurrentItem(loc);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        mPager.setCurrentItem(tab.getPosition());
        // Stores the chosen position globally: 0 is Karafie and 1 is Karaclip.
        Global.submenu_explore = tab.getPosition();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;
        Context context;

        public PagerAdapter(Context context, FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Records the instance so onRefresh can reach it; getItem is not called for
                    // pages the state adapter restores.
                    fragmentKarafie = new FragmentKarafie();
                    return fragmentKarafie;
                case 1:
                    fragmentKaraclip = new FragmentKaraclip();
                    return fragmentKaraclip;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The parent returns either a fresh getItem result or a fragment restored from saved
            // state. Checking the type here keeps the fields current in both cases.
            Object item = super.instantiateItem(container, position);
            if (item instanceof FragmentKarafie)
                fragmentKarafie = (FragmentKarafie) item;
            else if (item instanceof FragmentKaraclip)
                fragmentKaraclip = (FragmentKaraclip) item;
            return item;
        }
    }
}
