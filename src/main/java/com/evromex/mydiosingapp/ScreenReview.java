/*
 * Plays back a just-recorded take for review: the local video file runs in a MediaPlayer on a
 * SurfaceView, and a streamed backing track runs in an ExoPlayer. A 200 ms timer keeps the two in
 * step by pausing or resuming the backing track. The user shifts the local track against the
 * backing track in milliseconds with a seek bar and step buttons. Each shift seeks the local
 * player; its seek-complete callback then seeks the backing track, and the backing player's ready
 * state restarts the local one and starts the sync timer. The take can then be saved to the local
 * database with the chosen offset, or uploaded with a signed request, while non-camera takes show
 * a carousel of chosen clips. Player setup and teardown follow the activity lifecycle, split by
 * API level, and the local file is deleted on destroy unless the take was saved.
 */
package com.evromex.mydiosingapp;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ads.control.ads.bannerAds.AperoBannerAdView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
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
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evromex.adapter.ClipAdapter;
import com.evromex.adapter.SimplePagerAdapter;
import com.evromex.config.DatabaseConfig;
import com.evromex.config.Global;
import com.evromex.exoplayer2.FullloadLoadControl;
import com.evromex.exoplayer2.SimpleExoPlayer;
import com.evromex.library.DialogNew;
import com.evromex.library.Helper;
import com.evromex.library.HelperPermission;
import com.evromex.library.Size;
import com.evromex.model.ModelAds;
import com.evromex.model.ModelGallery;
import com.evromex.model.ModelUploadRecording;
import com.evromex.util.ViewUtil;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.UUID;

import me.relex.circleindicator.CircleIndicator;

/**
 * Acts as the event listener for both players and for the clip pages it creates, so player state
 * changes, local completion and local seek completion all arrive as methods of this activity.
 */
public class ScreenReview extends AppCompatActivity implements Player.EventListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener, FragmentAds.IFragmentAds {

    RelativeLayout frame;
    LinearLayout layarseek;
    Button up, down;
    TextView textSeek;
    Button save;
    /**
     * True when the ExoPlayer must be given a fresh media source on the next initializePlayer
     * call. It is set after a new player is built and after any playback error, and cleared once
     * the source is prepared.
     */
    private boolean playerNeedsSource;
    /**
     * Filled by releasePlayer from the backing player's current window and position; the position
     * is C.TIME_UNSET when that window cannot be seeked.
     */
    private int playerWindow;
    private long playerPosition;
    TextView tvSync;
    /**
     * False only when the camera extra is exactly "No"; onCreate treats a missing extra as "No".
     */
    boolean isSelfie;
    LinearLayout linearReset;
    SeekBar seekBar;

    static final String TAG = "ScreenReview";

    /**
     * Shared by every instance and passed to the media data sources, so adaptive track selection
     * can use measured throughput.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Installed as the process-wide default cookie handler in onCreate, accepting cookies only
     * from the server that set them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager();
    /**
     * Lower and upper bound for the delay extra, which becomes both the half-range of the offset
     * seek bar and the sync threshold, in ms.
     */
    private static final int DEFAULT_SEEK_BAR_VALUE = 800;
    private static final int DEFAULT_MAX_SEEK_BAR_VALUE = 3000;
    /**
     * Static, so every instance shares them, and each onCreate overwrites them from its own delay
     * extra; the static block below starts them at ±800 and 800.
     */
    private static int seekBarMin;
    private static int seekBarMax;
    private static int syncThreshold;

    static {
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        seekBarMin = -DEFAULT_SEEK_BAR_VALUE;
        seekBarMax = DEFAULT_SEEK_BAR_VALUE;
        syncThreshold = DEFAULT_SEEK_BAR_VALUE;
    }

    /**
     * Extra keys written by startActivity and startActivityForKarafun; tempo and pitch travel as
     * decimal strings, and the camera flag as a string compared with "No".
     */
    public static final String INTENT_USE_CAMERA = "useCamera";
    public static final String INTENT_RECORDING_ID = "recordingId";
    public static final String INTENT_SONG_ID = "songId";
    public static final String INTENT_SOURCE_URL = "sourceUrl";
    public static final String INTENT_FILENAME = "filename";
    public static final String INTENT_ISUPLOAD = "isUpload";
    public static final String INTENT_CREATE_DATE = "createDate";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_ARTIST = "artist";
    public static final String INTENT_TEMPO = "tempo";
    public static final String INTENT_PITCH = "pitch";
    public static final String INTENT_USER_ID = "userId";
    public static final String INTENT_DELAY = "delay";
    public static final String INTENT_VOCAL_POSITION = "vocalpos";
    public static final String INTENT_URL_POSTER = "urlPoster";
    public static final String INTENT_USER_DELAY = "user_delay";
    public static final String INTENT_CLIPS = "clips";
    public static final String INTENT_CLIPS_URL = "clipsUrl";
    public static final String INTENT_NO_MUX = "noMux";
    public static final String INTENT_RATIO_DURATION = "ratio";
    public static final String INTENT_KARAFUN = "INTENT_KARAFUN";
    public static final String INTENT_USE_FILTER = "INTENT_USE_FILTER";
    final String TAG2 = "VocalMatch";
    /**
     * Interval in ms between alignment checks of the two players.
     */
    private final int RESYNC_PERIOD = 200;
    /**
     * Non-null while the alignment timer runs; sync() starts one only when this is null, and
     * onPause, onStop and releasePlayer cancel and clear it.
     */
    Timer syncTimer;

    /**
     * Plays the local recording on surface_2; created in prepareLocalPlayback and set to null by
     * releasePlayer.
     */
    MediaPlayer mediaPlayer;
    /**
     * Backing-track position in ms that onSeekComplete seeks the ExoPlayer to after the local
     * player finishes a seek.
     */
    private int mediaplayerPosition;
    /**
     * Streams the backing track given as the intent's data URI; null before initializePlayer and
     * after releasePlayer.
     */
    private SimpleExoPlayer exoPlayer;
    private MappingTrackSelector trackSelector;
    private EventLogger eventLogger;
    String localPlaybackFile;
    SurfaceView surface_2;
    private final int REQUEST_GALLERY = 2;
    int seekBase = 0;
    /**
     * seekUser is the user's offset in ms, kept within [seekBarMin, seekBarMax]; doSyncDelta is
     * the last gap between the players measured by doSync and is the magnitude sent on publish.
     */
    int seekUser = 0;
    int doSyncDelta = 0;
    private ProgressDialog progressBar;
    int orientation;
    /**
     * Tempo parsed from the tempo extra, and the factor that maps local positions onto the backing
     * timeline whenever tempo is not 1.
     */
    private float finalTempo, finalRatioDuration;
    private boolean shouldAutoPlay;
    private String userAgent;
    boolean noMux;
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Created on the main thread in onCreate; media sources deliver their event callbacks through
     * it.
     */
    private Handler mainHandler;
    public static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    public static final String DRM_LICENSE_URL = "drm_license_url";
    public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";
    public static final String CONTENT_TYPE_EXTRA = "type";

