package com.evromex.mydiosingapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.evromex.adapter.SingerAdapterPhone;
import com.evromex.adapter.SingerAdapterTablet;
import com.evromex.adapter.SongsAdapter;
import com.evromex.cast.CastUtils;
import com.evromex.cast.MydioCastListener;
import com.evromex.chats.ChatActivity;
import com.evromex.config.DatabaseConfig;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.contest.VerifySongId;
import com.evromex.exoplayer2.SimpleExoPlayer;
import com.evromex.library.Helper;
import com.evromex.model.ModelLibrary;
import com.evromex.model.ModelNotif;
import com.evromex.model.ModelPackage;
import com.evromex.model.ModelQueryLocation;
import com.evromex.model.ModelUser;
import com.evromex.model.Stream;
import com.evromex.playback.PlaybackListener;
import com.evromex.queue.ui.QueueListViewActivity;
import com.evromex.util.FirebaseAnalyticsUtil;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.stepstone.apprating.listener.RatingDialogListener;

public class ScreenParent extends GlobalActivity implements Interfaces.ActivityCommunicator, Interfaces.ActivitySong1,
        Interfaces.ActivitySong2, Interfaces.ActivitySong3, Interfaces.ActivitySong4, Interfaces.ActivityFollower,
        Interfaces.ActivityFollowing, Interfaces.ActivityLibrary, Interfaces.ActivityProfile,
        Interfaces.ActivityNotification, ModelLibrary.IModelLibrary, DatabaseConfig.IRunTaskRecordingNotif.Read,
        DatabaseConfig.IRunTaskRecordingNotif.Add, DatabaseConfig.IRunTaskRecordingNotif.GetAll, ModelNotif.IModelNotif,
        DatabaseConfig.IRunTask.Read, DatabaseConfig.IRunTask.Add, DatabaseConfig.IRunTask.GetAll,
        PurchasesUpdatedListener, Player.EventListener, MediaPlayer.OnCompletionListener,
        MediaController.MediaPlayerControl, SingerAdapterPhone.OnItemClickListener, SongsAdapter.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, MydioCastListener, AdsMediaSource.MediaSourceFactory, PlaybackListener,
        SingerAdapterTablet.OnItemClickListener, NavigationTitleTextChangeListener, SearchBarChangeListener,
        ModelQueryLocation.IModelQueryLocation, VerifySongId.VerifySongBeforePlaybackListener,
        ModelUser.IModelMyProfile, Stream.IStream, RatingDialogListener {

    /**
     * This is static, so its value is shared by all instances and outlives this activity.
     */
    public  static boolean isLandscape = false;


    private MenuItem mediaRouteMenuItem;
    public static boolean isKaraoke = false;


    Menu menuToolbar;

    String receiverLabel = "", receiverFriendlyName = "", castSessionId = "";

    private ImageButton vocalButton;
    private EditText searchBarEditText;
    private TextView titleTextView;


    // My Variables
    private Activity mActivity;
    private CastSession mCastSession;

    //Mechanism Layout
    private FloatingActionButton scrollUp;
    private SlidingUpPanelLayout sliding_layout;
    private BottomNavigationView bnv;


    private SimpleExoPlayerView simpleExoPlayerView;
    private boolean isPlayerFullscreen;


    // Navigation
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView nvDrawer;
    private RelativeLayout.LayoutParams layoutParams;
    private SimpleExoPlayer exoPlayer;
    private double scrSize;

    private double screenSize;
    private boolean goingToSearchActivity = false;

    // Fragment Communication
    public Interfaces.FragmentCommunicator fragmentCommunicator;

    public Interfaces.FragmentSong1 fragmentSong1;
    public Interfaces.FragmentSong2 fragmentSong2;
    public Interfaces.FragmentSong3 fragmentSong3;
    public Interfaces.FragmentSong4 fragmentSong4;
    public Interfaces.FragmentFollower fragmentFollower;
    public Interfaces.FragmentFollowing fragmentFollowing;
    public Interfaces.FragmentLibrary fragmentLibrary;
    public Interfaces.FragmentNotification fragmentNotification;

    /**
     * Items are inflated into menuToolbar after clearing it. The menu parameter is used only to
     * set up the cast button.
     */
    private void setMenuOption(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        menuToolbar.clear();

        // Global.menu selects which toolbar items are shown. A value not listed here, or a submenu
        // value not listed under 9 and 10, leaves the toolbar empty because it was cleared above.
        switch(Global.menu){

            case 1:
            case 2:

                inflater.inflate(R.menu.menu_toolbar_parent, menuToolbar);

                break;

            case 3:
            case 4:
            case 5:

                inflater.inflate(R.menu.menu_toolbar_parent_second, menuToolbar);

                break;

            case 6:
            case 7:

                // The title is compared with localized string resources, so it must be set from
                // those same resources for this branch to match.
                if(titleTextView.getText().toString().equals(getString(R.string.recording)) || titleTextView.getText().toString().equals(getString(R.string.profile))){

                    inflater.inflate(R.menu.menu_toolbar_parent, menuToolbar);
                }else {

                    inflater.inflate(R.menu.menu_toolbar_parent_second, menuToolbar);
                }

                break;
            case 9:
            case 10:
                switch(Global.submenu_feeds_explore_notif_profile){

                    case 0://recording

                        if(isLandscape){
                            inflater.inflate(R.menu.menu_toolbar_parent_tab,menuToolbar);
                        }
                        else {
                    inflater.inflate(R.menu.menu_toolbar_parent, menuToolbar);
                        }
                        break;

                    case 1:
                    case 3:
                    case 4:
                        inflater.inflate(R.menu.menu_toolbar_parent_second,menuToolbar);
                        break;

                }
                break;


        }

        CastButtonFactory.setUpMediaRouteButton(this, menu,R.id.media_route_menu_item);;
        mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);



    }

    private void actionSearch() {
        goingToSearchActivity = true;

        // Song search opens only when the title is the recording string. Every other title opens
        // user search.
        if (titleTextView.getText().toString().equals(getString(R.string.recording))) {
            // A screen size above 7 opens ScreenSearchSongTab. Sizes of 7 or below open
            // ScreenSearchSong with the slide animation.
            if (screenSize > 7) {
                startActivity(new Intent(this, ScreenSearchSongTab.class));

            } else {
                startActivity(new Intent(this, ScreenSearchSong.class));
                overridePendingTransition(R.anim.slide_down, R.anim.slide_up);

            }
        } else {
            startActivity(new Intent(this, ScreenSearchUser.class));
            overridePendingTransition(R.anim.slide_down, R.anim.slide_up);
        }
    }
    @Override
    public void onOptionsMenuClosed(Menu menu) {



        super.onOptionsMenuClosed(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.info:

                FirebaseAnalyticsUtil.logEventOpenInfo();
                // If the submenu index matches no case, the dialog shows only the Close button,
                // with no title or message.
                final android.app.AlertDialog.Builder infoDialog = new android.app.AlertDialog.Builder(this, R.style.InfoDialog);

                int menu = Global.submenu_feeds_explore_notif_profile;

                switch (menu) {

                    case 0:
                        int subMenu = Global.submenu_recording;

                        switch (subMenu) {
                            case 0:
                                infoDialog.setTitle(R.string.recommend);
                                infoDialog.setMessage(R.string.info_rec_features);
                                break;

                            case 1:
                                infoDialog.setTitle(R.string.all);
                                infoDialog.setMessage(R.string.info_rec_new);
                                break;


                            case 2:
                                infoDialog.setTitle(R.string.most_recent);
                                infoDialog.setMessage(R.string.info_rec_most);
                                break;

                            case 3:
                                infoDialog.setTitle(R.string.top_feeds);
                                infoDialog.setMessage(R.string.info_rec_language);

                                break;
                        }

                        break;
                    case 4:
                        int submenuProfile = Global.submenu_profile;

                        switch (submenuProfile) {

                            case 0:
                                infoDialog.setTitle(R.string.library);
                                infoDialog.setMessage(R.string.info_mylibrary);
                                break;

                            case 1:
                                infoDialog.setTitle(R.string.follower);
                                infoDialog.setMessage(R.string.info_follower);
                                break;

                            case 2:
                                infoDialog.setTitle(R.string.following);
                                infoDialog.setMessage(R.string.info_following);
                                break;

                            case 3:
                                infoDialog.setTitle(R.string.gallery);
                                infoDialog.setMessage(R.string.info_gallery);
                                break;
                        }
                        break;

                    case 3:
                        infoDialog.setTitle(R.string.notification);
                        infoDialog.setMessage(R.string.info_notification);
                        break;

                    case 1:
                        infoDialog.setTitle(R.string.feeds);
                        infoDialog.setMessage(R.string.info_feeds);
                        break;
                }

                infoDialog.setNegativeButton(R.string.close, (dialogInterface, i) -> {
                    dialogInterface.dismiss();

                });
                infoDialog.show();

                return true;


            case R.id.action_search:

                actionSearch();

                return true;


            case R.id.action_show_queue:
                // The queue screen opens only when a cast session exists and is connected.
                if (CastContext.getSharedInstance(getApplicationContext()).getSessionManager() != null
                        && CastUtils.getCastSession(this) != null) {
                    mCastSession = CastUtils.getCastSession(this);
                    if (mCastSession != null && mCastSession.isConnected()) {
                        startActivity(new Intent(this, QueueListViewActivity.class));
                        return true;
                    }
                }
                // Returning false when no cast session is connected reports that the item was not
                // handled.
                return false;


            case R.id.action_call_waiter:

                if (Global.isGlamz()) {


                    // Whether the user is premium is checked against the stored QR_CODE value.
                    // Premium users get the waiter status check, and others get the dial intent.
                    ModelPackage.checkUnlockSongisValid(Helper.readString("QR_CODE", ""), (isPremiumUser, e) -> {

                        if (isPremiumUser) {

                            mydioPos.checkCallWaiterStatus();

                        } else {
                            Helper.dialIntent(this);
                        }
                    });
                }
                else if (Global.isTalutala()) {

                    showContactUs();
                }  else if (Global.isMydiosingBooth() || Global.isB2B()) {

                    Helper.launchUrl(this, "https://l.gojek.com/Mydio");

                }

                else
                    mydioPos.checkCallWaiterStatus();



                return true;


            case R.id.action_show_message:

                if (Global.isGlamz())
                    Helper.dialIntent(this);

                else {

                    startActivity(new Intent(this, ChatActivity.class));
                }



                return true;


            case R.id.action_show_category:

                if (Global.isMydiosingBooth() || Global.isB2B()) {


                    // Booth and B2B builds close the minimized layout before opening the language
                    // screen.
                    closeMinimizeLayout();

                }

                startActivity(new Intent(this, ScreenSongLanguage.class));

                return true;




            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {

        // While the tablet search screen is active, Back reorders that existing instance to the
        // front instead of creating a new one.
        if (ScreenSearchSongTab.isActive) {

            Intent intent = new Intent(this, ScreenSearchSongTab.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            closeMinimizeLayout();
        } else if (sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            if (CastUtils.getCastSession(this) != null && CastUtils.getCastSession(this).isConnected()) {
                closeMinimizeLayout();
                if (screenSize > 7) hideTabletNormalLayout();
            } else if ((Global.isMydiosingBooth() || Global.isB2B()) && isPlayerFullscreen && screenSize <= 7)
                closeFullscreenDialog();
            else
                sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {

            FragmentManager fragMan = getSupportFragmentManager();
            int bkStckEntryCount = fragMan.getBackStackEntryCount();

            // With an empty back stack, Back works in steps. It first closes an open drawer, then
            // returns to the feeds screen (menu 10), and only on that screen asks before exiting.
            if (bkStckEntryCount == 0) {
                if (mDrawer.isDrawerOpen(GravityCompat.START)) {

                    mDrawer.closeDrawer(GravityCompat.START);

                } else {
                    if (Global.menu != 10) {
                        Global.menu = 10;
                        titleTextView.setText(R.string.recording);
                        showFragment(FragmentFeedsAndProfile.class);

                        // The options menu is rebuilt because setMenuOption depends on Global.menu
                        // and the title.
                        invalidateOptionsMenu();

                    } else {

                        final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);

                        // finishAffinity closes this activity and every activity below it in the
                        // task that shares its affinity.
                        alertDialogBuilder.setTitle(R.string.exit).setMessage(R.string.are_sure)
                                .setPositiveButton(R.string.yes, (dialog, which) -> finishAffinity())
                                .setNegativeButton(R.string.no, (dialogInterface, i) -> dialogInterface.dismiss());
                        alertDialogBuilder.show();
                    }
                }

                return;
            }

            // Each press removes a single back stack entry.
            fragMan.popBackStack();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);

        if (Global.isMydiosingBooth() || Global.isB2B() && !isLandscape) {

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {


                // In landscape the player fills the window in fullscreen mode. Dragging the
                // sliding panel is disabled and the bottom navigation is hidden. The portrait
                // branch restores each of these.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ViewGroup.LayoutParams params = simpleExoPlayerView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                simpleExoPlayerView.setLayoutParams(params);
                scrollUp.hide();
                simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                sliding_layout.setTouchEnabled(false);
                bnv.setVisibility(View.GONE);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                sliding_layout.setTouchEnabled(true);
                scrollUp.show();
                Display d = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                d.getSize(size);
                DeviceDetect deviceDetect = new DeviceDetect();
                // This refreshes the stored screen size after the rotation.
                scrSize = deviceDetect.screen_size(mActivity);
                ViewGroup.LayoutParams params = simpleExoPlayerView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The portrait player height is three quarters of the display width, using integer
                // division. For example, a width of 1080 gives 1080 * 3 / 4 = 810, and a width of
                // 1081 also gives 810.
                params.height = size.x * 3 / 4;
                simpleExoPlayerView.setLayoutParams(params);
                bnv.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }
    private void mutePlayer() {

        // The player is muted only if it exists, but the button icon changes either way.
        if (exoPlayer != null) exoPlayer.mute();

        vocalButton.setImageResource(R.drawable.ic_vocalonoff_disable);
    }
    /**
     * The song id is sent to each registered fragment callback in this fixed order. Callbacks that
     * are null are skipped.
     */
    private void sendInterface(String songId) {

        if (fragmentCommunicator != null) {
            fragmentCommunicator.passDataToFragment(songId);
        }

        if (fragmentSong1 != null) {
            fragmentSong1.passDataFragmentSong1(songId);
        }

        if (fragmentSong2 != null) {
            fragmentSong2.passDataFragmentSong2(songId);
        }

        if (fragmentSong3 != null) {
            fragmentSong3.passDataFragmentSong3(songId);
        }

        if (fragmentSong4 != null) {
            fragmentSong4.passDataFragmentSong4(songId);
        }

        if (fragmentFollower != null) {
            fragmentFollower.passDataFragmentFollower(songId);
        }

        if (fragmentFollowing != null) {
            fragmentFollowing.passDataFragmentFollowing(songId);
        }

        if (fragmentLibrary != null) {
            fragmentLibrary.passDataFragmentLibrary(songId);
        }

        if (fragmentNotification != null) {
            fragmentNotification.passFragmentNotification(songId);
        }
    }
    /**
     * isKaraoke is static, so every instance shares it. In landscape the options menu is rebuilt.
     * Otherwise the call waiter item in the drawer is shown.
     */
    public void showCallWaiterMenu() {
        isKaraoke = true;

        if (isLandscape) {

            invalidateOptionsMenu();
        } else {
            nvDrawer.getMenu().findItem(R.id.call_waiter).setVisible(true);
        }
    }
    public void hideCallWaiterMenu() {
        isKaraoke = false;

        if (isLandscape) {
            invalidateOptionsMenu();
        } else {
            // On booth and B2B builds the drawer's call waiter item is never hidden here.
            if(!Global.isMydiosingBooth() && !Global.isB2B() ) {
                nvDrawer.getMenu().findItem(R.id.call_waiter).setVisible(false);

            }        }
    }
    @Override
    public void passDataActivityLibrary(String value) {
        // The value passed in is ignored. Only the profile tab's bullet is set.
        addBulletMenu(1, R.id.navigation_myprofile);
    }
    @Override
    public void passActivityNotification(String value) {

        // The value passed in is ignored. Only the notifications tab's bullet is set.
        addBulletMenu(1, R.id.navigation_notifications);
    }

    @Override
    public void onTitleTextChanged(String text) {

        // Fragments may call back after the view is gone or while the activity is finishing, so
        // the update is skipped in those cases.
        if (titleTextView != null && !isFinishing()) titleTextView.setText(text);
    }

    @Override
    public void onHintChanged(String text) {

        if (searchBarEditText != null && !isFinishing()) searchBarEditText.setHint(text);
    }

    @Override
    public void onVisibilityChanged(int visibility) {

        if (searchBarEditText != null && !isFinishing())
            searchBarEditText.setVisibility(visibility);
    }

    private void initCast(String castSessionId, String receiverLabel, String receiverFriendlyName) {

        // The session details are stored so that endedCast reports the same session that was
        // started.
        this.castSessionId = castSessionId;
        this.receiverLabel = receiverLabel;
        this.receiverFriendlyName = receiverFriendlyName;

        // Retry the notification once if the first attempt fails
        CastUtils.notifyCastSession("castSessionStarted", castSessionId, receiverLabel, receiverFriendlyName, (bool, e) -> {

            if (e != null) {

                // The retry reads the fields, not the parameters. If initCast runs again before
                // this failure arrives, the retry reports the newer session's details. Passing a
                // null callback limits it to a single retry.
                CastUtils.notifyCastSession("castSessionStarted", this.castSessionId, this.receiverLabel, this.receiverFriendlyName, null);
            }
        });
    }

    /**
     * This uses the stored fields, so it reports whatever the last initCast stored. Before any
     * initCast, those are the values set at declaration.
     */
    public void endedCast() {

        CastUtils.notifyCastSession("castSessionEnded", castSessionId, receiverLabel, receiverFriendlyName, (bool, e) -> {

            if (e != null) {

                // There is a single retry with no callback, so a second failure is not retried.
                CastUtils.notifyCastSession("castSessionEnded", castSessionId, receiverLabel, receiverFriendlyName, null);
            }
        });
    }
}
