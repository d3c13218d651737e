/*
 * Plays a song's backing track with ExoPlayer under a front-camera selfie preview, and records the
 * singer with MediaRecorder into an MP4 in the app's internal files directory. Recording starts
 * only after a 3-2-1 countdown. The countdown opens at the first player STATE_READY callback after
 * onBtnStart or doRestartRecording has set isShowDialog321, and the runnable's last tick calls
 * startRecordingNow, doRecord and prepareRecord in turn. The take ends when the track reaches
 * STATE_ENDED or when the user quits or saves through the pause menu. onMenuSave measures the
 * take's length against the player position, stores a recording row and a notification row through
 * DatabaseConfig, and opens ScreenReview. The player, recorder, camera, outputFile and the
 * running/isRecording flags are shared across lifecycle callbacks, player events and button
 * handlers, so every stop or release path checks them for null before use.
 */
package com.evromex.mydiosingapp;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ads.control.ads.AperoAd;
import com.ads.control.ads.AperoAdCallback;
import com.ads.control.ads.bannerAds.AperoBannerAdView;
import com.ads.control.ads.wrapper.ApAdError;
import com.ads.control.ads.wrapper.ApInterstitialAd;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.ar.core.ArCoreApk;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evromex.adapter.ChoiceAdapter;
import com.evromex.config.DatabaseConfig;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.exoplayer2.FullloadLoadControl;
import com.evromex.exoplayer2.SimpleExoPlayer;
import com.evromex.library.Helper;
import com.evromex.model.ModelSubscription;
import com.evromex.model.QuerySongOne;
import com.evromex.util.FirebaseAnalyticsUtil;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

/**
 * Activity that listens to the player's state and audio-session events, to visibility changes of
 * the player controls, to touches on the pause-menu items and to the song query result.
 */
