/*
 * Runs a song recording screen: an ExoPlayer instance plays the media named by the intent's URI
 * while an ARCore/Sceneform face preview, optionally dressed with a chosen face filter, is
 * captured by a VideoRecorder. Control runs from the filter grid and the effect popups (EQ, tempo,
 * pitch, vocal toggle) to the start button, then to a progress dialog, then to a 3-2-1 countdown
 * that is only shown once the player reports READY, and finally to startRecordingNow. The player's
 * ENDED state or the pause menu stops the recorder; the user then restarts, quits with the file
 * deleted, or saves. Saving writes a recording row and a notification row to the local database,
 * sends a usage request and opens the review screen. Flags such as isSinging, isShowDialog321,
 * isShowMenu and headphoneState are shared between button handlers, the player listener and the
 * headset broadcast receiver, and player creation and release follow the activity lifecycle, split
 * by SDK level.
 */
package com.evromex.mydiosingapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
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
import com.google.ar.core.AugmentedFace;
import com.google.ar.core.TrackingState;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.rendering.Renderable;
import com.google.ar.sceneform.rendering.Texture;
import com.google.ar.sceneform.ux.AugmentedFaceNode;
import com.evromex.adapter.ChoiceAdapter;
import com.evromex.adapter.FaceFilterAdapter;
import com.evromex.config.DatabaseConfig;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.exoplayer2.FullloadLoadControl;
import com.evromex.exoplayer2.SimpleExoPlayer;
import com.evromex.library.Helper;
import com.evromex.model.FaceFilter;
import com.evromex.model.ModelSubscription;
import com.evromex.model.QuerySongOne;
import com.evromex.sceneform.FaceArFragment;
import com.evromex.sceneform.ModelLoader;
import com.evromex.sceneform.VideoRecorder;
import com.evromex.util.FirebaseAnalyticsUtil;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * The activity is its own player, audio-renderer, touch, song-query and filter-click listener, so
 * every event that moves the record flow forward lands on the same object and reads the same
 * fields.
 */
