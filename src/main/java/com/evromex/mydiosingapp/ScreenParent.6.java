package com.evromex.mydiosingapp;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.material.navigation.NavigationView;
import com.evromex.adapter.SingerAdapterPhone;
import com.evromex.adapter.SingerAdapterTablet;
import com.evromex.adapter.SongsAdapter;
import com.evromex.cast.CastUtils;
import com.evromex.cast.MydioCastListener;
import com.evromex.config.DatabaseConfig;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.config.general;
import com.evromex.contest.SeasonalProductPopup;
import com.evromex.contest.VerifySongId;
import com.evromex.exoplayer2.SimpleExoPlayer;
import com.evromex.library.Helper;
import com.evromex.library.HelperPermission;
import com.evromex.model.ModelDonation;
import com.evromex.model.ModelLibrary;
import com.evromex.model.ModelLike;
import com.evromex.model.ModelListen;
import com.evromex.model.ModelNotif;
import com.evromex.model.ModelQueryLocation;
import com.evromex.model.ModelSinger;
import com.evromex.model.ModelSong;
import com.evromex.model.ModelSubscription;
import com.evromex.model.ModelUser;
import com.evromex.model.Stream;
import com.evromex.playback.PlaybackListener;
import com.evromex.utils.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.stepstone.apprating.listener.RatingDialogListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Main activity. It hosts the song list, local ExoPlayer playback, Cast sessions, the sliding
 * player panel and the nav drawer, and receives callbacks for all of them.
 */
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

    private AlertDialog mDialogNotVerified;
    private AlertDialog mDialogNotVerified2;
    private String title, artist, urlPicSong;

    private boolean playImaAds;

    private List<ModelSinger.Item> mSingerItemList;

    private Handler quotaTimeHandler;

    private SimpleExoPlayer exoPlayer;

    private ImageButton addToQueueButton;
    private ImageButton vocalButton;
    private ImageButton likeButton;
    private String uriSong;

    private int recCounter;

    private int playerWindow;
    private long playerPosition;
    private ImaAdsLoader adsLoader;

    /**
     * Static, so the list outlives this instance and is shared by every ScreenParent in the
     * process.
     */
    private static List<ModelSong.Item> mSongItems = new ArrayList<>();
    private int countLike;
    private int countViewer;
    private static int positionItemClicked = 0;

    private LinearLayoutManager mLayoutManager;

    private SlidingUpPanelLayout sliding_layout;

    private SingerAdapterTablet mAdapterTablet;
    private NavigationView nvDrawer;
    private SingerAdapterPhone mAdapter;
    private DrawerLayout mDrawer;

    private double screenSize;
    private double scrSize;
    /**
     * Static and also saved in instance state, so the current song survives both recreation and
     * process restore.
     */
    private static int currentSongId = 0;

    private CountDownTimer countDownTimer;

    private boolean goingToSearchActivity = false;

    private boolean mIsCasting = false;

    private SessionManagerListener<CastSession> mSessionManagerListener;

    /**
     * Request code 1000 must match the branch in onRequestPermissionsResult that starts singing
     * once all three are granted.
     */
    private boolean validatePermission() {
        return HelperPermission.requests(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        }, 1000);
    }

    /**
     * Request code 2 is handled in onRequestPermissionsResult by calling setCastProduct when
     * granted.
     */
    private boolean validateWifiPermission() {
        return HelperPermission.requests(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
    }

    @Override
    public void onItemClick(ModelSong.Item item, int position) {
        onItemClickListen(item, position);
    }

    @Override
    public void onItemClickListen(ModelSong.Item item, int position) {
        // The global index is read later by the permission result (code 1000) and the sing flow,
        // so it must be set before any of them runs.
        general.POS = position;
        CastSession currentCastSession = CastUtils.getCastSession(this);
        if (currentCastSession != null) {
            showDialog(this, getString(R.string.empty_string), mSongItems.get(general.POS).urlPoster);
        } else {
            if (exoPlayer != null)
                preparePlayer(position, C.TIME_UNSET, null, false);
            else {
                initializeExoPlayer();
            }
        }
    }

    @Override
    public void onItemClickSing(ModelSong.Item item, int position) {
        // A negative position is clamped to the first song.
        if (position < 0) {
            position = 0;
        }
        general.POS = position;
        CastSession currentCastSession = CastUtils.getCastSession(this);
        if (currentCastSession == null) {
            prepareSing();
        } else {
            // Both checks keep the mSongItems lookup in range while a Cast session is active.
            if (!isPlaylistEmpty()) {
                if (playlistSize() > general.POS) {
                    showDialog(this, getString(R.string.empty_string), mSongItems.get(general.POS).urlPoster);
                }
            }
        }
    }

    @Override
    public void onItemClickSing(ModelSong.Item item, int position, MediaInfo mediaInfo, View view) {
        Utils.showQueuePopup(getApplicationContext(), view, mediaInfo);

        // The first visible row is stored in a static field before the sing handler runs.
        positionItemClicked = mLayoutManager.findFirstVisibleItemPosition();
        onItemClickSing(item, position);
    }

    @Override
    public void onItemStartSings() {
        CastSession currentCastSession = CastUtils.getCastSession(this);
        if (currentCastSession == null) {
            prepareSing();
        } else {
            if (!isPlaylistEmpty()) {
                if (playlistSize() > general.POS) {
                    showDialog(this, getString(R.string.empty_string), mSongItems.get(general.POS).urlPoster);
                }
            }
        }
    }

    @Override
    public void onItemGridClick() {
        onItemStartSings();
    }

    @Override
    public void onItemVocalOnOffToggled() {
        if (exoPlayer != null) {
            if (exoPlayer.getAudioFormat() != null) {
                CastSession currentCastSession = CastUtils.getCastSession(this);
                if (currentCastSession == null || !currentCastSession.isConnected()) {
                    // VOC toggles between 0 and 1. Any other value leaves the player and icon
                    // unchanged. It only acts when a track's audio format is known and no Cast
                    // session is connected.
                    if (general.VOC == 0) {
                        exoPlayer.setVocalOn();
                        vocalButton.setImageResource(R.drawable.ic_vocalonoff);
                        general.VOC = 1;
                    } else if (general.VOC == 1) {
                        vocalButton.setImageResource(R.drawable.ic_vocalonoff_disable);
                        exoPlayer.setVocalOff();
                        general.VOC = 0;
                    }
                }
            }
        }
    }

    @Override
    public void onItemArtistClickLiked() {
        // The timestamp is both signed and sent with the request, so the two must come from the
        // same string.
        final String strTime = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date());
        final String sign = Helper.genSignature(strTime, Global.salt);

        ModelSong.getExtraInfo(currentSongId, Global.sessionId, (countLike, countNonLike, isLiked, extraSong, items, error) -> {
            // The request is asynchronous, and the activity may have finished by the time it
            // returns.
            if (isFinishing()) return;
            if (error != null) return;

            // This acts as a toggle. A song that is already liked gets an unlike request,
            // otherwise a like. The unlike callback accepts a count of 0, while the like callback
            // needs at least 1.
            if (isLiked) {
                ModelLike.addCountUnlike(currentSongId, Global.sessionId, strTime, sign, (count, e) -> {
                    if (count < 0) return;

                    updateCountLike(count);
                    likeButton.setImageResource(R.drawable.ic_loved);
                });
            } else {
                Log.d("ScreenParent", "masuk dengan nilai isLiked " + isLiked);
                ModelLike.addCountLike(currentSongId, Global.sessionId, strTime, sign, (count, e) -> {
                    if (count <= 0) return;

                    updateCountLike(count);
                    likeButton.setImageResource(R.drawable.ic_loved_red);
                });
            }
            // These counts come from before the like/unlike request. The toggle callbacks run
            // later and overwrite the like count through updateCountLike.
            this.countLike = countLike;
            this.countViewer = countNonLike;
            bind0();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The recording ID extra comes from ScreenListenTab when scrSize is above 7 and from
        // ScreenListen otherwise. This must match the screen that was started.
        if (requestCode == 7890) {
            String str = "";
            if (scrSize > 7) {
                str = data.getStringExtra(ScreenListenTab.INT_RECORDING_ID);
            } else {
                str = data.getStringExtra(ScreenListen.INT_RECORDING_ID);
            }
            final String strRecordingID = str;
            showProgressDialog();
            ModelListen.queryByRecordingID(str, 0, 10, (items, e) -> {
                dismissProgressDialog();
                // Only the first returned item is used. Every list entry whose recording ID
                // matches is overwritten with it.
                if (e != null || items == null || items.size() <= 0) return;
                for (int i = 0; i < mSingerItemList.size(); i++) {
                    // The ID from the intent is a string, so the numeric recordingId is compared
                    // as text.
                    if (Objects.equals(strRecordingID, String.valueOf(mSingerItemList.get(i).recordingId))) {
                        mSingerItemList.get(i).dtUpload = items.get(0).time;
                        mSingerItemList.get(i).countListen = items.get(0).countListen;
                        mSingerItemList.get(i).name = items.get(0).name;
                        mSingerItemList.get(i).countLike = items.get(0).countLike;
                        mSingerItemList.get(i).urlPP = items.get(0).urlProfile;
                        mSingerItemList.get(i).recordingId = items.get(0).recordingId;
                        mSingerItemList.get(i).title = items.get(0).title;
                        mSingerItemList.get(i).urlRecording = items.get(0).urlRecording;
                        mSingerItemList.get(i).userId = items.get(0).nameId;
                        mSingerItemList.get(i).songId = items.get(0).songId;
                        mSingerItemList.get(i).urlPoster = items.get(0).urlPicSong;
                    }
                }
                // Only the adapter that matches the layout chosen by scrSize is refreshed.
                if (scrSize > 7) {
                    mAdapterTablet.notifyDataSetChanged();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The old player is released before the intent is replaced, because onResume reads the new
        // extras through getIntent().
        releasePlayer();
        setIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putInt("resumewindow", playerWindow);
        outState.putLong("resumepos", playerPosition);
        outState.putInt("resumeSongId", currentSongId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        playerWindow = savedInstanceState.getInt("resumewindow");
        playerPosition = savedInstanceState.getLong("resumepos");
        currentSongId = savedInstanceState.getInt("resumeSongId");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared so that later pauses stop playback again.
        goingToSearchActivity = false;

        Helper.fetchWifiBssid(this);
        Helper.fetchWifiSsid(this);

        ModelSubscription.runCheckSubscribtion(null);
        ModelDonation.getActiveDonations(Global.getUserId(),
                (item, e) -> {
                    Helper.writeDonationPref(item);
                    supportInvalidateOptionsMenu();
                });

        // Stopping first keeps repeated resumes from stacking quota runnables. The first run is
        // 1000 ms later.
        stopQuotaTimeHandler();
        quotaTimeHandler = new Handler();
        quotaTimeHandler.postDelayed(quotaTimeRunnable, 1000);

        if (!isFinishing()) {
            setupQueueDataListener();
        }

        // A null cast context or session shows up as a NullPointerException and is treated as not
        // casting, with the queue button hidden.
        try {
            CastContext castContext = CastUtils.getCastContext(this);
            castContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
            if (CastUtils.getCastSession(this).isConnected()) {
                mIsCasting = true;
            }
            if (addToQueueButton != null) addToQueueButton.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            mIsCasting = false;
            if (addToQueueButton != null) addToQueueButton.setVisibility(View.GONE);
        }

        showAddToQueueButton();

        setHamburgerIcon();

        querySubscriptionPurchases();

        mydioPos.registerReceiver();
        mydioPos.checkRoom();

        final Bundle extra = getIntent().getExtras();
        if (extra != null && !extra.isEmpty()) {
            // The "new" extra starts fresh playback: the old player is released, the playlist is
            // cleared and song metadata is read from the intent. Missing numbers default to 0.
            if (extra.getBoolean("new", false)) {
                if (exoPlayer != null) releasePlayer();
                clearPlaylist();

                title = getIntent().getStringExtra("title");
                artist = getIntent().getStringExtra("artist");
                urlPicSong = getIntent().getStringExtra("icon");
                recCounter = getIntent().getIntExtra("rec", 0);
                currentSongId = getIntent().getIntExtra("songId", 0);

                loadExtraSongInfo();

                Handler initPlayerHandler = new Handler();
                // Player setup runs on the main thread 500 ms later, after the panel is expanded
                // below.
                initPlayerHandler.postDelayed(this::initializePlayer, 500);
                sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                // The resize uses screenSize, not scrSize. Screens of 7 or less get the resize.
                if (screenSize <= 7) {
                    resizeExoplayerView();
                }
            }
        } else {
            // Without extras, the seasonal product popup is shown after 500 ms instead.
            Handler productPopupHandler = new Handler();
            productPopupHandler.postDelayed(() -> VerifySongId.showProductPopup(
                    this, mDrawer, SeasonalProductPopup.ProductCode.SCTV_KARAOKE_CONTEST), 500);
        }

        if (Global.isGlamz()) {
            nvDrawer.getMenu().findItem(R.id.subscription).setVisible(false);
        }

        if (Global.isGlamz() || Global.isMydiosingBooth() || Global.isB2B()) {
            invalidateOptionsMenu();
            getDetailUser();
            addBadge();
        }
    }

    private void addBadge() {
        if (Global.isMydiosingBooth() || Global.isB2B()) {
            boolean isNew = Helper.readBoolean("BADGE_NOTIFICATION_GENERAL", false);

            // The badge is shown only while the stored flag is true.
            findViewById(R.id.img_badge).setVisibility(!isNew ? View.GONE : View.VISIBLE);

        }

    }

    @Override
    public void onPause() {
        // Navigating to search leaves playback and the quota timer running.
        if (!goingToSearchActivity) {
            if (exoPlayer != null) {
                pausePlayer();
            }
            stopQuotaTimeHandler();
        }
        super.onPause();
        // This mirrors the listener added in onResume. A missing cast context is ignored.
        try {
            CastContext castContext = CastUtils.getCastContext(this);
            castContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        } catch (NullPointerException ignore) {
        }
    }

    @Override
    public void onStop() {
        if (!goingToSearchActivity) {
            if (exoPlayer != null) {
                pausePlayer();
            }
            stopQuotaTimeHandler();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The field is nulled so the null checks elsewhere skip the released player.
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        if (adsLoader != null) {
            adsLoader.release();
        }
        stopQuotaTimeHandler();

        if (Global.isGlamz() || Global.isMydiosingBooth() || Global.isB2B()) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }

        removeStartedPrefCounter();
        // Open dialogs are dismissed so no window is left attached to the destroyed activity.
        if (mDialogNotVerified != null) {
            mDialogNotVerified.dismiss();
            mDialogNotVerified.cancel();
            mDialogNotVerified = null;
        }

        if (mDialogNotVerified2 != null) {
            mDialogNotVerified2.dismiss();
            mDialogNotVerified2.cancel();
            mDialogNotVerified2 = null;
        }
        Global.timerIsRunning = false;
        endedCast();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 is the location request. Every other code treats a granted first permission as
        // leave to initialize the player, and a denial finishes the activity.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setCastProduct();
            else {
                Toast.makeText(this, "Please grant location permission to personalized your experience", Toast.LENGTH_LONG).show();
            }
        } else {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                initializePlayer();
            else {
                showToast(R.string.storage_permission_denied);
                finish();
            }

            // For code 1000, all requested permissions must be granted before singing starts with
            // the song at general.POS.
            if (requestCode == 1000) {
                boolean granted = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    ModelSong.Item song = mSongItems.get(general.POS);
                    currentSongId = song.songId;
                    String title = song.title;
                    String artist = song.artist;
                    String lyric = song.uriSong;
                    int idxVocal = song.vocalPos;
                    startSing(title, artist, currentSongId, lyric, idxVocal);
                }
            } else if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast(R.string.storage_permission_denied);
                finish();
            }
        }
    }

    // internal methods
    private DrmSessionManager createDrmSessionManager() {
        final Intent intent = getIntent();

        intent.getBooleanExtra("prefer_extension_decoders", false);
        // UUID.fromString throws IllegalArgumentException on a malformed string.
        UUID drmSchemeUuid = intent.hasExtra("drm_scheme_uuid") ? UUID.fromString(intent.getStringExtra("drm_scheme_uuid")) : null;

        if (drmSchemeUuid != null) {
            String drmLicenseUrl = intent.getStringExtra("drm_license_url");
            String[] keyRequestPropertiesArray = intent.getStringArrayExtra("drm_key_request_properties");
            HashMap<String, String> keyRequestProperties = null;

            // key/value pairs are stored flat in the array
            if (keyRequestPropertiesArray != null && keyRequestPropertiesArray.length >= 2) {
                keyRequestProperties = new HashMap<>();
                // An odd trailing element is ignored. For example, a length of 5 gives 2 pairs.
                for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                    keyRequestProperties.put(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
                }
            }
            try {
                return buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl, keyRequestProperties);
            } catch (UnsupportedDrmException e) {
                // Below API 18 the DRM error is reported as not supported, whatever the reason.
                // Returning null means no DRM session manager is used.
                int errorStringId = Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                        : e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ? R.string.error_drm_unsupported_scheme
                        : R.string.error_drm_unknown;
                showToast(errorStringId);
                return null;
            }
        }
        return null;
    }

    @Override
    public void doPlaybackWithImaAds() {
        // Both paths set the ad flag before song ID verification, which runs before playback.
        playImaAds = true;
        verifySongIdBeforePlayback();
    }

    @Override
    public void doPlayback() {
        playImaAds = false;
        verifySongIdBeforePlayback();
    }

    @Override
    public void playbackServerError() {
        // A playback server error falls back to playback with IMA ads.
        doPlaybackWithImaAds();
    }

    private void verifySongIdBeforePlayback() {
        new VerifySongId(this).verifyPlayback(currentSongId, this, mDrawer, screenSize);
    }

    private void initializePlayer() {
        // This activity is passed as both context and listener to the subscription check, which
        // comes before playback.
        Utils.verifySubscriptionBeforePlayback(this, this);
    }
}