public class ScreenRecording extends AppCompatActivity implements Player.EventListener,
    PlayerControlView.VisibilityListener, View.OnTouchListener, QuerySongOne.IModelQuery, AudioRendererEventListener {
    /**
     * True while the recorder is started and not yet stopped. Every stop path checks it together
     * with recorder != null, so a recorder is stopped at most once.
     */
    boolean running = true;
    /**
     * Display rotation seen last. The orientation listener does nothing until the rotation
     * reported by the window manager differs from this value.
     */
    int lastRotation;
    /**
     * Fetched in onCreate so it can be shown when a take is saved, if the remote config flag
     * allows it.
     */
    ApInterstitialAd mInterstitialAd;
    FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    public static ChoiceAdapter adapter;
    public static final String ROTATE_Land0 = "LANDSCAPE0";
    public static final String ROTATE_Land180 = "LANDSCAPE180";
    public static final String ROTATE_Port = "PORTRAIT";
    /**
     * Parallel to rotasiLayout and checkec, all three with three entries: index 0 pairs
     * landscape_1 with LANDSCAPE0, index 1 pairs landscape_2 with LANDSCAPE180, and index 2 pairs
     * portrait with PORTRAIT.
     */
    public static int[] images = {
        R.drawable.landscape_1,
        R.drawable.landscape_2,
        R.drawable.portrait
    };
    public static boolean[] checkec = {false, false, false};
    public static final String[] rotasiLayout = {ROTATE_Land0, ROTATE_Land180, ROTATE_Port};
    /**
     * Static, so other classes can reach the toggles of the live activity. onDestroy clears them
     * only when the finishing activity is the current instance.
     */
    public static ToggleButton btnEQ, btnPitch, btnTempo, btnFilter;
    /**
     * Backgrounds of the pause-menu and guest-menu items. onTouch sets them while a menu entry is
     * pressed and resets them when the touch ends.
     */
    RelativeLayout menu1, menu2, menu3, menu4, menu41, menu5;
    private View rootView;
    private SeekBar progressBar;
    private TextView tvCurrent, tvDuration;
    /**
     * Writes into formatBuilder. stringForTime empties the builder before each format call so
     * earlier output is not appended to.
     */
    private Formatter formatter;
    private StringBuilder formatBuilder;
    SeekBar seekBarTempo;
    private static final String TAG = "ScreenRecording";
    /**
     * Compared with the device's OpenGL ES version string parsed as a double, for example "3.1"
     * becomes 3.1.
     */
    private static final double MIN_OPENGL_VERSION = 3.0;
    /**
     * Scale of the progress seek bar. A position becomes position * 1000 / duration, so the bar
     * moves in thousandths of the track.
     */
    private static final int PROGRESS_BAR_MAX = 1000;
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        // Installed as the process-wide cookie handler in onCreate. It keeps cookies only from the
        // server that set them, and the media HTTP requests of the player use it.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
    /**
     * Most recent activity instance. onCreate sets it and onDestroy clears it.
     */
    public static ScreenRecording instance;
    /**
     * Cached by isDeviceSupported and maybeEnableKarafunButton from ARCore's availability check.
     */
    private static ArCoreApk.Availability availability;
    TextView tvCounter;
    Dialog dialog321;
    Camera camera;
    /**
     * outputFile is the absolute path of the current take. It becomes null when stopping fails or
     * after a successful save, and onDestroy deletes whatever path is still set. URLPOSTER_SONG is
     * filled from the song query and stored with the recording.
     */
    String outputFile,URLPOSTER_SONG;
    boolean isOrientationLock = false;
    boolean isRecording = false;
    boolean isShowMenu = false;
    /**
     * Set once the user taps btnStartSinging. It decides which of btnStart and btnStartSinging the
     * btnEQ toggle shows or hides.
     */
    boolean isSinging = false;

    /**
     * Effect popups. initializePlayer sets eq back to null so the equalizer is rebuilt for the new
     * player's audio session. nada and tempo keep the values the user chose and are passed to each
     * other when rebuilt.
     */
    PopupEQ eq;
    PopupTempo tempo;
    PopupNada nada;

    /**
     * Set by onBtnStart and doRestartRecording, and consumed at the next STATE_READY callback,
     * which dismisses the progress dialog and opens the countdown.
     */
    boolean isShowDialog321 = false;

    /**
     * Starts at 3 and counts down one step per interval. Only doRestartRecording sets it back to
     * 3.
     */
    int dialog321Counter = 3;
    /**
     * Milliseconds between countdown ticks.
     */
    final int interval = 1000;
    Handler handler = new Handler();
    Runnable runnable;
    OrientationEventListener orientationEventListener;
    /**
     * Request codes that onRequestPermissionsResult uses to tell the two permission results apart.
     */
    public static final int READ_EXTERNAL_STORAGE_PERMISSION = 5151;
    private static final int NOTIFICATION_POLICY_PERMISSION = 5150;
    MediaRecorder recorder;
    Tooltip.TooltipView selectTool;
    private SelfieSurfaceView preview;
    private SurfaceHolder previewHolder;
    int orientation;
    //toggle btn
    private ToggleButton mToggleVocalOnOff;
    private Switch mSwtch;
    /**
     * Stored in the recording row as "Yes" or "No", following the camera switch.
     */
    private String useCamera = "Yes";
    //karafun
    private TextView karafie, karaclick;

    /**
     * Shared by the data source factories that are built with useBandwidthMeter true, so adaptive
     * track selection sees the same bandwidth estimate.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    
    private String userAgent;

    AperoBannerAdView aperoBannerAdView;
    private SimpleExoPlayerView simpleExoPlayerView;
    private final float debugTempo = 0.8f;
    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer player;
    private boolean shouldAutoPlay;

    // -1 means no audio session has been reported yet
    private int audioSessionId = -1;

    /**
     * True after a new player is built or after a playback error. initializePlayer prepares a
     * media source only while it is set and clears it once prepare has been called.
     */
    private boolean playerNeedsSource;

    /**
     * Filled by releasePlayer and applied when initializePlayer next builds a player.
     * playerPosition may be C.TIME_UNSET, which means the default position of playerWindow.
     */
    private boolean shouldRestorePosition;
    private int playerWindow;
    private long playerPosition;

    private EventLogger eventLogger;
    public static final String INTENT_VOCAL_POS = "vocalPos";
    /**
     * timeRecAwal and timeRecAkhir hold System.nanoTime at start and stop. timeRecExo holds the
     * player position in milliseconds when the take stopped, and onMenuSave uses it as the track
     * length the singer covered.
     */
    long timeRecAwal, timeRecAkhir, timeRecExo;
    private ProgressDialog pd;
    private View decorView;
    private ViewGroup blurViewGroup;

    /**
     * Intent extra keys. initializePlayer reads the DRM ones and the PREFER_EXTENSION_DECODERS
     * one, and startActivity writes CONTENT_TYPE_EXTRA.
     */
    public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";
    public static final String ACTION_VIEW_LIST = "com.google.android.exoplayer.demo.action.VIEW_LIST";
    public static final String URI_LIST_EXTRA = "uri_list";
    public static final String EXTENSION_LIST_EXTRA = "extension_list";
    public static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    public static final String DRM_LICENSE_URL = "drm_license_url";
    public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";
    public static final String CONTENT_ID_EXTRA = "content_id";
    public static final String CONTENT_TYPE_EXTRA = "content_type";
    public static final String PROVIDER_EXTRA = "provider";
    private static final String CONTENT_EXT_EXTRA = "type";
    public static final String EXTENSION_EXTRA = "extension";
    private Handler mainHandler;

    private MappingTrackSelector trackSelector;
    private boolean badUrl;
    private AlertDialog alertDialog;
    /**
     * Registered in onResume for headset plug broadcasts and unregistered in onStop.
     */
    private MusicIntentReceiver myReceiver;
    /**
     * 0 until the first broadcast, 1 when a headset is plugged in and -1 when it is not. The
     * btnStart handler sets it to 2, which makes the no-headphone dialog go on into onBtnStart
     * when it is closed.
     */
    private int headphoneState;

    public static final String INTENT_URL = "url";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_ARTIST = "artist";
    public static final String INTENT_SONGID = "songId";
    public static final String INTENT_ROTATE = "rotation";

    
    /**
     * Builds the launch intent. The song URL, when given, becomes the intent data that
     * initializePlayer plays. The stored rotation preference, or "" when none is stored, travels
     * as an extra along with title, artist, song id and vocal position.
     */
    public static void startActivity(Context context, String url, String title, String artist,
                                     int songId, int vocalPos) {
        FirebaseAnalyticsUtil.setPropertyArtist(artist);
        Intent intent = new Intent(context, ScreenRecording.class);
        if (url != null) {
            intent.setData(Uri.parse(url));
        }

        String rotate = Helper.readString(INTENT_ROTATE, "");
        intent.putExtra(INTENT_ROTATE, rotate);

        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_ARTIST, artist);
        intent.putExtra(INTENT_SONGID, songId);
        intent.putExtra(INTENT_VOCAL_POS, vocalPos);
        intent.putExtra(CONTENT_TYPE_EXTRA, 0);

        context.startActivity(intent);
    }

    /**
     * Returns true only when the GL ES version is at least 3.0 and ARCore is installed or gets
     * installed. For example, "2.0" shows the OpenGL message and returns false. Every false result
     * except an install request or a declined install first shows a message dialog.
     */
    private static boolean isDeviceSupported(final Activity activity) {
        String openGlVersionString =
                ((ActivityManager) Objects.requireNonNull(activity.getSystemService(Context.ACTIVITY_SERVICE)))
                        .getDeviceConfigurationInfo().getGlEsVersion();
        if (Double.parseDouble(openGlVersionString) < MIN_OPENGL_VERSION) {
            com.evromex.library.Dialog.showMessage(activity,
                    activity.getString(R.string.opengl_not_supported),
                    activity.getString(R.string.ok), DialogInterface::dismiss);

            return false;
        } else {
            // UNKNOWN_* states are treated as errors here; no polling happens in this method.
            availability = ArCoreApk.getInstance().checkAvailability(activity);
            switch (availability) {
                case UNKNOWN_CHECKING:
                case UNKNOWN_TIMED_OUT:
                case UNKNOWN_ERROR:
                    com.evromex.library.Dialog.showMessage(activity,
                            activity.getString(R.string.arcore_unknown_error),
                            activity.getString(R.string.ok), DialogInterface::dismiss);
                    return false;
                case UNSUPPORTED_DEVICE_NOT_CAPABLE:
                    com.evromex.library.Dialog.showMessage(activity,
                            activity.getString(R.string.arface_required_arcore),
                            activity.getString(R.string.ok), DialogInterface::dismiss);
                    return false;
                case SUPPORTED_NOT_INSTALLED:
                    try {
                        // Request ARCore installation or update if needed.
                        ArCoreApk.InstallStatus installStatus = ArCoreApk.getInstance().requestInstall(activity, true);
                        switch (installStatus) {
                            case INSTALL_REQUESTED:
                                return false;
                            case INSTALLED:
                            default:
                                break;
                        }
                    } catch (UnavailableUserDeclinedInstallationException e) {
                        return false;
                    } catch (UnavailableDeviceNotCompatibleException e) {
                        // Should never be called if checkAvailability returned SUPPORTED_NOT_INSTALLED.
                        return false;
                    }
                    // Reached only when the install status is INSTALLED or any other non-requested
                    // status.
                    return true;
                case SUPPORTED_APK_TOO_OLD:
                    com.evromex.library.Dialog.showMessage(activity,
                            activity.getString(R.string.outdated_arcore),
                            activity.getString(R.string.ok), DialogInterface::dismiss);
                    return false;
                case SUPPORTED_INSTALLED:
                    return true;
                default:
                    return true;
            }
        }
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested as soon as the activity is created so the ad has time to load before the user
        // saves.
        mInterstitialAd = AperoAd.getInstance()
                .getInterstitialAds(this,"YOUR_INTERSTITIAL_AD_UNIT_ID");
        instance = this;
        // The first player is built paused, and playback begins only when the user taps
        // btnStartSinging.
        shouldAutoPlay = false;

        orientation = Helper.getOrientation(this);

        // Baseline for landscapeFix, so the first sensor event with the same rotation causes no
        // camera reorientation.
        lastRotation = getWindowManager().getDefaultDisplay().getRotation();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        userAgent = Util.getUserAgent(this, Helper.getApplicationName(this));
        // Media chunks go through the factory that feeds the bandwidth meter. Manifests in
        // buildMediaSource use a factory without it.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        DeviceDetect detect = new DeviceDetect();
        setContentView(R.layout.recording_activity);
        // Screens with a size value above 7 are switched to landscape through DeviceDetect.
        double screenSize = detect.screen_size(this);

        decorView = getWindow().getDecorView();
        blurViewGroup = decorView.findViewById(android.R.id.content);
        BlurView blurViewvocal = findViewById(R.id.blurViewVocal);
        initBlurView(blurViewvocal);

        BlurView blurViewEq = findViewById(R.id.blurViewEq);
        initBlurView(blurViewEq);

        BlurView blurViewTempo = findViewById(R.id.blurViewTempo);
        initBlurView(blurViewTempo);

        BlurView blurViewPitch = findViewById(R.id.blurViewPitch);
        initBlurView(blurViewPitch);

        BlurView blurViewFilter = findViewById(R.id.blurViewFilter);
        initBlurView(blurViewFilter);

        BlurView blurViewSw = findViewById(R.id.swContainerBlurView);
        initBlurView(blurViewSw);
        btnEQ = findViewById(R.id.btnEQ);
        btnPitch = findViewById(R.id.btnNada);
        btnTempo = findViewById(R.id.btnTempo);
        btnFilter = findViewById(R.id.btnFilter);
        final CardView vieww = findViewById(R.id.swContainer);
        aperoBannerAdView = findViewById(R.id.bannerView);
        // When the remote flag is false the banner view is hidden, but loadBanner is still called.
        if (!mFirebaseRemoteConfig.getBoolean("apero_banner_recording_screen")){
            aperoBannerAdView.setVisibility(View.GONE);
        }
        aperoBannerAdView.loadBanner(this,"YOUR_BANNER_AD_UNIT_ID");
        // btnEQ also has the click listener onBtnEQ below, so both run on a tap. This one shows or
        // hides the camera switch card and whichever start button matches isSinging.
        btnEQ.setOnCheckedChangeListener((compoundButton, b) -> {
            if (null != eq) {
                eq.setEnabled(true);
            }
            if (b) {
                vieww.setVisibility(View.VISIBLE);
                if (!isSinging)
                    findViewById(R.id.btnStartSinging).setVisibility(View.VISIBLE);
                else findViewById(R.id.btnStart).setVisibility(View.VISIBLE);
            } else {
                vieww.setVisibility(View.GONE);
                if (!isSinging)
                    findViewById(R.id.btnStartSinging).setVisibility(View.GONE);
                else findViewById(R.id.btnStart).setVisibility(View.GONE);
            }
        });

        pd = Helper.progressDialog(this);
        pd.setCancelable(false);
        //fitur speed audio ditutup
        if (Build.VERSION.SDK_INT <=22 ) {
            findViewById(R.id.pitchLayout).setVisibility(View.GONE);
            findViewById(R.id.tempoLayout).setVisibility(View.GONE);
        }
        if (Build.VERSION.SDK_INT <24){
            findViewById(R.id.filterLayout).setVisibility(View.GONE);
        }

        if (screenSize > 7 ) {
            detect.setlandscape(this);
        }

        findViewById(R.id.info_recording).setVisibility(View.VISIBLE);
        findViewById(R.id.info_recording).
            setOnClickListener(view -> {

                // The info dialog is built in code: a padded text view inside a scroll view, so
                // long help text can scroll.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                LinearLayout parent = new LinearLayout(this);
                parent.setPadding(40,40,40,40);
                TextView details = new TextView(this);
                details.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                details.setTextSize(2, 14f);
                details.setText(getText(R.string.info_recording_det));
                parent.addView(details);

                ScrollView scroll = new ScrollView(this);
                scroll.addView(parent);
                builder.setView(scroll);

                builder.setNegativeButton(R.string.close, (d, n) -> {
                    d.dismiss();
                });
                builder.show();
        });

        // Song id 0 is sent when the extra is missing. onQuery receives the result and picks up
        // the poster URL or closes the activity on an error code.
        int songId = getIntent().getIntExtra(INTENT_SONGID, 0);
        QuerySongOne.querySongOne(Global.sessionId, String.valueOf(songId), this);
        simpleExoPlayerView = findViewById(R.id.player_view);
        simpleExoPlayerView.setControllerVisibilityListener(this);
        simpleExoPlayerView.requestFocus();

        mToggleVocalOnOff = findViewById(R.id.btnVocal);
        //karafie true
        karafie = findViewById(R.id.karafie);
        //karafie false
        karaclick = findViewById(R.id.karaclick);
        // The active label of the camera switch is drawn in white and the other in grey.
        // onSwitchCamera swaps these colors.
        karafie.setTextColor(Color.parseColor("#ffffff"));
        karaclick.setTextColor(Color.parseColor("#676684"));
        // openCamera sets up the preview surface first, so previewCamera, which landscapeFix can
        // reach through sensor events, finds the tooltip already created.
        openCamera();

        landscapeFix();

        myReceiver = new MusicIntentReceiver();
        findViewById(R.id.framelayout).setOnClickListener(this::onViewClick);
        findViewById(R.id.btnEQ)
            .setOnClickListener(this::onBtnEQ);
        findViewById(R.id.btnTempo)
            .setOnClickListener(this::onBtnTempo);
        findViewById(R.id.btnNada)
            .setOnClickListener(this::onBtnNada);
        findViewById(R.id.btnFilter)
                .setOnClickListener(view -> onBtnFilter());

        mToggleVocalOnOff.setOnCheckedChangeListener(this::onToggleVocalOnOff);
        // With no headset (state -1) the state becomes 2 and the warning dialog opens, and closing
        // it then calls onBtnStart. Once the state is 2, later taps go straight to onBtnStart
        // until a headset broadcast changes it.
        findViewById(R.id.btnStart)
            .setOnClickListener(view -> {
                if (headphoneState == -1) {
                    headphoneState = 2;
                    showNoHeadPhoneDialog();
                } else {
                    onBtnStart(view);
                }
            });

        // Swaps to btnStart and replays the track from the beginning so the user can rehearse
        // before recording. If no player exists yet, only the buttons and isSinging change.
        findViewById(R.id.btnStartSinging)
            .setOnClickListener(view -> {
            Button btnStart = findViewById(R.id.btnStart);
            btnStart.setVisibility(View.VISIBLE);
            btnStart.setEnabled(true);
            Button btnStartSinging = findViewById(R.id.btnStartSinging);
            btnStartSinging.setVisibility(View.INVISIBLE);
            btnStartSinging.setEnabled(false);

            isSinging = true;
            if (null == player) {
                return;
            }
            player.seekTo(0);
            player.setPlayWhenReady(true);
        });
        mSwtch = findViewById(R.id.swCamera);
        mSwtch.setOnCheckedChangeListener((compoundButton, b) -> {
            onSwitchCamera(compoundButton);
        });
        findViewById(R.id.restartRec).setOnClickListener(view -> {
            onMenuRestartRecording();
        });
        findViewById(R.id.quitRec).setOnClickListener(view -> {
            onMenuQuitRecording();
        });
        // The save entry of the normal pause menu goes through the interstitial path. The guest
        // menu's playGuest_1 saves directly.
        findViewById(R.id.saveRec).setOnClickListener(view -> {
            loadIntersOnMenuSave();
        });



        findViewById(R.id.playGuest).setOnClickListener(view -> {
            onMenuRestartRecording();
        });

        findViewById(R.id.playGuest_1).setOnClickListener(view -> {
            onMenuSave();
        });

        findViewById(R.id.quitGuest).setOnClickListener(view -> {
            onMenuQuitRecording();
        });

        // Countdown tick. With the counter at 3 the dialog shows "3", then after one, two and
        // three seconds the counter reads 2, 1 and 0. At 0 the dialog is dismissed and recording
        // starts, about three seconds after the dialog appeared.
        runnable = new Runnable() {
            @Override
            public void run() {
                dialog321Counter--;
                if (dialog321Counter > 0) {
                    tvCounter.setText(String.valueOf(dialog321Counter));
                    handler.postDelayed(runnable, interval);
                } else {
                    // Skips starting the recorder if the activity is already finishing when the
                    // last tick fires.
                    if (!isFinishing()) {
                        if (null != dialog321 && dialog321.isShowing()) {
                            dialog321.dismiss();
                        }
                        startRecordingNow();
                    }

                }
            }
        };

        menu1 = findViewById(R.id.satu);
        menu2 = findViewById(R.id.dua);
        menu3 = findViewById(R.id.tiga);
        menu4 = findViewById(R.id.empat);
        menu41 = findViewById(R.id.empat_1);
        menu5 = findViewById(R.id.lima);
        // The touch listener only changes the look of the menu items. onTouch returns false, so
        // the click listeners above still run.
        findViewById(R.id.restartRec).setOnTouchListener(this);
        findViewById(R.id.quitRec).setOnTouchListener(this);
        findViewById(R.id.saveRec).setOnTouchListener(this);
        findViewById(R.id.quitGuest).setOnTouchListener(this);
        findViewById(R.id.playGuest).setOnTouchListener(this);
        findViewById(R.id.playGuest_1).setOnTouchListener(this);

        initProgressUI();
        // muteStream is also called again from onRequestPermissionsResult once the notification
        // policy permission is granted.
        requestForNotificationPolicyAccess();
        Helper.muteStream(this);

    }

    private void requestForNotificationPolicyAccess() {
        // Both branches make the same request; on API below 23 nothing is requested. The result
        // arrives in onRequestPermissionsResult under NOTIFICATION_POLICY_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_NOTIFICATION_POLICY)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_NOTIFICATION_POLICY)) {
                    ActivityCompat.requestPermissions(this,
                            new String[] {Manifest.permission.ACCESS_NOTIFICATION_POLICY},
                            NOTIFICATION_POLICY_PERMISSION);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[] {Manifest.permission.ACCESS_NOTIFICATION_POLICY},
                            NOTIFICATION_POLICY_PERMISSION);
                }
            }
        }
    }

    void initProgressUI() {
        // Scales the seek bar to PROGRESS_BAR_MAX and sets up the formatter that stringForTime
        // reuses, so updateProgress allocates nothing per tick.
        progressBar = findViewById(R.id.progress);
        progressBar.setEnabled(true);
        progressBar.setMax(PROGRESS_BAR_MAX);

        rootView = findViewById(R.id.root);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        tvCurrent = findViewById(R.id.tvCurrent);
        tvDuration = findViewById(R.id.tvDuration);
    }

    void landscapeFix() {
        // An orientation of -1 (device lying flat) is ignored. Otherwise the listener acts only
        // when the display rotation changes: ROTATION_90 gives landscape with camera rotation 0,
        // and any other new rotation gives reverse landscape with camera rotation 180.
        orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != -1) {
                    int deviceRotation = getWindowManager().getDefaultDisplay().getRotation();
                    if (deviceRotation == lastRotation) {
                        return;
                    }
                    lastRotation = deviceRotation;

                    if (ScreenRecording.this.lastRotation == Surface.ROTATION_90) {
                        if (null != camera) {
                            camera.setDisplayOrientation(0);
                        }
                        // The new orientation also drives prepareRecord's orientation hint for a
                        // take started afterwards.
                        ScreenRecording.this.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        if (null != camera) {
                            camera.setDisplayOrientation(180);
                        }
                        ScreenRecording.this.orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    }
                    previewCamera();
                }
            }
        };

        // Sensors that cannot report orientation leave the listener disabled, so orientation keeps
        // the value read in onCreate.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        } else {
            orientationEventListener.disable();
        }
    }

    @Override
    public void onBackPressed() {
        // While recording, back does not leave the screen; it opens or closes the pause menu.
        if (!isRecording) {
            super.onBackPressed();
        } else {
            onBackPressedImpl();
        }
    }

    private void onBackPressedImpl() {
        // Also called from the countdown dialog's back handler. There isRecording is still false,
        // so the activity's default back handling runs.
        if (!isRecording) {
            super.onBackPressed();
        } else {
            // Guests get the popGuest menu and signed-in users get popResume. A second back press
            // hides the menu again.
            if (Objects.equals(Global.LOGINBY, "guest")) {
                View view = findViewById(R.id.popGuest);
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.INVISIBLE);
                    showMenuGuest(false);
                } else {
                    view.setVisibility(View.VISIBLE);
                    showMenuGuest(true);
                }
            } else {
                View view = findViewById(R.id.popResume);
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.INVISIBLE);
                    showMenuPlay(false);
                } else {
                    view.setVisibility(View.VISIBLE);
                    showMenuPlay(true);
                }
            }
        }
    }

    private void showTooltips() {
        // Tooltip anchored to the left of the selfie preview. Touching inside or outside closes
        // it, and it disappears on its own after 6000 ms. previewCamera removes it when the camera
        // is switched off.
        selectTool = Tooltip.make(
                this,
                new Tooltip.Builder()
                        .anchor(preview, Tooltip.Gravity.LEFT)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(true, false)
                                .outsidePolicy(true, false), 6000)
                        .activateDelay(900)
                        .showDelay(300)
                        .text(getText(R.string.drag_selfie_video))
                        .maxWidth(600)
                        .withArrow(true)
                        .withOverlay(true)
                        .withStyleId(R.style.ToolTipLayoutCustomStyle)
                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                        .build()
        );
        selectTool.show();
    }

    private void initBlurView(BlurView blurView) {
        // Each BlurView blurs the window's content root behind it with radius 2. The window
        // background clears each blurred frame.
        Drawable windowBackground = decorView.getBackground();
        blurView.setupWith(blurViewGroup)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(2f)
                .setHasFixedTransformationMatrix(false);
    }

    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        // Prefers sizes within 0.05 of the requested aspect ratio and, among them, the height
        // nearest h. For w=640, h=480 (ratio 1.333), 1280x720 is skipped (1.778), 320x240 differs
        // by 240 and 640x480 by 0, so 640x480 wins. With no ratio match it falls back to the
        // nearest height, and null sizes return null.
        final double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double) w / h;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }


    void stopCamera() {
        // Safe to call more than once: after the first call camera is null and later calls return
        // at once.
        if (null == camera) {
            return;
        }
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    void openCamera() {
        preview = findViewById(R.id.preview);
        // Keeps the preview surface above the player view so the selfie stays visible over the
        // video.
        preview.setZOrderOnTop(true);
        showTooltips();

        ViewGroup.LayoutParams lp = preview.getLayoutParams();
        // The preview box is set up for landscape. In portrait its width and height are swapped,
        // so 200x150 becomes 150x200.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            int swap = lp.width;
            lp.width = lp.height;
            lp.height = swap;
        }

        previewHolder = preview.getHolder();
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The camera's life follows the preview surface: it is opened in surfaceCreated and
        // released in surfaceDestroyed.
        previewHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // If no front camera is available, the activity shows a message and finishes, and
                // the following callbacks find camera null.
                camera = Helper.getFrontFacingCamera();
                if (null == camera) {
                    com.evromex.library.Dialog.showMessage(getApplicationContext(),
                            getString(R.string.failed_camera_preview),
                            getString(R.string.ok),
                            dialog -> {
                                dialog.dismiss();
                                finish();
                            });
                    return;
                }

                // Orientations not listed leave the camera's default display rotation.
                switch (orientation) {
                    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                        camera.setDisplayOrientation(0);
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                        camera.setDisplayOrientation(90);
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                        camera.setDisplayOrientation(180);
                        break;
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
                // Applies the first supported preview size whose ratio equals 320/240 exactly, for
                // example 640x480. This matches the recorder's 320x240 video size. If none
                // matches, the camera keeps its default size.
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    float targetRatio = (float) 320 / (float) 240;
                    for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                        if ((float) size.width / (float) size.height == targetRatio) {
                            parameters.setPreviewSize(size.width, size.height);
                            camera.setParameters(parameters);
                            break;
                        }
                    }
                    // If surfaceCreated left camera null, getParameters above throws a
                    // NullPointerException, which the RuntimeException branch reports by showing
                    // the message and finishing.
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                    camera.autoFocus(null);

                    previewCamera();
                } catch (IOException exception) {
                } catch (RuntimeException rexception) {
                    com.evromex.library.Dialog.showMessage(getApplicationContext(),
                            getString(R.string.failed_camera_preview),
                            getString(R.string.ok),
                            dialog -> {
                                dialog.dismiss();
                                finish();
                            });
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                stopCamera();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // From API 24 on the player is built in onStart, and on API 23 and lower in onResume,
        // matching where releasePlayer runs.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
        // onStop removes the countdown tick. This puts it back when the activity returns while the
        // countdown dialog is still up.
        if (null != dialog321 && dialog321.isShowing()) {
            handler.postDelayed(runnable, interval);
        }
    }

    @Override
    public void onResume() {
        // Registered on each resume so the headphone state is current before the user can start.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(myReceiver, filter);
        super.onResume();
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
        // On API 24 and up this builds the player only if onStart did not, for example when a
        // source error left it null.
        if ((Util.SDK_INT <= 23 || player == null)) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // On API 23 and lower the player is released as soon as the activity pauses. Newer APIs
        // wait for onStop.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
        orientationEventListener.disable();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the countdown so recording cannot start while the activity is in the background.
        handler.removeCallbacks(runnable);
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
        // Leaving the screen stops any take in progress and releases the camera. The file stays at
        // outputFile until onDestroy or a save.
        doStopRecorder();
        Helper.restoreStream(this);
        // The catch covers an unregister for a receiver that is not currently registered.
        try {
            unregisterReceiver(myReceiver);
        } catch (IllegalArgumentException e) {
            // Already unregistered, nothing to do.
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Without storage access there is nothing to play, so the activity closes.
            case READ_EXTERNAL_STORAGE_PERMISSION:
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initializePlayer();
                } else {
                    showToast(R.string.storage_permission_denied);
                    finish();
                }
                break;
            case NOTIFICATION_POLICY_PERMISSION:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Helper.muteStream(this);
                } else {
                    showToast(R.string.request_to_grant_notification_policy_permission);
                }
                // Returns instead of breaking, so only other request codes reach the superclass.
                return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Statics are cleared only by the activity that set them, and only when it is really
        // finishing, so a newer instance keeps its buttons.
        if (instance == this && isFinishing()) {
            instance = null;
            btnEQ = null;
            btnPitch = null;
            btnTempo = null;
            btnFilter = null;
        }
        // A take that was never saved is removed. onMenuSave sets outputFile to null so a saved
        // take survives.
        if (null != outputFile) {
            new File(outputFile).delete();
        }
        if (!isFinishing()) {
            finish();
        }

    }

    // Internal methods
    private void initializePlayer() {
        // Builds a player only when none exists, then prepares a media source only if
        // playerNeedsSource is set, so repeated calls from onStart and onResume are harmless.
        Intent intent = getIntent();
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            intent.getBooleanExtra(PREFER_EXTENSION_DECODERS, false);
            UUID drmSchemeUuid = intent.hasExtra(DRM_SCHEME_UUID_EXTRA)
                ? UUID.fromString(intent.getStringExtra(DRM_SCHEME_UUID_EXTRA)) : null;
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
            if (drmSchemeUuid != null) {
                String drmLicenseUrl = intent.getStringExtra(DRM_LICENSE_URL);
                String[] keyRequestPropertiesArray =
                    intent.getStringArrayExtra(DRM_KEY_REQUEST_PROPERTIES);
                HashMap<String, String> keyRequestProperties;
                // Key request properties come as a flat key/value array. ["a","1","b","2"] gives
                // {a=1, b=2}, a trailing odd element is dropped, and fewer than two entries give
                // null.
                if (keyRequestPropertiesArray == null || keyRequestPropertiesArray.length < 2) {
                    keyRequestProperties = null;
                } else {
                    keyRequestProperties = new HashMap<>();
                    for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                        keyRequestProperties.put(keyRequestPropertiesArray[i],
                            keyRequestPropertiesArray[i + 1]);
                    }
                }
                try {
                    drmSessionManager = buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl,
                        keyRequestProperties);
                } catch (UnsupportedDrmException e) {
                    // Picks the message from the API level and the exception reason. Without a DRM
                    // manager the player is not built, and later calls try again.
                    int errorStringId = Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                        : (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                        ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
                    showToast(errorStringId);
                    return;
                }
            }

            eventLogger = new EventLogger();

            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            // A new player means a new audio session. Clearing eq makes onBtnEQ wait for
            // onAudioSessionId before building the equalizer.
            audioSessionId = -1;
            eq = null;
            player = new SimpleExoPlayer(
                    this,
                    trackSelector,
                    new FullloadLoadControl(),  drmSessionManager);

            player.addListener(this);
            simpleExoPlayerView.setPlayer(player);

            // Restores the position that releasePlayer saved. C.TIME_UNSET means the window was
            // not seekable, so playback starts at the window's default position.
            if (shouldRestorePosition) {
                if (playerPosition == C.TIME_UNSET) {
                    player.seekToDefaultPosition(playerWindow);
                } else {
                    player.seekTo(playerWindow, playerPosition);
                }
            }
            player.setPlayWhenReady(shouldAutoPlay);
            player.setAudioDebugListener(this);
            playerNeedsSource = true;
        }
        if (playerNeedsSource) {
            Uri uri = intent.getData();

            // A missing URL leaves playerNeedsSource true, so each later call shows the message
            // again instead of preparing.
            if (uri == null) {
                badUrl = true;

                com.evromex.library.Dialog.showMessage(this,
                        getString(R.string.video_empty),
                        getString(R.string.ok), null);

                return;
            }

            // Host-less URLs are relative to the media server. For example "/songs/a.mp4" becomes
            // Global.mediaServer + "/songs/a.mp4".
            if (uri.getHost() == null) {
                uri = Uri.parse(Global.mediaServer + uri.toString());
            }
            // An empty extension makes buildMediaSource infer the type from the URL's last path
            // segment.
            String extension = "";

            MediaSource mediaSource = buildMediaSource(uri, extension);
            // When a position was restored, resetPosition and resetState are false so prepare
            // keeps it.
            player.prepare(mediaSource, !shouldRestorePosition, !shouldRestorePosition);
            playerNeedsSource = false;
        }
    }

    @Override
    public void onAudioSessionId(int sessionId) {
        // Reported by the player's audio renderer. onBtnEQ needs this value before it can build
        // the equalizer.
        audioSessionId = sessionId;
    }


    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // For example "song.m3u8" is HLS, "song.mpd" is DASH, "song.ism" is SmoothStreaming and
        // "song.mp4" falls to TYPE_OTHER, which uses the extractor source. Any other type throws.
        @C.ContentType int type = Util.inferContentType(
                !TextUtils.isEmpty(overrideExtension) ? ("." + overrideExtension)
                        : uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_DASH:
                // Manifests are fetched through a factory without the bandwidth meter, while media
                // chunks use mediaDataSourceFactory.
                return new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri);

            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, eventLogger);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(UUID uuid,
                                                                           String licenseUrl, HashMap<String, String> keyRequestProperties
    ) throws UnsupportedDrmException {
        // Framework DRM needs API 18, so older devices get no session manager.
        if (Util.SDK_INT < 18) {
            return null;
        }
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl,
                buildHttpDataSourceFactory(false));


        return DefaultDrmSessionManager.newFrameworkInstance(uuid, drmCallback, keyRequestProperties);
    }

    @Override
     public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The next onStart or onResume builds a fresh player for the new intent's data, starting
        // from the beginning because position restoring is turned off.
        releasePlayer();
        shouldRestorePosition = false;
        setIntent(intent);
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // With useBandwidthMeter true the shared meter sees every transfer. The factory handles
        // local and content URIs and sends HTTP ones to the HTTP factory.
        return new DefaultDataSourceFactory(this, useBandwidthMeter ? BANDWIDTH_METER : null,
                buildHttpDataSourceFactory(useBandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, useBandwidthMeter ? BANDWIDTH_METER : null);
    }
    // Player.EventListener implementation

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Every state or play-when-ready change restarts the progress loop, which reschedules
        // itself only while playback is neither idle nor ended.
        updateProgress();

        switch (state) {
            case Player.STATE_READY:
                // Before the user has started singing, a ready track enables btnStartSinging.
                if (!isSinging) {
                    Button btnStartSinging = findViewById(R.id.btnStartSinging);
                    btnStartSinging.setVisibility(View.VISIBLE);
                    btnStartSinging.setEnabled(true);
                }

                // The pending countdown is opened here rather than in onBtnStart, so it begins
                // only after the rewound track has buffered. The progress dialog is dismissed
                // first; an exception from a dialog that is not attached is ignored.
                if (isShowDialog321) {
                    try {
                        pd.dismiss();
                    } catch (Exception ignore) {

                    }
                    showDialog321();
                    isShowDialog321 = false;
                }
                // The setup layout is shown until onBtnStart sets isShowMenu. The left column gets
                // the pitch control's height as its width, and the camera switch card is centred.
                if (!isShowMenu) {
                    findViewById(R.id.layoutLeftRecording).setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutLeftRecording).getLayoutParams().width =
                        findViewById(R.id.pitchLayout).getHeight();
                    findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
                    CardView vieww = findViewById(R.id.swContainer);
                    vieww.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    vieww.setLayoutParams(params);
                }
                break;

            case Player.STATE_ENDED:
                // Outside a take the track loops from the start, so rehearsal keeps playing.
                if(!isRecording){
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                }
                // At the end of the track the take is closed: stopped if still running, the player
                // position kept in timeRecExo, and the recorder released so doStopRecorder later
                // finds nothing to stop.
                if (recorder != null) {
                    if (running) {
                        stopRecorder();
                    }
                    timeRecAkhir = System.nanoTime();
                    timeRecExo = player.getCurrentPosition();
                    running=false;
                    recorder.release();
                    recorder = null;
                }

                // Guests get their menu toggled. Signed-in users get a dialog whose only button
                // saves the take.
                if (isRecording) {
                    if (Objects.equals(Global.LOGINBY, "guest")) {
                        View view = findViewById(R.id.popGuest);
                        if (view.getVisibility() == View.VISIBLE) {
                            view.setVisibility(View.INVISIBLE);
                            showMenuGuest(false);
                        } else {
                            view.setVisibility(View.VISIBLE);
                            showMenuGuest(true);
                        }
                    } else {
                        showMessage();
                    }
                }
                break;

            default:
                break;
        }
    }

    private void showMessage() {
        // Not cancelable, so after a finished take the only way on is Continue, which calls
        // onMenuSave.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.recording_is_finish)
                .setMessage(R.string.message_continue)
                .setCancelable(false)
                .setPositiveButton(R.string.continues,
                        (dialog, id) -> {
                            onMenuSave();
                            dialog.dismiss();
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // Do nothing.
    }

    @Override
    public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray trackSelections) {
        // Do nothing.
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Only renderer errors caused by decoder initialization produce a toast, with text chosen
        // by whether a decoder name, a decoder query failure or a secure decoder requirement is
        // present.
        String errorString = null;
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                    (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(R.string.error_no_secure_decoder,
                            decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder,
                            decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder,
                        decoderInitializationException.decoderName);
                }
            }
        }
        if (errorString != null) {
            showToast(errorString);
        }
        // Any error marks the source for re-preparing at the next initializePlayer call.
        playerNeedsSource = true;

    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Do nothing.
    }

    // User controls

    boolean isPlaying() {
        // Reports the play-when-ready flag, which stays true while the player is buffering.
        if (null == player) {
            return false;
        }
        return player.getPlayWhenReady();
    }

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    public void onViewClick(View view) {
        // Taps on the frame only matter during a take, where they toggle the guest or signed-in
        // pause menu like the back key.
        if (!isRecording) {
            return;
        }
        if (Objects.equals(Global.LOGINBY, "guest")) {
            View view0 = findViewById(R.id.popGuest);
            if (view0.getVisibility() == View.VISIBLE) {
                view0.setVisibility(View.INVISIBLE);
                showMenuGuest(false);
            } else {
                view0.setVisibility(View.VISIBLE);
                showMenuGuest(true);
            }
        } else {
            View view0 = findViewById(R.id.popResume);
            if (view0.getVisibility() == View.VISIBLE) {
                view0.setVisibility(View.INVISIBLE);
                showMenuPlay(false);
            } else {
                view0.setVisibility(View.VISIBLE);
                showMenuPlay(true);
            }

        }
    }

    private void releasePlayer() {
        // Keeps play-when-ready in shouldAutoPlay for the next player. A position is saved only
        // for a non-dynamic window: the current position if seekable, C.TIME_UNSET otherwise.
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            shouldRestorePosition = false;
            Timeline timeline = player.getCurrentTimeline();
            if (timeline != null) {
                playerWindow = player.getCurrentWindowIndex();
                
                // An empty timeline has no window at the current index, so the exception leaves
                // shouldRestorePosition false.
                try {
                    Timeline.Window window = timeline.getWindow(playerWindow, new Timeline.Window());
                    if (!window.isDynamic) {
                        shouldRestorePosition = true;
                        playerPosition = window.isSeekable ? player.getCurrentPosition() : C.TIME_UNSET;
                    }
                } catch (IndexOutOfBoundsException ignore) {
                
                }
            }
            // Dropping trackSelector and eventLogger with the player means initializePlayer
            // rebuilds all three together.
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }
    }

    public void onBtnTempo(View v) {
        // The tempo popup is built with the current value from nada, so a missing or zero value is
        // first made 1.0.
        if (null == nada) {
            nada = new PopupNada();
        }
        if (0.0 == nada.getNada()) {
            nada.setNada(1.0f);
        }
        // The popup is placed 20 px past btnNada's width, so a 120 px button gives an x offset of
        // 140. Each tap builds a new popup and carries over the last tempo, or 1.0 on the first
        // tap.
        double offsetX = 20.0;
        float tempoValue = (null == tempo)? 1.0f: tempo.getTempo();
        
        offsetX += findViewById(R.id.btnNada).getWidth();
        tempo = new PopupTempo(this, player, nada.getNada(), (int)offsetX);
        tempo.setTempo(tempoValue);
        // resetSeekbar turns the tempo value into a step index, so 1.05 puts the thumb at 4.
        tempo.seekBarTempo.setProgress(resetSeekbar(tempoValue));

        tempo.show(findViewById(R.id.rootTempo));
    }

    public void onBtnNada(View v) {
        // Mirrors onBtnTempo: a tempo value is made 1.0 if missing or zero before it is passed
        // into the new popup.
        if (null == tempo) {
            tempo = new PopupTempo();
        }
        if (0.0 == tempo.getTempo()) {
            tempo.setTempo(1.0f);
        }
        // Here the offset is vertical: 20 px plus btnNada's height.
        double offsetY = 20.0;
        float nadaValue = (null == nada)? 1.0f: nada.getNada();

        offsetY += findViewById(R.id.btnNada).getHeight();
        nada = new PopupNada(this, player, tempo.getTempo(), (int)offsetY);
        nada.setNada(nadaValue);
        nada.seekBarNada.setProgress(resetSeekbar(nadaValue)); 
        nada.show(findViewById(R.id.rootNada));
    }

    public void onBtnEQ(View v) {
        // Without a player there is no audio session to attach an equalizer to.
        if (isFinishing() || null == player) {
            return;
        }

        // The equalizer is built once per player and reused, with its x offset 50 px past the width of
        // btnNada.
        if (null == eq) {
            double offsetX = 50.0;
            offsetX += findViewById(R.id.btnNada).getWidth();
            if (audioSessionId != -1)
            eq = new PopupEQ(this, audioSessionId, orientation, (int)offsetX);
        }

        // The equalizer can only be created once the player reported its audio session
        if (null != eq) {
            eq.show(findViewById(R.id.root));
        }
    }

    private void onBtnFilter() {
        // isDeviceSupported shows its own message whenever it returns false during its checks.
        if (!isDeviceSupported(this)) {
            return;
        }

        Intent intent = getIntent();
        // Opens the filter recording screen with the same song URL, title, artist, id and vocal
        // position. Absent intent data is passed as null.
        ScreenFilterRecording.startActivity(this,
            intent.getData() == null ? null : intent.getData().toString(),
            intent.getStringExtra(INTENT_TITLE),
            intent.getStringExtra(INTENT_ARTIST),
            intent.getIntExtra(INTENT_SONGID, 0),
            intent.getIntExtra(INTENT_VOCAL_POS, 0));
    }

    private boolean prepareRecord() {
        File file;

        // Names the take after the current time in milliseconds, as <millis>.mp4 under
        // getFilesDir.
        String date = String.valueOf(new Date().getTime());
        file = new File(this.getFilesDir(), date + ".mp4");
        outputFile = file.getAbsolutePath();
        try {
            recorder = new MediaRecorder();
            // The camera must be unlocked before MediaRecorder can use it. Without a camera only
            // the microphone is recorded, and the file is audio-only MP4.
            if (null != camera) {
                camera.unlock();
                recorder.setCamera(camera);
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            }
            // MediaRecorder accepts these setters only in this order: sources, then output format,
            // then encoders and their settings, then output file and prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Stereo AAC at 96 kbps and 44.1 kHz.
            recorder.setAudioChannels(2);
            recorder.setAudioEncodingBitRate(96000);
            recorder.setAudioSamplingRate(44100);

            if (null != camera) {
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                // 320x240 matches the 4:3 preview size chosen in surfaceChanged.
                recorder.setVideoSize(320, 240);
                recorder.setVideoEncodingBitRate(767000);
                recorder.setPreviewDisplay(previewHolder.getSurface());
            }
            // Portrait and reverse portrait are both tagged 270. Reverse landscape is tagged 180
            // to match the camera display rotation set for it.
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    recorder.setOrientationHint(270);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    recorder.setOrientationHint(180);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    recorder.setOrientationHint(270);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    recorder.setOrientationHint(0);
                    break;
                default:
                    break;
            }

            recorder.setOutputFile(outputFile);
            recorder.prepare();
            return true;
        } catch (IllegalStateException e) {
            // Both failure paths release the recorder and give the camera back to the app, and the
            // method returns false so doRecord shows the failure message.
            releaseFailedRecorder();
        } catch (Exception e) {
            releaseFailedRecorder();
        }
        return false;
    }

    /** Stops the recorder; a take that fails to stop (no valid data) is deleted. */
    private void stopRecorder() {
        // outputFile becomes null on a failed stop, so onMenuSave reports the save as failed
        // instead of storing an empty take.
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            if (null != outputFile) {
                new File(outputFile).delete();
                outputFile = null;
            }
        }
    }

    private void releaseFailedRecorder() {
        // Relocks the camera so it is usable again after prepareRecord unlocked it. lock can throw
        // if the camera was never unlocked, and that is ignored.
        if (null != recorder) {
            recorder.release();
            recorder = null;
        }
        if (null != camera) {
            try {
                camera.lock();
            } catch (RuntimeException ignore) {
            }
        }
    }

    void doStopRecorder() {
        if (null == recorder) {
            return;
        }
        try {
            // running guards against calling stop a second time. STATE_ENDED may already have
            // stopped and released the recorder and cleared running, and in that case there is
            // nothing left here to stop or release.
            if (running) {
                /**
                 * stop selfie
                 */
                timeRecAkhir = System.nanoTime();
                // The player position is captured before the recorder stops so it lines up with
                // the end of the take.
                if (null != player)
                    timeRecExo = player.getCurrentPosition();

                running = false;
                stopRecorder();
                recorder.release();
                recorder = null;
            }
            // The camera is released even when no take was running, so after this call the preview
            // is gone for the rest of the activity.
            if (null != camera) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception ignored) {}

        // The track is paused on every stop, also when the recorder was already gone.
        if (null != player) {
            player.setPlayWhenReady(false);
        }
    }

    public void onSwitchCamera(View v) {
        // Only the switch passes itself here. The label colors follow the state, and previewCamera
        // shows or hides the preview.
        Switch mSwtchCam = (Switch) v;
        if (mSwtchCam.isChecked()) {
            useCamera = "Yes";
            //karafie true
            karafie.setTextColor(Color.parseColor("#ffffff"));
            karaclick.setTextColor(Color.parseColor("#676684"));
        } else {
            useCamera = "No";
            karafie.setTextColor(Color.parseColor("#676684"));
            karaclick.setTextColor(Color.parseColor("#ffffff"));
        }

        previewCamera();
    }

    private void previewCamera() {
        // Only visibility changes here; the camera stays open. startRecordingNow releases it if
        // the preview is still invisible when recording starts, which makes the take audio-only.
        View v = findViewById(R.id.preview);
        if (mSwtch.isChecked()) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.INVISIBLE);
            selectTool.remove();
        }
    }

    //start
    public void onBtnStart(View v) {
        // The progress dialog stays up until the next STATE_READY callback, where the countdown
        // opens because isShowDialog321 is set.
        pd.show();

        // Rewinds and pauses so the take starts with the song at 0 once the countdown ends.
        if(player != null) {
            player.seekTo(0);
            player.setPlayWhenReady(false);
        }

        prepareUI();

        // isShowMenu keeps STATE_READY from showing the setup layout again while recording.
        isShowMenu = true;
        isShowDialog321 = true;
    }

    void showDialog321() {
        // The dialog's back key removes the pending countdown tick before handing over to
        // onBackPressedImpl, so recording does not start after backing out.
        dialog321 = new Dialog(this) {
            @Override
            public void onBackPressed() {
                if (isShowing()) {
                    if (null != runnable) {
                        if (null != handler) {
                            handler.removeCallbacks(runnable);
                        }
                    }
                    super.onBackPressed();
                    onBackPressedImpl();
                }
            }
        };

        dialog321.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog321.setContentView(R.layout.dialog_321);
        dialog321.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        // Back handling goes only through the override above, and touches outside do not close the
        // countdown.
        dialog321.setCancelable(false);
        tvCounter = dialog321.findViewById(R.id.textView);
        tvCounter.setText(String.valueOf(dialog321Counter));
        dialog321.show();

        // First tick after one interval. Each tick posts the next until the counter reaches 0.
        handler.postDelayed(runnable, interval);
    }
    
    void startRecordingNow() {
        // If music volume is under 30% of the maximum it is raised to 70%. With a maximum of 15
        // and a current value of 4, 4/15 = 0.27, so the volume becomes (int)(15 * 0.7) = 10.
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if ((double)currentVolume / (double) maxVolume < 0.3) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume * 0.70f), 0);
        }
        
        // Orientation is locked once per activity so rotating mid-take cannot recreate the screen
        // or change the recorder's orientation hint.
        if (!isOrientationLock) {
            Helper.lockOrientation(this, orientation);
            isOrientationLock = true;
        }

        // With the camera switched off, the camera is released before prepareRecord runs, so the
        // take records audio only.
        if (findViewById(R.id.preview).getVisibility() == View.INVISIBLE) {
            stopCamera();
        }
        if (null != player) {
            player.seekTo(0);
            player.setPlayWhenReady(true);
        }
        // isRecording is set before the recorder starts. From here on, back and taps toggle the
        // pause menu and the end of the track closes the take.
        isRecording = true;
        doRecord();
    }

    void doRecord() {
        // Any failure in preparing or starting shows a message and closes the activity when it is
        // dismissed.
        if (prepareRecord()) {
            try {
                recorder.start();
                running = true;

                // The take's start time is taken right after the recorder starts.
                timeRecAwal = System.nanoTime();
            } catch (RuntimeException ex) {
                com.evromex.library.Dialog.showMessage(this,
                        getString(R.string.failed_to_start_recording),
                        getString(R.string.ok),
                        dialog -> {
                            dialog.dismiss();
                            finish();
                        });
            }
        } else {
            com.evromex.library.Dialog.showMessage(this,
                    getString(R.string.failed_to_start_recording),
                    getString(R.string.ok),
                    dialog -> {
                        dialog.dismiss();
                        finish();
                    });
        }
    }

    void prepareUI() {
        // Hides the setup controls and disables the effect toggles for the take. Unchecking btnEQ
        // also runs its change listener, which hides the camera switch card.
        findViewById(R.id.info_recording).setVisibility(View.INVISIBLE);
        findViewById(R.id.btnStart).setVisibility(View.GONE);
        findViewById(R.id.swContainer).setVisibility(View.GONE);

        // If the camera failed to open, the preview is removed from the layout.
        if (null == camera) {
            findViewById(R.id.preview).setVisibility(View.GONE);
        }

        findViewById(R.id.layoutLeftRecording).setVisibility(View.VISIBLE);

        btnEQ.setChecked(false);
        btnEQ.setEnabled(false);
        btnTempo.setChecked(false);
        btnTempo.setEnabled(false);
        btnPitch.setChecked(false);
        btnPitch.setEnabled(false);
        btnFilter.setBackgroundResource(R.drawable.switch_filter_off);
        btnFilter.setEnabled(false);
        // The left column is sized to the filter control's height.
        findViewById(R.id.layoutLeftRecording)
                .getLayoutParams().width = findViewById(R.id.filterLayout).getHeight();
    }

    //show pop up menu
    void showMenuPlay(boolean isShow) {
        // Sets the signed-in pause menu visible or invisible. Callers decide which based on its
        // current visibility.
        View view = findViewById(R.id.popResume);
        if (isShow) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    void showMenuGuest(boolean isShow) {
        // Same as showMenuPlay for the guest menu.
        View view = findViewById(R.id.popGuest);
        if (isShow) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void onBtnRestart(View v) {
        doRestartRecording();
    }

    void doRestartRecording() {
        // Resetting the counter and setting isShowDialog321 means the next STATE_READY after the
        // rewind replays the whole 3-2-1 before a new take.
        dialog321Counter = 3;

        pd.show();

        showMenuPlay(false);
        if (null != recorder) {
            // A failed stop is ignored, because the take is thrown away and its file deleted
            // anyway.
            try {
                if (running) {
                    running = false;
                    recorder.stop();
                }
            } catch (Exception ignore) {}
            recorder.release();
            recorder = null;
        }
        if (null != outputFile) {
            new File(outputFile).delete();
        }
        // The rewind and pause cause the state callback that dismisses the progress dialog shown
        // above and opens the countdown.
        if (null != player) {
            player.seekTo(0);
            player.setPlayWhenReady(false);
        }
        isShowDialog321 = true;
    }

    private void onMenuRestartRecording() {
        doRestartRecording();
    }

    private void onPlayRecording() {
        // Hides the guest menu.
        showMenuGuest(false);
    }

    //Jika selesai klik quit
    private void onMenuQuitRecording() {
        // Stops the take and deletes its file before leaving, so nothing of the take is kept.
        doStopRecorder();
        if (null != outputFile && !outputFile.isEmpty()) {
            new File(outputFile).delete();
        }

        finish();
    }

    private void loadIntersOnMenuSave () {
        // The flag is false while the interstitial flow runs and is set true once the ad is
        // closed.
        ApplicationLifecycleHandler.isCloseAd = false;
        // The take is finalized before any ad appears, so the file is complete when onMenuSave
        // reads its duration.
        doStopRecorder();
        if (!mFirebaseRemoteConfig.getBoolean("apero_inter_finish_recording")){
            onMenuSave();
        } else {
            // With the remote flag on, the ad is forced. Saving runs from onNextAction or from
            // either failure callback, so failing to load or show the ad still saves the take.
            AperoAd.getInstance().forceShowInterstitial(this, mInterstitialAd, new AperoAdCallback() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    ApplicationLifecycleHandler.isCloseAd = true;
                }

                @Override
                public void onNextAction() {
                    super.onNextAction();
                    onMenuSave();
                }

                @Override
                public void onAdFailedToLoad(@Nullable ApAdError adError) {
                    super.onAdFailedToLoad(adError);
                    onMenuSave();
                }

                @Override
                public void onAdFailedToShow(@Nullable ApAdError adError) {
                    super.onAdFailedToShow(adError);
                    onMenuSave();
                }
            },true);
        }
    }

    private void onMenuSave() {
        String title, artist;
        int songIdInt = 0;

        Intent intent = getIntent();
        title = intent.getStringExtra(INTENT_TITLE);
        artist = intent.getStringExtra(INTENT_ARTIST);

        // Missing title or artist are stored as empty strings.
        if (title == null) title = "";
        if (artist == null) artist = "";

        songIdInt = getIntent().getIntExtra(INTENT_SONGID, 0);
        // The recording id is the current time in milliseconds, and it links the recording row,
        // the notification row and the review screen.
        String songUUID = String.valueOf(new Date().getTime());

        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The song path comes from the intent data that initializePlayer played.
        String path = intent.getData().toString();
        String loginBy = Helper.readString("LOGIN_BY",null);
        String userUId;
        // Guests are stored under the user id "0_0".
        if(loginBy != null && loginBy.equals("guest")){
            userUId = "0_0";
        } else {
            userUId = Global.getUserId();
        }
        // A null outputFile means no take exists or stopping it failed, and the user gets a
        // message that closes the screen.
        if(null == outputFile) {
            com.evromex.library.Dialog.showMessage(this,
                    getString(R.string.failed_to_save_recording),
                    getString(R.string.ok),
                    dialog -> {
                        dialog.dismiss();
                        finish();
                    });
            return;

        }else{
            // The take's length is read from the file. If MediaPlayer cannot open it, duration
            // stays at timeRecExo and the offset below becomes 0.
            long duration = timeRecExo;
            MediaPlayer mp = MediaPlayer.create(getBaseContext(), Uri.parse(outputFile));
            if(mp != null){
                duration =  mp.getDuration();
                mp.release();
            }
            // Offset between track and take in milliseconds. With the player at 183000 ms and a
            // 182400 ms file, offset = 600.
            long offset = timeRecExo - duration;
            // If the user never opened the pitch or tempo popups, new instances supply the values
            // stored with the take.
            if (null == nada) {
                nada = new PopupNada();
            }
            if (null == tempo) {
                tempo = new PopupTempo();
            }
            float nadaValue = nada.getNada();
            float tempoValue = tempo.getTempo();
            int vocalPos = getIntent().getIntExtra(INTENT_VOCAL_POS, 0);

            DatabaseConfig databaseConfig = new DatabaseConfig(this,
                    songUUID,
                    String.valueOf(songIdInt),
                    path, //path ke song
                    outputFile, //path orecord
                    "1",
                    date,
                    title, //title
                    artist, //artist
                    userUId,
                    String.valueOf(offset),
                    URLPOSTER_SONG,
                    "0",
                    useCamera,
                    vocalPos,
                    "",
                    "",
                    String.valueOf(tempoValue),
                    String.valueOf(nadaValue));

            // The recording row is written with an empty completion callback, and the database
            // helper is closed straight after.
            databaseConfig.addRecording(item -> {
            });
            
            databaseConfig.close();

            /**
            * add Recording for notif
            */

            DatabaseConfig dbsNotif = new DatabaseConfig(this,
                songUUID,
                userUId,
                String.valueOf(songIdInt),
                "unread");
            // A second row marks the new recording as unread for notifications.
            dbsNotif.addRecNotif((dbResponse, dbCount) -> {});
            dbsNotif.close();

            creditCountRecording();

            // The last argument is the ratio of track time to take length, 183000 / 182400 ≈
            // 1.0033 in the example above. outputFile is cleared afterwards so onDestroy keeps the
            // saved file.
            ScreenReview.startActivity(this, path,songUUID,(float)timeRecExo/duration,false);
            outputFile = null;
        }

        finish();
    }
    private void creditCountRecording(){
        // Reports one recording to the subscription service with an empty callback. Guests are
        // identified by their stored guest id.
        String LOGINBY = Helper.readString("LOGIN_BY", "");
        if(LOGINBY.equals("guest")){
            String guestId = Helper.readString("guestId", "");
            ModelSubscription.GuestRequest(guestId, "record",
                    (id, ex) -> {});
        }else{
            String sessionId = Helper.readString("SESSIONID", "");
            // Signed-in requests carry a "yyyyMMdd HHmmss" timestamp and a signature built from it
            // and Global.salt.
            String dateTimes = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date());
            String sig = Helper.genSignature(dateTimes, Global.salt);
            ModelSubscription.UserRequest(sessionId, dateTimes, sig, "record",
                (item, ex) -> {});
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the pause-menu and guest-menu items register this listener, and each is cast to
        // TextView.
        TextView itemview = (TextView) v;
        String s = itemview.getText().toString();
        switch (event.getAction()) {
            // Pressing makes the label bold and sets the background of the matching menu row.
            // Release, cancel, hover and button-press events restore normal text and all row
            // backgrounds.
            case MotionEvent.ACTION_DOWN:
                itemview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                bacground(s);
                break;
            case MotionEvent.ACTION_UP:
                itemview.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                background2();
                break;
            case MotionEvent.ACTION_CANCEL:
                itemview.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                background2();
                break;
            case MotionEvent.ACTION_HOVER_ENTER:
                itemview.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                background2();
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                itemview.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                background2();
                break;
            case MotionEvent.ACTION_BUTTON_PRESS:
                itemview.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                background2();
                break;

        }
        // Returning false leaves the event unconsumed, so the item's click listener still fires.
        return false;
    }

    private void background2() {

        // Resets all six menu rows to bg_recording.
        menu1.setBackground(getResources().getDrawable(R.drawable.bg_recording));
        menu2.setBackground(getResources().getDrawable(R.drawable.bg_recording));
        menu3.setBackground(getResources().getDrawable(R.drawable.bg_recording));
        menu4.setBackground(getResources().getDrawable(R.drawable.bg_recording));
        menu41.setBackground(getResources().getDrawable(R.drawable.bg_recording));
        menu5.setBackground(getResources().getDrawable(R.drawable.bg_recording));
    }

    private void bacground(String s) {
        // Picks the menu row from the pressed item's text by comparing it with string resources.
        // The restart text sets the background of both menu4 and menu1.
        if (s.equals(getString(R.string.start_from_begin))) {
            menu4.setBackground(getResources().getDrawable(R.drawable.bg_recording));
            menu1.setBackground(getResources().getDrawable(R.drawable.bg_recording));
        } else if (s.equals(getString(R.string.quit_without_save))) {
            menu2.setBackground(getResources().getDrawable(R.drawable.bg_recording));
        } else if (s.equals(getString(R.string.finish_recording))) {
            menu3.setBackground(getResources().getDrawable(R.drawable.bg_recording));
        } else if (s.equals(getString(R.string.play_recording))) {
            menu41.setBackground(getResources().getDrawable(R.drawable.bg_recording));
        } else if (s.equals(getString(R.string.quit_rec))) {
            menu5.setBackground(getResources().getDrawable(R.drawable.bg_recording));
        }
    }


    @Override
    public void onQuery(List<QuerySongOne.Item> items, Exception ex, int err) {
        if (ex == null) {
            // Error 11020 shows a message that closes the screen when dismissed. Other error
            // codes, and any exception, are ignored.
            if (err != 0) {
                if (err == 11020) {
                    com.evromex.library.Dialog.showMessage(this,
                            getString(R.string.permitted_lock),
                            getString(R.string.ok),
                            dialog -> {
                                dialog.dismiss();
                                finish();
                            });
                }
            }
            // The first item's poster URL is kept for the recording row.
            if (items != null && items.size()>0){
               URLPOSTER_SONG = items.get(0).poster;
            }
        }
    }

    void openReviewActivity() {
    }

    private void onToggleVocalOnOff(CompoundButton compoundButton, boolean b) {
        // vocalPos 1 or 2 allows switching vocals off. Any other value keeps vocals on and shows a
        // toast.
        int vocalPos = getIntent().getIntExtra(INTENT_VOCAL_POS, 0);

        if (null == player) {
            return;
        }

        // The equalizer is disabled before the vocal setting changes. Checking btnEQ enables it
        // again.
        if (null != eq) {
            eq.setEnabled(false);
        }

        if (!b) { //vocalOff
            if (vocalPos == 2) { //stereo
                player.setVocalOff();
            } else if (vocalPos == 1) { //left
                player.setVocalOff();
            } else {
                player.setVocalOn();
                Toast.makeText(this, getString(R.string.vocal_not_support), Toast.LENGTH_SHORT).show();
            }
        } else {
            player.setVocalOn();
        }
    }

    private int progressBarValue(long position) {
        // Maps a position onto the 0..1000 bar. 90000 ms of a 180000 ms track gives 500. An
        // unknown or zero duration gives 0, which avoids dividing by zero.
        long duration = (null == player)? C.TIME_UNSET: player.getDuration();
        return (duration == C.TIME_UNSET || duration == 0) ? 0
            : (int) ((position * PROGRESS_BAR_MAX) / duration);
    }
    private String stringForTime(long timeMs) {
        if (timeMs == C.TIME_UNSET) {
            timeMs = 0;
        }
        // Rounds to the nearest second, so 59600 ms shows "01:00". Hours appear only when
        // non-zero, so 3725000 ms shows "1:02:05".
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
            : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private void updateProgress() {
        if (progressBar == null) {
            return;
        }

        // Without a player everything shows 0, and the state counts as idle, so no update is
        // scheduled.
        long duration = player == null ? 0 : player.getDuration();
        long position = player == null ? 0 : player.getCurrentPosition();
        long bufferedPosition = player == null ? 0 : player.getBufferedPosition();
        progressBar.setSecondaryProgress(progressBarValue(bufferedPosition));
        progressBar.setProgress(progressBarValue(position));

        tvDuration.setText(stringForTime(duration));
        tvCurrent.setText(stringForTime(position));

        // Remove scheduled updates.
        rootView.removeCallbacks(updateProgressAction);
        // Schedule an update if necessary.
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            long delayMs;
            // While playing, the next update is placed on the next whole second. At 12350 ms it
            // waits 650 ms. At 12900 ms the 100 ms wait is under 200, so it waits 1100 ms.
            if (player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                delayMs = 1000 - (position % 1000);
                if (delayMs < 200) {
                    delayMs += 1000;
                }
            } else {
                delayMs = 1000;
            }
            rootView.postDelayed(updateProgressAction, delayMs);
        }
    }

    /**
     * Held in a field so removeCallbacks in updateProgress matches the object that postDelayed
     * queued.
     */
    private final Runnable updateProgressAction = this::updateProgress;

    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals(
                    Intent.ACTION_HEADSET_PLUG)) {
                // A "state" of 1 means plugged in. Any other value, including a missing extra
                // (-1), is treated as unplugged and opens the warning dialog again.
                int state = intent.getIntExtra("state", -1);
                if (state == 1) {
                    headphoneState = 1;
                    if (alertDialog != null)
                        alertDialog.dismiss();
                } else {
                    headphoneState = -1;
                    showNoHeadPhoneDialog();
                }
            }
        }
    }

    private void showNoHeadPhoneDialog() {
        // Each call builds a new dialog and replaces alertDialog, so a later plug-in broadcast
        // dismisses only the newest one.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.headphone_dialog, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        alertDialog = builder.create();
        // Closing by cancel or by the button behaves the same: in state 2 the start that was held
        // back goes ahead, and in any other state the dialog just closes.
        alertDialog.setOnCancelListener(dialogInterface -> {
            if (headphoneState == -1) alertDialog.dismiss();
            else if (headphoneState == 2) {
                alertDialog.dismiss();
                onBtnStart(dialogView);
            } else {
                alertDialog.dismiss();
            }
        });
        Button btniknow = dialogView.findViewById(R.id.btniknow);
        btniknow.setOnClickListener(view -> {
            if (headphoneState == -1) alertDialog.dismiss();
            else if (headphoneState == 2) {
                alertDialog.dismiss();
                onBtnStart(view);
            } else {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void maybeEnableKarafunButton() {
        // Transient availability is polled again every 200 ms until ARCore settles, and an
        // unsupported result hides the filter control.
        availability = ArCoreApk.getInstance().checkAvailability(this);
        if (availability.isTransient()) {
            // Re-query at 5Hz while we check compatibility.
            new Handler().postDelayed(this::maybeEnableKarafunButton, 200);
        }
        if (availability.isUnsupported()) {
            findViewById(R.id.filterLayout).setVisibility(View.GONE);
        }
    }

    private int resetSeekbar (float value) {
        // Maps 0.85 to 1.15 in steps of 0.05 to seek bar steps 0 to 6, so 1.10 gives 5. Comparison
        // uses exact float equality, so any other value falls back to step 3, which is 1.00.
        int index = 3;
        if(value == 1.00f){
            index = 3;
        } else if (value == 0.95f) {
            index = 2;
        } else if (value == 0.90f)  {
            index = 1;
        } else if (value == 0.85f)  {
            index = 0;
        } else if (value == 1.05f)  {
            index = 4;
        } else if (value == 1.10f)  {
            index = 5;
        } else if (value == 1.15f)  {
            index = 6;
        }
        return index;
    }

}
