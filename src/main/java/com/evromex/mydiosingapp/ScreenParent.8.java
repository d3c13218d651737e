package com.evromex.mydiosingapp;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.gms.cast.framework.CastSession;
import com.evromex.adapter.SingerAdapterPhone;
import com.evromex.adapter.SingerAdapterTablet;
import com.evromex.adapter.SongsAdapter;
import com.evromex.cast.CastUtils;
import com.evromex.cast.MydioCastListener;
import com.evromex.config.DatabaseConfig;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.config.general;
import com.evromex.contest.VerifySongId;
import com.evromex.exoplayer2.SimpleExoPlayer;
import com.evromex.library.DialogNew;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelDonation;
import com.evromex.model.ModelLibrary;
import com.evromex.model.ModelNotif;
import com.evromex.model.ModelQueryLocation;
import com.evromex.model.ModelSong;
import com.evromex.model.ModelUser;
import com.evromex.model.Stream;
import com.evromex.playback.PlaybackListener;
import com.evromex.util.BonusStarWithTimer;
import com.evromex.util.CounterSongWithTimer;
import com.evromex.util.MustSubscribePlaybackTimer;
import com.evromex.utils.Utils;
import com.squareup.picasso.Picasso;
import com.stepstone.apprating.listener.RatingDialogListener;
import java.util.ArrayList;
import java.util.List;

