package com.evromex.mydiosingapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ads.control.ads.AperoAd;
import com.ads.control.ads.wrapper.ApInterstitialAd;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evromex.POS.MydioPos;
import com.evromex.adapter.SingerAdapterPhone;
import com.evromex.adapter.SingerAdapterTablet;
import com.evromex.adapter.SongsAdapter;
import com.evromex.cast.CastUtils;
import com.evromex.cast.MydioCastListener;
import com.evromex.config.DatabaseConfig;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.config.general;
import com.evromex.contest.VerifySongId;
import com.evromex.library.Helper;
import com.evromex.model.ModelLibrary;
import com.evromex.model.ModelNotif;
import com.evromex.model.ModelPackage;
import com.evromex.model.ModelQueryLocation;
import com.evromex.model.ModelSong;
import com.evromex.model.ModelUser;
import com.evromex.model.Stream;
import com.evromex.playback.PlaybackListener;
import com.evromex.queue.QueueDataProvider;
import com.evromex.services.WifiService;
import com.evromex.util.NotificationPackageExpiredReceiver;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.stepstone.apprating.listener.RatingDialogListener;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;

public class ScreenParent extends GlobalActivity implements
        Interfaces.ActivityCommunicator,
        Interfaces.ActivitySong1,
        Interfaces.ActivitySong2,
        Interfaces.ActivitySong3,
        Interfaces.ActivitySong4,
        Interfaces.ActivityFollower,
        Interfaces.ActivityFollowing,
        Interfaces.ActivityLibrary,
        Interfaces.ActivityProfile,
        Interfaces.ActivityNotification,
        ModelLibrary.IModelLibrary,
        DatabaseConfig.IRunTaskRecordingNotif.Read,
        DatabaseConfig.IRunTaskRecordingNotif.Add,
        DatabaseConfig.IRunTaskRecordingNotif.GetAll,
        ModelNotif.IModelNotif,
        DatabaseConfig.IRunTask.Read,
        DatabaseConfig.IRunTask.Add,
        DatabaseConfig.IRunTask.GetAll,
        PurchasesUpdatedListener,
        Player.EventListener,
        MediaPlayer.OnCompletionListener,
        MediaController.MediaPlayerControl,
        SingerAdapterPhone.OnItemClickListener,
        SongsAdapter.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        MydioCastListener,
        AdsMediaSource.MediaSourceFactory,
        PlaybackListener,
        SingerAdapterTablet.OnItemClickListener,
        NavigationTitleTextChangeListener,
        SearchBarChangeListener,
        ModelQueryLocation.IModelQueryLocation,
        VerifySongId.VerifySongBeforePlaybackListener,
        ModelUser.IModelMyProfile,
        Stream.IStream,
        RatingDialogListener {

    private RelativeLayout.LayoutParams layoutParams;
    private BottomNavigationView bnv;
    private RelativeLayout bnvLayout;
    private NavigationView nvDrawer;
    private Toolbar toolbar;
    private TextView titleTextView, titleHeader, nameHeader, recordCountView, listenCountView, likeCountView;
    private EditText searchBarEditText;
    private ImageView btnPlayerBack;
    private ImageButton fullScreenButton;

    private ImageView icon;
    private LinearLayout side_controller;
    private ImageButton likeButton;
    private ImageButton recordButton;
    private ImageButton vocalButton;
    private ImageButton addToQueueButton;
    private TextView addToQueueText;
    private Switch autoPlaySwitch;

    private DrawerLayout mDrawer;
    private FloatingActionButton scrollUp;
    private Dialog mFullScreenDialog;

    private SlidingUpPanelLayout sliding_layout;
    private RelativeLayout drag_layout;
    private ConstraintLayout constraintRoot;
    private ImageView miniplayerClose;
    private ImageView miniplayerPlay;

    private static boolean firstPlayback;
    public static boolean isLandscape;
    private static int playCounter;
    private String userAgent;
    private static List<ModelSong.Item> mSongItems = new ArrayList<>();
    private static final CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager();
    private DataSource.Factory mediaDataSourceFactory;

    private ProgressDialog pd;
    private Activity mActivity;

    private boolean shouldAutoPlay;
    private boolean mIsCasting = false;

    private long mElapsedSeconds;
    private long mSongStartedSec;
    private long mBonusRatingElapsedSec;
    private long mMustSubscribePlaybackSec;

    private com.google.android.exoplayer2.SimpleExoPlayer player;
    private SimpleExoPlayerView simpleExoPlayerView;

    private boolean adsMode = false;
    private RelativeLayout relVar;
    private TextView titleMnz;
    private TextView nameMnz;
    private QueueDataProvider provider;

    private boolean isPlayerFullscreen;
    private LinearLayoutManager mLayoutManager;

    private int bnvHeight;
    private int screenHeight;
    private int minutesBeforeDurationEndedWarning;

    public CoordinatorLayout coordinatorParent;
    ApInterstitialAd mInterstitialAd;

    BillingClient billingClient;
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;

    //mydios booth
    private RecyclerView recyclerView;
    private ImageView imgBg;
    private LinearLayout btnSkipAds;
    private TextView tvAdvertiser;
    private TextView tvSkip;
    private TextView tvDurationCountDown;

    public static int screenWidth = 0;

    private long remoteConfigMod;

    private double screenSize;
    private boolean isDeeplink;

    private double scrSize;

    private AppCompatActivity app;
    private int start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interstitial is fetched up front with the activity as its context, so it can be
        // loading before any playback starts.
        mInterstitialAd = AperoAd.getInstance().getInterstitialAds(this, "ca-app-pub-0000000000000000/0000000000");
        // Reset before the timers below are set up, so the booth check further down sees no
        // running timer unless one is started in between.
        Global.timerIsRunning = false;

        try {
            // On newer Android versions starting a service while the app is not in the foreground
            // throws; the failure is swallowed so the rest of onCreate still runs.
            startService(new Intent(this, WifiService.class));
        } catch (Exception e) {
            // ignore
        }

        // Fires validateWifiPermission once more after 60 s; onTick is empty and the timer does
        // not repeat, so this is a single delayed re-check on top of the immediate call below.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                validateWifiPermission();
            }
        }.start();

        validateWifiPermission();

        DeviceDetect d = new DeviceDetect();

        setupCastListener();
        provider = QueueDataProvider.getInstance(this);

        com.google.android.gms.cast.framework.CastStateListener mCastStateListener = new com.google.android.gms.cast.framework.CastStateListener() {
            @Override
            public void onCastStateChanged(int newState) {
                if (newState != com.google.android.gms.cast.framework.CastState.NO_DEVICES_AVAILABLE) {
                    showIntroductoryOverlay();
                }
            }
        };

        //determine screen size
        screenSize = d.screen_size(this);

        // Screen-size classes below LARGE (undefined, small, normal) are locked to portrait; this
        // is requested before setContentView so the first layout already uses that orientation.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Stored in a static field, so it holds the width from the most recently created instance.
        screenWidth = metrics.widthPixels;

        // The 7 threshold on screenSize picks the tablet layout here and is reused below for the
        // header, fullscreen button, bottom-nav observer and country lookup; the two branches must
        // stay in step because bnv is only looked up on the phone layout.
        if (screenSize > 7) {
            setContentView(R.layout.screen_parent_tab);
            d.setlandscape(this);
            ScreenParent.isLandscape = true;

            ImageView v = findViewById(R.id.nvPic);

            //Common attribute from Dashboard Menu
            v.setVisibility(View.VISIBLE);
            Picasso.get().load(Global.uriProfil).centerCrop().fit().into(v);

            TextView tv = findViewById(R.id.nvName);
            tv.setText(Global.name);
            tv.setVisibility(View.VISIBLE);

            /**Set the width of navi to 1/3 of screen width*/
            bnvLayout = findViewById(R.id.nvLayout);
            ViewGroup.LayoutParams params = bnvLayout.getLayoutParams();
            // The side navigation takes one third of the width, e.g. 1920 px wide gives 640 px.
            params.width = screenWidth / 3;
            bnvLayout.setLayoutParams(params);
        } else {
            ScreenParent.isLandscape = false;
            setContentView(R.layout.screen_parent);
            // bnv is only assigned on this path, so every later use of bnv must be guarded by
            // screenSize <= 7.
            bnv = findViewById(R.id.bnv);

        }


        //Blur Background
        final View decorView = getWindow().getDecorView();
        //ViewGroup you want to start blur from. Choose root as close to BlurView in hierarchy as possible.
        final ViewGroup rootView = (ViewGroup) decorView.findViewById(android.R.id.content);
        //Set drawable to draw in the beginning of each blurred frame (Optional).
        //Can be used in case your layout has a lot of transparent space and your content
        //gets kinda lost after after blur is applied.
        final Drawable windowBackground = decorView.getBackground();
        final BlurView blurView = findViewById(R.id.blurView);

        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(2f)
                .setHasFixedTransformationMatrix(false);


        toolbar = findViewById(R.id.toolbar);
        if (Global.isGlamz() || Global.isMydiosingBooth() || Global.isB2B()) {
            // setPadding takes pixels: 20 on the landscape tablet layout, 42 otherwise.
            toolbar.setPadding(0, 0, isLandscape ? 20 : 42, 0);
        }
        mDrawer = findViewById(R.id.screen_parent);
        nvDrawer = findViewById(R.id.nvView);
        View headerLayout = nvDrawer.getHeaderView(0);

        if (Global.isGlamz()) {
            nvDrawer.getMenu().findItem(R.id.qr_scanner).setVisible(true);
        }
        initUI();
        general.TASK = 0;
        toolbar.setContentInsetsAbsolute(0, 0);
        Global.menu = 10;


        titleTextView = toolbar.findViewById(R.id.toolbar_title);
        titleTextView.setText(R.string.recording);

        searchBarEditText = toolbar.findViewById(R.id.toolbar_search);
        searchBarEditText.setOnClickListener(v -> actionSearch());
        searchBarEditText.requestFocus();
        if (Global.isGlamz() || Global.isMydiosingBooth() || Global.isB2B()) {
            if (screenSize > 7) {
                Toolbar.LayoutParams toolbarParams = (Toolbar.LayoutParams) searchBarEditText.getLayoutParams();
                toolbarParams.setMarginEnd(10);
                searchBarEditText.setLayoutParams(toolbarParams);
            }
        }


        Global.submenu_feeds_explore_notif_profile = 0;
        // Listeners are attached before the transaction is committed so the fragment has them from
        // its first callbacks.
        Fragment f = new FragmentFeedsAndProfile();
        ((FragmentFeedsAndProfile) f).setNavigationItemSelectedListener(this);
        ((FragmentFeedsAndProfile) f).setSearchBarChangeListener(this);

        FragmentManager fm = getSupportFragmentManager();
        // The tag is the toolbar title text, so any lookup of this fragment by tag must use the
        // same string.
        fm.beginTransaction().replace(R.id.flContent, f, titleTextView.getText().toString()).commit();

        if (!(Global.isMydiosingBooth() || Global.isB2B())) {
            headerLayout.findViewById(R.id.debug_info).setVisibility(View.GONE);
        }

        findViewById(R.id.fabs).setOnClickListener(v -> startActivity(new Intent(ScreenParent.this, TestMediaPlayer.class)));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String dialogTitle = extras.getString("title", getString(R.string.app_name));
            String dialogText = extras.getString("text", "");
            // The dialog is shown only when a non-empty "text" extra is passed; the title falls
            // back to the app name.
            if (!dialogText.isEmpty()) {
                new android.app.AlertDialog.Builder(this, R.style.InfoDialog)
                        .setMessage(dialogText)
                        .setPositiveButton(R.string.close, (dialog, which) -> {
                        })
                        .setTitle(dialogTitle)
                        .show();
            }
        }

        /* init google play subscription */
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases()
                .build();
        // querySubscriptionPurchases is passed as the action to run once the billing connection is
        // up, not called directly.
        startServiceConnection(this::querySubscriptionPurchases);
        acknowledgePurchaseResponseListener = billingResult -> {

        };
        Helper.writeBoolean("SUBSCRIPTION_BACKEND_STATUS", general.BACKEND_SUCCESS);
        /* end of google play subscription config */

        isDeeplink = getIntent().getBooleanExtra("deeplink", false);

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote Config getLong yields 0 for keys with no value, so these timings are 0 until
        // defaults or fetched values exist.
        remoteConfigMod = firebaseRemoteConfig.getLong(getString(R.string.playback_free_users_rewarded_video_modulo));
        mElapsedSeconds = firebaseRemoteConfig.getLong(getString(R.string.song_elapsed_sec));
        mSongStartedSec = firebaseRemoteConfig.getLong(getString(R.string.song_started_sec));
        mBonusRatingElapsedSec = firebaseRemoteConfig.getLong(getString(R.string.bonus_rating_elapsed_sec));
        // Booth and B2B builds allow 15 s of playback before the subscribe prompt, others 30 s.
        if (Global.isMydiosingBooth() || Global.isB2B())
            mMustSubscribePlaybackSec = 15 * 1;
        else
            mMustSubscribePlaybackSec = 30L;

        minutesBeforeDurationEndedWarning = 15;

        // The nested if has no braces: the bonus timer only starts for booth or B2B builds when
        // not casting.
        if (Global.isMydiosingBooth() || Global.isB2B())
            if (!mIsCasting) {
                initBonusStarWithTimer();
            }
        // Free users on the consumer build get the subscribe timer; booth builds are excluded here
        // and handled by the next check instead.
        if (!Helper.isSubscription() && !(Global.isMydiosingBooth() || Global.isB2B()) && !Global.isGlamz())
            initMustSubscribePlaybackTimer();
        // For the booth, the timer starts when no time is left or when no timer is running.
        if (Global.isMydiosingBooth() && (Global.getRemainingDuration() <= 0 || !Global.timerIsRunning)) {
            initMustSubscribePlaybackTimer();
        }
        if (!mIsCasting)
            initCounterSongWithTimer();

        View header;
        if (screenSize > 7) {
            header = this.findViewById(R.id.constraint_root);
        } else {
            header = this.findViewById(R.id.header_layout_include);
        }

        titleHeader = header.findViewById(R.id.listen_titles);
        icon = header.findViewById(R.id.profile_img);
        nameHeader = header.findViewById(R.id.listen_names);
        recordCountView = header.findViewById(R.id.record_count);
        listenCountView = header.findViewById(R.id.view_count);
        autoPlaySwitch = header.findViewById(R.id.autoplay);
        likeCountView = header.findViewById(R.id.like_count);
        likeButton = header.findViewById(R.id.like_btn);
        recordButton = header.findViewById(R.id.record_btn);
        vocalButton = header.findViewById(R.id.vocal_on_btn);
        addToQueueButton = findViewById(R.id.btn_queue);
        addToQueueText = findViewById(R.id.add_to_queue_text);
        coordinatorParent = findViewById(R.id.coordinator_parent);
        tvAdvertiser = findViewById(R.id.tv_advertiser);
        tvDurationCountDown = findViewById(R.id.tv_duration_count_down);
        tvSkip = findViewById(R.id.tv_skip);
        btnSkipAds = findViewById(R.id.layoutSkip);

        if (Global.isGlamz() || Global.isMydiosingBooth() || Global.isB2B()) {
            recordButton.setVisibility(View.GONE);
        }

        addToQueueButton.setOnClickListener(v -> {
            try {
                // mSongItems is static and may not yet hold an entry at general.POS while songs
                // load; the exception becomes a loading toast instead of a crash.
                showDialog(this, getString(R.string.add_to_queue), mSongItems.get(general.POS).urlPoster);
            } catch (IndexOutOfBoundsException e) {
                Toast.makeText(this, R.string.song_loading, Toast.LENGTH_SHORT).show();
            }
        });

        LinearLayout singerNameTitleLayout = findViewById(R.id.name_artis_title);
        if (singerNameTitleLayout != null) {
            singerNameTitleLayout.setOnClickListener(v -> {
            });
        }

        LinearLayout counterSongLayout = findViewById(R.id.counters_layout);
        if (counterSongLayout != null) {
            counterSongLayout.setOnClickListener(v -> {
            });
        }

        RelativeLayout singerLayout = findViewById(R.id.singer_header_layout);
        if (singerLayout != null) {
            singerLayout.setOnClickListener(v -> {
            });
        }

        showAddToQueueButton();

        if (screenSize > 7) {
            fullScreenButton = header.findViewById(R.id.fab_fullscreen);
            fullScreenButton.setOnClickListener(v -> {

                if (!isPlayerFullscreen)
                    resizeExoplayerView();
                else
                    resizeExoplayerViewNormal();
            });
        }

        mLayoutManager = new LinearLayoutManager(this);
        firstPlayback = true;
        playCounter = Helper.readInt("playCounter", 0);
        shouldAutoPlay = true;
        userAgent = Util.getUserAgent(this, getString(R.string.application_name));
        mediaDataSourceFactory = buildDataSourceFactory(true);
        // The cookie manager is static and shared by all instances; it is installed only when not
        // already the default, so recreating the activity keeps the same cookie store.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        clearPlaylist();

        scrollUp = findViewById(R.id.fab_scroll_top);
        FloatingActionButton fab = findViewById(R.id.fab_cast_gone);
        if (!fab.isOrWillBeHidden()) {
            fab.setOnClickListener(v -> showDialog(this, getString(R.string.empty_string), mSongItems.get(general.POS).urlPoster));
        }

        relVar = findViewById(R.id.rel_trans);
        titleMnz = findViewById(R.id.mnz_title);
        nameMnz = findViewById(R.id.mnz_singer);

        recyclerView = findViewById(R.id.playlist);
        recyclerView.setLayoutManager(mLayoutManager);

        imgBg = findViewById(R.id.image_bg);

        pd = Helper.progressDialog(this);

        mActivity = this;
        btnPlayerBack = findViewById(R.id.img_player_back);
        btnPlayerBack.setOnClickListener(v -> {
            // On phone-sized booth or B2B screens in fullscreen, back leaves the fullscreen dialog
            // rather than the activity.
            if ((Global.isMydiosingBooth() || Global.isB2B()) && isPlayerFullscreen && screenSize <= 7) {
                closeFullscreenDialog();
            } else {
                onBackPressed();
            }
        });

        simpleExoPlayerView = findViewById(R.id.player_view);
        // The player controls hide after 7 s without interaction.
        simpleExoPlayerView.setControllerShowTimeoutMs(7000);
        // The back button's visibility follows the player controller, so it hides and shows with
        // the controls.
        simpleExoPlayerView.setControllerVisibilityListener(btnPlayerBack::setVisibility);

        if (Global.isMydiosingBooth() || Global.isB2B()) {
            mFullScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

                @Override
                public void onBackPressed() {
                    if (isPlayerFullscreen)
                        closeFullscreenDialog();
                    // After leaving fullscreen the default dialog back handling still runs.
                    super.onBackPressed();
                }
            };
        }

        initFullscreenButton();

        sliding_layout = findViewById(R.id.sliding_layout);
        drag_layout = findViewById(R.id.root);
        constraintRoot = findViewById(R.id.constraint_root);
        miniplayerClose = findViewById(R.id.mnz_close);
        miniplayerPlay = findViewById(R.id.mnz_play);
        side_controller = findViewById(R.id.linear_side_controller);

        if (screenSize <= 7) {
            // bnv only exists on the phone layout, hence the screenSize guard.
            final ViewTreeObserver viewTreeObserver = bnv.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {

                viewTreeObserver.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Height is 0 until the first layout pass; the listener stays
                                // registered until a non-zero height arrives and then removes
                                // itself, so the margins are applied once.
                                bnvHeight = bnv.getHeight();
                                if (bnvHeight != 0) {
                                    bnv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    if (extras != null) {
                                        // Launched with the "new" extra set, the bottom nav is
                                        // animated fully into place instead of just reserving its
                                        // height as content margin.
                                        if (!extras.getBoolean("new", false)) {
                                            setContentMargin(bnvHeight);
                                        } else {
                                            smoothBnv(1);
                                        }
                                    } else {
                                        setContentMargin(bnvHeight);
                                    }
                                    if ((Global.isMydiosingBooth() || Global.isB2B())) {
                                        if (scrSize <= 7) {
                                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                                            // The playlist and the scroll-up button get a bottom
                                            // margin equal to the bottom-nav height so they sit
                                            // above it.
                                            params.setMargins(0, 0, 0, bnvHeight);
                                            recyclerView.setLayoutParams(params);

                                            params = (RelativeLayout.LayoutParams) scrollUp.getLayoutParams();
                                            params.setMargins(0, 0, 0, bnvHeight);
                                            scrollUp.setLayoutParams(params);
                                        }
                                    }
                                }
                            }
                        });
            }
        }

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The same metrics object is refilled to read the height after the layout has been set.
        screenHeight = metrics.heightPixels;

        // The player is created only after the views it drives have been looked up.
        player = ExoPlayerFactory.newSimpleInstance(this);
        /*SimpleExoPlayer change icon*/
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The mini-player icon follows playWhenReady only, not playbackState, so it shows
                // pause while buffering too.
                if (playWhenReady) {
                    if (Global.isGlamz())
                        miniplayerPlay.setImageResource(R.drawable.ic_pause_golden);
                    else
                        miniplayerPlay.setImageResource(R.drawable.ic_media_pause_light);
                } else {
                    if (Global.isGlamz())
                        miniplayerPlay.setImageResource(R.drawable.ic_play_golden);
                    else
                        miniplayerPlay.setImageResource(R.drawable.ic_media_play_light);
                }
            }
        });
        // The player starts muted.
        player.getAudioComponent().setVolume(0);

        miniplayerPlay.setOnClickListener(view -> {
            if (isExoPlaying()) {
                pausePlayer();
            } else
                startPlayer();

        });

        miniplayerClose.setOnClickListener(view -> closeMinimizeLayout());


        sliding_layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Only offsets within 0..1 drive the background, size, slide and bottom-nav
                // transitions; other values are ignored.
                if (slideOffset >= 0 && slideOffset <= 1) {
                    transitionBottomSheetBackgroundColor(slideOffset);
                    smoothResize(slideOffset);
                    smoothSlide(slideOffset);
                    smoothBnv(slideOffset);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    // Collapsed to the mini-player, the full controller is disabled and hidden so
                    // taps reach the mini-player controls.
                    simpleExoPlayerView.setUseController(false);
                    simpleExoPlayerView.hideController();

                    if (screenSize > 7) {
                        hideTabletNormalLayout();
                    }

                    if (Global.isGlamz() || Global.isMydiosingBooth() || Global.isB2B()) {
                        // For these builds dragging is re-enabled on collapse, undoing the lock
                        // set when the panel expanded.
                        sliding_layout.setTouchEnabled(true);
                    }

                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {

                    if (screenSize > 7) {
                        // While expanded on tablets, and on these builds when the cast mini
                        // controller is visible, the panel cannot be dragged.
                        sliding_layout.setTouchEnabled(false);
                    }
                    if (isCastMiniControllerShown() && (Global.isGlamz() || Global.isMydiosingBooth() || Global.isB2B())) {
                        sliding_layout.setTouchEnabled(false);
                    }

                    simpleExoPlayerView.setUseController(true);
                    simpleExoPlayerView.showController();

                    if (Global.isMydiosingBooth()) {
                        if (adsMode) {
                            // Order matters: the controller is enabled first, then turned off
                            // again during booth ads so playback controls stay hidden.
                            simpleExoPlayerView.setUseController(false);
                            simpleExoPlayerView.hideController();
                        }
                    }

                    if (screenSize > 7) {
                        showTabletNormalLayout();
                    }

                    // Expanded, the panel covers the content, so the bottom margin reserved for
                    // the nav bar is dropped.
                    setContentMargin(0);
                }
            }
        });

        mydioPos = MydioPos.getInstance(this);

        if (screenSize <= 7) {
            // The country code is queried only on phone-sized screens.
            ModelQueryLocation.queryGetCountryCode(Global.sessionId, this);
        }

        if (Global.isMydiosingBooth() || Global.isB2B()) {
            setupCustomNavItem();
        }

        if (!(Global.isMydiosingBooth() || Global.isGlamz() || Global.isB2B() || Helper.isSubscription())) {
            CastContext castContext = CastUtils.getCastContext(this);
            // Free consumer users cannot keep a cast session: any current one is ended, and the
            // false argument ends it without stopping the receiver app.
            castContext.getSessionManager().endCurrentSession(false);
        }

        if ((Global.isMydiosingBooth() || Global.isB2B())
                && firebaseRemoteConfig.getBoolean(getString(R.string.minutes_expiration_reminder))
        ) {
            ModelPackage.fetchMyPackage((payload, error) -> {
                // A null payload schedules no expiry reminders.
                if (payload == null) {
                    return;
                }

                NotificationPackageExpiredReceiver notificationPackageExpiredReceiver = new NotificationPackageExpiredReceiver();

                // Free-trial and paid-package expiry reminders are scheduled independently, each
                // only when its date is present.
                if (payload.freeTrialExpDate != null) {
                    notificationPackageExpiredReceiver.setFreeTrialExpiredNotif(this, payload.freeTrialExpDate);
                }

                if (payload.paidPackageExpDate != null) {
                    notificationPackageExpiredReceiver.setPackageExpiredNotif(this, payload.paidPackageExpDate);
                }
            });
        }
    }

}
