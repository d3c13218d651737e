/*
 * Sets up a toolbar whose back arrow finishes the activity, and then two tabs linked to a
 * ViewPager in both directions, so that a swipe selects the tab and a tab tap moves the pager. The
 * pager's page count is read from the tab count, so the tabs are added before the adapter is set.
 */
package com.evromex.chats;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evromex.adapter.SimplePagerAdapter;
import com.evromex.mydiosingapp.R;

/**
 * Chat home: the conversation list (ChatsFragment) and the friends to start a chat with
 * (FriendsFragment), in two tabs.
 */
public class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.mydio_messenger));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The custom icon replaces the default up arrow, and the listener below closes the screen
        // on a tap.
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_left_back));
        mToolbar.setNavigationOnClickListener(v -> finish());

        TabLayout mTabs = findViewById(R.id.tabs);
        ViewPager mPager = findViewById(R.id.viewpager);
        mTabs.addTab(mTabs.newTab().setText(getString(R.string.chats)));
        mTabs.addTab(mTabs.newTab().setText(getString(R.string.friends)));
        mPager.setAdapter(new SimplePagerAdapter(getSupportFragmentManager(), new SimplePagerAdapter.ISimplePagerAdapter() {
            @Override
            public Fragment onGetItem(SimplePagerAdapter adapter, int position) {
                // Any position other than 0 gives FriendsFragment, which with two tabs is position
                // 1.
                return position == 0 ? new ChatsFragment() : new FriendsFragment();
            }

            @Override
            public int onGetCount(SimplePagerAdapter adapter) {
                // The page count follows the tab list, so a third tab would add a third page that
                // also shows FriendsFragment.
                return mTabs.getTabCount();
            }
        }));
        // Each listener drives one direction of the link, and without either one the tab and the
        // page would drift apart.
        mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs));
        mTabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mPager));
    }
}