public class ScreenParent extends GlobalActivity
        implements Interfaces.ActivityCommunicator, Interfaces.ActivitySong1, Interfaces.ActivitySong2,
        Interfaces.ActivitySong3, Interfaces.ActivitySong4, Interfaces.ActivityFollower, Interfaces.ActivityFollowing,
        Interfaces.ActivityLibrary, Interfaces.ActivityProfile, Interfaces.ActivityNotification,
        ModelLibrary.IModelLibrary, DatabaseConfig.IRunTaskRecordingNotif.Read,
        DatabaseConfig.IRunTaskRecordingNotif.Add, DatabaseConfig.IRunTaskRecordingNotif.GetAll,
        ModelNotif.IModelNotif, DatabaseConfig.IRunTask.Read, DatabaseConfig.IRunTask.Add,
        DatabaseConfig.IRunTask.GetAll, PurchasesUpdatedListener, Player.EventListener, MediaPlayer.OnCompletionListener,
        MediaController.MediaPlayerControl,
        SingerAdapterPhone.OnItemClickListener, SongsAdapter.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, MydioCastListener, AdsMediaSource.MediaSourceFactory,
        PlaybackListener,
        SingerAdapterTablet.OnItemClickListener,
        NavigationTitleTextChangeListener,
        SearchBarChangeListener, ModelQueryLocation.IModelQueryLocation, VerifySongId.VerifySongBeforePlaybackListener,
        ModelUser.IModelMyProfile, Stream.IStream, RatingDialogListener {
    /**
     * Static, so the song list and current id are shared by every instance of this activity.
     * currentSongId starts at 0.
     */
    private static List<ModelSong.Item> mSongItems = new ArrayList<>();
    private static int currentSongId = 0;
    /**
     * view declarations
     */
    private RecyclerView recyclerView;
    private SingerAdapterTablet mAdapterTablet;
    private SingerAdapterPhone mAdapter;
    private LinearLayoutManager mLayoutManager;
    BillingClient billingClient;
    private TextView titleHeader, nameHeader;
    private TextView titleMnz, nameMnz;
    private ImageView icon, miniplayerPlay;
    private TextView listenCountView, likeCountView, recordCountView;
    private ImageButton likeButton, vocalButton, recordButton, vocalOns;
    private Switch autoPlaySwitch;
    /**
     * exoplayer
     */
    private SimpleExoPlayer exoPlayer;
    private int countViewer;
    private int countLike;
    private int recCounter;
    private int start;

    // variable
    private String title;
    private String artist;
    private String urlPicSong;
    private ProgressDialog pd;

    private MediaPlayer mediaPlayer;
    private boolean mIsCasting = false;
    private double screenSize;
    private CounterSongWithTimer mCounterSongWithTimer;
    private BonusStarWithTimer mBonusStarWithTimer;
    private MustSubscribePlaybackTimer mMustSubscribePlaybackTimer;
    private boolean mIsServiceConnected;
    private boolean adsMode = false;
    private boolean adsEndStarted = false;
    private boolean getBonusPlayback = false;
    private ModelSong.Ads adsEnd = null;

    private void showToast(int resourceId) {
        showToast(getString(resourceId));
    }

    /**
     * The application context lets the toast outlive this activity.
     */
    private void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * The MediaPlayerControl methods delegate to mediaPlayer, not exoPlayer, and expect it to be
     * non-null.
     */
    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * The playlist and layout views are cleared before the first page is reloaded. A new endless
     * scroll listener then calls loadData(true) for further pages. The donation result is written
     * to prefs before the options menu is rebuilt, so the menu reads the new value; the error
     * argument is ignored.
     */
    @Override
    public void onRefresh() {
        clearPlaylist();
        mLayoutManager.removeAllViews();
        loadData(false);
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                ScreenParent.this.loadData(true);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        ModelDonation.getActiveDonations(Global.getUserId(), (item, e) -> {
            Helper.writeDonationPref(item);
            supportInvalidateOptionsMenu();
        });
    }

    /**
     * Ad media sources are built through the same buildMediaSource path as regular content.
     */
    @Override
    public MediaSource createMediaSource(Uri uri) {
        return buildMediaSource(uri);
    }

    @Override
    public int[] getSupportedTypes() {
        return new int[]{0, 2, 3};
    }

    /**
     * The switch starts from isAutoPlayEnabled(), and each click writes general.autoPlayEnabled as
     * 1 or 0.
     */
    private void updateCurrentSongView() {
        if (isAutoPlayEnabled()) {
            autoPlaySwitch.setChecked(true);
        } else {
            autoPlaySwitch.setChecked(false);
        }
        autoPlaySwitch.setOnClickListener(view -> {
            if (autoPlaySwitch.isChecked()) {
                general.autoPlayEnabled = 1;
            } else {
                general.autoPlayEnabled = 0;
            }
        });
        titleHeader.setText(title);
        nameHeader.setText(artist);
        titleMnz.setText(title);
        nameMnz.setText(artist);

        recordButton.setOnClickListener(view -> onItemStartSings());

        // Without a cast session, the Grammy, Dewaresto, AyuTingKtv and Talutala builds show an
        // alert instead of toggling vocals, and the icon follows general.VOC. While casting, only
        // Dewaresto and Grammy get a new toggle listener; other builds keep the listener the
        // button already had.
        if (CastUtils.getCastSession(this) == null) {
            if (Global.isGrammy() || Global.isDewaresto() || Global.isAyuTingKtv() || Global.isTalutala()) {
                vocalButton.setOnClickListener(view ->
                        com.evromex.library.Dialog.showMessage(this, getString(R.string.vocalAlert), "Close", null)
                );
            } else {
                vocalButton.setOnClickListener(view -> onItemVocalOnOffToggled());
            }
            if (general.VOC == 1) {
                vocalButton.setImageResource(R.drawable.ic_vocalonoff);
            } else {
                vocalButton.setImageResource(R.drawable.ic_vocalonoff_disable);
            }
        } else {
            if (Global.isDewaresto() || Global.isGrammy()) {
                vocalButton.setOnClickListener(view -> onItemVocalOnOffToggled());
            }
        }

        Picasso.get()
                .load(urlPicSong)
                .centerCrop()
                .fit()
                .transform(new RoundedTransformation(4, 1))
                .into(icon);
    }

    /**
     * Counts are shown as plain integers here, while updateCountLike formats them with
     * Helper.formatNumber.
     */
    @Override
    public void bind0() {
        recordCountView.setText(String.valueOf(recCounter));
        listenCountView.setText(String.valueOf(countViewer));
        likeCountView.setText(String.valueOf(countLike));

        likeButton.setOnClickListener(view -> onItemArtistClickLiked());
    }

    /**
     * Only the first list item with currentSongId gets the new like count. The adapter is chosen
     * by screenSize, and values above 7.0 use the tablet adapter.
     */
    private void updateCountLike() {
        likeCountView.setText(Helper.formatNumber(countLike));

        Animation flyplusone = AnimationUtils.loadAnimation(this, R.anim.fly_plusone);
        likeCountView.startAnimation(flyplusone);

        // update count like in current list
        for (ModelSong.Item item : mSongItems) {
            if (item.songId == currentSongId) {
                item.like = countLike;
                if (screenSize > 7.0) {
                    mAdapterTablet.notifyDataSetChanged();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    private void updateCountLike(int like) {
        this.countLike = like;
        updateCountLike();
    }

    /**
     * Skipped while the activity is finishing; any exception from dismiss is swallowed.
     */
    private void dismissProgressDialog() {
        if (!isFinishing()) {
            if (pd != null && pd.isShowing()) {
                try {
                    pd.dismiss();
                } catch (final Exception ignored) {
                }
            }
        }
    }

    /**
     * show() can throw BadTokenException once the activity window is gone, so it is caught, and
     * the dialog is not shown while finishing.
     */
    private void showProgressDialog() {
        if (!isFinishing()) {
            if (pd != null && !pd.isShowing()) {
                try {
                    pd.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only an OK setup result marks the service connected and runs executeOnSuccess. Any other
     * result drops the runnable without a retry. Once set, mIsServiceConnected is never cleared
     * here.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * The query goes through executeServiceRequest, so it waits for a billing connection when none
     * exists yet.
     */
    public void querySubscriptionPurchases() {
        Runnable queryToExecute = () -> billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                        onQuerySubscriptionPurchasesFinished(billingResult, purchasesList);
                    }
                });

        executeServiceRequest(queryToExecute, 0);
    }

    /**
     * When connected, the runnable is posted with the delay on a Handler bound to the calling
     * thread's looper. Otherwise it runs from the setup callback after a successful connection,
     * and the delay is not used.
     */
    private void executeServiceRequest(Runnable runnable, int delay) {
        if (mIsServiceConnected) {
            new Handler().postDelayed(runnable, delay);
        } else {
            startServiceConnection(runnable);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Helper.dismissTooltips();
        if (playWhenReady) {
            if (Global.isGlamz()) {
                miniplayerPlay.setImageResource(R.drawable.ic_pause_golden);
            } else {
                miniplayerPlay.setImageResource(R.drawable.ic_media_pause_light);
            }
        } else {
            if (Global.isGlamz()) {
                miniplayerPlay.setImageResource(R.drawable.ic_play_golden);
            } else {
                miniplayerPlay.setImageResource(R.drawable.ic_media_play_light);
            }
        }
        switch (playbackState) {
            case Player.STATE_IDLE:
                // Setting adsEndStarted before preparing the end ad stops STATE_ENDED from
                // queueing it a second time.
                if ((Global.isMydiosingBooth() || Global.isB2B()) && adsEnd != null) {
                    adsEndStarted = true;
                    preparePlayer(general.POS, C.TIME_UNSET, adsEnd, false);
                }
                if (exoPlayer != null) {
                    if (exoPlayer.getPlaybackError() == null) {
                        if (isAutoPlayEnabled() && !isPlaylistEmpty()) {
                            // Advances only when the player reports no error. The modulo wraps the
                            // index, so with 5 items position 4 becomes 0. The isPlaylistEmpty
                            // check keeps playlistSize() from being zero here.
                            general.POS = (general.POS + 1) % playlistSize();
                        }
                    }
                }
                if (!mIsCasting) {
                    removeStartedPrefCounter();
                    if (Global.isMydiosingBooth() || Global.isB2B()) {
                        mBonusStarWithTimer.cancelTimer();
                    }
                }
                // The must-subscribe timer applies only to users without a subscription, outside
                // the Glamz, booth and B2B builds; the same test guards it in every state.
                if (!Helper.isSubscription() && !Global.isGlamz() && !Global.isMydiosingBooth() && !Global.isB2B()) {
                    mMustSubscribePlaybackTimer.cancelTimer();
                }
                break;
            case Player.STATE_BUFFERING:
                Helper.dismissTooltips();
                // While buffering with playWhenReady set, the timers are paused. Without
                // playWhenReady they are only created for currentSongId, not started.
                if (!mIsCasting) {
                    if (playWhenReady) {
                        if (Global.isMydiosingBooth() || Global.isB2B()) {
                            mBonusStarWithTimer.pauseTimer();
                        }
                        mCounterSongWithTimer.pauseTimer();
                    } else {
                        if (Global.isMydiosingBooth() || Global.isB2B()) {
                            mBonusStarWithTimer.createTimer(currentSongId);
                        }
                        mCounterSongWithTimer.createTimer(currentSongId);
                    }
                }
                if (!Helper.isSubscription() && !Global.isGlamz() && !Global.isMydiosingBooth() && !Global.isB2B()) {
                    if (playWhenReady) {
                        mMustSubscribePlaybackTimer.pauseTimer();
                    } else {
                        mMustSubscribePlaybackTimer.createTimer(currentSongId);
                    }
                }
                break;
            case Player.STATE_READY:
                // Integer division is 0 for any position under 1000 ms, so this fires only at the
                // start of a track. The started-stream counter is sent one second later on the
                // main looper, and only for local playback.
                if (exoPlayer.getCurrentPosition() / 1000 == 0 && !mIsCasting) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        sendStartedStreamCounter();
                    }, 1000);
                }
                if (!mIsCasting) {
                    if (playWhenReady) {
                        if (Global.isMydiosingBooth() || Global.isB2B()) {
                            mBonusStarWithTimer.createTimer(currentSongId);
                            mBonusStarWithTimer.startTimer();
                        }
                        mCounterSongWithTimer.createTimer(currentSongId);
                        mCounterSongWithTimer.startTimer();
                    } else {
                        if (Global.isMydiosingBooth() || Global.isB2B()) {
                            mBonusStarWithTimer.pauseTimer();
                        }
                        mCounterSongWithTimer.pauseTimer();
                    }
                    // The stored started song id defaults to "0". When it does not match
                    // currentSongId, the started-counter prefs of the current mode are cleared so
                    // they do not carry over to another song.
                    if (!Helper.readString(!mIsCasting ? "REMOTE_STARTED_SONG_ID" : "LOCAL_STARTED_SONG_ID", "0").equalsIgnoreCase(String.valueOf(currentSongId))) {
                        removeStartedPrefCounter();
                    }
                }
                if (!Helper.isSubscription() && !Global.isGlamz() && !Global.isMydiosingBooth() && !Global.isB2B()) {
                    if (playWhenReady) {
                        mMustSubscribePlaybackTimer.createTimer(currentSongId);
                        mMustSubscribePlaybackTimer.startTimer();
                    } else {
                        mMustSubscribePlaybackTimer.pauseTimer();
                    }
                }
                // User validation runs only within the first second of a track, and only in the
                // Glamz, booth and B2B builds.
                if (exoPlayer.getCurrentPosition() / 1000 == 0) {
                    if (Global.isGlamz() || Global.isMydiosingBooth() || Global.isB2B()) {
                        Utils.checkUserValidation(this);
                    }
                }
                // Vocal state is applied again on every READY, so the player follows general.VOC
                // after each prepare or seek.
                if (exoPlayer != null) {
                    if (general.VOC == 1) {
                        exoPlayer.setVocalOn();

                    } else {
                        exoPlayer.setVocalOff();
                    }
                }
                // vocalOns is looked up again on every READY state.
                vocalOns = findViewById(R.id.vocal_on_btn);
                CastSession castSession = CastUtils.getCastSession(this);
                if (castSession == null) {
                    // With no cast session, the in-app tooltip flag is reset to false.
                    Helper.writeBoolean("show_in_app_tooltip", false);
                }
                // While a connected cast session plays, the local player is muted.
                if (castSession != null && castSession.isConnected()) {
                    mutePlayer();
                }
                break;
            // Three outcomes at track end. A booth session in ads mode with no end ad started
            // replays the same position without an ad and sets getBonusPlayback. A normal end (not
            // booth, and not B2B with an end ad still pending) stops or advances. Every other case
            // marks adsEndStarted and plays adsEnd at the same position.
            case Player.STATE_ENDED:
                if (Global.isMydiosingBooth() && adsMode && !adsEndStarted) {
                    getBonusPlayback = true;
                    preparePlayer(general.POS, C.TIME_UNSET, null, true);
                } else if (!Global.isMydiosingBooth() && (!Global.isB2B() || adsEnd == null || adsEndStarted)) {
                    if (!isAutoPlayEnabled()) {
                        exoPlayer.stop();
                    } else if (!isPlaylistEmpty()) {
                        boolean timerIsActive = Helper.readBoolean("QUOTA_TIME_MYDIOSING_BOOTH_IS_ACTIVE", false);
                        if (Global.isMydiosingBooth() || (Global.isB2B() && !timerIsActive)) {
                            closeMinimizeLayout();
                        }
                        // Same wrap-around as in STATE_IDLE: the last index moves back to 0, and
                        // the new position is prepared with no ad.
                        general.POS = (general.POS + 1) % playlistSize();
                        preparePlayer(general.POS, C.TIME_UNSET, null, false);
                    }
                    if ((Global.isMydiosingBooth() || (Global.isB2B() && !mIsCasting)) && playWhenReady) {
                        mBonusStarWithTimer.cancelTimer();
                    }
                    if (!Helper.isSubscription() && !Global.isGlamz() && !Global.isMydiosingBooth() && !Global.isB2B()) {
                        if (playWhenReady) {
                            mMustSubscribePlaybackTimer.cancelTimer();
                        }
                    }
                    if (Global.isMydiosingBooth()) {
                        if (Global.getRemainingDuration() <= 0 || !Global.timerIsRunning) {
                            if (playWhenReady) {
                                mMustSubscribePlaybackTimer.cancelTimer();
                            }
                        }
                    }
                } else {
                    adsEndStarted = true;
                    preparePlayer(general.POS, C.TIME_UNSET, adsEnd, false);
                }
                break;
        }
    }

    /**
     * Not casting clears the REMOTE_ keys and casting clears the LOCAL_ keys, the same mapping
     * used by the READY check.
     */
    private void removeStartedPrefCounter() {
        if (!mIsCasting) {
            Helper.removePref("REMOTE_STARTED_SONG_ID");
            Helper.removePref("REMOTE_STARTED_SEND_COUNTER");
        } else {
            Helper.removePref("LOCAL_STARTED_SONG_ID");
            Helper.removePref("LOCAL_STARTED_SEND_COUNTER");
        }
    }

    /**
     * Builds a message from the error type. Renderer errors that are not decoder-initialisation
     * failures leave errorString null, so no dialog is shown for them.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        String errorString = null;
        switch (e.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                // String concatenation turns a null source message into the text "null".
                errorString = "Source error - Failed to play video: " + e.getSourceException().getMessage();
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // A null decoderName means no decoder could be chosen: either the decoder
                    // query failed, a secure decoder was required, or none exists for the mime
                    // type. A non-null name means one was found but could not be created.
                    if (decoderInitializationException.decoderName == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.decoderName);
                    }
                }
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                errorString = "Unexpected error - failed to play video";
                break;
            case ExoPlaybackException.TYPE_REMOTE:
                errorString = "Internal remote server error - failed to play video";
                break;
            case ExoPlaybackException.TYPE_OUT_OF_MEMORY:
                errorString = "Out of memory error - failed to play video";
                break;
            default:
                errorString = "Internal server error - failed to play video";
                break;
        }
        if (errorString != null) {
            DialogNew.showMessage(this,
                    errorString,
                    getString(R.string.ok),
                    null,
                    (dialog, text) -> {
                        // The dialog closes only when the tapped label equals the OK string.
                        if (text.equals(getString(R.string.ok))) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Completion of the MediaPlayer only clears playWhenReady on exoPlayer; it does not stop or
     * release it.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

}