    ViewPager pagerAds;
    int currentPage = 0;

    /**
     * Auto-advance timer for the clip carousel; each carousel rebuild cancels the old one, and
     * onDestroy cancels the last.
     */
    private Timer adClipsTimer;
    AperoBannerAdView aperoBannerAdView;

    Dialog dialogClip;
    ClipAdapter mAdapter;
    RecyclerView recyclerView;
    int is = 0;
    List<ModelGallery.Item> itemList = new ArrayList<>();

    FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

    /**
     * Loads the recording by id and, if the read succeeds with a record, opens this screen with
     * every stored field copied into extras and u as the backing-track URI. Nothing opens when the
     * read fails or finds no record, and no error reaches the caller.
     */
    public static void startActivity(Context context, String u, String id, float ratioDuration, boolean noMux) {
        DatabaseConfig db = new DatabaseConfig(context, id);
        db.readRecording((e, d) -> {
            if (e == null && d != null) {
                Intent it = new Intent(context, ScreenReview.class);
                it.setData(Uri.parse(u));
                it.putExtra(CONTENT_TYPE_EXTRA, 0);
                it.putExtra(INTENT_RECORDING_ID, d.id);
                it.putExtra(INTENT_SONG_ID, d.songId);
                it.putExtra(INTENT_SOURCE_URL, d.url);
                it.putExtra(INTENT_FILENAME, d.filename);
                it.putExtra(INTENT_ISUPLOAD, d.isUpload);
                it.putExtra(INTENT_CREATE_DATE, d.createDate);
                it.putExtra(INTENT_TITLE, d.title);
                it.putExtra(INTENT_ARTIST, d.artist);
                it.putExtra(INTENT_USER_ID, d.userId);
                it.putExtra(INTENT_VOCAL_POSITION, d.vocalPos);
                it.putExtra(INTENT_DELAY, d.delay);
                it.putExtra(INTENT_URL_POSTER, d.urlPoster);
                it.putExtra(INTENT_USER_DELAY, d.userDelay);
                it.putExtra(INTENT_USE_CAMERA, d.camera);
                it.putExtra(INTENT_CLIPS, d.clips);
                it.putExtra(INTENT_CLIPS_URL, d.clipsUrl);
                it.putExtra(INTENT_TEMPO, d.tempo);
                it.putExtra(INTENT_PITCH, d.pitch);
                it.putExtra(INTENT_RATIO_DURATION, ratioDuration);
                it.putExtra(INTENT_NO_MUX, noMux);
                context.startActivity(it);
            }
        });
        db.close();
    }

    /**
     * Same launch as startActivity, plus two flags: one set to true and the filter choice. Both
     * are read back only in doPublish.
     */
    public static void startActivityForKarafun(Context context, String u, String id, float ratioDuration, boolean useFilter, boolean noMux) {
        DatabaseConfig db = new DatabaseConfig(context, id);
        db.readRecording((e, d) -> {
            if (e == null && d != null) {
                Intent it = new Intent(context, ScreenReview.class);
                it.setData(Uri.parse(u));
                it.putExtra(CONTENT_TYPE_EXTRA, 0);
                it.putExtra(INTENT_RECORDING_ID, d.id);
                it.putExtra(INTENT_SONG_ID, d.songId);
                it.putExtra(INTENT_SOURCE_URL, d.url);
                it.putExtra(INTENT_FILENAME, d.filename);
                it.putExtra(INTENT_ISUPLOAD, d.isUpload);
                it.putExtra(INTENT_CREATE_DATE, d.createDate);
                it.putExtra(INTENT_TITLE, d.title);
                it.putExtra(INTENT_ARTIST, d.artist);
                it.putExtra(INTENT_USER_ID, d.userId);
                it.putExtra(INTENT_VOCAL_POSITION, d.vocalPos);
                it.putExtra(INTENT_DELAY, d.delay);
                it.putExtra(INTENT_URL_POSTER, d.urlPoster);
                it.putExtra(INTENT_USER_DELAY, d.userDelay);
                it.putExtra(INTENT_USE_CAMERA, d.camera);
                it.putExtra(INTENT_CLIPS, d.clips);
                it.putExtra(INTENT_CLIPS_URL, d.clipsUrl);
                it.putExtra(INTENT_TEMPO, d.tempo);
                it.putExtra(INTENT_PITCH, d.pitch);
                it.putExtra(INTENT_RATIO_DURATION, ratioDuration);
                it.putExtra(INTENT_KARAFUN, true);
                it.putExtra(INTENT_USE_FILTER, useFilter);
                it.putExtra(INTENT_NO_MUX, noMux);
                context.startActivity(it);
            }
        });
        db.close();
    }

    public ScreenReview() {
    }

