/*
 * Hosts a ViewPager and a TabLayout of four song lists, building each child fragment when the
 * pager asks for it and registering itself as that child's callback. Tabs and pager are linked
 * both ways: a swipe updates the selected tab, and selecting a tab moves the pager and stores its
 * position in Global.submenu_recording. Children report taps through IFragmentParentSong. A play
 * is forwarded to the hosting ScreenParent, and a record request goes to VerifySongId with this
 * fragment's view and the screen size.
 */
package com.evromex.mydiosingapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evromex.adapter.SimplePagerAdapter;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.contest.VerifySongId;
import com.evromex.model.ModelSong;

/**
 * The Home tab: the song catalogue in four tabs (featured, new, most recent, genre). The song fragments report
 * their taps here, and this hands them to ScreenParent: a play goes to the player, a sing goes
 * through the VerifySongId record gate.
 */
public class FragmentParentSong extends Fragment implements IFragmentParentSong, TabLayout.OnTabSelectedListener {

    private ViewPager mPager;
    private TabLayout mTabs;
    private NavigationTitleTextChangeListener mTitleTextChangeListener;
    private SearchBarChangeListener mSearchBarChangeListener;

    void setNavigationItemSelectedListener(NavigationTitleTextChangeListener listener) {
        mTitleTextChangeListener = listener;
    }

    void setSearchBarChangeListener(SearchBarChangeListener listener) {
        mSearchBarChangeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_explore, container, false);
        mPager = root.findViewById(R.id.viewpager);
        mTabs = root.findViewById(R.id.tabs);

        // The order of these four tabs fixes the page positions 0 to 3 used in onGetItem, so
        // reordering tabs means reordering the switch cases too.
        mTabs.addTab(mTabs.newTab().setText(getString(R.string.recommend)));
        mTabs.addTab(mTabs.newTab().setText(getString(R.string.all)));
        mTabs.addTab(mTabs.newTab().setText(getString(R.string.most_recent)));
        mTabs.addTab(mTabs.newTab().setText(getString(R.string.language)));
        // The state pager adapter passes visibility through setUserVisibleHint, which
        // FragmentSongGenre loads on.
        mPager.setAdapter(new SimplePagerAdapter(getChildFragmentManager(), new SimplePagerAdapter.ISimplePagerAdapter() {
            @Override
            public Fragment onGetItem(SimplePagerAdapter adapter, int position) {
                // Position 0 is featured, 1 new, 2 most recent and 3 genre; default also catches
                // any position past 3.
                switch (position) {
                    case 0:
                        FragmentSongFeatured featured = new FragmentSongFeatured();
                        // The callback is set before the fragment is returned, so its taps reach
                        // onPlaySong and onRecord here.
                        featured.setCallback(FragmentParentSong.this);
                        return featured;
                    case 1:
                        FragmentSongNew songNew = new FragmentSongNew();
                        songNew.setCallback(FragmentParentSong.this);
                        return songNew;
                    case 2:
                        FragmentSongTrending trending = new FragmentSongTrending();
                        trending.setCallback(FragmentParentSong.this);
                        return trending;
                    default:
                        FragmentSongGenre genre = new FragmentSongGenre();
                        genre.setCallback(FragmentParentSong.this);
                        return genre;
                }
            }

            @Override
            public int onGetCount(SimplePagerAdapter adapter) {
                // The page count follows the tab count, so a fifth tab would add a fifth page that
                // falls to the default case and shows genre.
                return mTabs.getTabCount();
            }
        }));
        // Swiping the pager moves the tab indicator; the next line handles the opposite direction.
        mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs));
        mTabs.addOnTabSelectedListener(this);
        return root;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Selecting a tab calls setCurrentItem. The page change then reselects the same tab, so
        // nothing fires twice.
        mPager.setCurrentItem(tab.getPosition());
        // Global.submenu_recording as ScreenParent's info button reads it: the tabs' order.
        Global.submenu_recording = tab.getPosition();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Assumes the host activity is ScreenParent; the cast fails in any other activity.
     */
    @Override
    public void onPlaySong(ModelSong.Item item) {
        ((ScreenParent) getActivity()).loadInterStartActivityFromFragment(item.uriSong, item.title, item.artist, item.urlPoster, item.songId, item.countRec);
    }

    @Override
    public void onRecord(ModelSong.Item item) {
        ScreenParent parent = (ScreenParent) getActivity();
        // The song, the activity, this fragment's root view and the screen size from DeviceDetect
        // are handed to VerifySongId, which decides whether recording starts.
        new VerifySongId(parent).verifyRecord(item, parent, getView(), new DeviceDetect().screen_size(parent));
    }
}
