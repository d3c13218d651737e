/*
 * Hosts three tabs (feed, Karafie, Karaclip) in a ViewPager whose pages are child fragments. Two
 * listeners keep the tab strip and pager in step, and both record the current position in
 * selectedTab. The ScreenParent activity uses selectedTab, through IScreenParent, to get the title
 * and message for its info button. The fragment registers itself with the activity in onCreateView
 * and clears that registration in onDestroyView, so the callback only exists while this view does.
 */
package com.evromex.mydiosingapp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class FragmentContainerTopFeeds extends Fragment implements ScreenParent.IScreenParent {

    private ViewPager mPager;
    private TabLayout mTabs;
    /**
     * Starts at 0, matching the first tab, until a page or tab change updates it.
     */
    private int selectedTab;
    View root;

    final String TAG = "FragContainerTopFeeds";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_container_top_feeds, container, false);

        mPager = root.findViewById(R.id.viewpager);
        mTabs = root.findViewById(R.id.tabs);
        mTabs.addTab(mTabs.newTab().setText(getString(R.string.feeds)));
        mTabs.addTab(mTabs.newTab().setText(R.string.top_karafie));
        mTabs.addTab(mTabs.newTab().setText(R.string.top_karaclip));
        // interface
        ((ScreenParent) getActivity()).setFragmentCallback(this);

        setUpPager();
        return root;
    }

    @Override
    public void onDestroyView() {
        // Clears the callback registered in onCreateView, tying the registration to this view's
        // lifetime.
        super.onDestroyView();

        ((ScreenParent) getActivity()).setFragmentCallback(null);
    }

    private void setUpPager() {
        // Uses the child fragment manager, so the pages are child fragments of this one.
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), mTabs.getTabCount());
        // Page count is the number of tabs added above (three), so positions 0 to 2 map to the
        // cases in getItem.
        mPager.setAdapter(adapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe selects the matching tab; that tab's listener then sets the same page
                // again, which causes no further page change.
                selectedTab = position;
                mTabs.getTabAt(selectedTab).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Unselected tab text is white at 0x80 alpha (about half opacity); the selected tab's text
        // is solid white.
        mTabs.setTabTextColors(0x80FFFFFF, Color.WHITE);
        mTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                // Tapping a tab moves the pager. Tapping the tab that is already selected fires
                // onTabReselected, which does nothing here.
                mPager.setCurrentItem(selectedTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public String onBtnInfoRequestTitle() {
        // Any position outside 0 to 2 yields null.
        switch (selectedTab) {
            case 0:
                return getString(R.string.feeds);
            case 1:
                return getString(R.string.top_karafie);
            case 2:
                return getString(R.string.top_karaclip);
        }
        return null;
    }

    @Override
    public String onBtnInfoRequestMessage() {
        // The two chart tabs share one message; only the feed tab has its own.
        switch (selectedTab) {
            case 0:
                return getString(R.string.info_feeds);
            case 1:
            case 2:
                return getString(R.string.info_listen);
        }
        return null;
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is created only when the state adapter has no saved instance for that
            // position.
            switch (position) {
                case 0:
                    FragmentParentFeed tab1 = new FragmentParentFeed();
                    return tab1;
                case 1:
                    FragmentKarafie tab2 = new FragmentKarafie();
                    return tab2;
                case 2:
                    FragmentKaraclip tab3 = new FragmentKaraclip();
                    return tab3;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }
}