    /**
     * Reads the delay extra and fixes the offset range from it, sets up networking and
     * orientation, then wires the offset controls, clip hint and clip list. The local player is
     * created later, from the surface callback, so it does not depend on this method's order of
     * view lookups.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SCREEN REVIEW", "LOADED");

        Intent intent = getIntent();
        // A missing delay defaults to 800; a stored 500 becomes 800 and 5000 becomes 3000, so the
        // seek bar always spans between ±800 and ±3000 ms.
        int delay = intent.getIntExtra(INTENT_DELAY, DEFAULT_SEEK_BAR_VALUE);
        if (delay < DEFAULT_SEEK_BAR_VALUE) {
            delay = DEFAULT_SEEK_BAR_VALUE;
        } else if (delay > DEFAULT_MAX_SEEK_BAR_VALUE) {
            delay = DEFAULT_MAX_SEEK_BAR_VALUE;
        }
        // The clamped delay sets both the offset range and the gap beyond which doSync treats the
        // players as out of step.
        seekBarMax = delay;
        seekBarMin = -delay;
        syncThreshold = delay;

        shouldAutoPlay = true;
        userAgent = Util.getUserAgent(this, getString(R.string.application_name));
        // Media data is fetched through the bandwidth meter; manifest and license fetches use
        // factories built without it.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        CookieHandler cookieHandler = CookieHandler.getDefault();
        // Replaced only when a different handler is installed, so repeated creations keep the same
        // manager.
        if (cookieHandler != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        // Locks to the current orientation, so rotating the device does not recreate the activity
        // and restart both players.
        orientation = Helper.getOrientation(this);
        Helper.lockOrientation(this, orientation);

        // set content layout
        setContentView(R.layout.screen_review_portrait);
        noMux = getIntent().getBooleanExtra(INTENT_NO_MUX, false);
        // A missing camera extra counts as "No", so the take is handled as a non-camera one and
        // the clip container is shown.
        String isSelfie = getIntent().getStringExtra(INTENT_USE_CAMERA);
        if (isSelfie == null) {
            isSelfie = "No";
        }
        if (isSelfie.equals("No")) {
            this.isSelfie = false;
            findViewById(R.id.containerClip).setVisibility(View.VISIBLE);
        } else {
            this.isSelfie = true;
        }


        localPlaybackFile = getIntent().getStringExtra(INTENT_FILENAME);

        // The offset starts from the value stored with the take, so a saved take reopens with the
        // same shift.
        seekBase = getIntent().getIntExtra(INTENT_DELAY, 0);
        seekUser = getIntent().getIntExtra(INTENT_USER_DELAY, 0);
        // Float.parseFloat throws when the tempo extra is missing or not a number; both launchers
        // pass it as a string.
        finalTempo = Float.parseFloat(getIntent().getStringExtra(INTENT_TEMPO));
        finalRatioDuration = getIntent().getFloatExtra(INTENT_RATIO_DURATION, 1);

        // Registers the surface callback before the other views are looked up; the local player is
        // built in surfaceCreated, once the view has a surface to draw on.
        initLocalPlayback();
        frame = this.findViewById(R.id.containerSelfie);
        save = this.findViewById(R.id.saverec);
        up = this.findViewById(R.id.seekup);
        down = this.findViewById(R.id.seekdown);
        textSeek = this.findViewById(R.id.countseek);
        layarseek = this.findViewById(R.id.layarSeek);
        aperoBannerAdView = findViewById(R.id.bannerView);
        // Visibility follows the remote config flag; the load call below runs either way.
        if (!mFirebaseRemoteConfig.getBoolean("apero_banner_publish_song")){
            aperoBannerAdView.setVisibility(View.GONE);
        }
        aperoBannerAdView.loadBanner(this, "ca-app-pub-0000000000000000/0000000000");

        ((TextView) findViewById(R.id.lower_value)).setText(seekBarMin + " ms");
        ((TextView) findViewById(R.id.upper_value)).setText(seekBarMax + " ms");
        textSeek.setText(seekUser + " ms");

        save.setOnClickListener(v -> {
            saveRecording();
        });

        // Raises the offset by 5 ms, capped at seekBarMax, then seeks the local player. The
        // resulting onSeekComplete moves the backing track to the local position captured just
        // before, scaled by the duration ratio when tempo is not 1. Example: at 42000 ms with
        // offset 100 and tempo 1, the offset becomes 105, the local player seeks to 42105 and the
        // backing player to 42000.
        up.setOnClickListener(v -> {
            if (mediaPlayer != null) {
                setSeekBarPosition(seekUser = Math.min(seekUser + 5, seekBarMax));
                if (finalTempo == 1) {
                    mediaplayerPosition = mediaPlayer.getCurrentPosition();
                } else {
                    mediaplayerPosition = ComparePlayerDuration(mediaPlayer.getCurrentPosition());
                }
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + seekUser);
            }
        });

        // Mirror of the up button: lowers the offset by 5 ms, floored at seekBarMin, and realigns
        // both players the same way.
        down.setOnClickListener(v -> {
            if (mediaPlayer != null) {
                setSeekBarPosition(seekUser = Math.max(seekUser - 5, seekBarMin));
                if (finalTempo == 1) {
                    mediaplayerPosition = mediaPlayer.getCurrentPosition();
                } else {
                    mediaplayerPosition = ComparePlayerDuration(mediaPlayer.getCurrentPosition());
                }
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + seekUser);
            }
        });

        linearReset = this.findViewById(R.id.linearReset);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setEnabled(true);

        // Progress runs from 0 to twice the half-range, and progress minus seekBarMax is the
        // offset; with a range of 800, progress 600 means −200 ms.
        seekBar.setMax(seekBarMax * 2);
        setSeekBarPosition(seekUser);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires when setProgress changes the value from code, which updates seekUser
                // and the label; only drags by the user seek the players.
                int position = progress - seekBarMax;
                textSeek.setText(getString(R.string.text_ms, position));
                seekUser = seekBar.getProgress() - seekBarMax;
                textSeek.setText(getString(R.string.text_ms, seekUser));
                if (fromUser && mediaPlayer != null) {
                    if (finalTempo == 1) {
                        mediaplayerPosition = mediaPlayer.getCurrentPosition();
                    } else {
                        mediaplayerPosition = ComparePlayerDuration(mediaPlayer.getCurrentPosition());
                    }
                    mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + seekUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                int position = seekBar.getProgress() - seekBarMax;
                textSeek.setText(getString(R.string.text_ms, position));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.change_clip).setOnClickListener(view -> changeClips());
        ((TextView) findViewById(R.id.text_info)).setText(getString(R.string.info_change_clip));
        // Hides the clip hint after 10 seconds unless it was tapped away earlier; the tick handler
        // does nothing.
        countDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (findViewById(R.id.text_info).isShown()) {
                    findViewById(R.id.text_info).setVisibility(View.GONE);
                }
            }
        };
        countDownTimer.start();
        findViewById(R.id.text_info).setOnClickListener(view -> {
            if (findViewById(R.id.text_info).isShown()) {
                findViewById(R.id.text_info).setVisibility(View.GONE);
            }
        });

        initClips();
        initTimecounter();
        progressBar = new ProgressDialog(this);
    }

    /**
     * The local file is deleted when the activity is destroyed, unless the take was saved for My
     * Library.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the carousel timer so it no longer posts page changes to this activity.
        if (adClipsTimer != null) {
            adClipsTimer.cancel();
        }
        // localPlaybackFile must be non-null here; saved is set only after a successful database
        // update in saveRecording.
        File file = new File(localPlaybackFile);
        if (saved || !file.exists())
            return;
        file.delete();
    }

    /**
     * Shows an informational dialog whose single OK button only dismisses it.
     */
    private void showVocalMatchInfoDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.vocal_match)
                .setMessage(R.string.info_sync)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * For non-camera takes, moves the save button into layarfull, centred below the ad pager with
     * a 32 dp top margin. Here a missing camera extra counts as a camera take, and the layout is
     * left unchanged.
     */
    void initLayoutForPortrait() {
        String isSelfie = getIntent().getStringExtra(INTENT_USE_CAMERA);
        if (isSelfie == null) {
            isSelfie = "";
        }
        if (!isSelfie.equals("No")) {
            // nop
        } else {
            Button v = findViewById(R.id.saverec);
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent == null) {
                return;
            }
            // A view must be detached from its parent before another parent's addView will accept
            // it.
            parent.removeView(v);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.viewPagerAds);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            int padding = (int) Helper.dp2Px(32, this);
            params.setMargins(0, padding, 0, 0);
            v.setLayoutParams(params);

            parent = findViewById(R.id.layarfull);
            parent.addView(v);
        }
    }

    /**
     * Clips chosen for the take, as id and URL pairs. itemClips drives the carousel, saving and
     * publishing, and is replaced wholesale by a gallery result; clipTemporary holds the same
     * items as loaded at start.
     */
    List<ModelAds.Item> itemClips = new ArrayList<>();
    List<ModelAds.Item> clipTemporary = new ArrayList<>();
    /**
     * Both clip extras must be non-null, since split runs before any check. The URL list must have
     * at least as many entries as the id list, because the two are paired by index. Example: "7,9"
     * and "a.mp4,b.mp4" give item 7 with a.mp4 and item 9 with b.mp4.
     */
    void initClips() {

        String[] clips = getIntent().getStringExtra(INTENT_CLIPS).split(",");
        String[] clipsUrl = getIntent().getStringExtra(INTENT_CLIPS_URL).split(",");
        String useCamera = "";
        useCamera = getIntent().getStringExtra(INTENT_USE_CAMERA);
        if (useCamera == null) {
            useCamera = "";
        }
        // Clip controls appear only when the camera extra is exactly "No"; a missing extra here
        // hides them.
        if (useCamera.equals("No")) {
            findViewById(R.id.change_clip).setVisibility(View.VISIBLE);
            findViewById(R.id.text_info).setVisibility(View.VISIBLE);
            // Checked explicitly because splitting an empty string yields one empty element, not
            // zero, which would otherwise add a blank clip.
            if (!Objects.equals(getIntent().getStringExtra(INTENT_CLIPS), "")) {
                itemClips.clear();
                clipTemporary.clear();
                for (int i = 0; i < clips.length; i++) {
                    ModelAds.Item item = new ModelAds.Item();
                    item.clipId = clips[i];
                    item.urlClip = clipsUrl[i];
                    itemClips.add(item);
                    clipTemporary.add(item);
                }
            }
        } else {
            findViewById(R.id.change_clip).setVisibility(View.GONE);
            findViewById(R.id.text_info).setVisibility(View.GONE);
        }
    }

    void initTimecounter() {
        tvTime = findViewById(R.id.tvTime);
        tvSync = findViewById(R.id.tvSync);
    }

    /**
     * Rebuilds the carousel from itemClips and starts an 8-second auto-advance that wraps back to
     * the first page. number says whether there is anything to show; when false, the pager is
     * hidden and its indicator made invisible. Any earlier timer is cancelled first, so repeated
     * calls do not stack timers.
     */
    private void screenAdsClips(boolean number) {
        if (adClipsTimer != null) {
            adClipsTimer.cancel();
        }
        if (pagerAds != null) {
            pagerAds.removeAllViews();
        }
        currentPage = 0;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        //ratio is 800x473
        int heightRatio = (size.x * 473) / 800;
        pagerAds = this.findViewById(R.id.viewPagerAds);
        pagerAds.getLayoutParams().height = heightRatio;
        SimplePagerAdapter pagerAdapter = new SimplePagerAdapter(getSupportFragmentManager(), new SimplePagerAdapter.ISimplePagerAdapter() {
            @Override
            public int onGetCount(SimplePagerAdapter adapter) {
                return itemClips.size();
            }

            @Override
            public Fragment onGetItem(SimplePagerAdapter adapter, int position) {
                // Each page is a fragment for one clip URL, reporting clicks back through
                // onAdsClick.
                return FragmentAds.newInstance(itemClips.get(position).urlClip, position, ScreenReview.this);
            }
        });
        pagerAds.setAdapter(pagerAdapter);
        pagerAds.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records manual swipes, so the timer continues from the page the user chose.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        CircleIndicator circleIndicator = findViewById(R.id.indicator);
        circleIndicator.setViewPager(pagerAds);
        if(!number){
            circleIndicator.setVisibility(View.INVISIBLE);
        }
        adClipsTimer = new Timer();
        // Runs on the timer thread, so the page change is posted to the UI thread; with no clips,
        // currentPage wraps straight back to 0.
        adClipsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                currentPage++;
                if (currentPage >= itemClips.size()) {
                    currentPage = 0;
                }
                try {
                    runOnUiThread(() -> pagerAds.setCurrentItem(currentPage));
                } catch (Exception e) {
                    adClipsTimer.cancel();
                    adClipsTimer = null;
                }
            }
        }, 8000, 8000);
        if (number) {
            pagerAds.setVisibility(View.VISIBLE);
        } else {
            pagerAds.setVisibility(View.GONE);
        }
    }

    /**
     * Same carousel as screenAdsClips, but over the shared ModelAds.slider array. Its first entry
     * is overwritten with this take's poster URL whenever page 0 is built, which changes the
     * static array for every later reader.
     */
    private void screenAds(boolean number) {
        if (adClipsTimer != null) {
            adClipsTimer.cancel();
        }
        if (pagerAds != null) {
            pagerAds.removeAllViews();
        }
        currentPage = 0;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        //ratio is 800x473
        int heightRatio = (size.x * 473) / 800;
        pagerAds = this.findViewById(R.id.viewPagerAds);
        pagerAds.getLayoutParams().height = heightRatio;
        SimplePagerAdapter pagerAdapter = new SimplePagerAdapter(getSupportFragmentManager(), new SimplePagerAdapter.ISimplePagerAdapter() {
            @Override
            public int onGetCount(SimplePagerAdapter adapter) {
                return ModelAds.slider.length;
            }

            @Override
            public Fragment onGetItem(SimplePagerAdapter adapter, int position) {
                if (Objects.equals(position, 0)) {
                    ModelAds.slider[position] = getIntent().getStringExtra(INTENT_URL_POSTER);
                }
                return FragmentAds.newInstance(ModelAds.slider[position], position, ScreenReview.this);
            }
        });
        pagerAds.setAdapter(pagerAdapter);
        pagerAds.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        CircleIndicator circleIndicator = findViewById(R.id.indicator);
        circleIndicator.setViewPager(pagerAds);
        if(!number){
            circleIndicator.setVisibility(View.INVISIBLE);
        }
        adClipsTimer = new Timer();
        adClipsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                currentPage++;
                if (currentPage >= ModelAds.slider.length) {
                    currentPage = 0;
                }
                try {
                    runOnUiThread(() -> pagerAds.setCurrentItem(currentPage));
                } catch (Exception e) {
                    adClipsTimer.cancel();
                    adClipsTimer = null;
                }
            }
        }, 8000, 8000);
        if (number) {
            pagerAds.setVisibility(View.VISIBLE);
        } else {
            pagerAds.setVisibility(View.GONE);
        }

    }

    /**
     * Clamps the offset to the current range, then moves the bar and label; the setProgress call
     * also fires onProgressChanged when the value changes, which writes the same value back into
     * seekUser. Example: with a range of 800, −1000 is clamped to −800 and shown at progress 0.
     */
    private void setSeekBarPosition(int position) {
        if (position < seekBarMin) {
            position = seekBarMin;
        }
        if (position > seekBarMax) {
            position = seekBarMax;
        }
        seekBar.setProgress(seekBarMax + position);
        textSeek.setText(position + " ms");
    }

    public void onBtnReset(View V) {
        reset();
    }

    /**
     * Returns the offset to 0 and realigns the players the way the step buttons do: the local
     * player seeks, and onSeekComplete moves the backing track to the captured position.
     */
    private void reset() {
        seekUser = 0;
        setSeekBarPosition(0);
        if (mediaPlayer != null) {
            if (finalTempo == 1) {
                mediaplayerPosition = mediaPlayer.getCurrentPosition();
            } else {
                mediaplayerPosition = ComparePlayerDuration(mediaPlayer.getCurrentPosition());
            }
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + seekUser);
        }
    }

    public void onBtnPublish(View v) {
        publish();
    }

    /**
     * Asks before discarding. The dialog callback receives the chosen button's label, so yes is
     * recognised by comparing text. Releasing the players before finish stops playback at once,
     * and onDestroy then deletes the unsaved file.
     */
    public void onBtnCancel(View v) {
        DialogNew.showMessage(this, "This recording have not yet publish, are you sure want to delete ?", getString(R.string.yes), getString(R.string.no), (dialog, which) -> {
            if (Objects.equals(which, getString(R.string.yes))) {
                releasePlayer();
                finish();
            } else {
                dialog.cancel();
            }
        });

    }

    /**
     * Sends the last measured gap between the players, signed by the direction of the user offset.
     * Example: offset −120 ms and a last gap of 40 ms give −40, while offset 0 gives +40. Takes
     * under 10 seconds, by the local player's duration, are refused, and mediaPlayer must be
     * non-null.
     */
    void publish() {
        int sync = 0;
        if (seekUser < 0) {
            sync = -doSyncDelta;
        } else {
            sync = doSyncDelta;
        }
        final int finalSync = sync;
        if (mediaPlayer.getDuration() < 10000) {
            com.evromex.library.Dialog.showMessage(this, "You cannot publish any recording below 10 seconds.", "Ok", null);
        } else {
            com.evromex.library.Dialog.showMessage(this, getString(R.string.publish_video), getString(R.string.yes), getString(R.string.cancel), i -> {
                // Clip ids joined with commas in carousel order, such as "7,9"; empty when no
                // clips are chosen.
                String clips = "";
                for (int j = 0; j < itemClips.size(); j++) {
                    if (Objects.equals(clips, "")) {
                        clips = itemClips.get(j).clipId;
                    } else {
                        clips = clips + "," + itemClips.get(j).clipId;
                    }
                }
                // The progress dialog cannot be cancelled and runs from 0 to 100, updated from the
                // upload's progress callback.
                progressBar.setCancelable(false);
                progressBar.setMessage(getString(R.string.uploading));
                progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressBar.setProgress(0);
                progressBar.setMax(100);
                progressBar.show();
                doPublish(localPlaybackFile, clips, finalSync);
            });
        }
    }

    /**
     * Gathers the song id, session, tempo, pitch and the two launch flags from the intent and
     * global state, signs a timestamp and passes everything to the upload model. The callback
     * closes the progress dialog in both outcomes. On success the screen finishes when the
     * message's button is pressed; on failure it stays open.
     */
    void doPublish(String filename, String clips, int sync) {
        String n2 = String.format("doPublish\nfilename=%s\nclips=%s\nsyncPos=%d", filename, clips, sync);

        // Formatted with Locale.US so the digits are ASCII whatever the device locale; the
        // timestamp is signed with Global.salt and both values are sent.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String dateString = dateformat.format(new Date());
        String signType = Helper.genSignature(dateString, Global.salt);
        // The song id is read as an int extra and sent as decimal text, "0" when missing.
        String songId = String.valueOf(getIntent().getIntExtra(INTENT_SONG_ID, 0));
        String sessionId = Global.sessionId;
        String uploadTempo = getIntent().getStringExtra(INTENT_TEMPO);
        String uploadPitch = getIntent().getStringExtra(INTENT_PITCH);
        boolean isKarafun = getIntent().getBooleanExtra(INTENT_KARAFUN, false);
        boolean useFilter = getIntent().getBooleanExtra(INTENT_USE_FILTER, false);

        ModelUploadRecording.IModelUploadRec i = new ModelUploadRecording.IModelUploadRec() {
            @Override
            public void onProgress(int p) {
                progressBar.setProgress(p);
            }

            @Override
            public void onPre() {

            }

            @Override
            public void onUpload(Exception e, String ret) {
                progressBar.dismiss();
                if (e != null) {
                    com.evromex.library.Dialog.showMessage(ScreenReview.this, getString(R.string.unabletoconnect), getString(R.string.close), null);
                } else {
                    com.evromex.library.Dialog.showMessage(ScreenReview.this, getString(R.string.upload_done), getString(R.string.close), i -> {
                        finish();
                    });
                }

            }
        };
        ModelUploadRecording.Upload(filename, songId, "0", clips, sessionId, sync, useFilter,
                dateString, signType, uploadTempo, uploadPitch, noMux, isKarafun, i);
    }

    /**
     * Pauses the backing track, rereads the stored record and writes it back with the current
     * offset as userDelay and the current clip lists. Nothing happens if the read fails or the
     * record is gone. A successful update sets saved, so onDestroy keeps the file; guests then get
     * the register prompt, and others a confirmation that closes the screen.
     */
    private void saveRecording() {
        doPause();

        DatabaseConfig c = new DatabaseConfig(AppMain.getContext(), getIntent().getStringExtra(INTENT_RECORDING_ID));
        c.readRecording((e, d) -> {
            if (e != null) {
                return;
            }
            if (d == null) {
                return;
            }
            String recordingId = String.valueOf(d.id);
            String songId = String.valueOf(d.songId);
            String sourceUrl = d.url;
            String filename = d.filename;
            String createDate = d.createDate;
            String title = d.title;
            String artist = d.artist;
            String user = d.userId;
            String delay = String.valueOf(d.delay);
            String userDelay = String.valueOf(seekUser);
            String urlPoster = d.urlPoster;
            String isSelfie = d.camera;
            String tempo = d.tempo;
            String pitch = d.pitch;
            String clips = "";
            for (int j = 0; j < itemClips.size(); j++) {
                if (Objects.equals(clips, "")) {
                    clips = itemClips.get(j).clipId;
                } else {
                    clips = clips + "," + itemClips.get(j).clipId;
                }
            }
            // URLs are joined the same way, so the two lists stay index-aligned when initClips
            // splits them on the next open.
            String clipsUrl = "";
            for (int j = 0; j < itemClips.size(); j++) {
                if (Objects.equals(clipsUrl, "")) {
                    clipsUrl = itemClips.get(j).urlClip;
                } else {
                    clipsUrl = clipsUrl + "," + itemClips.get(j).urlClip;
                }
            }
            DatabaseConfig updateConfig =
                    new DatabaseConfig(
                            this,
                            recordingId,
                            songId,
                            sourceUrl,
                            filename,
                            "0",
                            createDate,
                            title,
                            artist,
                            user,
                            delay,
                            urlPoster,
                            userDelay,
                            isSelfie,
                            d.vocalPos,
                            clips,
                            clipsUrl,
                            tempo,
                            pitch
                    );
            // Only a result of 1 counts as success; any other value leaves the screen as it is,
            // with no message.
            updateConfig.updateRecording(r -> {
                if (r == 1) {
                    saved = true;
                    String loginBy = Helper.readString("LOGIN_BY", null);
                    if (loginBy != null && loginBy.equals("guest")) {
                        showBuilder();
                    } else {
                        com.evromex.library.Dialog.showMessage(this, getString(R.string.REC_SAVE_DONE), getString(R.string.button_close), i -> finish());
                    }
                }
            });

        });
    }

    /**
     * Prompt for guests after saving: Cancel resumes the backing track, Register opens the login
     * screen in a fresh task and closes this one, and the neutral button finishes every activity
     * in the task.
     */
    private void showBuilder() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.message_review_guest)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    doPlay();
                })
                .setPositiveButton(R.string.register, (dialog, which) -> {
                    startActivity(new Intent(this, ScreenLogin.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                })
                .setNeutralButton(R.string.close_app, (dialog, which) -> finishAffinity())
                .show();
    }

    /**
     * Sets the push-buffer surface type, which the platform has deprecated and now ignores because
     * it sets the type automatically.
     */
    void initLocalPlayback() {
        surface_2 = findViewById(R.id.surface_2);
        surface_2.setVisibility(View.VISIBLE);
        holder_2 = surface_2.getHolder();
        holder_2.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder_2.addCallback(callbackSH);
    }

    SurfaceHolder holder_2;
    /**
     * surfaceCreated builds the local player with this surface as its display; surfaceDestroyed
     * only stops it, and releasePlayer frees it.
     */
    SurfaceHolder.Callback callbackSH = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            prepareLocalPlayback();
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            String n2 = String.format("surfaceChanged\n%dx%d", w, h);
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        }
    };

    /**
     * Drops both players before adopting the new intent, so the following onStart or onResume
     * builds them from the new extras and URI. Fields read in onCreate, such as tempo, offset and
     * file name, keep their earlier values.
     */
    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        setIntent(intent);
    }

    /**
     * From API 24 the backing player is built in onStart and released in onStop, since an activity
     * can stay visible while paused in multi-window mode; up to API 23 the pair is onResume and
     * onPause. No-mux takes do not build the backing player here.
     */
    @Override
    public void onStart() {
        super.onStart();
        boolean noMux = getIntent().getBooleanExtra(INTENT_NO_MUX, false);
        if (Util.SDK_INT > 23 && !noMux) {
            initializePlayer();
        }
    }

    /**
     * Starts the time-label timer when a backing player already exists or in no-mux mode;
     * otherwise it builds the player. Each call creates a new Timer, and onPause cancels the one
     * held in the field.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean noMux = getIntent().getBooleanExtra(INTENT_NO_MUX, false);
        if ((Util.SDK_INT > 23 && exoPlayer != null) || noMux) {
            startNomuxTimer();
        } else {
            initializePlayer();
        }
    }

    /**
     * The sync timer is cleared on every API level, so no alignment runs while paused; the next
     * call to sync starts a fresh one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
        if (syncTimer != null) {
            syncTimer.cancel();
            syncTimer = null;
        }
        stopNomuxTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
        if (syncTimer != null) {
            syncTimer.cancel();
            syncTimer = null;
        }
    }

    /**
     * Checks only the first result and ignores the request code. A grant builds the player; a
     * denial shows a message and closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            showToast(R.string.storage_permission_denied);
            finish();
        }
    }

    /**
     * Builds the backing player once per release, and prepares its source whenever
     * playerNeedsSource is set. Calling it again while a prepared player is alive does nothing.
     */
    private void initializePlayer() {
        Intent intent = getIntent();
        if (exoPlayer == null) {
            intent.getBooleanExtra(PREFER_EXTENSION_DECODERS, false);
            // DRM is optional: without the scheme extra the player is built with no session
            // manager. The scheme string must be a valid UUID, or fromString throws.
            UUID drmSchemeUuid = intent.hasExtra(DRM_SCHEME_UUID_EXTRA)
                    ? UUID.fromString(intent.getStringExtra(DRM_SCHEME_UUID_EXTRA)) : null;
            DrmSessionManager drmSessionManager = null;
            if (drmSchemeUuid != null) {
                String drmLicenseUrl = intent.getStringExtra(DRM_LICENSE_URL);
                String[] keyRequestPropertiesArray = intent.getStringArrayExtra(DRM_KEY_REQUEST_PROPERTIES);
                HashMap<String, String> keyRequestProperties = null;
                // Key request properties arrive as a flat array of alternating names and values,
                // and a trailing unpaired entry is ignored. Example: [a, 1, b] gives {a=1}.
                if (keyRequestPropertiesArray != null && keyRequestPropertiesArray.length >= 2) {
                    keyRequestProperties = new HashMap<>();
                    for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                        keyRequestProperties.put(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
                    }
                }
                try {
                    drmSessionManager = buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl,
                            keyRequestProperties);
                } catch (UnsupportedDrmException e) {
                    int errorStringId = e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                            ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown;
                    showToast(errorStringId);
                    return;
                }
            }

            eventLogger = new EventLogger();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            // Builds the player with the custom load control and the optional DRM manager; this
            // activity and the event logger receive its events.
            exoPlayer =
                    new SimpleExoPlayer(
                            /* context= */ this,
                            /* trackSelector= */ trackSelector,
                            /* loadControl= */ new FullloadLoadControl(),
                            /* drmSessionManager= */ drmSessionManager);

            exoPlayer.addListener(this);

            exoPlayer.addListener(eventLogger);
            exoPlayer.setAudioDebugListener(eventLogger);
            exoPlayer.setVideoDebugListener(eventLogger);

            // Speed and pitch come from the tempo and pitch extras. PlaybackParams needs API 23,
            // so older devices play at normal speed and pitch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PlaybackParams pp = new PlaybackParams();
                String jString = intent.getStringExtra(INTENT_TEMPO);
                float f = Float.parseFloat(jString);
                String pstr = intent.getStringExtra(INTENT_PITCH);
                pp.setPitch(Float.parseFloat(pstr));
                pp.setSpeed(f);
                exoPlayer.setPlaybackParams(pp);
            }

            // Autoplay starts as true and afterwards holds the value releasePlayer saved.
            exoPlayer.setPlayWhenReady(shouldAutoPlay);
            playerNeedsSource = true;
        }
        if (playerNeedsSource) {
            Intent newIntent = getIntent();
            Uri uri = newIntent.getData();
            // A URI with no host is resolved against Global.mediaServer by plain string
            // concatenation, so "/song/1.m3u8" becomes the server prefix followed by that path.
            if (uri.getHost() == null) {
                uri = Uri.parse(Global.mediaServer + uri.toString());
            }
            MediaSource mediaSource = buildMediaSource(uri, "");
            // Prepared with position and state reset, so playback starts from the default
            // position.
            exoPlayer.prepare(mediaSource, true, true);

            // Finds the first video renderer, if any, by scanning renderer types in order.
            int rendererIndex = -1;
            for (int i = 0; i < exoPlayer.getRendererCount(); ++i) {
                if (exoPlayer.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                    rendererIndex = i;
                    break;
                }
            }
            if (rendererIndex != -1) {
                DefaultTrackSelector.ParametersBuilder builder =
                        new DefaultTrackSelector.ParametersBuilder().setRendererDisabled(rendererIndex, true);
            }

            playerNeedsSource = false;
        }
    }

    /**
     * Chooses the source by content type, inferred from the override extension when one is given,
     * else from the last path segment. .mpd gives DASH, .ism smooth streaming and .m3u8 HLS;
     * anything else gets the extractor source for plain files. Manifests are fetched without the
     * bandwidth meter, and media with it.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        @C.ContentType int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension : uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler,
                        eventLogger);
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

    /**
     * Sends license requests over HTTP to licenseUrl with the given extra headers; throws
     * UnsupportedDrmException when the platform lacks the scheme.
     */
    private DrmSessionManager buildDrmSessionManager(
            UUID uuid, String licenseUrl, HashMap<String, String> keyRequestProperties)
            throws UnsupportedDrmException {
        HttpDataSource.Factory licenseDataSourceFactory = buildHttpDataSourceFactory(false);
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl,
                licenseDataSourceFactory);
        return DefaultDrmSessionManager.newFrameworkInstance(uuid, drmCallback, keyRequestProperties);
    }

    /**
     * Frees both players and stops alignment, cancelling the sync timer first so it schedules no
     * further checks. The backing player's autoplay flag and, for non-dynamic windows, its
     * position are kept in fields.
     */
    private void releasePlayer() {

        if (syncTimer != null) {
            syncTimer.cancel();
            syncTimer = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (exoPlayer != null) {
            shouldAutoPlay = exoPlayer.getPlayWhenReady();
            Timeline timeline = exoPlayer.getCurrentTimeline();

            // An empty timeline has no window at the index, and getWindow signals that by
            // throwing; the case is ignored and the old values remain.
            if (timeline != null) {
                playerWindow = exoPlayer.getCurrentWindowIndex();
                try {
                    Timeline.Window window = timeline.getWindow(playerWindow, new Timeline.Window());
                    if (!window.isDynamic) {
                        playerPosition = window.isSeekable ? exoPlayer.getCurrentPosition() : C.TIME_UNSET;
                    }
                } catch (IndexOutOfBoundsException e) {

                }
            }
            exoPlayer.release();
            exoPlayer = null;
            trackSelector = null;
            eventLogger = null;
        }
    }

    /**
     * The default data source handles file, asset, content and HTTP URIs, delegating HTTP to the
     * factory below with the same bandwidth-meter choice.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return new DefaultDataSourceFactory(this, useBandwidthMeter ? BANDWIDTH_METER : null,
                buildHttpDataSourceFactory(useBandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Drives the local player from the backing player's state. When the backing track is ready,
     * the local player is created if needed and started, and the sync timer is begun; when the
     * backing track ends, both return to 0. Ignored while finishing, so nothing is rebuilt during
     * teardown.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (isFinishing()) return;
        switch (playbackState) {
            case Player.STATE_IDLE:
                break;
            case Player.STATE_BUFFERING:
                doStateBuffering();
                break;
            case Player.STATE_READY:
                // Covers the backing track becoming ready before the surface callback has created
                // the local player.
                if (mediaPlayer == null) {
                    prepareLocalPlayback();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
                sync();
                break;
            // mediaPlayer must be non-null here. Its seek to 0 triggers onSeekComplete again,
            // which moves the backing track to mediaplayerPosition.
            case Player.STATE_ENDED:
                exoPlayer.seekTo(0);
                exoPlayer.setPlayWhenReady(true);
                mediaPlayer.seekTo(0);
                break;
            default:
                break;
        }
    }

    /**
     * Only decoder initialisation failures produce a message, chosen by whether the decoder list
     * could not be queried, a secure decoder was required, no decoder exists for the type, or a
     * named decoder failed to start. Every error marks the source for re-preparation on the next
     * initializePlayer call.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        String token = null;
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        token = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        token =
                                getString(
                                        R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        token = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    token =
                            getString(
                                    R.string.error_instantiating_decoder,
                                    decoderInitializationException.decoderName);
                }
            }
        }

        if (token != null) {
            showToast(token);
        }
        playerNeedsSource = true;
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    /**
     * When the local file ends, restarts both players with the offset kept. A positive offset
     * starts the local player at the offset and the backing track at 0; a negative one starts the
     * local player at 0 and the backing track at its magnitude. Example: offset −300 puts the
     * local player at 0 and, through onSeekComplete, the backing track at 300 ms.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        if (exoPlayer != null) {
            if (seekUser >= 0) {
                player.seekTo(seekUser);
                mediaplayerPosition = 0;
            } else {
                player.seekTo(0);
                mediaplayerPosition = Math.abs(seekUser);
            }
        }
    }

    /**
     * Treats buffering within 2 seconds of the end as the end and restarts both players at 0; an
     * unknown duration is negative and skips the check. Example: duration 180000 and position
     * 178500 leave 1500 ms, so both restart; at position 170000 nothing happens.
     */
    void doStateBuffering() {
        long duration = exoPlayer.getDuration();
        if (duration < 0) {
            return;
        }
        // if within 2s of last then we simulate the ended state
        if ((duration - exoPlayer.getCurrentPosition()) > 2000L) {
            return;
        }
        if (mediaPlayer != null) {
            mediaplayerPosition = 0;
            mediaPlayer.seekTo(0);
        }
        exoPlayer.seekTo(0);
    }

    // Internal methods

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Creates and synchronously prepares the local player on the review surface. In no-mux mode it
     * loops and starts at once, and the offset controls are hidden, looked up here if onCreate has
     * not yet assigned them. Otherwise it waits for the backing track's ready state to start. Any
     * exception during setup is caught and dropped.
     */
    private void prepareLocalPlayback() {
        Uri u;
        try {
            File f = new File(localPlaybackFile);
            u = Uri.fromFile(f);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(this, u);
            mediaPlayer.setDisplay(holder_2);
            mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1.0F, 1.0F);
            Intent playIntent = getIntent();
            boolean noMux = playIntent.getBooleanExtra(INTENT_NO_MUX, false);
            if (noMux) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();

                if (seekBar == null) {
                    seekBar = findViewById(R.id.seekBar);
                }
                if (linearReset == null) {
                    linearReset = this.findViewById(R.id.linearReset);
                }
                if (textSeek == null) {
                    textSeek = this.findViewById(R.id.countseek);
                }
                seekBar.setVisibility(View.GONE);
                linearReset.setVisibility(View.GONE);
                textSeek.setVisibility(View.GONE);
            }
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            // Once the video size is reported, resizes the surface to the size
            // ViewUtil.scaleTypeFit returns for the surface and video dimensions; a width or
            // height of 0 means the size is not known yet.
            mediaPlayer.setOnVideoSizeChangedListener((mp, iiWidth, iiHeight) -> {

                int sw, sh, iw, ih;
                sw = surface_2.getWidth();
                sh = surface_2.getHeight();
                iw = mp.getVideoWidth();
                ih = mp.getVideoHeight();
                if (iw == 0 || ih == 0) {
                    // video size not known yet
                } else {
                    Size size = ViewUtil.scaleTypeFit(sw, sh, iw, ih);
                    ViewGroup.LayoutParams lp = surface_2.getLayoutParams();
                    lp.width = size.width;
                    lp.height = size.height;
                    surface_2.setLayoutParams(lp);
                }

            });
        } catch (Exception e) {

        }
    }

    /**
     * Drives the time label every 100 ms; a new one is created on each onResume, and onPause
     * cancels it.
     */
    Timer nomuxTimer;
    TextView tvTime;

    /**
     * Every 100 ms, posts an update of the time label from the local player's position. The
     * position is formatted as a date in UTC, so 65000 ms reads 01:05 with no zone offset; only
     * minutes and seconds are shown, so positions past an hour wrap.
     */
    private void startNomuxTimer() {
        nomuxTimer = new Timer();
        noMuxDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        TimerTask timerTask;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    if (mediaPlayer != null) {
                        String msStr = noMuxDateFormat.format(mediaPlayer.getCurrentPosition());
                        tvTime.setText(msStr);
                    }
                });
            }
        };
        nomuxTimer.scheduleAtFixedRate(timerTask, 0, 100);
    }

    private void stopNomuxTimer() {
        if (nomuxTimer != null) {
            nomuxTimer.cancel();
        }
    }

    /**
     * Cancels the hint countdown, then asks for the same confirmation as onBtnCancel. The default
     * back action is never called, so only a yes closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        DialogNew.showMessage(this, "This recording have not yet publish, are you sure want to delete ?", getString(R.string.yes), getString(R.string.no), (dialog, which) -> {
            if (Objects.equals(which, getString(R.string.yes))) {
                releasePlayer();
                finish();
            } else {
                dialog.cancel();
            }
        });

    }

    /**
     * Set only by a successful save; onDestroy keeps the local file when it is true.
     */
    private boolean saved;
    /**
     * True until the vocal setting has been applied on the first ready state.
     */
    boolean hasAudioZero = true;
    /**
     * Applies the vocal setting once, then starts the 200 ms alignment timer unless one is already
     * running. Vocal positions 1 and 2 both call setVocalOff; any other value, including a missing
     * extra, calls setVocalOn. Each tick skips when either player is null, otherwise posts doSync
     * to the UI thread, where exceptions are dropped.
     */
    void sync() {
        if (hasAudioZero) {
            Intent i = getIntent();
            int position = i.getIntExtra(INTENT_VOCAL_POSITION, 0);
            if (position == 2) {
                exoPlayer.setVocalOff();
            } else if (position == 1) {
                exoPlayer.setVocalOff();
            } else {
                exoPlayer.setVocalOn();
            }
            hasAudioZero=false;
        }

        if (syncTimer != null) {
            return;
        }
        syncTimer = new Timer("syncTimer");
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer == null || exoPlayer == null) {
                    return;
                }
                runOnUiThread(() -> {
                    try {
                        doSync();
                    } catch (Exception err) {

                    }
                });
            }
        };
        syncTimer.schedule(timerTask, 0, RESYNC_PERIOD);
    }

    /**
     * Compares the two positions, mapping the local one through the duration ratio when tempo is
     * not 1, and stores the gap for publish. A backing track behind the local one is always set
     * playing; one ahead by syncThreshold or more is paused until the local one catches up.
     * Example with threshold 800 and local 10000: backing 9500 plays with the indicator hidden,
     * 10300 plays with it shown, 11000 pauses with it hidden, and 9000 plays with it shown.
     */
    private void doSync() {
        // synchronize
        int mPosition;
        long pPosition;
        if (finalTempo == 1) {
            mPosition = mediaPlayer.getCurrentPosition();
            pPosition = exoPlayer.getCurrentPosition();
        } else {
            mPosition = ComparePlayerDuration(mediaPlayer.getCurrentPosition());
            pPosition = exoPlayer.getCurrentPosition();
        }
        doSyncDelta = (int) Math.abs(pPosition - mPosition);
        boolean show = true;

        if (pPosition < mPosition) {
            exoPlayer.setPlayWhenReady(true);
            if (doSyncDelta < syncThreshold) {
                show = false;
            }
        } else {
            if (doSyncDelta < syncThreshold) {
                exoPlayer.setPlayWhenReady(true);
            } else {
                exoPlayer.setPlayWhenReady(false);
                show = false;
            }
        }

        // Builds a zero-padded mm:ss label from the local position: 125000 ms gives 125 seconds,
        // minute "02" and second "05", so "02:05".
        int seconds = mPosition / 1000;
        String minute = "0";
        minute += seconds / 60;
        String second = "0";
        second += seconds % 60;
        String time = minute.substring(minute.length() - 2) + ":" + second.substring(second.length() - 2);
        tvTime.setText(time);
        if (show) {
            tvSync.setVisibility(View.VISIBLE);
        } else {
            tvSync.setVisibility(View.INVISIBLE);
        }
    }

    void doPlay() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    void doPause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * True when the backing player exists and is set to play, even while it is still buffering.
     */
    boolean isExoPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }

    /**
     * Second step of every local seek: outside no-mux mode the local player pauses and the backing
     * track seeks to mediaplayerPosition, and the backing player's next ready state restarts the
     * local one. In no-mux mode the local player keeps playing.
     */
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (!noMux) {
            this.mediaPlayer.pause();
        }
        mediaPlayer.getCurrentPosition();
        if (exoPlayer != null) {
            exoPlayer.seekTo(mediaplayerPosition);
        }
    }

    /**
     * Guests get a message instead of the gallery. Other users open the gallery with the current
     * clips, with the sync timer cancelled first when it is running.
     */
    private void changeClips() {
        if (Helper.readString("LOGIN_BY", "").equals("guest")) {
            com.evromex.library.Dialog.showMessage(this, getString(R.string.guest_cant_clip), getString(R.string.ok), DialogInterface::dismiss);
        } else if (syncTimer != null) {
            syncTimer.cancel();
            ScreenGallery.startActivity(this, REQUEST_GALLERY, itemClips);
        } else {
            ScreenGallery.startActivity(this, REQUEST_GALLERY, itemClips);
        }
    }

    /**
     * A cancelled result keeps the current clips; a gallery result replaces itemClips and rebuilds
     * the carousel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case REQUEST_GALLERY:
                itemClips = ScreenGallery.getResult(data);
                refreshClips();
                break;
        }
    }

    /**
     * Asks for storage and camera access with request code 1000; onRequestPermissionsResult
     * handles the answer.
     */
    boolean validatePermission() {
        return HelperPermission.requests(
                this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                },
                1000);
    }

    /**
     * Shows the carousel only when at least one clip is chosen.
     */
    void refreshClips() {
        int clipCount = itemClips.size();
        screenAdsClips(clipCount > 0);
    }

    /**
     * Clip page clicks arrive here and are ignored.
     */
    @Override
    public void onAdsClick(int position) {

    }

    /**
     * Maps a local position onto the backing track's timeline by the duration ratio, truncating
     * the result. Example: 10000 ms with ratio 0.8 gives 8000.
     */
    private int ComparePlayerDuration(int mediaPosition) {
        return (int) (mediaPosition * finalRatioDuration);
    }

    File fileImages;

    int count;
    /**
     * Pattern used by the no-mux timer, which sets its time zone to UTC before each start.
     */
    SimpleDateFormat noMuxDateFormat = new SimpleDateFormat("mm:ss");
    private CountDownTimer countDownTimer;
}
