package com.evromex.mydiosingapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evromex.adapter.SingerAdapterPhone;
import com.evromex.adapter.SingerAdapterTablet;
import com.evromex.adapter.SongsAdapter;
import com.evromex.ads.RecordingRewardedVideoActivity;
import com.evromex.cast.CastUtils;
import com.evromex.cast.MydioCastListener;
import com.evromex.config.DatabaseConfig;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.config.general;
import com.evromex.contest.VerifyContest;
import com.evromex.contest.VerifySongId;
import com.evromex.library.DialogNew;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelLibrary;
import com.evromex.model.ModelNotif;
import com.evromex.model.ModelQueryLocation;
import com.evromex.model.ModelSong;
import com.evromex.model.ModelSubscription;
import com.evromex.model.ModelUser;
import com.evromex.model.Stream;
import com.evromex.playback.PlaybackListener;
import com.evromex.queue.QueueProviders;
import com.evromex.utils.Utils;
import com.squareup.picasso.Picasso;
import com.stepstone.apprating.listener.RatingDialogListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScreenParent extends GlobalActivity
        implements Interfaces.ActivityCommunicator, Interfaces.ActivitySong1, Interfaces.ActivitySong2, Interfaces.ActivitySong3, Interfaces.ActivitySong4, Interfaces.ActivityFollower, Interfaces.ActivityFollowing, Interfaces.ActivityLibrary, Interfaces.ActivityProfile, Interfaces.ActivityNotification, ModelLibrary.IModelLibrary,
        DatabaseConfig.IRunTaskRecordingNotif.Read, DatabaseConfig.IRunTaskRecordingNotif.Add, DatabaseConfig.IRunTaskRecordingNotif.GetAll, ModelNotif.IModelNotif,
        DatabaseConfig.IRunTask.Read, DatabaseConfig.IRunTask.Add, DatabaseConfig.IRunTask.GetAll,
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
        SingerAdapterTablet.OnItemClickListener, NavigationTitleTextChangeListener, SearchBarChangeListener,
        ModelQueryLocation.IModelQueryLocation, VerifySongId.VerifySongBeforePlaybackListener, ModelUser.IModelMyProfile, Stream.IStream, RatingDialogListener {

    private double scrSize;
    private Activity mActivity;
    private DrawerLayout mDrawer;
    private SingerAdapterPhone mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    private SingerAdapterTablet mAdapterTablet;
    private int limitLoad;
    private RelativeLayout relVar;
    private ImageView imgBg;
    private static List<ModelSong.Item> mSongItems = new ArrayList<>();
    private double screenSize;
    private FloatingActionButton scrollUp;
    private static int currentSongId = 0;
    private String artist, title;
    private String uriSong;
    private ImageButton likeButton, fullScreenButton;
    private int countViewer, countLike;
    private SimpleExoPlayerView simpleExoPlayerView;
    private boolean isPlayerFullscreen;
    private int sls;
    private int start;

    public void showDialog(final Activity activity, String msg, String imgUrl) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_layout);
        TextView text = dialog.findViewById(R.id.text_dialog);
        text.setText(msg);

        ImageView dialog_image = dialog.findViewById(R.id.image_bg);
        Picasso.get().load(imgUrl).fit().into(dialog_image);

        RoundedTransformation transformation = new RoundedTransformation(4, 1);
        Picasso.get()
                .load(imgUrl)
                .transform(transformation)
                .into(dialog_image);

        Button btnDialog = dialog.findViewById(R.id.btn_dialog);
        Button btnClose = dialog.findViewById(R.id.btn_close);

        // For the add-to-queue message the buttons swap roles. btnDialog reads NO and only
        // dismisses, while btnClose reads YES and checks the subscription before casting.
        if (msg.contentEquals(getString(R.string.add_to_queue))) {
            btnDialog.setText(getString(R.string.no).toUpperCase());
            btnClose.setText(getString(R.string.yes).toUpperCase());
            btnDialog.setOnClickListener(view -> {
                dialog.dismiss();
            });
            btnDialog.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnClose.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            // Outside the queue prompt, this button plays the item at general.POS locally and
            // records its details in the shared general fields. POS must index mSongItems.
            btnDialog.setOnClickListener(view -> {
                dialog.dismiss();

                preparePlayer(general.POS, C.TIME_UNSET, null, false);
                general.is_delete_queue = 1;
                general.intent_titles = mSongItems.get(general.POS).title;
                general.intent_name = mSongItems.get(general.POS).artist;
                general.intent_urlpic = mSongItems.get(general.POS).urlPoster;
                general.intent_type = 0;
                general.intent_rec = mSongItems.get(general.POS).countRec;
                general.intent_songid = mSongItems.get(general.POS).songId;
                general.intent_urlvid = mSongItems.get(general.POS).uriSong;
            });
        }

        // In both modes, the close button leads to the subscription check for casting.
        btnClose.setOnClickListener(view -> {
            dialog.dismiss();
            Utils.verifySubscriptionBeforeCasting(this, this);
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void addToCastQueue() {
        // If anything in this block throws, the queue flag and the toast are skipped.
        try {
            RemoteMediaClient remoteMediaClient = CastUtils.getCastSession(this).getRemoteMediaClient();
            QueueProviders queueProvider = QueueProviders.getInstance(getApplicationContext());
            MediaQueueItem mediaQueueItem = new MediaQueueItem.Builder(buildMediaInfo(mSongItems.get(general.POS).title, mSongItems.get(general.POS).artist, mSongItems.get(general.POS).urlPoster, mSongItems.get(general.POS).uriSong, mSongItems.get(general.POS).songId))
                    .setAutoplay(true)
                    .setPreloadTime(20.0)
                    .build();
            final MediaQueueItem[] mediaQueueItems = new MediaQueueItem[]{mediaQueueItem};
            // An empty local queue starts a new remote queue at index 0, position 0. Otherwise the
            // item is appended so the existing cast queue is kept.
            if (queueProvider.getCount() == 0) {
                remoteMediaClient.queueLoad(mediaQueueItems, 0, 0, null);
            } else {
                remoteMediaClient.queueAppendItem(mediaQueueItem, null);
            }
            general.is_delete_queue = 1;
            Toast.makeText(getApplicationContext(), "Video was added to queue", Toast.LENGTH_LONG).show();

        } catch (Exception e) {

        }

    }

    private void showSubscriptionHabis(String userType, String title, String artist, int currentSongId, String uriSong, int vocalPos) {

        // A finishing activity gets no dialog, so none is attached to a window about to close.
        if (!this.isFinishing()) {

            DialogNew.showMessage(this, getString(R.string.subscribe_to_get_unlimited_recording), getString(R.string.watch_rewarded_video), getString(R.string.get_unlimited_recordings), (dlgPointerTemp, text) -> {
                if (text.equals(getString(R.string.watch_rewarded_video))) {
                    dlgPointerTemp.dismiss();
                    Intent intent = new Intent(ScreenParent.this, RecordingRewardedVideoActivity.class);
                    intent.putExtra("url", uriSong);
                    intent.putExtra("title", title);
                    intent.putExtra("artist", artist);
                    intent.putExtra("songId", currentSongId);
                    intent.putExtra("vocalPos", vocalPos);
                    startActivity(intent);
                } else if (text.equals(getString(R.string.get_unlimited_recordings))) {
                    dlgPointerTemp.dismiss();
                    // Guests cannot buy directly and see the register notice instead. Other users
                    // open billing with pagerPayment set to 1.
                    if (userType.equals("guest")) {
                        showNotice();
                    } else {
                        startActivity(new Intent(ScreenParent.this, ScreenBilling.class).putExtra("pagerPayment", 1));
                    }
                }
            });
        }
    }


    /**
     * Data is reloaded with reload_data false only when the screen becomes hidden. Becoming
     * visible does nothing.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser == false) {
            loadData(false);
        }
    }

    /**
     * Only the first call scrolls. With sls up to 4 it moves one item past general.POS, otherwise
     * four past. start keeps counting, so later calls do nothing.
     */
    private void autoScroll() {
        if (start == 0) {
            if (sls <= 4) {
                recyclerView.smoothScrollToPosition(general.POS + 1);
            } else {
                recyclerView.smoothScrollToPosition(general.POS + 4);
            }
        }
        start++;
    }

    private void showTabletNormalLayout() {
        ConstraintLayout leftLayout = findViewById(R.id.bottom_left_side);
        leftLayout.setVisibility(View.VISIBLE);
        ConstraintLayout rightLayout = findViewById(R.id.right_layout);
        rightLayout.setVisibility(View.VISIBLE);
        isPlayerFullscreen = false;
        fullScreenButton.setImageResource(R.drawable.ic_fullscreen);
    }

    private void hideTabletNormalLayout() {
        ConstraintLayout leftLayout = findViewById(R.id.bottom_left_side);
        leftLayout.setVisibility(View.GONE);
        ConstraintLayout rightLayout = findViewById(R.id.right_layout);
        rightLayout.setVisibility(View.GONE);
    }

    private void resizeExoplayerViewNormal() {
        // Get screen width/height
        Display display = getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        DeviceDetect dd = new DeviceDetect();
        scrSize = dd.screen_size(mActivity);

        // The normal size is a fixed 1660 x 1000 px and is not derived from the display.
        int originalVideoWidthPx = 1660;
        int originalVideoHeightPx = 1000;
        ViewGroup.LayoutParams params = simpleExoPlayerView.getLayoutParams();

        params.width = originalVideoWidthPx;
        params.height = originalVideoHeightPx;
        simpleExoPlayerView.setLayoutParams(params);

        isPlayerFullscreen = false;
        if (screenSize <= 7) {
        } else {
            fullScreenButton.setImageResource(R.drawable.ic_fullscreen);
            showTabletNormalLayout();
        }
    }


    private void resizeExoplayerView() {

        // Get screen width/height
        Display display = getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);

        // Full width with a 4:3 ratio
        int newVideoWidth = outPoint.x;
        // The height is 3/4 of the screen width with integer division. For example, 1080 px wide
        // gives 810 px high.
        int newVideoHeight = outPoint.x * 3 / 4;

        ViewGroup.LayoutParams params = simpleExoPlayerView.getLayoutParams();
        params.width = newVideoWidth;
        params.height = newVideoHeight;

        simpleExoPlayerView.setLayoutParams(params);

        isPlayerFullscreen = true;
        // On phones (7 or less) the overlay and background take the player's new size. On tablets
        // the side panels are hidden instead.
        if (screenSize <= 7) {
            relVar.getBackground().setAlpha(200);
            relVar.setLayoutParams(params);
            imgBg.setLayoutParams(params);
        } else {
            fullScreenButton.setImageResource(R.drawable.ic_exit_fullscreen);
            hideTabletNormalLayout();
        }

    }

    private void loadExtraSongInfo() {
        initRecyclerView();

        updateCurrentSongView();
        // Results are dropped if the activity is finishing or the request failed. The like icon
        // and counts change only on success.
        ModelSong.getExtraInfo(currentSongId, Global.sessionId, (countLike, countViewer, liked, msUsers, followedId, e) -> {
            if (isFinishing()) {
                return;
            }
            if (e != null) {
                return;
            }
            if (liked) {
                likeButton.setImageResource(R.drawable.ic_loved_red);
            } else {
                likeButton.setImageResource(R.drawable.ic_loved);
            }
            this.countLike = countLike;
            this.countViewer = countViewer;
            bind0();
        });
    }

    /**
     * KATEGORI selects the feed: 2 new, 3 most recent, 4 by language in general.GENRES, 5 search
     * by general.search_q. Any other value loads featured.
     */
    private void loadData(boolean reload_data) {
        if (general.KATEGORI == 2) {
            loadingDataNew(reload_data);
        } else if (general.KATEGORI == 3) {

            loadingDataTrending(reload_data);

        } else if (general.KATEGORI == 4) {
            loadingDataGenre(general.GENRES, reload_data);

        } else if (general.KATEGORI == 5) {
            loadingDataSearch(reload_data);
        } else {
            loadingDataFeatured(reload_data);
        }
    }

    /**
     * Screens of 7 or less get the phone adapter, larger ones the tablet adapter. Both wrap the
     * same static mSongItems list.
     */
    private void initRecyclerView() {
        if (screenSize <= 7) {
            mAdapter = new SingerAdapterPhone(this, mSongItems, ScreenParent.this);
        } else {
            mAdapterTablet = new SingerAdapterTablet(this, mSongItems, ScreenParent.this);
        }

        loadData(false);

        // limitLoad is assigned after the first loadData call above, so that first request uses
        // whatever value limitLoad held before.
        limitLoad = 50;
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (screenSize <= 7) {
            recyclerView.setAdapter(mAdapter);
        } else {
            recyclerView.setAdapter(mAdapterTablet);
        }

        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadData(true);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (screenSize <= 7) {
                    // Despite its name, lastItem holds the first visible position.
                    final int lastItem = mLayoutManager.findFirstVisibleItemPosition();
                    // Any downward scroll shows the button. It is hidden only when the top item is
                    // visible and the scroll is not downward.
                    if (dy > 0) {
                        //Scroll Down
                        scrollUp.show();
                    } else if (lastItem == 0) {
                        scrollUp.hide();
                    }
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        if (screenSize <= 7) {
            // The scroll-to-top button is wired only on phones, matching where it is shown and
            // hidden above.
            scrollUp.setOnClickListener(view1 -> recyclerView.smoothScrollToPosition(0));
        }
    }

    /**
     * Verification is delegated to VerifySongId with the current song id, the drawer and the
     * screen size.
     */
    private void prepareSing() {
        VerifySongId verify = new VerifySongId(this);
        verify.verifyRecord(currentSongId, this, mDrawer, screenSize);
    }

    private void prepareSingImpl() {
        // This guard keeps general.POS a valid index into mSongItems before it is read below. With
        // an empty list or POS at or past the end, it shows the failure message and returns.
        if (isPlaylistEmpty() || playlistSize() <= general.POS) {
            com.evromex.library.Dialog.showMessage(this, getString(R.string.failed_to_play_song), getString(R.string.ok), di -> di.dismiss());
            return;
        }

        showProgressDialog();
        ModelSong.Item item = mSongItems.get(general.POS);

        // This writes the shared static currentSongId. Later calls in this screen that read it
        // will see the song chosen here.
        currentSongId = item.songId;
        final String title = item.title;
        final String artist = item.artist;
        final String vidUrl = item.uriSong;
        final int vocalPos = item.vocalPos;

        // The booth checks run in order, so a remaining duration of exactly 0 with no timer
        // running hits this purchase branch. The next branch is then reached only for a positive
        // remaining duration.
        if (Global.isMydiosingBooth() && Global.getRemainingDuration() <= 0 && !Global.timerIsRunning) {
            com.evromex.library.Dialog.showBuyPackageConfirmation(this, null, null);
        } else if (Global.isMydiosingBooth() && Global.getRemainingDuration() >= 0 && !Global.timerIsRunning) {
            com.evromex.library.Dialog.showSingConfirmation(this, null, () -> {
                if (!validatePermission()) {
                    return;
                }
                startSing(title, artist, currentSongId, vidUrl, vocalPos);
            }, null);
        } else if (Global.isMydiosingBooth() && Global.timerIsRunning) {
            if (!validatePermission()) {
                return;
            }
            startSing(title, artist, currentSongId, vidUrl, vocalPos);
        } else {
            // During the contest every user can sing after the permission check, without any
            // subscription or counter check.
            boolean isContestOngoing = VerifyContest.isSctvKaraokeContest(this, currentSongId);

            if (isContestOngoing) {
                if (!validatePermission()) {
                    return;
                }
                startSing(title, artist, currentSongId, vidUrl, vocalPos);
            } else {
                if (Helper.readString("LOGIN_BY", "").equals("guest")) {
                    // The guest path waits for the server. If the request returns an error, the
                    // callback does nothing: no singing and no subscription prompt.
                    ModelSubscription.InfoRequest(Helper.readString("guestId", ""), null, null, null, (data, error) -> {
                        if (error == null) {
                            ModelSubscription.Item subsInfo = (ModelSubscription.Item) data.get(0);
                            // A positive recording counter lets the guest sing. At zero, an active
                            // Google subscription is the only other way to sing here.
                            if (subsInfo.recordingCounter > 0) {
                                if (!validatePermission()) {
                                    return;
                                }
                                startSing(title, artist, currentSongId, vidUrl, vocalPos);
                            } else {
                                if (Utils.isGoogleSubscriptionActive()) {
                                    if (!validatePermission()) {
                                        return;
                                    }
                                    startSing(title, artist, currentSongId, vidUrl, vocalPos);
                                } else {
                                    showSubscriptionHabis("guest", title, artist, currentSongId, vidUrl, vocalPos);
                                }
                            }
                        }
                    });
                } else {
                    String sessionId = Helper.readString("SESSIONID", "");
                    //request current status of user's mysubs
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd HHmmss");
                    String date = sdf1.format(new Date());
                    String signature = Helper.genSignature(date, Global.salt);

                    // The stored counter defaults to 1, so a registered user with no saved value
                    // may sing. The decision uses the value already on the device. The fresh count
                    // requested below only takes effect on the next attempt.
                    int recCounter = Helper.readInt("SHARED_RECORDING_COUNTER", 1);
                    if (recCounter > 0) {
                        if (!validatePermission()) {
                            return;
                        }
                        startSing(title, artist, currentSongId, vidUrl, vocalPos);
                    } else {
                        if (Utils.isGoogleSubscriptionActive()) {
                            if (!validatePermission()) {
                                return;
                            }
                            startSing(title, artist, currentSongId, vidUrl, vocalPos);
                        } else {
                            showSubscriptionHabis("user", title, artist, currentSongId, vidUrl, vocalPos);
                        }
                    }

                    // This refresh runs after the sing decision and does not change it. On an
                    // error or null data the stored counter is left as it was.
                    ModelSubscription.InfoCountRegisteredUser(sessionId, date, signature, (data, error) -> {
                        if (error == null && data != null) {
                            Helper.writeInt("SHARED_RECORDING_COUNTER", data.recordingCounter);
                        }
                    });
                }
            }
        }
    }

    private MediaInfo buildMediaInfo(final String album, final String title, final String imgUrl, final String mediaUrl, final int songId) {

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        // The first argument is stored as the subtitle and the second as the title, so the call
        // order decides what a cast receiver shows.
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, album);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.addImage(new WebImage(Uri.parse(imgUrl)));
        movieMetadata.addImage(new WebImage(Uri.parse(imgUrl)));
        // songId and vidUrl travel in the cast metadata under these custom keys.
        movieMetadata.putInt("songId", songId);
        movieMetadata.putString("vidUrl", mediaUrl);
        // The stream duration is 2,596,000 ms, about 43 minutes 16 seconds, and is the same for
        // every song.
        return new MediaInfo.Builder(mediaUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("videos/mp4")
                .setMetadata(movieMetadata)
                .setStreamDuration(2596000L)
                .build();
    }


    private void loadingDataFeatured(boolean reload_data) {

        // The offset is the current playlist size, so each page continues after the items already
        // loaded. The other loadingData methods page the same way.
        ModelSong.queryByFeatured(Global.sessionId, "", playlistSize(), limitLoad, (data, offset, finalLimitLoad, e) -> updatePlaylistFromQueryResult(data, e, reload_data));
    }

    private void loadingDataNew(boolean reload_data) {

        ModelSong.queryByNewSong(Global.sessionId, "", playlistSize(), limitLoad, (data, offset, finalLimitLoad, e) -> updatePlaylistFromQueryResult(data, e, reload_data));
    }

    private void loadingDataTrending(boolean reload_data) {
        ModelSong.queryByMostRecent(Global.sessionId, "", playlistSize(), limitLoad, (data, offset, finalLimitLoad, e) -> updatePlaylistFromQueryResult(data, e, reload_data));
    }

    private void loadingDataGenre(String lang_songs, boolean reload_data) {

        ModelSong.queryByLanguage(Global.sessionId, lang_songs, playlistSize(), limitLoad, (data, offset, finalLimitLoad, e) -> updatePlaylistFromQueryResult(data, e, reload_data));
    }

    private void loadingDataSearch(boolean reload_data) {

        ModelSong.queryByTitle(Global.sessionId, general.search_q, playlistSize(), limitLoad, (data, offset, finalLimitLoad, e) -> updatePlaylistFromQueryResult(data, e, reload_data));
    }

    public void showNotice() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.cannot_select_menu)
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss())
                .setPositiveButton(R.string.register, (dialog, id) -> {
                    // NEW_TASK with CLEAR_TASK clears the existing task so login starts fresh.
                    // finish() also closes this screen.
                    startActivity(new Intent(this, ScreenLogin.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish(); // quit current activity
                }).setNeutralButton(R.string.close_app, (dialog, id) -> finish())
                .show();
    }

    private void startSing(final String title, final String artist, final int songId, final String vidUrl, final int vocalPos) {
        ScreenRecording.startActivity(this, vidUrl, title, artist, songId, vocalPos);
    }
}
