package com.evromex.mydiosingapp;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ads.control.ads.AperoAd;
import com.ads.control.ads.AperoAdCallback;
import com.ads.control.ads.wrapper.ApAdError;
import com.ads.control.ads.wrapper.ApInterstitialAd;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evromex.adapter.SingerAdapterPhone;
import com.evromex.adapter.SingerAdapterTablet;
import com.evromex.adapter.SongsAdapter;
import com.evromex.cast.MydioCastListener;
import com.evromex.config.DatabaseConfig;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.config.general;
import com.evromex.contest.VerifySongId;
import com.evromex.exoplayer2.SimpleExoPlayer;
import com.evromex.library.Helper;
import com.evromex.model.ModelLibrary;
import com.evromex.model.ModelNotif;
import com.evromex.model.ModelPackage;
import com.evromex.model.ModelQueryLocation;
import com.evromex.model.ModelSong;
import com.evromex.model.ModelUser;
import com.evromex.model.Stream;
import com.evromex.playback.PlaybackListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.stepstone.apprating.listener.RatingDialogListener;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ScreenParent extends GlobalActivity implements Interfaces.ActivityCommunicator,
        Interfaces.ActivitySong1, Interfaces.ActivitySong2, Interfaces.ActivitySong3, Interfaces.ActivitySong4,
        Interfaces.ActivityFollower, Interfaces.ActivityFollowing, Interfaces.ActivityLibrary,
        Interfaces.ActivityProfile,
        Interfaces.ActivityNotification,
        ModelLibrary.IModelLibrary,
        DatabaseConfig.IRunTaskRecordingNotif.Read, DatabaseConfig.IRunTaskRecordingNotif.Add,
        DatabaseConfig.IRunTaskRecordingNotif.GetAll, ModelNotif.IModelNotif,
        DatabaseConfig.IRunTask.Read, DatabaseConfig.IRunTask.Add, DatabaseConfig.IRunTask.GetAll,
        PurchasesUpdatedListener,
        Player.EventListener,
        MediaPlayer.OnCompletionListener, MediaController.MediaPlayerControl,
        SingerAdapterPhone.OnItemClickListener, SongsAdapter.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, MydioCastListener,
        AdsMediaSource.MediaSourceFactory,
        PlaybackListener,
        SingerAdapterTablet.OnItemClickListener,
        NavigationTitleTextChangeListener, SearchBarChangeListener,
        ModelQueryLocation.IModelQueryLocation,
        VerifySongId.VerifySongBeforePlaybackListener,
        ModelUser.IModelMyProfile,
        Stream.IStream,
        RatingDialogListener {

    /**
     * Static, so the id is shared by all instances and kept for as long as the process lives.
     */
    private static int currentSongId = 0;
    private SlidingUpPanelLayout sliding_layout;
    private SimpleExoPlayer exoPlayer;
    private int recCounter;
    private String uriSong;
    private String title;
    private String artist;
    private String urlPicSong;
    ApInterstitialAd mInterstitialAd;

    FirebaseRemoteConfig mFirebaseRemoteConfig;
    private TextView textTimer;


    private void updateTimeUI(long foregroundTime) {

        // Booth and B2B builds add the configured quota minutes to the shown time
        if (Global.isMydiosingBooth() || Global.isB2B()) {
            // The quota is off by default, and an unset quota counts as 0 minutes.
            if (Helper.readBoolean("QUOTA_TIME_MYDIOSING_BOOTH_IS_ACTIVE", false)) {
                int settingTime = Helper.readInt("QUOTA_TIME_MYDIOSING_BOOTH", 0);
                // Widening to long before multiplying keeps minutes-to-milliseconds in 64-bit
                // math. In int it would overflow above about 35,791 minutes.
                long lTime = (long) settingTime;
                // A quota of 30 minutes adds 30 * 1000 * 60 = 1,800,000 ms.
                foregroundTime = foregroundTime + lTime * 1000 * 60;
            }
        }

        // Hours are not wrapped at 24, so a long session shows 25:00:00 and beyond. Example:
        // 3,723,000 ms formats as 01:02:03.
        String time = String.format(Locale.US, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(foregroundTime) % 1000000000L,
                TimeUnit.MILLISECONDS.toMinutes(foregroundTime) % 60,
                TimeUnit.MILLISECONDS.toSeconds(foregroundTime) % 60
        );

        // A zero time makes non-booth, non-B2B builds fetch user details again. Booth and B2B
        // builds reach zero only when no quota minutes were added.
        if (foregroundTime == 0) {

            if (!Global.isMydiosingBooth() && !Global.isB2B()) {
                getDetailUser();
            }
        }



        // Without a timer view the formatted time is dropped and user details are fetched instead.
        if (textTimer == null ) {
            getDetailUser();

        }else{
            textTimer.setText(time);
        }
    }

    @Override
    public void onGetStreamCounter(Stream.Item item, Exception e) {
        if (e != null) {
            Toast.makeText(ScreenParent.this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onPositiveButtonClicked(int i, String s) {
        // -1 marks that no recording is waiting for a rating.
        int id = Helper.readInt(general.RECORDING_ID, -1);
        if (id != -1) {
            // The callback checks the transport exception first, then the server error, and only
            // then reports success.
            ModelPackage.updateRating(String.valueOf(i), String.valueOf(id), (itemsRating, errorResponse, e) -> {
                if (e != null) {
                    Toast.makeText(ScreenParent.this, "Something went wrong. Try again later", Toast.LENGTH_SHORT).show();
                } else if (errorResponse != null) {
                    com.evromex.library.Dialog.showMessage(ScreenParent.this, errorResponse.errorMessage, getString(R.string.ok), null);
                } else {
                    Toast.makeText(ScreenParent.this, "Thank You.", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // The pending recording id is reset right away, before the async rating call answers. It
        // is reset even when no id was stored, so one recording is rated at most once.
        Helper.writeInt(general.RECORDING_ID, -1);
    }

    /* ---------------------------------------------------------------------------------------------
        -------------------------------------------------------------------------------------------
        GLOBAL FUNCTION
        -------------------------------------------------------------------------------------------
        --------------------------------------------------------------------------------------------
     */

    public static void startActivityMaster(Context activity, String urlvideo, String title,
                                           String artist, String icon, int id, int countRec) {
        Intent intent = new Intent(activity, ScreenParent.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                );
        // A null URL leaves the intent data unset, but the "urlvideo" extra is still put as null.
        if (urlvideo != null) {
            intent.setData(Uri.parse(urlvideo));
        }
        intent.putExtra("title", title);
        intent.putExtra("artist", artist);
        intent.putExtra("icon", icon);
        intent.putExtra("type", 0);
        intent.putExtra("songId", id);
        intent.putExtra("rec", countRec);
        intent.putExtra("urlvideo", urlvideo);
        intent.putExtra("new", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    /**
     * genres must be non-null because isEmpty is called on it.
     */
    public static void startActivityDeeplink(Context activity, String songId, int category, String genres, Interfaces.IStartActivity iStartActivity) {
        // The category is always overwritten, while an empty genres string keeps the previous
        // global value.
        general.KATEGORI = category;
        if (!genres.isEmpty()) {
            general.GENRES = genres;
        }

        ModelSong.queryBySongId(songId, (data, countItem, offset, e) -> {
            if (e != null) {
                com.evromex.library.Dialog.showMessage(activity, activity.getString(R.string.http_error), activity.getString(R.string.ok), null);
            } else {
                // With no match, or a null result, nothing happens and iStartActivity is never
                // called. Only the first match is used.
                if (data != null && data.size() > 0) {
                    Intent intent = new Intent(activity, ScreenParent.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            );
                    ModelSong.Item item = data.get(0);
                    intent.setData(Uri.parse(item.uriSong));
                    intent.putExtra("title", item.title);
                    intent.putExtra("artist", item.artist);
                    intent.putExtra("icon", item.urlPoster);
                    intent.putExtra("type", 0);
                    intent.putExtra("songId", item.songId);
                    intent.putExtra("rec", item.countRec);
                    intent.putExtra("urlvideo", item.uriSong);
                    intent.putExtra("deeplink", true);
                    intent.putExtra("new", true);
                    // The caller receives the intent and decides how to start it. The "deeplink"
                    // extra marks this path.
                    iStartActivity.onStart(intent);
                }
            }
        });
    }



    public void loadInterStartActivityFromFragment(String newUriSong, String newTitle, String newArtist, String newUrlPicSong, int newSongId, int newRecCounter) {
        // isCloseAd stays false unless the interstitial is actually closed.
        ApplicationLifecycleHandler.isCloseAd = false;
        // When the remote flag is off, the ad is skipped and the song starts at once.
        if (!mFirebaseRemoteConfig.getBoolean("apero_inter_choose_songs")) {
            startActivityFromFragment(newUriSong,newTitle,newArtist,newUrlPicSong,newSongId,newRecCounter);
            return;
        }
        AperoAd.getInstance().forceShowInterstitial(this, mInterstitialAd, new AperoAdCallback() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                ApplicationLifecycleHandler.isCloseAd = true;
            }

            // The song starts from onNextAction or a load or show failure, never from onAdClosed,
            // so every ad outcome still leads to playback.
            @Override
            public void onNextAction() {
                super.onNextAction();
                startActivityFromFragment(newUriSong,newTitle,newArtist,newUrlPicSong,newSongId,newRecCounter);
            }

            @Override
            public void onAdFailedToLoad(ApAdError i) {
                super.onAdFailedToLoad(i);
                startActivityFromFragment(newUriSong,newTitle,newArtist,newUrlPicSong,newSongId,newRecCounter);
            }

            @Override
            public void onAdFailedToShow(ApAdError adError) {
                super.onAdFailedToShow(adError);
                startActivityFromFragment(newUriSong,newTitle,newArtist,newUrlPicSong,newSongId,newRecCounter);
            }
        },true);

    }

    /**
     * The old player is released and the playlist cleared before any new song state is set, so the
     * previous track stops first.
     */
    public void startActivityFromFragment(String newUriSong, String newTitle, String newArtist, String newUrlPicSong, int newSongId, int newRecCounter) {
        if (exoPlayer != null) {
            releasePlayer();
        }
        clearPlaylist();

        // A fresh intent replaces the activity's intent. Later getIntent reads then see this song,
        // not the one the activity launched with.
        Intent intent = new Intent();

        uriSong = newUriSong;
        intent.setData(Uri.parse(uriSong));
        intent.putExtra("urlvideo", uriSong);

        title = newTitle;
        intent.putExtra("title", title);

        artist = newArtist;
        intent.putExtra("artist", artist);

        urlPicSong = newUrlPicSong;
        intent.putExtra("icon", urlPicSong);

        currentSongId = newSongId;
        intent.putExtra("songId", currentSongId);

        recCounter = newRecCounter;
        intent.putExtra("rec", recCounter);

        setIntent(intent);
        loadExtraSongInfo();

        initializePlayer();

        Log.i("NEWSONGID", " === " + Uri.parse(uriSong));
        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }
}
