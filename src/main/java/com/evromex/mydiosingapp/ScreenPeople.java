/*
 * Shows another user's profile: a collapsing header with picture, name, mood and post, follower
 * and following counts, a three-tab pager (library, followers, following), and follow, unfollow,
 * message and, in Booth or B2B builds, block and unblock actions. queryUser reads the "user_id"
 * intent extra, fetches that user, copies the first record into the public static fields and then
 * fills the header through setupToolbar and settingPage. setupPager rebuilds the tabs and a fresh
 * adapter each time it is called. onCreate, onResume and onRefresh each call queryUser and
 * setupPager. Every follow, unfollow, block and unblock request is signed with a formatted
 * timestamp, Global.salt and the Global.sessionId.
 */
package com.evromex.mydiosingapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.evromex.chats.MessageActivity;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.library.Dialog;
import com.evromex.library.DialogNew;
import com.evromex.library.Helper;
import com.evromex.model.ModelFollowers;
import com.evromex.model.ModelFollowersPeople;
import com.evromex.model.ModelUser;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class ScreenPeople extends AppCompatActivity implements TabLayout.OnTabSelectedListener,
        Interfaces.ActivityLibrary, Interfaces.ActivityFollowing, Interfaces.ActivityFollower, SwipeRefreshLayout.OnRefreshListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * These are static, so they are shared by all ScreenPeople instances and any class that reads
     * them. They keep the last profile's values until queryUser's callback overwrites them from a
     * non-empty result.
     */
    public static String otherId, otherName, otherMood, urlPicProfile, postCount, followerCount, followingCount;
    String TAG = "People";
    private ViewPager mPager;
    private TabLayout mTabs;
    private Toolbar toolbar;
    private Button unfollow, follow, message;
    private ProgressDialog pd;
    /**
     * Set only by the checkUserBlocked callback in Booth or B2B builds. In other builds it stays
     * false, so the message button always opens the chat.
     */
    private Boolean isBlocked = false;

    public Interfaces.FragmentLibrary fragmentLibrary;
    public Interfaces.FragmentFollowing fragmentFollowing;
    public Interfaces.FragmentFollower fragmentFollower;

    private CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Comes from getBooleanExtra, which returns a primitive that is boxed here. It is never null,
     * so exactly one of the two visibility branches below runs.
     */
    private Boolean following;

    LinearLayout lPost, lFollower, lFollowing;
    SwipeRefreshLayout swipeRefreshLayout;
    AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is forced before setContentView, so the layout is inflated for landscape
        // from the start.
        if (ScreenParent.isLandscape)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.screen_people);
        pd = Helper.progressDialog(this);

        mPager = findViewById(R.id.viewpagers);
        mTabs = findViewById(R.id.tabs);
        toolbar = findViewById(R.id.toolbar);
        collapsingToolbarLayout = findViewById(R.id.collapse_toolbar);
        collapsingToolbarLayout.setTitleEnabled(false);
        swipeRefreshLayout = findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Starting with refresh off means the check below and the one in queryUser show the
        // progress dialog rather than the swipe spinner on first load.
        swipeRefreshLayout.setRefreshing(false);
        int indicatorStart = getResources().getDimensionPixelSize(R.dimen.indicator_start);
        int indicatorEnd = getResources().getDimensionPixelSize(R.dimen.indicator_end);
        swipeRefreshLayout.setProgressViewOffset(true, indicatorStart, indicatorEnd);

        //detect size
        DeviceDetect deviceDetect = new DeviceDetect();
        double screenSize = deviceDetect.screen_size(this);
        lPost = findViewById(R.id.layout_post);
        lFollower = findViewById(R.id.layout_follower);
        lFollowing = findViewById(R.id.layout_following);
        // Larger screens get the landscape treatment from DeviceDetect in addition to the
        // ScreenParent flag above.
        if (screenSize > 7) {
            deviceDetect.setlandscape(this);
        }

        appBarLayout = findViewById(R.id.barlayoutp);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // verticalOffset runs from 0 when expanded to minus the scroll range when
                // collapsed. With a range of 400 and an offset of -400 the sum is 0, so the tabs
                // take the toolbar's drawable. Any partial or full expansion gives the tabs a flat
                // colour chosen by build flavour.
                if (verticalOffset + appBarLayout.getTotalScrollRange() == 0) {
                    mTabs.setBackground(getResources().getDrawable(R.drawable.tool));
                    toolbar.setBackground(getResources().getDrawable(R.drawable.tool));
                } else {
                    if (Global.isGlamz())
                        mTabs.setBackgroundResource(R.color.bg_secondary);
                    else
                        mTabs.setBackgroundColor(Color.parseColor("#2d43a3"));
                    toolbar.setBackground(getResources().getDrawable(R.drawable.tool));
                }
            }
        });

        if (!swipeRefreshLayout.isRefreshing()) {
            pd.show();
        }
        // onResume runs after onCreate and repeats queryUser and setupPager, so a fresh start
        // issues the user query and builds the pager twice.
        queryUser();
        setupPager();

        final ViewGroup group = findViewById(R.id.buttonscontainer);
        follow = findViewById(R.id.follow);
        unfollow = findViewById(R.id.btnUnfollow);
        message = findViewById(R.id.btnMessage);
        // Blocked users get an explanatory dialog instead of the chat. Otherwise the receiver id
        // is passed as an int, and Integer.parseInt throws if otherId is null or not numeric.
        message.setOnClickListener(view -> {
            if (isBlocked) {
                Dialog.showMessage(ScreenPeople.this, "You have blocked " + otherName + ", unblock to send a message", "Ok", null);
            } else {
                Intent intent = new Intent(ScreenPeople.this, MessageActivity.class);
                intent.putExtra(getString(R.string.chat_receiver_id), Integer.parseInt(otherId));
                intent.putExtra(getString(R.string.chat_receiver_name), otherName);
                intent.putExtra(getString(R.string.chat_receiver_image), urlPicProfile);
                startActivity(intent);
            }
        });

        following = getIntent().getBooleanExtra("isFollow", false);
        if (Objects.equals(following, true)) {
            follow.setVisibility(View.GONE);
            unfollow.setVisibility(View.VISIBLE);
        }
        if (Objects.equals(following, false)) {
            follow.setVisibility(View.VISIBLE);
            unfollow.setVisibility(View.GONE);
        }

        // Each count tile collapses the header and jumps to the tab with the same index that
        // setupPager assigns: 0 library, 1 followers, 2 following.
        lPost.setOnClickListener(v -> {
            appBarLayout.setExpanded(false);
            selectTabPage(0);
        });
        lFollower.setOnClickListener(v -> {
            appBarLayout.setExpanded(false);
            selectTabPage(1);
        });
        lFollowing.setOnClickListener(v -> {
            appBarLayout.setExpanded(false);
            selectTabPage(2);
        });


        // Confirmation comes first, then a signed follow request is sent. Only status 1 counts as
        // success; it swaps the buttons with an animated transition on their container and sets
        // Global.isFollow. Any other status or an exception only shows a snackbar.
        follow.setOnClickListener(v -> Dialog.showMessage(this, getString(R.string.are_you_sure_following) + " " + otherName + " ?", getString(R.string.yes), di -> {

            final String idSender = Global.getUserId();
            final String idReceiver = otherId;
            final String sessionId = Global.sessionId;
            // The timestamp is 14 digits in local time, formatted with a fixed US locale so the
            // digits do not depend on the device language. It feeds genSignature together with the
            // salt.
            final String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            final String salt = Global.salt;
            final String signature = Helper.genSignature(timestamp, salt);

            pd.show();
            ModelFollowersPeople.queryFollow(idReceiver, sessionId, timestamp, signature, idSender, (status, e) -> {
                try {
                    // Any exception thrown by dismiss is swallowed so that the result handling
                    // below still runs.
                    pd.dismiss();
                } catch (Exception ignored) {
                }
                if (e == null) {
                    if (Objects.equals(status, 1)) {
                        Helper.snackBar(getString(R.string.following_success));
                        Global.isFollow = true;
                        TransitionManager.beginDelayedTransition(group);
                        unfollow.setVisibility(View.VISIBLE);
                        follow.setVisibility(View.GONE);
                    } else {
                        Helper.snackBar(getString(R.string.following_failed));
                    }
                } else {
                    Helper.snackBar(e.toString());
                }
            });
        }));

        // DialogNew hands back the label of the pressed button. Only a label equal to the yes
        // string sends the unfollow; any other choice does nothing.
        unfollow.setOnClickListener(v -> DialogNew.showMessage(this,
                getString(R.string.are_you_sure_unfollowing) + " " + otherName + " ?",
                getString(R.string.yes),
                getString(R.string.no),
                (di, s) -> {
                    if (s.equals(getString(R.string.yes))) {
                        final String idSender = Global.getUserId();
                        final String idReceiver = otherId;
                        final String sessionId = Global.sessionId;
                        final String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                        final String salt = Global.salt;
                        final String signature = Helper.genSignature(timestamp, salt);

                        pd.show();
                        ModelFollowersPeople.queryUnfollow(idReceiver, sessionId, timestamp, signature, idSender, (status, e) -> {
                            try {
                                pd.dismiss();
                            } catch (Exception ignored) {
                            }
                            if (e == null) {
                                if (Objects.equals(status, 1)) {
                                    Helper.snackBar(getString(R.string.unfollowing_success));
                                    TransitionManager.beginDelayedTransition(group);
                                    follow.setVisibility(View.VISIBLE);
                                    unfollow.setVisibility(View.GONE);
                                    Global.isFollow = false;
                                } else {
                                    Helper.snackBar(getString(R.string.unfollowing_failed));
                                }
                            } else {
                                Helper.snackBar(e.toString());
                            }
                        });
                    }
                }));
    }

    /**
     * Moves the tab indicator and then the pager. The pager's TabLayoutOnPageChangeListener then
     * selects the tab, which calls onTabSelected.
     */
    void selectTabPage(int pageNumber){
        mTabs.setScrollPosition(pageNumber,0f, true);
        mPager.setCurrentItem(pageNumber);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the activity's own offset listener, the one that toggles swipe refresh, is removed.
        // The anonymous colour listener from onCreate stays attached. Pairing this with the add in
        // onResume keeps a single registration.
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        queryUser();
        // queryUser has already set otherId from the intent synchronously, so settingPage can hide
        // the buttons for one's own profile before the reply arrives.
        settingPage();
        setupPager();
        appBarLayout.addOnOffsetChangedListener(this);
    }

    private void settingPage() {
        // Objects.equals tolerates a null otherId. Only hiding happens here; follow or unfollow
        // visibility for other users is left as onCreate or the follow callbacks set it.
        if (Objects.equals(otherId, Global.getUserId())) {
            follow.setVisibility(View.GONE);
            unfollow.setVisibility(View.GONE);
        }

    }

    private void queryUser() {
        // The id is re-read from the intent on every call, so a refresh always queries the
        // originally requested user.
        otherId = getIntent().getStringExtra("user_id");

        // During a pull-to-refresh the swipe spinner is already showing, so the dialog is skipped
        // and only one indicator is visible.
        if (!swipeRefreshLayout.isRefreshing()) {
            pd.show();
        }
        // The callback always stops the spinner and dismisses the dialog first. An empty or null
        // list leaves the static fields and the header unchanged, and an exception is only
        // reported in a snackbar.
        ModelUser.queryUserInformation(otherId, 0, 10, (list, status, total, e) -> {
            swipeRefreshLayout.setRefreshing(false);
            try {
                pd.dismiss();
            } catch (Exception ignored) {
            }
            if (e == null) {
                if (list != null && list.size() > 0) {
                    otherId = String.valueOf(list.get(0).userId);
                    otherName = list.get(0).name;
                    otherMood = list.get(0).mood;
                    postCount = String.valueOf(list.get(0).recording);
                    followerCount = String.valueOf(list.get(0).follower);
                    followingCount = String.valueOf(list.get(0).following);
                    urlPicProfile = list.get(0).urlPP;
                    // A null picture URL is replaced with a URL for the bundled blank portrait. An
                    // empty string passes through, and setupToolbar handles it.
                    if (Objects.equals(list.get(0).urlPP, null)) {
                        urlPicProfile = Helper.getUrlFromResource(R.drawable.com_facebook_profile_picture_blank_portrait);
                    } else {
                        urlPicProfile = list.get(0).urlPP;
                    }
                    setupToolbar();
                    settingPage();
                }
            } else {
                Helper.snackBar(e.toString());
            }
        });
        // The block check runs in parallel with the user query, using the id from the intent. Its
        // callback stores the flag and invalidates the menu so that onCreateOptionsMenu re-runs
        // with the new value.
        if (Global.isMydiosingBooth() || Global.isB2B()) {
            String sessionId = Global.sessionId;
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            String signature = Helper.genSignature(timestamp, Global.salt);
            ModelFollowers.checkUserBlocked(otherId, sessionId, timestamp, signature, (isBlocked, e) -> {
                this.isBlocked = isBlocked;
                supportInvalidateOptionsMenu();

            });
        }
    }

    private void setupPager() {
        // Removing the existing tabs first keeps exactly three tabs across the repeated calls from
        // onCreate, onResume and onRefresh.
        mTabs.removeAllTabs();
        mTabs.addTab(mTabs.newTab().setText(R.string.library));
        mTabs.addTab(mTabs.newTab().setText(R.string.follower));
        mTabs.addTab(mTabs.newTab().setText(R.string.following));

        // A new adapter is created on every call, so the pager asks getItem for fresh fragment
        // instances. The tab count passed in is 3.
        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), mTabs.getTabCount());
        mPager.setAdapter(adapter);

        // Clearing old listeners stops one TabLayoutOnPageChangeListener from piling up per call.
        mPager.clearOnPageChangeListeners();
        mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs));
        mTabs.setOnTabSelectedListener(this);
    }

    private void setupToolbar() {

        TextView profileStatus;
        ImageView imgProfile;
        TextView profileName;
        TextView tvPostcount, tvFollowercount, tvFollowingcount;

        profileStatus = findViewById(R.id.profile_status);
        imgProfile = findViewById(R.id.img_profile);
        profileName = findViewById(R.id.profile_name);
        tvPostcount = findViewById(R.id.tv_postcount);
        tvFollowercount = findViewById(R.id.tv_followercount);
        tvFollowingcount = findViewById(R.id.tv_followingcount);

        // A null or empty URL falls back to loading the bundled blank portrait directly.
        if (urlPicProfile != null && !urlPicProfile.equals("")) {
            Picasso.get().load(urlPicProfile).into(imgProfile);
        } else {
            Picasso.get().load(R.drawable.com_facebook_profile_picture_blank_portrait).into(imgProfile);
        }

        profileStatus.setText(otherMood);
        profileName.setText(otherName);
        tvPostcount.setText(postCount);
        tvFollowercount.setText(followerCount);
        tvFollowingcount.setText(followingCount);

        // The toolbar is re-installed each time user data arrives, and the title is then set to
        // the fetched name.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(otherName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_back);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_people, menu);
        // Only Booth or B2B builds toggle the block items. Exactly one of them is visible, based
        // on the latest isBlocked value.
        if (Global.isMydiosingBooth() || Global.isB2B()) {
            menu.findItem(R.id.block_user).setVisible(!isBlocked);
            menu.findItem(R.id.unblock_user).setVisible(isBlocked);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.block_user: {
                // Blocking asks for confirmation; unblocking below does not. In both cases an
                // error shows a snackbar, status 1 shows a toast, and onRefresh runs regardless to
                // reload the profile and block state.
                Dialog.showMessage(this, "Are you sure want to block " + otherName, "Yes", "Cancel", di -> {
                    String sessionId = Global.sessionId;
                    String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                    String signature = Helper.genSignature(timestamp, Global.salt);
                    ModelFollowers.blockUser(otherId, sessionId, timestamp, signature, (status, e) -> {
                        if (e != null) {
                            Helper.snackBar(e.toString());
                        } else if (status == 1) {
                            Toast.makeText(this, "Block success", Toast.LENGTH_SHORT).show();
                        }
                        onRefresh();
                    });
                });
                return true;
            }
            case R.id.unblock_user: {
                String sessionId = Global.sessionId;
                String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                String signature = Helper.genSignature(timestamp, Global.salt);
                ModelFollowers.unblockUser(otherId, sessionId, timestamp, signature, (status, e) -> {
                    if (e != null) {
                        Helper.snackBar(e.toString());
                    } else if (status == 1) {
                        Toast.makeText(this, "Unblocked", Toast.LENGTH_SHORT).show();
                    }
                    onRefresh();
                });
                return true;
            }
            case R.id.info: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setPadding(40, 40, 40, 40);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // Margins are converted from dp to pixels, while the padding above is in raw
                // pixels.
                layoutParams.setMargins(
                        (int) Helper.dp2Px(10, this),
                        (int) Helper.dp2Px(20, this),
                        (int) Helper.dp2Px(20, this),
                        (int) Helper.dp2Px(20, this)
                );

                TextView textView = new TextView(this);
                textView.setLayoutParams(layoutParams);
                textView.setTextColor(getResources().getColor(R.color.colorBlack));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

                // A Global.submenu_profile value outside 0 to 2 leaves the dialog with no title
                // and no text, showing only the close button.
                switch (Global.submenu_profile) {
                    case 0:
                        builder.setTitle(R.string.my_library);
                        textView.setText(R.string.info_mylibrary);
                        break;
                    case 1:
                        builder.setTitle(R.string.follower);
                        textView.setText(R.string.info_follower);
                        break;
                    case 2:
                        builder.setTitle(R.string.following);
                        textView.setText(R.string.info_following);
                        break;
                }

                linearLayout.addView(textView);
                builder.setView(linearLayout);
                builder.setNegativeButton(R.string.close, (di, i) -> di.dismiss());
                builder.show();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void passDataActivityFollowing(String status) {

    }

    @Override
    public void passDataActivityFollower(String status) {

    }

    @Override
    public void passDataActivityLibrary(String status) {

    }

    /**
     * Forwards a status string to every fragment callback that has been set, skipping any that are
     * null.
     */
    private void sendInterface(String status) {
        if (fragmentFollower != null) {
            fragmentFollower.passDataFragmentFollower(status);
        }
        if (fragmentFollowing != null) {
            fragmentFollowing.passDataFragmentFollowing(status);
        }
        if (fragmentLibrary != null) {
            fragmentLibrary.passDataFragmentLibrary(status);
        }
    }

    /**
     * Tab taps move the pager and tell the adapter its data changed. Reselecting a tab does the
     * same notification without moving.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        mPager.setCurrentItem(tab.getPosition());
        mPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        mPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Refresh is switched on before queryUser so that queryUser skips the progress dialog; the
     * query callback switches it off. This is also called after block and unblock.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        queryUser();
        setupPager();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }

    /**
     * Maps pager positions 0, 1 and 2 to the library, followers and following fragments. The count
     * comes from the constructor, and positions outside 0 to 2 return null.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int mNumOfTabs) {
            super(fm);

            this.mNumOfTabs = mNumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentLibraryPeople();
                case 1:
                    return new FragmentFollowersPeople();
                case 2:
                    return new FragmentFollowingPeople();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

    @Override
    public void onBackPressed() {
        // Global.menu is set before the default back handling. This also happens for the toolbar
        // home button, which calls this method.
        Global.menu = 10;
        super.onBackPressed();
    }
}