public class ScreenFilterRecording extends AppCompatActivity
        implements
        Player.EventListener,
        PlayerControlView.VisibilityListener,
        View.OnTouchListener, QuerySongOne.IModelQuery,
        AudioRendererEventListener, FaceFilterAdapter.OnItemClickListener {

    public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";
    public static final String ACTION_VIEW_LIST = "com.google.android.exoplayer.demo.action.VIEW_LIST";
    public static final String URI_LIST_EXTRA = "uri_list";
    public static final String EXTENSION_LIST_EXTRA = "extension_list";
    public static final String CONTENT_ID_EXTRA = "content_id";
    public static final String CONTENT_TYPE_EXTRA = "content_type";
    private static final String CONTENT_EXT_EXTRA = "type";
    public static final String PROVIDER_EXTRA = "provider";
    public static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    public static final String DRM_LICENSE_URL = "drm_license_url";
    public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";
    /**
     * Extra keys written by startActivity and read back in onCreate, initializePlayer, onMenuSave
     * and onToggleVocalOnOff; renaming one side without the other silently yields the default
     * values (0 or null).
     */
    public static final String INTENT_ROTATE = "rotation";
    public static final String INTENT_VOCAL_POS = "vocalPos";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_ARTIST = "artist";
    public static final String INTENT_URL = "url";
    public static final String INTENT_SONGID = "songId";
    /**
     * These rotation names match the entries of rotasiLayout below.
     */
    public static final String ROTATE_Port = "PORTRAIT";
    public static final String ROTATE_Land0 = "LANDSCAPE0";
    public static final String ROTATE_Land180 = "LANDSCAPE180";

    public static final String EXTENSION_EXTRA = "extension";

    /**
     * A single static meter shared by every instance; it is handed to the data source factories
     * only when useBandwidthMeter is true, and always to the adaptive track selection factory.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    String URLPOSTER_SONG;
    /**
     * The three static arrays are index-aligned: index 0 pairs landscape_1, false and
     * "LANDSCAPE0", index 2 pairs portrait, false and "PORTRAIT". Being static, their contents
     * survive across instances of this screen.
     */
    public static int[] images = new int[]{R.drawable.landscape_1, R.drawable.landscape_2, R.drawable.portrait};
    public static boolean[] checkec = new boolean[]{false, false, false};
    public static final String[] rotasiLayout = new String[]{"LANDSCAPE0", "LANDSCAPE180", "PORTRAIT"};
    public static ChoiceAdapter adapter;

    private static final String EXTRA_FILTER = "extra_filter";
    private static final String EXTRA_TEXTURE = "extra_texture";
    /**
     * Built once in the static block below and installed as the process-wide cookie handler in
     * onCreate.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    /**
     * Request codes that let onRequestPermissionsResult tell the two permission answers apart.
     */
    private static final int NOTIFICATION_POLICY_PERMISSION = 5150;
    public static final int READ_EXTERNAL_STORAGE_PERMISSION = 5151;
    final String TAG = "ScreenFilterRecording";
    /**
     * Milliseconds between countdown ticks, and the first delay after showDialog321 posts the
     * runnable.
     */
    final int interval = 1000;
    private final float debugTempo = 0.8f;
    PopupNada nada;
    PopupTempo tempo;
    PopupEQ eq;
    int displayRotation;
    int orientation;
    OrientationEventListener orientationEventListener;
    /**
     * timeRecExo holds the player position in milliseconds when the recorder stopped and feeds the
     * offset and ratio in onMenuSave; timeRecAwal and timeRecAkhir hold System.nanoTime at
     * recording start and stop.
     */
    long timeRecExo;
    long timeRecAwal;
    long timeRecAkhir;
    String outputFile;
    // counts the 3-2-1 dialog down, then starts recording
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // With the counter at 3 the dialog already shows "3"; the first tick shows "2", the
            // second "1", and the third reaches 0, so recording starts about three intervals after
            // showDialog321. The counter is not reset here, only in doRestartRecording.
            dialog321Counter--;
            if (dialog321Counter > 0) {
                tvCounter.setText(String.valueOf(dialog321Counter));
                handler.postDelayed(runnable, interval);
                return;
            }
            // If the activity is closing when the count reaches 0, nothing is dismissed or
            // recorded.
            if (!isFinishing()) {
                if (dialog321 != null && dialog321.isShowing()) {
                    dialog321.dismiss();
                }
                startRecordingNow();
            }
        }
    };
    Tooltip.TooltipView selectTool;
    Dialog dialog321;
    TextView tvCounter;
    RelativeLayout menu1, menu2, menu3, menu4, menu41, menu5;
    /**
     * Null between releasePlayer and the next initializePlayer, which is why most handlers check
     * it before use.
     */
    private SimpleExoPlayer player;
    private DataSource.Factory mediaDataSourceFactory;
    private Handler mainHandler;
    private EventLogger eventLogger;
    private SimpleExoPlayerView simpleExoPlayerView;
    /**
     * Saved from getPlayWhenReady in releasePlayer so that a re-created player resumes in the same
     * play or pause state.
     */
    private boolean shouldAutoPlay;
    private boolean badUrl;
    /**
     * Window index and position captured by releasePlayer and used by initializePlayer only when
     * shouldRestorePosition is true; a position of C.TIME_UNSET makes the new player seek to the
     * window's default position instead.
     */
    private int playerWindow;
    private long playerPosition;
    private ArCoreApk.Availability availability;
    /**
     * Maps each tracked face to the node drawing the current filter on it; onFrameUpdate adds and
     * removes entries, and initModelRenderable clears it when the filter changes so nodes get
     * rebuilt.
     */
    private final HashMap<AugmentedFace, AugmentedFaceNode> faceNodeHashMap = new HashMap<>();
    private ViewGroup blurViewGroup;
    private View decorView;
    boolean running = true;
    boolean isOrientationLock = false;
    private RelativeLayout containerArPreview;
    private FaceArFragment arPreview;
    private VideoRecorder arRecorder;
    private ArSceneView arSceneView;
    private Scene scene;
    private boolean shouldRestorePosition;
    // detect received headphone audio stream
    private int headphoneState;
    private AlertDialog alertDialog;
    private MusicIntentReceiver myReceiver;
    private ModelRenderable renderable, lastRenderable;
    private Texture faceMesh, faceMeshTexture;
    /**
     * isShowMenu becomes true in onBtnStart and stops the READY branch from re-showing the left
     * layout; isSinging becomes true when the start-singing button is tapped and decides which
     * start button the EQ toggle shows or hides.
     */
    boolean isShowMenu = false;
    boolean isSinging = false;
    private AugmentedFaceNode faceNode;
    private ModelLoader modelLoader;
    /**
     * Set by onBtnStart and doRestartRecording and consumed on the next READY state, which shows
     * the countdown and clears it again; dialog321Counter is only put back to 3 by
     * doRestartRecording.
     */
    boolean isShowDialog321 = false;
    int dialog321Counter = 3;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the activity; both the countdown runnable and its removal in onStop go through
     * this one handler.
     */
    Handler handler = new Handler();
    SeekBar seekBarTempo;
    /**
     * Stored with each saved recording row in onMenuSave.
     */
    private String useCamera = "Yes";
    // recyclerview
    private List<FaceFilter> mList = new ArrayList<>();
    private RecyclerView rvFilters;
    private boolean isFilterSelected = false;
    public static ToggleButton btnEQ, btnTempo, btnPitch, btnFilter;
    private ToggleButton mToggleVocalOnOff;
    private View containerFilters, btnStartSinging;
    /**
     * True right after a player is created or after a playback error; initializePlayer then builds
     * and prepares a media source and clears it.
     */
    private boolean playerNeedsSource;
    private int lastFilterResource;
    private ProgressDialog pd;

    /**
     * Packs everything this screen reads from its intent: the media URL as intent data (left unset
     * when null, which later shows the empty-video message), the stored rotation setting with ""
     * as default, title, artist, song id and vocal position, plus content type 0.
     */
    public static void startActivity(Context context, String url, String title, String artist, int songId, int vocalPos){

        FirebaseAnalyticsUtil.setPropertyArtist(artist);

        Intent intent = new Intent(context, ScreenFilterRecording.class);
        if (url != null)
            intent.setData(Uri.parse(url));

        intent.putExtra(INTENT_ROTATE, Helper.readString(INTENT_ROTATE, ""));
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_ARTIST, artist);
        intent.putExtra(INTENT_SONGID, songId);
        intent.putExtra(INTENT_VOCAL_POS, vocalPos);

        intent.putExtra(CONTENT_TYPE_EXTRA, 0);

        context.startActivity(intent);

    }

    static {
        // Runs once per class load, so every instance shares one cookie manager that accepts
        // cookies only from the original server.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keeps the first prepared player paused; playback only begins when the start-singing
        // button calls setPlayWhenReady(true).
        shouldAutoPlay = false;
        // Captured before any orientation lock; initVideoRecorder refreshes it and
        // startRecordingNow passes it to Helper.lockOrientation.
        orientation = Helper.getOrientation(ScreenFilterRecording.this);
        displayRotation = getWindowManager().getDefaultDisplay().getRotation();

        Window window = getWindow();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(uiOptions);

        // userAgent must be set before buildDataSourceFactory, because the HTTP factory it builds
        // reads this field.
        userAgent = Util.getUserAgent(this, Helper.getApplicationName(this));
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();

        // Only replaces the default handler when another one is installed, so repeated onCreate
        // calls leave the shared manager in place.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        final DeviceDetect deviceDetect = new DeviceDetect();
        setContentView(R.layout.activity_screen_filter_recording);
        containerFilters = findViewById(R.id.container_filters);
        btnStartSinging = findViewById(R.id.btnStartSinging);
        double screen_size = deviceDetect.screen_size(this);
        decorView = getWindow().getDecorView();
        blurViewGroup = decorView.findViewById(android.R.id.content);
        // Each blur view reads decorView and blurViewGroup, so these calls must stay after the two
        // assignments above.
        initBlurView((BlurView) findViewById(R.id.blurViewVocal));
        initBlurView((BlurView) findViewById(R.id.blurViewEq));
        initBlurView((BlurView) findViewById(R.id.blurViewTempo));
        initBlurView((BlurView) findViewById(R.id.blurViewPitch));
        initBlurView((BlurView) findViewById(R.id.blurViewFilter));
        // Audio Effect
        btnEQ = findViewById(R.id.btnEQ);
        btnPitch = findViewById(R.id.btnNada);
        btnTempo = findViewById(R.id.btnTempo);
        btnFilter = findViewById(R.id.btnFilter);
        // Any change of the EQ toggle re-enables an existing EQ popup (the vocal toggle disables
        // it) and shows or hides whichever start button fits the current phase: btnStartSinging
        // before singing began, btnStart afterwards.
        btnEQ.setOnCheckedChangeListener((compoundButton, b) -> {
            if (eq != null) {
                eq.setEnabled(true);
            }
            if (b) {
                if (!isSinging) {
                    findViewById(R.id.btnStartSinging).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.btnStart).setVisibility(View.VISIBLE);
                }
            } else {
                if (!isSinging) {
                    findViewById(R.id.btnStartSinging).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.btnStart).setVisibility(View.GONE);
                }
            }
        });

        pd = Helper.progressDialog(this);
        pd.setCancelable(false);
        // On API 22 and lower the pitch and tempo controls are hidden; below API 24 the filter
        // control is hidden too, matching the API 24 gate around all AR setup further down.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            findViewById(R.id.pitchLayout).setVisibility(View.GONE);
            findViewById(R.id.tempoLayout).setVisibility(View.GONE);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            findViewById(R.id.filterLayout).setVisibility(View.GONE);
        }
        // request orientation for the tablet device > 7 inch
        if (screen_size > 7) {
            deviceDetect.setlandscape(this);
        }
        findViewById(R.id.info_recording).setVisibility(View.VISIBLE);
        // Builds the info dialog in code: a padded text view inside a scroll view so long help
        // text stays readable, with a single close button.
        findViewById(R.id.info_recording).setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(ScreenFilterRecording.this);
            LinearLayout layout = new LinearLayout(ScreenFilterRecording.this);
            layout.setPadding(40, 40, 40, 40);
            TextView textView = new TextView(ScreenFilterRecording.this);
            textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setText(getText(R.string.info_recording_det));
            layout.addView(textView);
            ScrollView scrollView = new ScrollView(ScreenFilterRecording.this);
            scrollView.addView(layout);
            builder.setView(scrollView);
            builder.setNegativeButton(R.string.close, (dialogInterface, i) -> {
                dialogInterface.dismiss();
            });
            builder.show();
        });

        // API Song url
        int songId = getIntent().getIntExtra(INTENT_SONGID, 0);
        // The answer arrives in onQuery, which can close the screen for one result code or store
        // the song's poster URL for onMenuSave.
        QuerySongOne.querySongOne(Global.sessionId, String.valueOf(songId), this);

        simpleExoPlayerView = findViewById(R.id.player_view);
        simpleExoPlayerView.setControllerVisibilityListener(this);
        simpleExoPlayerView.requestFocus();

        mToggleVocalOnOff = findViewById(R.id.btnVocal);

        myReceiver = new MusicIntentReceiver();

        // Taps on the main frame go to onViewClick, which closes the filter grid and, while
        // recording, toggles the pause menu.
        findViewById(R.id.framelayout).setOnClickListener(this::onViewClick);

        findViewById(R.id.btnEQ).setOnClickListener(this::onBtnEQ);

        findViewById(R.id.btnTempo).setOnClickListener(this::onBtnTempo);

        findViewById(R.id.btnNada).setOnClickListener(this::onBtnNada);

        findViewById(R.id.btnFilter).setOnClickListener(this::onBtnFilter);

        mToggleVocalOnOff.setOnCheckedChangeListener(this::onToggleVocalOnOff);

        // When the last headset broadcast reported unplugged, the state is moved to 2 and the
        // warning dialog is shown instead; tapping its button or cancelling it then calls
        // onBtnStart.
        findViewById(R.id.btnStart).setOnClickListener(v -> {
            if (headphoneState == -1) {
                headphoneState = 2;
                showNoHeadPhoneDialog();
            } else
                onBtnStart(v);
        });

        // First step of the flow: swaps the start-singing button for the record button, marks
        // singing as begun and plays the song from the beginning so the user can rehearse before
        // recording.
        findViewById(R.id.btnStartSinging).setOnClickListener(v -> {
            Button start = findViewById(R.id.btnStart);
            start.setVisibility(View.VISIBLE);
            start.setEnabled(true);
            Button singing = findViewById(R.id.btnStartSinging);
            singing.setVisibility(View.INVISIBLE);
            singing.setEnabled(false);
            isSinging = true;
            if (player != null) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
        });

        // Regular users get restart, quit and save; guests get the same handlers behind other
        // views, with playGuest restarting and playGuest_1 saving.
        findViewById(R.id.restartRec).setOnClickListener(v -> onMenuRestartRecording());
        findViewById(R.id.quitRec).setOnClickListener(v -> onMenuQuitRecording());
        findViewById(R.id.saveRec).setOnClickListener(v -> onMenuSave());

        findViewById(R.id.playGuest).setOnClickListener(v -> onMenuRestartRecording());
        findViewById(R.id.playGuest_1).setOnClickListener(v -> onMenuSave());
        findViewById(R.id.quitGuest).setOnClickListener(v -> onMenuQuitRecording());

        menu1 = findViewById(R.id.satu);
        menu2 = findViewById(R.id.dua);
        menu3 = findViewById(R.id.tiga);
        menu4 = findViewById(R.id.empat);
        menu41 = findViewById(R.id.empat_1);
        menu5 = findViewById(R.id.lima);

        // The same six views take the touch highlight in onTouch, which casts them to TextView, so
        // only TextView-based views may be registered here.
        findViewById(R.id.restartRec).setOnTouchListener(this);
        findViewById(R.id.quitRec).setOnTouchListener(this);
        findViewById(R.id.saveRec).setOnTouchListener(this);

        findViewById(R.id.quitGuest).setOnTouchListener(this);
        findViewById(R.id.playGuest).setOnTouchListener(this);
        findViewById(R.id.playGuest_1).setOnTouchListener(this);

        // Must run before any player callback, because updateProgress returns early while
        // progressBar is null.
        initProgressUI();

        // Models and textures are loaded into numbered slots that getFilters reads back: slot 3
        // holds only a texture, slot 4 only a model, and slot 0 holds the occluder model with
        // texture id 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            modelLoader = new ModelLoader(this);
            modelLoader.loadModel(0, R.raw.sceneform_face_mesh_occluder);
            modelLoader.loadModel(1, R.raw.fox_face);
            modelLoader.loadModel(2, R.raw.gatto2);
            modelLoader.loadModel(4, R.raw.rabbit);
            modelLoader.loadModel(5, R.raw.cat_ear);
            modelLoader.loadModel(6, R.raw.pirate_hat);
            modelLoader.loadModel(7, R.raw.lion_ear);
            modelLoader.loadTexture(0, 0);
            modelLoader.loadTexture(1, R.drawable.face_mesh_texture_fox);
            modelLoader.loadTexture(3, R.drawable.face_mesh_texture_joker);
            modelLoader.loadTexture(5, R.drawable.face_mesh_texture_cat);
            modelLoader.loadTexture(6, R.drawable.face_mesh_texture_pirate);
            modelLoader.loadTexture(7, R.drawable.face_mesh_texture_lion);

            arPreview = (FaceArFragment) getSupportFragmentManager().findFragmentById(R.id.ar_preview);

            // Needs arPreview from the line above, since the recorder is bound to its scene view.
            initVideoRecorder();
        }
        // The notification policy request is made before Helper.muteStream; a granted answer in
        // onRequestPermissionsResult calls muteStream again.
        requestForNotificationPolicyAccess();
        Helper.muteStream(this);

    }

    // initialize the face recorder engine
    private void initVideoRecorder() {
        // Re-read here so the recorder's video settings follow the orientation at the moment the
        // recorder is built.
        orientation = Helper.getOrientation(this);

        arRecorder = new VideoRecorder(this);
        // Quality level 3 together with the current orientation is handed to the recorder before
        // it is bound to the preview's scene view.
        arRecorder.setVideoQuality(3, orientation);
        arRecorder.setSceneView(arPreview.getArSceneView());

    }

    // attach the selected face filter to the AR scene
    private void initModelRenderable() {
        // Called from onItemClick whenever a different filter is picked; below API 24 it only
        // shows an unsupported-device toast.
        if (Build.VERSION.SDK_INT >= 24) {
            arSceneView = arPreview.getArSceneView();
            arSceneView.setCameraStreamRenderPriority(Renderable.RENDER_PRIORITY_FIRST);
            scene = arSceneView.getScene();
            if (lastRenderable != null)
                if (lastRenderable != renderable) {
                    faceNodeHashMap.clear();
                    faceNode.setParent(null);
                    faceNode.setFaceMeshTexture(null);
                }
            // From here on onFrameUpdate runs on every scene update.
            scene.addOnUpdateListener(this::onFrameUpdate);
        } else {
            Toast.makeText(this, "This Device is not supported", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Runs each frame; with no renderable chosen it does nothing. New faces from the AR session
     * get a node built from renderable and faceMesh, and lastRenderable is updated so onItemClick
     * can tell whether a pick changes anything.
     */
    private void onFrameUpdate(FrameTime frameTime) {
        if (renderable == null) {
            return;
        }

        // Make new AugmentedFaceNodes for any new faces.
        Collection<AugmentedFace> faceList = arSceneView.getSession().getAllTrackables(AugmentedFace.class);
        for (AugmentedFace face : faceList) {
            if (!faceNodeHashMap.containsKey(face)) {
                faceNode = new AugmentedFaceNode(face);
                faceNode.setParent(scene);
                faceNode.setAugmentedFace(face);
                faceNode.setFaceRegionsRenderable(renderable);
                faceNode.setFaceMeshTexture(faceMesh);
                faceNodeHashMap.put(face, faceNode);

                lastRenderable = renderable;
            }
        }
        // Remove any AugmentedFaceNodes associated with an AugmentedFace that stopped tracking.
        Iterator<Map.Entry<AugmentedFace, AugmentedFaceNode>> faceIterator = faceNodeHashMap.entrySet().iterator();
        while (faceIterator.hasNext()) {
            Map.Entry<AugmentedFace, AugmentedFaceNode> entry = faceIterator.next();
            AugmentedFace face = entry.getKey();
            if (face.getTrackingState() == TrackingState.STOPPED) {
                AugmentedFaceNode faceNode = entry.getValue();
                faceNode.setParent(null);
                faceIterator.remove();
            }
        }
    }

    private void loadTexture(Context context, int idModel) {
        Texture.builder()
                .setSource(context, idModel)
                .build()
                .thenAccept(texture -> faceMeshTexture = texture);
    }

    private void loadModelRenderable(Context context, int idModel) {
        ModelRenderable.builder()
                .setSource(context, idModel)
                .build()
                .thenAccept(renderable -> {
                    this.renderable = renderable;
                    renderable.setShadowCaster(false);
                    renderable.setShadowReceiver(false);
                });
    }

    private void initRecycleView() {
        rvFilters = findViewById(R.id.rv_filters);
        mList.addAll(getFilters());
        showRecycleList();
    }

    /**
     * List position and loader slot differ: position 2 "Rabbit" uses model slot 4 with the plain
     * texture slot 0, and position 5 "Joker" reuses the occluder model slot 0 with texture slot 3.
     * Position 0 is treated specially by onItemClick.
     */
    private List<FaceFilter> getFilters() {
        List<FaceFilter> list = new ArrayList<>();
        // 0. Normal
        list.add(new FaceFilter(modelLoader.getRenderable(0), modelLoader.getTexture(0), "No Filter", 0));
        // 1. Fox
        list.add(new FaceFilter(modelLoader.getRenderable(1), modelLoader.getTexture(1), "Fox", R.drawable.ic_filter_fox));
        // 2. Rabbit
        list.add(new FaceFilter(modelLoader.getRenderable(4), modelLoader.getTexture(0), "Rabbit", R.drawable.ic_filter_rabbit));
        // 3. Cat
        list.add(new FaceFilter(modelLoader.getRenderable(5), modelLoader.getTexture(5), "Cat", R.drawable.ic_filter_cat));
        // 4. Gatto
        list.add(new FaceFilter(modelLoader.getRenderable(2), modelLoader.getTexture(0), "Gatto", R.drawable.ic_filter_gatto));
        // 5. Joker
        list.add(new FaceFilter(modelLoader.getRenderable(0), modelLoader.getTexture(3), "Joker", R.drawable.ic_filter_joker));
        // 6. Pirate
        list.add(new FaceFilter(modelLoader.getRenderable(6), modelLoader.getTexture(6), "Pirate", R.drawable.ic_filter_pirate));
        // 7. Lion
        list.add(new FaceFilter(modelLoader.getRenderable(7), modelLoader.getTexture(7), "Lion", R.drawable.ic_filter_lion));
        return list;
    }

    private void showRecycleList() {
        // Four columns, scrolling vertically; eight filters fill two rows.
        rvFilters.setLayoutManager(new GridLayoutManager(ScreenFilterRecording.this, 4, RecyclerView.VERTICAL, false));
        FaceFilterAdapter faceFilterAdapter = new FaceFilterAdapter(ScreenFilterRecording.this, mList, this);
        rvFilters.setAdapter(faceFilterAdapter);
    }

    /**
     * Each panel blurs the content view behind it, clears frames with the window background and
     * uses radius 2; setHasFixedTransformationMatrix(false) lets the blur follow panels that move.
     */
    private void initBlurView(BlurView blurView) {
        Drawable windowBackground = decorView.getBackground();
        blurView.setupWith(blurViewGroup)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(2f)
                .setHasFixedTransformationMatrix(false);
    }

    /**
     * Only on API 23 and above and only while not yet granted; the same request is made whether or
     * not a rationale is due, and the answer comes back in onRequestPermissionsResult under
     * NOTIFICATION_POLICY_PERMISSION.
     */
    private void requestForNotificationPolicyAccess() {
        // check OS version API 23 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(ScreenFilterRecording.this, "android.permission.ACCESS_NOTIFICATION_POLICY")
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_NOTIFICATION_POLICY")) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{"android.permission.ACCESS_NOTIFICATION_POLICY"},
                            NOTIFICATION_POLICY_PERMISSION);

                } else {

                    ActivityCompat.requestPermissions(this,
                            new String[]{"android.permission.ACCESS_NOTIFICATION_POLICY"},
                            NOTIFICATION_POLICY_PERMISSION);

                }
            }
        }
    }

    /**
     * The seek bar runs from 0 to 1000, so progressBarValue yields per-mille positions.
     */
    private static final int PROGRESS_BAR_MAX = 1000;
    private View rootView;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private TextView tvCurrent, tvDuration;
    private SeekBar progressBar;

    /**
     * formatter writes into formatBuilder, which stringForTime empties before every use so one
     * pair serves all time labels.
     */
    void initProgressUI() {
        progressBar = findViewById(R.id.progress);
        progressBar.setEnabled(true);
        progressBar.setMax(PROGRESS_BAR_MAX);

        rootView = findViewById(R.id.root);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        tvCurrent = findViewById(R.id.tvCurrent);
        tvDuration = findViewById(R.id.tvDuration);

    }

    @Override
    public void onBackPressed() {
        // While recording, back toggles the pause menu instead of leaving; otherwise the normal
        // back behaviour closes the screen.
        if (arRecorder.isRecording())
            onBackPressedImpl();
        else
            super.onBackPressed();
    }
    
    /**
     * Also called by the countdown dialog's back handler; guests toggle popGuest and others
     * popResume, each shown or hidden in step with the visibility it had.
     */
    private void onBackPressedImpl() {
        if (!arRecorder.isRecording())
            super.onBackPressed();
        else {
            if (Objects.equals(Global.LOGINBY, "guest")) {
                View popResume = findViewById(R.id.popGuest);
                if (popResume.getVisibility() == View.VISIBLE) {
                    popResume.setVisibility(View.INVISIBLE);
                    showMenuGuest(false);
                } else {
                    popResume.setVisibility(View.VISIBLE);
                    showMenuGuest(true);
                }

            } else {

                View popResume = findViewById(R.id.popResume);
                if (popResume.getVisibility() == View.VISIBLE) {
                    popResume.setVisibility(View.INVISIBLE);
                    showMenuPlay(false);
                } else {
                    popResume.setVisibility(View.VISIBLE);
                    showMenuPlay(true);
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        releasePlayer();
        shouldRestorePosition = false;
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
        if (null != dialog321 && dialog321.isShowing()) {
            handler.postDelayed(runnable, interval);
        }
    }

    @Override
    public void onResume() {

        // Registered on every resume and unregistered in both onPause and onStop; the second
        // unregister throws IllegalArgumentException, which those methods catch.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(myReceiver, filter);

        super.onResume();
        // Besides the API 23 and lower path, this also covers a player that is still null on newer
        // APIs, for example when onStart's attempt stopped on a DRM error.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        // On API 23 and lower the player lives only between onResume and onPause.
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
        try {
            unregisterReceiver(myReceiver);
        } catch (IllegalArgumentException exc) {

        }
    }

    @Override
    public void onStop() {

        super.onStop();
        handler.removeCallbacks(runnable);

        if (Util.SDK_INT > 23) {
            releasePlayer();
        }

        doStopRecorder();
        Helper.restoreStream(this);

        try {
            unregisterReceiver(myReceiver);
        } catch (IllegalArgumentException exc) {

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case NOTIFICATION_POLICY_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Helper.muteStream(this);
                } else {
                    showToast(R.string.request_to_grant_notification_policy_permission);
                }
                return;
            case READ_EXTERNAL_STORAGE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initializePlayer();
                } else {
                    showToast(R.string.storage_permission_denied);
                    finish();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dialog321 != null) {
            dialog321.dismiss();
            dialog321 = null;
        }

        if (arRecorder.isRecording())
            arRecorder.stopRecordingVideo();

        if (!this.isFinishing()) {
            this.finish();
        }
    }

    // Internal methods

    private void initializePlayer() {
        // Builds the player only once per lifetime (player == null) and attaches a media source
        // separately whenever playerNeedsSource is set, so a playback error re-prepares the same
        // player without rebuilding it.
        Intent intent = getIntent();
        if (player == null) {

            intent.getBooleanExtra(PREFER_EXTENSION_DECODERS, false);
            UUID drmSchemeUuid=null;
            if (intent.hasExtra(DRM_SCHEME_UUID_EXTRA)){
                drmSchemeUuid=UUID.fromString(intent.getStringExtra(DRM_SCHEME_UUID_EXTRA));
            }

            DrmSessionManager drmSessionManager=null;
            if (drmSchemeUuid != null) {
                String drmLicenseUrl = intent.getStringExtra(DRM_LICENSE_URL);
                String[] keyRequestPropertiesArray = intent.getStringArrayExtra(DRM_KEY_REQUEST_PROPERTIES);
                HashMap<String, String> keyRequestProperties;
                // The extra is a flat key-value array: ["a","1","b","2"] becomes {a=1, b=2}; with
                // an odd length such as ["a","1","b"] the loop stops at i = 2 because 2 < 2 fails,
                // so the trailing key is ignored.
                if (keyRequestPropertiesArray != null && keyRequestPropertiesArray.length >= 2) {
                    keyRequestProperties = new HashMap<>();
                    for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                        keyRequestProperties.put(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
                    }
                } else {
                    keyRequestProperties = null;
                }
                try {
                    drmSessionManager = buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl, keyRequestProperties);
                } catch (UnsupportedDrmException e) {
                    // Below API 18 the message says DRM is unsupported; otherwise it depends on
                    // whether the scheme itself was rejected. The method returns without a player,
                    // so later calls retry.
                    showToast(Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                            : (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                            ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown));
                    return;
                }
            }

            eventLogger = new EventLogger();
            final AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            // Reset for the new player; the real id arrives through onAudioSessionId, and until
            // then onBtnEQ does not create the EQ popup.
            audioSessionId = -1;

            player = new SimpleExoPlayer(this, trackSelector, new FullloadLoadControl(), drmSessionManager);
            player.addListener(this);

            simpleExoPlayerView.setPlayer(player);
            // Only seeks when releasePlayer saved a restorable position; the prepare call below
            // then keeps that position instead of resetting it.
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

            // Without data the screen shows the empty-video message, sets badUrl and leaves
            // playerNeedsSource true.
            Uri uri = intent.getData();
            if (uri == null) {
                badUrl = true;
                com.evromex.library.Dialog.showMessage(ScreenFilterRecording.this, getString(R.string.video_empty), getString(R.string.ok), null);
                return;
            }

            // A URI without a host is treated as a path on the media server, so "songs/a.mp4"
            // becomes Global.mediaServer followed by "songs/a.mp4".
            Uri mediaUri = uri.getHost() == null ? Uri.parse(Global.mediaServer + uri.toString()) : uri;
            // Empty override, so buildMediaSource infers the type from the URI's last path
            // segment.
            String action = "";

            MediaSource mediaSource = buildMediaSource(mediaUri, action);

            // Position and state are reset only when no saved position is being restored.
            player.prepare(mediaSource, !shouldRestorePosition, !shouldRestorePosition);

            playerNeedsSource = false;

        }
    }

    private int audioSessionId = -1;

    @Override
    public void onAudioSessionId(int sessionId) {
        this.audioSessionId = sessionId;
    }

    /**
     * With an override "mp4" the type is inferred from ".mp4"; otherwise from the last segment, so
     * "list.m3u8" gives HLS, "a.mpd" gives DASH and "a.mp4" gives TYPE_OTHER, read by the
     * extractor source. Any other result throws.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension : uri.getLastPathSegment());
        MediaSource mediaSource;
        switch (type) {
            case C.TYPE_SS:
                // SmoothStreaming and DASH manifests load through a factory without the bandwidth
                // meter, while their chunks use the metered mediaDataSourceFactory.
                mediaSource = new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
                break;
            case C.TYPE_DASH:
                mediaSource = new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
                break;
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
                break;
            case C.TYPE_OTHER:
                mediaSource = new ExtractorMediaSource(uri, mediaDataSourceFactory,
                        new DefaultExtractorsFactory(), mainHandler, eventLogger);
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
        return mediaSource;
    }

    private DrmSessionManager buildDrmSessionManager(UUID uuid,
                                                     String licenseUrl, HashMap<String, String> keyRequestProperties) throws UnsupportedDrmException {
        // Below API 18 no DRM manager is built and the player is created without one.
        if (Util.SDK_INT < 18) {
            return null;
        }
        HttpMediaDrmCallback drmCallback =
                new HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(false));

        return DefaultDrmSessionManager.newFrameworkInstance(uuid, drmCallback, keyRequestProperties);
    }

    /**
     * Saves play state, window and position before release, then nulls player, track selector and
     * logger so initializePlayer builds fresh ones.
     */
    private void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            shouldRestorePosition = false;
            Timeline timeline = player.getCurrentTimeline();
            if (timeline != null) {
                playerWindow = player.getCurrentWindowIndex();

                try {
                    Timeline.Window window = timeline.getWindow(playerWindow, new Timeline.Window());
                    // Live (dynamic) windows are never restored; a non-seekable window stores
                    // C.TIME_UNSET so the restore uses the default position. An empty timeline
                    // makes getWindow throw, which is caught and leaves restoring off.
                    if (!window.isDynamic) {
                        shouldRestorePosition = true;
                        playerPosition = window.isSeekable ? player.getCurrentPosition() : C.TIME_UNSET;
                    }
                } catch (IndexOutOfBoundsException e) {

                }
            }
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }
    }

    private MappingTrackSelector trackSelector;

    private String userAgent;

    /**
     * The HTTP factory inside gets the same meter setting, so metered and unmetered factories
     * never mix.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return new DefaultDataSourceFactory(this, useBandwidthMeter ? BANDWIDTH_METER : null,
                buildHttpDataSourceFactory(useBandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * Refreshes the progress UI on every state change; updateProgress then keeps itself scheduled
     * while the player is neither idle nor ended.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updateProgress();

        switch (playbackState) {
            case Player.STATE_READY:
                // Before singing starts, the first READY builds the filter grid once (initState),
                // and each READY opens the filter grid; because the grid was just made visible,
                // btnStartSinging always ends up GONE here.
                if (!isSinging) {
                    if (initState) {
                        initRecycleView();
                    }
                    initState = false;
                    containerFilters.setVisibility(View.VISIBLE);
                    btnStartSinging.setVisibility(containerFilters.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    btnStartSinging.setEnabled(true);
                }
                // This is where onBtnStart and doRestartRecording continue: they seek to 0, pause
                // and set isShowDialog321, and the countdown is only shown once the player reports
                // READY again. The progress dialog dismissal ignores any exception.
                if (isShowDialog321) {
                    try {
                        pd.dismiss();
                    } catch (Exception e) {

                    }
                    showDialog321();
                    isShowDialog321 = false;
                }
                // Until recording begins, the left control column is shown with its width matched
                // to the pitch control's height, and the loading spinner is hidden.
                if (!isShowMenu) {
                    findViewById(R.id.layoutLeftRecording).setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutLeftRecording).getLayoutParams().width = findViewById(R.id.pitchLayout).getHeight();
                    ((ProgressBar) findViewById(R.id.progress_bar)).setVisibility(View.INVISIBLE);
                }
                break;
            case Player.STATE_BUFFERING:
                break;
            case Player.STATE_ENDED:
                // Without a recording the song loops from the start. With one, the recorder is
                // stopped and guests get the guest menu toggled, while other users get the finish
                // dialog whose only button saves.
                if (!arRecorder.isRecording()) {
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                } else {
                    doStopRecorder();
                    if (Objects.equals(Global.LOGINBY, "guest")) {
                        View popResume = findViewById(R.id.popGuest);
                        if (popResume.getVisibility() == View.VISIBLE) {
                            popResume.setVisibility(View.INVISIBLE);
                            showMenuGuest(false);
                        } else {
                            popResume.setVisibility(View.VISIBLE);
                            showMenuGuest(true);
                        }
                    } else {
                        showMessage();
                    }
                }
                break;
            case Player.STATE_IDLE:
                break;
        }

    }

    /**
     * Not cancelable and with a single button, so the only way forward is saving through
     * onMenuSave.
     */
    private void showMessage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.recording_is_finish)
                .setMessage(R.string.message_continue)
                .setCancelable(false)
                .setPositiveButton(R.string.continues, (dialog1, which) -> {
                    onMenuSave();
                    dialog1.dismiss();
                });
        builder.show();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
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
                        errorString =
                                getString(
                                        R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString =
                                getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString =
                            getString(
                                    R.string.error_instantiating_decoder,
                                    decoderInitializationException.decoderName);
                }
            }
        }
        if (errorString != null) {
            showToast(errorString);
        }
        playerNeedsSource = true;
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    /**
     * True only when a player exists and is set to play when ready, whatever its buffering state.
     */
    boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }


    /**
     * A tap closes an open filter grid and restores the start-singing button; only while recording
     * does it also toggle the pause menu, chosen by login type.
     */
    public void onViewClick(View view) {
        if (containerFilters.getVisibility() == View.VISIBLE) {
            containerFilters.setVisibility(View.GONE);
            btnStartSinging.setVisibility(View.VISIBLE);
        }
        if (!arRecorder.isRecording())
            return;

        if (Objects.equals(Global.LOGINBY, "guest")) {
            View popResume = findViewById(R.id.popGuest);
            if (popResume.getVisibility() == View.VISIBLE) {
                popResume.setVisibility(View.INVISIBLE);
                showMenuGuest(false);
            } else {
                popResume.setVisibility(View.VISIBLE);
                showMenuGuest(true);
            }
        } else {
            View popResume = findViewById(R.id.popResume);
            if (popResume.getVisibility() == View.VISIBLE) {
                popResume.setVisibility(View.INVISIBLE);
                showMenuPlay(false);
            } else {
                popResume.setVisibility(View.VISIBLE);
                showMenuPlay(true);
            }
        }

    }

    /**
     * The popup is created once and reused, and only after onAudioSessionId supplied a session id;
     * before that a tap shows nothing.
     */
    public void onBtnEQ(View view) {
        if (isFinishing() || player == null)
            return;

        if (eq == null) {
            // Left padding is the pitch button's width plus 50 pixels, measured at the time of the
            // tap.
            int paddingkiri = findViewById(R.id.btnNada).getWidth() + 50;
            if (audioSessionId != -1)
                eq = new PopupEQ(this, audioSessionId, orientation, paddingkiri);
        }
        if (eq != null)
            eq.show(findViewById(R.id.root));
    }

    /**
     * Creates a new tempo popup on each tap but carries over the previous speed and the current
     * pitch; a pitch of 0 (a never-set PopupNada) is first replaced with 1.0. The seek bar is
     * positioned through resetSeekbar, so 1.05 lands on step 4.
     */
    public void onBtnTempo(View v) {
        if (nada == null) {
            nada = new PopupNada();
        }
        if (nada.getNada() == 0) {
            nada.setNada(1.0f);
        }
        float speed = 1.0f;

        if (tempo != null) {
            speed = tempo.getTempo();
        }
        int paddingkiri = findViewById(R.id.btnNada).getWidth() + 20;
        tempo = new PopupTempo(this, player, nada.getNada(), paddingkiri);
        tempo.setTempo(speed);
        tempo.seekBarTempo.setProgress(resetSeekbar(speed));
        tempo.show(findViewById(R.id.rootTempo));
    }

    /**
     * Mirror of onBtnTempo for pitch: a new popup each tap, the previous pitch carried over, an
     * unset tempo of 0 replaced with 1.0, and the bottom padding taken from the pitch button's
     * height plus 20.
     */
    public void onBtnNada(View v) {
        if (tempo == null) {
            tempo = new PopupTempo();
        }
        if (tempo.getTempo() == 0) {
            tempo.setTempo(1.0f);
        }
        float pitch = 1.0f;
        if (nada != null) {
            pitch = nada.getNada();
        }

        int paddingbawah = findViewById(R.id.btnNada).getHeight() + 20;
        nada = new PopupNada(this, player, tempo.getTempo(), paddingbawah);
        nada.setNada(pitch);
        nada.seekBarNada.setProgress(resetSeekbar(pitch));
        nada.show(findViewById(R.id.rootNada));
    }

    /**
     * Toggles the filter grid and keeps the start-singing button as its opposite, so exactly one
     * of the two is visible afterwards.
     */
    private void onBtnFilter(View view) {
        containerFilters.setVisibility(containerFilters.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        Button start = findViewById(R.id.btnStartSinging);
        start.setVisibility(containerFilters.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * When a recording is running, stops it and stamps the end time and player position used by
     * onMenuSave; any exception while stopping is caught so the player is still paused below.
     */
    void doStopRecorder() {
        try {
            if (arRecorder.isRecording()) {
                arRecorder.stopRecordingVideo();
                timeRecAkhir = System.nanoTime();
                if (player != null)
                    timeRecExo = player.getCurrentPosition();
            }
        } catch (Exception e) {

        }

        if (player != null)
            player.setPlayWhenReady(false);

    }

    /**
     * Shows the progress dialog, rewinds and pauses the song, locks the controls through prepareUI
     * and sets the flags; the countdown itself starts from onPlayerStateChanged when the player
     * reports READY.
     */
    public void onBtnStart(View view) {
        pd.show();

        if (player != null) {
            player.seekTo(0);
            player.setPlayWhenReady(false);
        }

        prepareUI();
        isShowMenu = true;
        isShowDialog321 = true;
    }

    void showDialog321() {
        // The dialog's own back handler cancels the pending tick before closing and then toggles
        // the pause menu; the countdown resumes only through onStart while a dialog is still
        // showing.
        dialog321 = new Dialog(this) {
            @Override
            public void onBackPressed() {
                if (this.isShowing()) {
                    if (ScreenFilterRecording.this.runnable != null && ScreenFilterRecording.this.handler != null) {
                        ScreenFilterRecording.this.handler.removeCallbacks(ScreenFilterRecording.this.runnable);
                    }
                    super.onBackPressed();
                    ScreenFilterRecording.this.onBackPressedImpl();
                }
            }
        };
        dialog321.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog321.setContentView(R.layout.dialog_321);
        dialog321.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so touching outside cannot close it; only the countdown or the back
        // handler above ends it.
        dialog321.setCancelable(false);
        tvCounter = dialog321.findViewById(R.id.textView);
        tvCounter.setText(String.valueOf(dialog321Counter));
        dialog321.show();
        handler.postDelayed(runnable, interval);
    }

    /**
     * Called when the countdown reaches 0. A low music volume is raised first: current 4 of max 15
     * is a ratio of 0.27, under 0.3, so the volume becomes (int)(15 × 0.7) = 10.
     */
    void startRecordingNow() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        double currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        double maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if ((currentVolume / maxVolume) < 0.3) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) ((float) maxVolume * (float) 0.7), 0);
        }
        // The orientation is locked only once per screen, guarded by isOrientationLock.
        if (!isOrientationLock) {
            Helper.lockOrientation(this, orientation);
            isOrientationLock = true;
        }
        // The song restarts from 0 right before the recorder starts, so video and song begin
        // together.
        if (player != null) {
            player.seekTo(0);
            player.setPlayWhenReady(true);
        }
        doRecord();
    }

    /**
     * A RuntimeException from starting the recorder shows a failure message whose dismissal closes
     * the screen; timeRecAwal is stamped only when no exception occurred.
     */
    void doRecord() {
        try {
            recordArCore();

            timeRecAwal = System.nanoTime();

        } catch (RuntimeException e) {

            com.evromex.library.Dialog.showMessage(this, getString(R.string.failed_to_start_recording), getString(R.string.ok), dialog -> {
                dialog.dismiss();
                finish();
            });

        }
    }

    /**
     * Missing storage or audio permission shows a toast, opens the permission settings and returns
     * without recording; the recorder is toggled only when it reports not recording, so it is
     * never toggled off here.
     */
    private void recordArCore() {
        if (!arPreview.hasWritePermission()) {
            Toast.makeText(this, "Video recording requires the WRITE_EXTERNAL_STORAGE permission", Toast.LENGTH_LONG).show();
            arPreview.launchPermissionSettings();
            return;
        }

        if (!arPreview.hasRecordAudioPermission()) {
            Toast.makeText(this, "Video recording requires the RECORD_AUDIO permission", Toast.LENGTH_LONG).show();
            arPreview.launchPermissionSettings();
            return;
        }

        if (!arRecorder.isRecording()) {
            arRecorder.onToggleRecord();
        }
    }

    /**
     * Prepares the screen for recording: hides the info icon and record button, unchecks and
     * disables all four effect toggles, closes the filter grid and sizes the left column to the
     * filter control's height.
     */
    void prepareUI() {
        findViewById(R.id.info_recording).setVisibility(View.INVISIBLE);

        findViewById(R.id.btnStart).setVisibility(View.GONE);
        findViewById(R.id.layoutLeftRecording).setVisibility(View.VISIBLE);
        btnEQ.setChecked(false);
        btnEQ.setEnabled(false);
        btnTempo.setChecked(false);
        btnTempo.setEnabled(false);
        btnPitch.setChecked(false);
        btnPitch.setEnabled(false);
        btnFilter.setChecked(false);
        btnFilter.setEnabled(false);
        ViewGroup.LayoutParams layoutParams = findViewById(R.id.layoutLeftRecording).getLayoutParams();
        if (containerFilters.getVisibility() == View.VISIBLE) {
            containerFilters.setVisibility(View.GONE);
        }
        layoutParams.width = findViewById(R.id.filterLayout).getHeight();

    }

    void showMenuPlay(boolean show) {

        // Sets popResume to the requested state directly, unlike the toggling code in onViewClick
        // and onBackPressedImpl.
        View popResume = findViewById(R.id.popResume);

        if (show) {
            popResume.setVisibility(View.VISIBLE);
        } else {
            popResume.setVisibility(View.INVISIBLE);
        }

    }

    void showMenuGuest(boolean show) {

        View popResume = findViewById(R.id.popGuest);

        if (show) {
            popResume.setVisibility(View.VISIBLE);
        } else {
            popResume.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Resets the countdown to 3, shows the progress dialog, hides the pause menu, stops a running
     * recorder and deletes its file, then rewinds and pauses; the next READY state shows the
     * countdown again.
     */
    void doRestartRecording() {
        dialog321Counter = 3;
        pd.show();
        showMenuPlay(false);

        if (arRecorder.isRecording())
            doStopRecorder();

        // When the recorder has no path, outputFile keeps whatever value it held before and that
        // file is deleted instead.
        if (arRecorder.getVideoPath() != null)
            outputFile = arRecorder.getVideoPath().getAbsolutePath();
        if (outputFile != null) {
            File delete = new File(outputFile);
            delete.delete();
        }

        if (player != null) {
            player.seekTo(0);
            player.setPlayWhenReady(false);
        }
        isShowDialog321 = true;
    }

    private void onMenuRestartRecording() {
        doRestartRecording();
    }

    private void onPlayRecording() {
        showMenuGuest(false);
    }

    /**
     * Stops a running recording, deletes its file when a non-empty path is known and closes the
     * screen without saving anything.
     */
    private void onMenuQuitRecording() {

        if (arRecorder.isRecording())
            doStopRecorder();

        if (arRecorder.getVideoPath() != null)
            outputFile = arRecorder.getVideoPath().getAbsolutePath();
        if (outputFile != null && !outputFile.isEmpty()) {
            File deleteFile = new File(outputFile);
            deleteFile.delete();
        }

        finish();
    }

    /**
     * Gathers the save data: title and artist default to "", the id is the current epoch
     * milliseconds as text, and the media URL is the intent data.
     */
    private void onMenuSave() {

        if (arRecorder.isRecording())
            doStopRecorder();

        Intent intent = getIntent();
        String title = intent.getStringExtra(INTENT_TITLE);
        String artist = intent.getStringExtra(INTENT_ARTIST);

        if (title == null)
            title = "";

        if (artist == null)
            artist = "";

        int songId = getIntent().getIntExtra(INTENT_SONGID, 0);
        String timeId = String.valueOf(new Date().getTime());
        // Local time in the default time zone, for example "2024-01-31 18:05:09" style text.
        String dateSave = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String urlVideo = intent.getData().toString();
        String loginBy = Helper.readString("LOGIN_BY", null);
        // Guests are stored under user id "0_0"; everyone else under Global.getUserId().
        String userId = loginBy != null && loginBy.equals("guest") ? "0_0" : Global.getUserId();

        outputFile = arRecorder.getVideoPath().getAbsolutePath();

        if (outputFile == null) {
            com.evromex.library.Dialog.showMessage(this, getString(R.string.failed_to_save_recording), getString(R.string.ok), dialog -> {
                dialog.dismiss();
                finish();
            });
            return;
        }

        // The real file length comes from a MediaPlayer opened on the output file; when it cannot
        // open the file, the player position at stop stands in, which makes the offset below 0 and
        // the ratio 1.
        MediaPlayer playa = MediaPlayer.create(getBaseContext(), Uri.parse(outputFile));

        long millisRecord = timeRecExo;
        if (playa != null) {
            millisRecord = playa.getDuration();
            playa.release();
        }

        // Offset between song and video: with the song at 60200 ms when recording stopped and a
        // 60000 ms file, millisCamera is 200.
        long millisCamera = timeRecExo - millisRecord;

        // Unopened popups are replaced with empty ones so their tempo and pitch values can still
        // be read and saved with the recording.
        if (nada == null) {
            nada = new PopupNada();
        }
        if (tempo == null) {
            tempo = new PopupTempo();
        }

        float simpanNada = nada.getNada();
        float simpanTempo = tempo.getTempo();

        int vocalPos = getIntent().getIntExtra(INTENT_VOCAL_POS, 0);
        // One row for the recording with its file path, offset, poster URL, camera flag, vocal
        // position, tempo and pitch, then a second row marking a notification for this song as
        // "unread"; their callbacks ignore the result.
        DatabaseConfig db = new DatabaseConfig(ScreenFilterRecording.this,
                timeId, String.valueOf(songId), urlVideo, outputFile, "1", dateSave, title, artist, userId,
                String.valueOf(millisCamera), URLPOSTER_SONG, "0", useCamera, vocalPos, "","", String.valueOf(simpanTempo),String.valueOf(simpanNada));

        db.addRecording(result -> {
        });
        db.close();

        db = new DatabaseConfig(ScreenFilterRecording.this, timeId, userId, String.valueOf(songId), "unread");
        db.addRecNotif((jsonObject, exception) -> {

        });
        db.close();

        creditCountRecording();

        // The ratio passed on is song position at stop over file length: 60200 / 60000 gives about
        // 1.0033.
        ScreenReview.startActivityForKarafun(this  /*context*/,
                urlVideo  /*urls*/,
                timeId /*TableId*/,
                (float) (timeRecExo) / (float) (millisRecord) /*ratio*/,
                false /*canuploadCloud*/,
                false
        );

        // Also closes the screen kept in ScreenRecording.instance if it is still running, so the
        // review screen follows without it in the back stack.
        if (!ScreenRecording.instance.isFinishing())
            ScreenRecording.instance.finish();

        outputFile = null;
        finish();
    }

    /**
     * Guests send a "record" request under their stored guest id; other users send one signed with
     * a timestamp and Global.salt, but only for songs shorter than 20 minutes.
     */
    private void creditCountRecording() {
        String getLoginBy = Helper.readString("LOGIN_BY", "");
        if (getLoginBy.equals("guest")) {
            String getGuestId = Helper.readString("guestId", "");
            ModelSubscription.GuestRequest(getGuestId, "record", (item, e) -> {

            });
        } else {
            // Duration in ms, to seconds, divided by 1200: a 240000 ms song gives 240 / 1200 = 0
            // and the request is sent, while a 1500-second song gives 1 and none is sent.
            int songCount = (int) (player.getDuration() / 1000) / 1200;
            if (songCount == 0) {
                String sessionId = Helper.readString("SESSIONID", "");
                String requestTime = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date());
                ModelSubscription.UserRequest(sessionId, requestTime, Helper.genSignature(requestTime, Global.salt), "record", (item, e) -> {

                });
            }
        }
    }

    /**
     * Bolds the label while pressed and picks the menu row to tint by its text; release, cancel
     * and the other action codes listed restore normal text and reset every menu background.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        TextView txtnama = (TextView) v;

        String param = txtnama.getText().toString();
        int click = event.getAction();
        switch (click) {
            case MotionEvent.ACTION_DOWN:
                txtnama.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                bacground(param);

                break;

            case MotionEvent.ACTION_UP:
                txtnama.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                background2();

                break;
            case 9:
                txtnama.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                background2();

                break;
            case MotionEvent.ACTION_CANCEL:
                txtnama.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                background2();

                break;
            case 10:
                txtnama.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                background2();

                break;
            case 11:
                txtnama.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                background2();

                break;

            default:
                break;
        }
        // Returning false lets the views' click listeners still receive the tap.
        return false;
    }

    /**
     * Resets all six menu rows to bg_recording in one pass.
     */
    private void background2() {

        menu1.setBackground(getResources().getDrawable(R.drawable.bg_recording));
        menu2.setBackground(getResources().getDrawable(R.drawable.bg_recording));
        menu3.setBackground(getResources().getDrawable(R.drawable.bg_recording));
        menu4.setBackground(getResources().getDrawable(R.drawable.bg_recording));
        menu41.setBackground(getResources().getDrawable(R.drawable.bg_recording));
        menu5.setBackground(getResources().getDrawable(R.drawable.bg_recording));

    }

    /**
     * Matches the label against localized strings, so a text change in resources must match one of
     * these strings; "start from begin" tints both menu1 and menu4.
     */
    private void bacground(String a) {

        if (a.equals(getString(R.string.start_from_begin))) {

            menu4.setBackground(getResources().getDrawable(R.drawable.bg_recording));
            menu1.setBackground(getResources().getDrawable(R.drawable.bg_recording));

        } else if (a.equals(getString(R.string.quit_without_save))) {

            menu2.setBackground(getResources().getDrawable(R.drawable.bg_recording));

        } else if (a.equals(getString(R.string.finish_recording))) {

            menu3.setBackground(getResources().getDrawable(R.drawable.bg_recording));

        } else if (a.equals(getString(R.string.play_recording))) {

            menu41.setBackground(getResources().getDrawable(R.drawable.bg_recording));

        } else if (a.equals(getString(R.string.quit_rec))) {

            menu5.setBackground(getResources().getDrawable(R.drawable.bg_recording));

        }
    }

    @Override
    public void onQuery(List<QuerySongOne.Item> item, Exception error, int code) {
        if (error == null) {
            switch (code) {
                case 0:
                    break;
                case 11020:
                    com.evromex.library.Dialog.showMessage(this, getString(R.string.permitted_lock), getString(R.string.ok), dialogInterface -> {
                        dialogInterface.dismiss();
                        finish();
                    });
                    break;
            }
            if (item != null) {
                if (item.size() > 0) {
                    URLPOSTER_SONG = item.get(0).poster;
                }
            }
        }
    }

    /**
     * Tracks the headset: plugged sets state 1 and dismisses the warning, which does not fire its
     * cancel listener, so a pending start is dropped and must be tapped again; any other state
     * sets -1 and shows the warning.
     */
    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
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

    /**
     * Also disables an open EQ popup, which the EQ toggle's listener re-enables. Turning vocals
     * off is honoured only when the song's vocal position is 1 or 2; any other value keeps vocals
     * on and shows a not-supported toast.
     */
    private void onToggleVocalOnOff(CompoundButton compoundButton, boolean b) {

        int pos = getIntent().getIntExtra(INTENT_VOCAL_POS, 0);
        if (player == null)
            return;

        if (eq != null) {
            eq.setEnabled(false);
        }

        if (!b) {
            if (pos == 2)
                player.setVocalOff();
            else if (pos == 1)
                player.setVocalOff();
            else {
                player.setVocalOn();

                Toast.makeText(ScreenFilterRecording.this, getString(R.string.vocal_not_support), Toast.LENGTH_SHORT).show();
            }

        } else
            player.setVocalOn();
    }

    /**
     * Converts a millisecond position to the 0–1000 bar: position 30000 of duration 120000 gives
     * 30000 × 1000 / 120000 = 250. Unknown or zero duration gives 0, avoiding a division by zero.
     */
    private int progressBarValue(long position) {
        long duration = (player == null) ? C.TIME_UNSET : player.getDuration();
        return duration == C.TIME_UNSET || duration == 0 ? 0
                : (int) ((position * PROGRESS_BAR_MAX) / duration);
    }

    /**
     * Rounds to the nearest second: 65400 ms becomes (65400 + 500) / 1000 = 65 s, shown "01:05";
     * 3725000 ms becomes "1:02:05". An unknown time shows "00:00".
     */
    private String stringForTime(long timeMs) {
        if (timeMs == C.TIME_UNSET) {
            timeMs = 0;
        }
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Updates bars and labels, then reschedules itself; removing the pending callback first
     * ensures at most one update stays queued however often this is called.
     */
    private void updateProgress() {
        if (progressBar == null)
            return;


        long duration = player == null ? 0 : player.getDuration();
        long pos = player == null ? 0 : player.getCurrentPosition();
        long bufferedPosition = player == null ? 0 : player.getBufferedPosition();

        progressBar.setSecondaryProgress(progressBarValue(bufferedPosition));
        progressBar.setProgress(progressBarValue(pos));

        tvDuration.setText(stringForTime(duration));
        tvCurrent.setText(stringForTime(pos));

        rootView.removeCallbacks(updateProgressAction);

        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            long delayMs = 0;
            // While playing, the next tick lands on the next whole second: at 12345 ms the delay
            // is 655; at 12900 it would be 100, under 200, so it becomes 1100 to skip a
            // near-instant tick. Paused or buffering refreshes every 1000 ms.
            if (player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                delayMs = 1000 - (pos % 1000);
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
     * Final field initialized with the instance, so updateProgress can both post and remove the
     * same object.
     */
    private final Runnable updateProgressAction =
            new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                }
            };

    /**
     * Any warning already showing is dismissed before a new one is built. Both the cancel listener
     * and the button dismiss it; only in state 2, set by tapping start while unplugged, do they
     * also continue into onBtnStart.
     */
    private void showNoHeadPhoneDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.headphone_dialog, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
        alertDialog = builder.create();
        alertDialog.setOnCancelListener(dialog -> {
            if (headphoneState == -1)
                alertDialog.dismiss();
            else if (headphoneState == 2) {
                alertDialog.dismiss();
                onBtnStart(dialogView);
            } else alertDialog.dismiss();
        });
        Button mbtniknow = dialogView.findViewById(R.id.btniknow);
        mbtniknow.setOnClickListener(v -> {
            if (headphoneState == -1)
                alertDialog.dismiss();
            else if (headphoneState == 2) {
                alertDialog.dismiss();
                onBtnStart(v);
            } else alertDialog.dismiss();
        });
        alertDialog.show();
    }

    void openReviewActivity() {
    }

    /**
     * True until the first READY state builds the filter grid.
     */
    private boolean initState = true;

    // face filter list item click
    @Override
    public void onItemClick(FaceFilter filter, int position) {
        // Position 0, the "No Filter" entry, closes the screen. Other picks only act when their
        // model differs from the last drawn one, swapping renderable and face texture before
        // rebinding the scene.
        if (position == 0) {
            finish();
            onBackPressed();
        } else {
            if (lastRenderable != filter.getModelRenderable()) {
                renderable = filter.getModelRenderable();
                faceMesh = filter.getTexture();
                initModelRenderable();

            }
        }
    }

    // maps a tempo or pitch value to its seek bar step
    private int resetSeekbar(float speed) {
        // Each 0.05 step from 0.85 maps to steps 0–6, so 0.9 gives 1 and 1.15 gives 6; any other
        // value, including a never-set 0, falls back to step 3, the same step as 1.0.
        int seekbar;
        if (speed == 1.0f) {
            seekbar = 3;
        } else if (speed == 0.95f) {
            seekbar = 2;
        } else if (speed == 0.9f) {
            seekbar = 1;
        } else if (speed == 0.85f) {
            seekbar = 0;
        } else if (speed == 1.05f) {
            seekbar = 4;
        } else if (speed == 1.10f) {
            seekbar = 5;
        } else if (speed == 1.15f) {
            seekbar = 6;
        } else {
            seekbar = 3;
        }

        return seekbar;
    }
}
