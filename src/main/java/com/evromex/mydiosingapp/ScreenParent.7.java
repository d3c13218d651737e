package com.evromex.mydiosingapp;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.evromex.adapter.SingerAdapterPhone;
import com.evromex.adapter.SingerAdapterTablet;
import com.evromex.adapter.SongsAdapter;
import com.evromex.cast.MydioCastListener;
import com.evromex.config.DatabaseConfig;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.config.general;
import com.evromex.contest.VerifySongId;
import com.evromex.exoplayer2.FullloadLoadControl;
import com.evromex.exoplayer2.SimpleExoPlayer;
import com.evromex.library.Helper;
import com.evromex.model.ModelLibrary;
import com.evromex.model.ModelNotif;
import com.evromex.model.ModelQueryLocation;
import com.evromex.model.ModelSong;
import com.evromex.model.ModelUser;
import com.evromex.model.Stream;
import com.evromex.playback.PlaybackListener;
import com.evromex.util.MustSubscribePlaybackTimer;
import com.stepstone.apprating.listener.RatingDialogListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/*
 * Main activity hosting song playback: creating and releasing the player, preparing
 * media sources, handling ad playback, and keeping the playlist and song header in sync.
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

    // GLOBAL VARIABLE
    private ModelSong.Ads adsEnd = null;
    private String artist;
    private String title;
    private int recCounter;
    private int countLike;
    private int countViewer;
    private String urlPicSong;
    /**
     * Static fields are shared by every instance of this activity and outlive each one.
     */
    private static int positionItemClicked = 0;
    private double screenSize;
    private static int currentSongId = 0;
    private boolean isDeeplink;


    // LAYOUT VARIABLES
    private TextView titleMnz, nameMnz;
    private TextView titleHeader, nameHeader;
    private TextView recordCountView;
    private TextView listenCountView;
    private TextView likeCountView;
    private TextView tvDurationCountDown;
    private ImageButton likeButton;
    private TextView tvAdvertiser;
    private TextView tvSkip;
    private LinearLayout btnSkipAds;
    private boolean adsMode = false;
    private boolean adsEndStarted = false;
    private boolean getBonusPlayback = false;

    // SONG PLAYBACK VARIABLES
    private SimpleExoPlayerView simpleExoPlayerView;
    private RecyclerView recyclerView;
    private SingerAdapterPhone mAdapter;
    private SingerAdapterTablet mAdapterTablet;
    private LinearLayoutManager mLayoutManager;
    private static int playCounter;
    private MustSubscribePlaybackTimer mMustSubscribePlaybackTimer;
    private long remoteConfigMod;


    // LEFT PLAYLIST
    private static List<ModelSong.Item> mSongItems = new ArrayList<>();

    // IMPLEMENTING IN SINGER ADAPTER PHONE
    @Override
    public void onItemClickListen(ModelSong.Item item, int position, ImageButton imageButton) {
        // Stores the first visible row, not the clicked position.
        positionItemClicked = mLayoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public void onLongClick(ModelSong.Item item, int position) {
        positionItemClicked = mLayoutManager.findFirstVisibleItemPosition();
    }


    private Handler handler = new Handler(Looper.getMainLooper());

    // MEDIA PLAYER VARIABLES
    private MediaPlayer mediaPlayer;
    private SimpleExoPlayer exoPlayer;
    private MappingTrackSelector trackSelector;
    private boolean shouldAutoPlay;
    private EventLogger eventLogger;





    // WIDGET
    private DataSource.Factory mediaDataSourceFactory;
    private String userAgent;

    // Media Source Ads
    private ImaAdsLoader adsLoader;
    private final DefaultBandwidthMeter BANDWIDTH_METER ;


    // Exo Player
    private long playerPosition;
    private int playerWindow;
    private boolean playImaAds;


    // Concatenated Source
    private final ConcatenatingMediaSource concatenatingMediaSource;


    // INITIALIZATION METHOD
    /**
     * @method Initialize the exo player
     */
    private void initializePlayerImpl() {
        initializeExoPlayer();
    }

    /**
     * @method release exo player (mediaplayer if exists)
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (exoPlayer != null) {
            // playWhenReady is read before release, since it cannot be read afterwards.
            shouldAutoPlay = exoPlayer.getPlayWhenReady();
            exoPlayer.release();
            exoPlayer = null;
            trackSelector = null;
            eventLogger = null;
            // The ads loader is released only when a player existed.
            if (adsLoader != null) {
                adsLoader.release();
                adsLoader.setPlayer(null);
                adsLoader = null;
            }
        }

        // mark the intent as no longer new
        Intent intent = getIntent();
        // Stored back with setIntent so that later getIntent calls see "new" as false.
        intent.putExtra("new", false);
        setIntent(intent);
    }

    private void savePlayerPosition() {
        if (exoPlayer == null) {
            return;
        }
        Timeline timeline = exoPlayer.getCurrentTimeline();
        if (timeline == null) {
            return;
        }
        playerWindow = exoPlayer.getCurrentWindowIndex();
        Timeline.Window window = new Timeline.Window();
        try {
            // A window index missing from the timeline leaves the saved position unchanged.
            timeline.getWindow(playerWindow, window);
        } catch (IndexOutOfBoundsException e) {
            // window not available; keep the last saved position
            return;
        }


        // Dynamic windows keep the earlier position. A non-seekable window stores TIME_UNSET, so
        // it restarts from its default position.
        if (!window.isDynamic) {
            playerPosition = window.isSeekable ? exoPlayer.getCurrentPosition()
                    : com.google.android.exoplayer2.C.TIME_UNSET;
        }
    }

    // Ads method
    private void initAdsLoader() {
        String ad_tag_url_test_pre_roll = getString(R.string.ad_tag_url_test_pre_roll);

        adsLoader = new ImaAdsLoader(this, Uri.parse(ad_tag_url_test_pre_roll));
    }

    private void initializeExoPlayer() {
        if (exoPlayer == null) {

            eventLogger = new EventLogger();

            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            exoPlayer = new SimpleExoPlayer(
                    this,
                    trackSelector,
                    new FullloadLoadControl(),
                    createDrmSessionManager()
            );

            // onPlayerStateChanged event listener
            exoPlayer.addListener(this);

            exoPlayer.addListener(eventLogger);
            exoPlayer.setAudioDebugListener(eventLogger);
            exoPlayer.setVideoDebugListener(eventLogger);

            if (simpleExoPlayerView != null) {
                simpleExoPlayerView.setPlayer(exoPlayer);
            }

            // The saved song and position are resumed only when a window was recorded and a song
            // id is known. Otherwise playback starts from the first item at its default position.
            if (playerWindow != com.google.android.exoplayer2.C.INDEX_UNSET && currentSongId != 0) {
                preparePlayer(getPlaylistIndexBySongId(currentSongId), playerPosition, null, false);
            } else {
                preparePlayer(0, com.google.android.exoplayer2.C.TIME_UNSET, null, false);
            }
        }
    }

    private void initAds(com.google.android.exoplayer2.SimpleExoPlayer exoPlayer) {
        initAdsLoader();

        if (exoPlayer != null){
            adsLoader.setPlayer(exoPlayer);
        }
    }

    private boolean isAutoPlayEnabled() {
        // Only the value 1 enables auto play. Any other value disables it.
        return general.autoPlayEnabled == 1;
    }


    // EXO PLAYER METHOD
    private void preparePlayer(long positionIndex, long position, ModelSong.Ads ads, boolean skipAds) {
        // Drops any pending updateAdsDuration tick, so a countdown from an earlier ad stops
        // rescheduling itself once another source is prepared.
        handler.removeCallbacksAndMessages(null);
        // positionIndex must be below the number of sources in concatenatingMediaSource. An empty
        // playlist, which gives index -1 from getPlaylistIndexBySongId, also returns here.
        if (isPlaylistEmpty() || concatenatingMediaSource.getSize() <= positionIndex) {
            return;
        }

        if (exoPlayer == null) {
            return;
        }


        // Booth and B2B builds go back to normal controls and hide every ad widget. The
        // must-subscribe timer is created and started only when none is running.
        if (Global.isMydiosingBooth() || Global.isB2B()){
            simpleExoPlayerView.showController();
            simpleExoPlayerView.setUseController(true);
            tvAdvertiser.setVisibility(View.GONE);
            btnSkipAds.setVisibility(View.GONE);
            tvDurationCountDown.setVisibility(View.GONE);
            adsMode = false;

            if (!Global.timerIsRunning){
                initMustSubscribePlaybackTimer();
                mMustSubscribePlaybackTimer.createTimer(currentSongId);
                mMustSubscribePlaybackTimer.startTimer();
            }

            // A bonus playback cancels the timer. The flag is reset just below, so it affects only
            // this one prepare.
            if (getBonusPlayback){
                mMustSubscribePlaybackTimer.cancelTimer();
            }
        }

        getBonusPlayback = false;


        // play the advertisement if available
        if (Global.isMydiosingBooth() && ads != null && !skipAds){
            // Booth ads run only while the must-subscribe timer is cancelled.
            mMustSubscribePlaybackTimer.cancelTimer();
            adsMode = true;
            MediaSource adsSource = buildMediaSource(Uri.parse("https://" + ads.urlHls));


            simpleExoPlayerView.setUseController(false);
            simpleExoPlayerView.hideController();
            simpleExoPlayerView.findViewById(R.id.exo_duration).setVisibility(View.VISIBLE);

            // Resetting position and state replaces the playlist source in the player with the ad
            // alone. The song is prepared again from concatenatingMediaSource when the ad is
            // skipped.
            exoPlayer.prepare(adsSource, true, true);
            exoPlayer.seekTo(0, position);
            exoPlayer.setPlayWhenReady(true);

            if (!ads.advertiserUrl.isEmpty()){
                tvAdvertiser.setVisibility(View.VISIBLE);
            }

            btnSkipAds.setVisibility(View.VISIBLE);

            tvAdvertiser.setOnClickListener(v -> {
                if (ads.advertiserUrl.isEmpty()) return;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ads.advertiserUrl));
                startActivity(browserIntent);
            });

            tvDurationCountDown.setVisibility(View.VISIBLE);
            btnSkipAds.setOnClickListener(v -> {
                // Once the end ad has started, skip closes the minimized layout instead of
                // returning to the song.
                if (adsEndStarted){
                    closeMinimizeLayout();
                    return;
                }
                // Prepares the same index and position again with skipAds true, so neither this
                // branch nor the getExtraInfo callback starts the ad again.
                preparePlayer(positionIndex, position, null, true);
            });
            // First countdown tick after one second. updateAdsDuration then reschedules itself
            // until the handler is cleared.
            handler.postDelayed(this::updateAdsDuration, 1000);
        }
        else {
            MediaSource mediaSource = concatenatingMediaSource.getMediaSource((int)positionIndex);

            playCounter = Helper.readInt("playCounter", 0);
            // Example with remoteConfigMod = 3: stored counters 0, 3 and 6 take the IMA branch,
            // while 1, 2, 4 and 5 start at once. A counter of zero or below always takes the IMA
            // branch.
            long playCounterMod = playCounter % remoteConfigMod;

            // check if enable or disabled to play ima ads video
            if (playImaAds && (playCounter <= 0 || playCounterMod == 0)) {
                exoPlayer.prepare(mediaSource, true, true);
                exoPlayer.seekTo(0, position);
                // In the IMA branch the song is prepared and positioned but not started.
                // playWhenReady stays false here.
                exoPlayer.setPlayWhenReady(false);

                initParamsForAdapter(((int)positionIndex), position, skipAds);


            } else {

                exoPlayer.prepare(mediaSource, true, true);
                exoPlayer.seekTo(0, position);
                exoPlayer.setPlayWhenReady(true);

                initParamsForAdapter(((int)positionIndex), position, skipAds);
            }

            // The counter advances once per song prepared from the playlist. The booth ad branch
            // above leaves it unchanged.
            Helper.writeInt("playCounter", ++playCounter);
        }


    }

    /**
     * Times are in milliseconds, cut to whole seconds. Example: duration 30000 and position 2000
     * show "Ad 28" and "Skip in 3". Skip is enabled from 6 s on, and hidden for ads of 5 s or
     * less.
     */
    private void updateAdsDuration() {
        // Ends the once-a-second loop after the player has been released.
        if (exoPlayer == null) return;

        long position = exoPlayer.getCurrentPosition() / 1000;
        long remainingDuration = (exoPlayer.getDuration() - exoPlayer.getCurrentPosition()) / 1000;

        tvDurationCountDown.setText("Ad " + remainingDuration);

        if (position <= 5){
            tvSkip.setText("Skip in " + (5 - position));
            btnSkipAds.setEnabled(false);
        }else {
            tvSkip.setText("Skip");
            btnSkipAds.setEnabled(true);
        }


        // hide skip button if the ad lasts 5 seconds or less
        if ((exoPlayer.getDuration() / 1000) <= 5)
            btnSkipAds.setVisibility(View.GONE);
        else
            btnSkipAds.setVisibility(View.VISIBLE);

        handler.postDelayed(this::updateAdsDuration, 1000);
    }


    // PLAYLIST METHOD
    private int playlistSize() {
        return mSongItems.size();
    }

    private boolean isPlaylistEmpty() {
        return mSongItems.size() == 0;
    }

    private void addToPlaylist(List<ModelSong.Item> songItems) {
        for (ModelSong.Item item : songItems) {
            addToPlaylist(item);
        }
    }

    /**
     * Duplicates by songId are skipped. Since mSongItems and concatenatingMediaSource are only
     * appended or cleared together, index i means the same song in both.
     */
    private void addToPlaylist(ModelSong.Item songItem) {
        if (containsSongId(songItem.songId)) {
            return;
        }
        mSongItems.add(songItem);
        MediaSource mediaSource = buildMediaSource(Uri.parse(songItem.uriSong));

        concatenatingMediaSource.addMediaSource(mediaSource);
    }

    private void clearPlaylist() {
        mSongItems.clear();
        // Both lists are cleared together to keep their indices matched.
        concatenatingMediaSource.clear();
    }


    private void initParamsForAdapter(int position, long pos, boolean skipAds) {
        title = mSongItems.get(position).title;
        artist = mSongItems.get(position).artist;
        recCounter = mSongItems.get(position).countRec;
        countLike = mSongItems.get(position).like;
        countViewer = mSongItems.get(position).listen;
        urlPicSong = mSongItems.get(position).urlPoster;
        currentSongId = mSongItems.get(position).songId;

        updateCurrentSongHeader(); // Header

        ModelSong.getExtraInfo(currentSongId, Global.sessionId, (recCount, listen, liked, nexUrl, adslist, error) -> {
            // The result arrives asynchronously, so nothing touches views once the activity is
            // finishing. On error the like icon is left unchanged.
            if (isFinishing()) return;

            if (error != null) return;

            // Booth only: when no play time remains, no timer runs and ads came back, the first ad
            // plays by re-entering preparePlayer at the same position. The second ad, if any, is
            // kept as adsEnd.
            if (Global.isMydiosingBooth() && Global.getRemainingDuration() <= 0 && !Global.timerIsRunning
                    && !adslist.isEmpty() && !skipAds) {
                adsEndStarted = false;
                adsEnd = (adslist.size() >= 2 ? adslist.get(1) : null);
                preparePlayer(position, pos, adslist.get(0), false);
            }

            if (liked) likeButton.setImageResource(R.drawable.ic_loved_red);
            else likeButton.setImageResource(R.drawable.ic_loved);
        });

        // Scrolls the list to the song now playing.
        recyclerView.scrollToPosition(position);
    }


    private void updateCurrentSongHeader() {
        titleHeader.setText(title);
        nameHeader.setText(artist);
        titleMnz.setText(title);
        nameMnz.setText(artist);
        recordCountView.setText(String.valueOf(recCounter));
        listenCountView.setText(String.valueOf(countViewer));
        likeCountView.setText(String.valueOf(countLike));
    }


    /**
     * @method update playlist from query result
     *
     * @param songItems query result
     * @param error query error, or null
     * @param continuePlayback keep the current playlist and playback instead of restarting
     */
    private void updatePlaylistFromQueryResult(List<ModelSong.Item> songItems, Exception error, boolean continuePlayback) {
        if (isFinishing()) return;

        try {
            dismissProgressDialog();
            autoScroll();
        }
        catch (Exception ignored) {
        }

        if (error == null && songItems != null && songItems.size() > 0) {

            if (!continuePlayback) {
                clearPlaylist();
            }

            // On a deeplink, or when the current song is missing, an item is built from intent
            // extras and added before the query results. addToPlaylist then skips the duplicate
            // from songItems, and isDeeplink is cleared so this runs once.
            if (isDeeplink || (!containsSongId(currentSongId) && currentSongId > 0)) {
                ModelSong.Item currentItem = new ModelSong.Item();
                // Falls back to currentSongId when the intent carries no songId.
                currentItem.songId = getIntent().getIntExtra("songId", currentSongId);
                currentItem.artist = getIntent().getStringExtra("artist");
                currentItem.title = getIntent().getStringExtra("title");
                currentItem.uriSong = getIntent().getDataString();
                currentItem.urlPoster = getIntent().getStringExtra("icon");
                currentItem.countRec = getIntent().getIntExtra("rec", 0);
                currentItem.vocalPos = getIntent().getIntExtra("vocalPos", 0);
                isDeeplink = false;

                // update current song item
                for (ModelSong.Item item : songItems) {
                    // Counts and names come from the query row with the same id. uriSong and
                    // urlPoster stay as given by the intent.
                    if (item.songId == currentItem.songId) {
                        currentItem.title = item.title;
                        currentItem.artist = item.artist;
                        currentItem.like = item.like;
                        currentItem.countRec = item.countRec;
                        currentItem.listen = item.listen;
                        currentItem.vocalPos = item.vocalPos;
                        break;
                    }
                }

                addToPlaylist(currentItem);
            }

            addToPlaylist(songItems);

            // Screens of 7 or less use the phone adapter. Larger screens use the tablet adapter.
            if (screenSize <= 7) {
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapterTablet.notifyDataSetChanged();
            }

            // play selected song when playlist selected
            int playPosition = getPlaylistIndexBySongId(currentSongId);
            // Because getPlaylistIndexBySongId returns 0 for an unknown id, the first item plays
            // then. With continuePlayback the player is left untouched.
            if (playPosition != -1 && !continuePlayback) {
                updateGeneralPos(playPosition);
                preparePlayer(playPosition, com.google.android.exoplayer2.C.TIME_UNSET, null, false);
            }
        }
    }

    private void updateGeneralPos(int playPosition) {
        general.POS = playPosition;
    }

    /**
     * @method check if the songId is already in the playlist
     * @param songId
     * @return true / false
     */
    private boolean containsSongId(int songId) {
        for (int i = 0; i < mSongItems.size(); i++) {
            if (mSongItems.get(i).songId == songId) {
                return true;
            }
        }
        return false;
    }

    /**
     * @method obtain the index of listdata by songId
     *
     * @param songId
     * @return the index, 0 if not found, -1 if the playlist is empty
     */

    private int getPlaylistIndexBySongId(int songId) {
        if (mSongItems.isEmpty()) return -1;

        for (int i = 0; i < mSongItems.size(); i++) {
            if (mSongItems.get(i).songId == songId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * @method Load stream
     *
     * @param uri
     * @return media source matching the stream type
     */
    private MediaSource buildMediaSource(Uri uri) {
        // The type is inferred from the URI. Types outside the four cases throw
        // IllegalStateException, including from addToPlaylist.
        @com.google.android.exoplayer2.C.ContentType int type = Util.inferContentType(uri);
        switch (type) {
            case com.google.android.exoplayer2.C.TYPE_DASH:
                return new DashMediaSource.Factory(mediaDataSourceFactory)
                        .setTag(uri)
                        .createMediaSource(uri);
            case com.google.android.exoplayer2.C.TYPE_SS:
                return new SsMediaSource.Factory(mediaDataSourceFactory)
                        .setTag(uri)
                        .createMediaSource(uri);
            case com.google.android.exoplayer2.C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .setTag(uri)
                        .createMediaSource(uri);
            case com.google.android.exoplayer2.C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                        .setTag(uri)
                        .createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private DrmSessionManager buildDrmSessionManager(
            UUID uuid, String url, HashMap<String, String> headers) throws UnsupportedDrmException {
        return DefaultDrmSessionManager.newFrameworkInstance(uuid,
                new HttpMediaDrmCallback(url,
                        buildHttpDataSourceFactory(false)), headers);
    }

    /**
     * @method build the http data source factory
     *
     * @param useBandwidthMeter
     * @return
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        // The bandwidth meter is passed only when requested, and null otherwise.
        return new DefaultHttpDataSourceFactory(userAgent,
                useBandwidthMeter ? BANDWIDTH_METER : null);
    }


    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return new DefaultDataSourceFactory(this, useBandwidthMeter ? BANDWIDTH_METER : null,
                buildHttpDataSourceFactory(useBandwidthMeter));
    }
}
