package com.evromex.mydiosingapp;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.WriterException;
import com.evromex.adapter.SingerAdapterPhone;
import com.evromex.adapter.SingerAdapterTablet;
import com.evromex.adapter.SongsAdapter;
import com.evromex.cast.CastUtils;
import com.evromex.cast.MydioCastListener;
import com.evromex.config.DatabaseConfig;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.contest.VerifySongId;
import com.evromex.exoplayer2.SimpleExoPlayer;
import com.evromex.library.Helper;
import com.evromex.model.ModelBonusStars;
import com.evromex.model.ModelLibrary;
import com.evromex.model.ModelNotif;
import com.evromex.model.ModelPackage;
import com.evromex.model.ModelQueryLocation;
import com.evromex.model.ModelUser;
import com.evromex.model.Stream;
import com.evromex.playback.PlaybackListener;
import com.evromex.queue.QueueDataProvider;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.stepstone.apprating.listener.RatingDialogListener;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenParent extends GlobalActivity implements Interfaces.ActivityCommunicator,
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

    private BottomNavigationView bnv;
    private int bnvHeight;

    private SlidingUpPanelLayout sliding_layout;
    private SimpleExoPlayerView simpleExoPlayerView;
    private ConstraintLayout constraintRoot;
    private LinearLayout side_controller;
    private RelativeLayout drag_layout;
    private RelativeLayout.LayoutParams layoutParams;

    private boolean isPlayerFullscreen;

    private ImageView mFullScreenIcon;
    private FrameLayout mFullScreenButton;

    private double screenSize;

    // true while playback goes to a cast device
    private boolean mIsCasting = false;

    /**
     * sendStartedStreamCounter sends nothing while this is 0.
     */
    private long mSongStartedSec;

    // local media player for use when not casting to a device
    private SimpleExoPlayer exoPlayer;

    private FloatingActionButton scrollUp;

    private ImageButton likeButton;
    private ImageButton addToQueueButton;
    private TextView addToQueueText;

    /**
     * Static, so every instance of this activity shares the current song id.
     */
    private static int currentSongId = 0;

    private RemoteMediaClient mRemoteMediaClient;

    private QueueDataProvider provider;

    /**
     * Fullscreen is offered only on booth and B2B builds with screens of 7.0 or less; everywhere
     * else the button is hidden.
     */
    private void initFullscreenButton() {

        PlaybackControlView controlView = simpleExoPlayerView.findViewById(R.id.exo_controller);
        mFullScreenIcon = controlView.findViewById(R.id.exo_fullscreen_icon);
        mFullScreenButton = controlView.findViewById(R.id.exo_fullscreen_button);

        if (Global.isMydiosingBooth() || Global.isB2B()) {
            if (screenSize > 7.0){
                mFullScreenButton.setVisibility(View.GONE);
            } else {
                mFullScreenButton.setOnClickListener(v -> {
                    if (!isPlayerFullscreen)
                        openFullscreenDialog();
                    else
                        closeFullscreenDialog();
                });
            }
        } else
            mFullScreenButton.setVisibility(View.GONE);

    }

    /**
     * Fullscreen here only locks the activity to landscape and swaps the icon; closing locks it
     * back to portrait.
     */
    private void openFullscreenDialog() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_exit_fullscreen));
        isPlayerFullscreen = true;
    }

    private void closeFullscreenDialog() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen));
        isPlayerFullscreen = false;
    }

    /**
     * Sets up the items of the navigation drawer.
     */
    private void setupCustomNavItem() {

        findViewById(R.id.tv_setting).setOnClickListener(v -> startActivity(new Intent(this, ScreenSetting.class)));

        findViewById(R.id.tv_faq).setOnClickListener(v -> startActivity(new Intent(this, FAQActivity.class)));

        findViewById(R.id.tv_notification).setOnClickListener(v -> startActivity(new Intent(this, NotificationActivity.class)));

        TextView textView;
        if (Global.isMydiosingBooth() || Global.isB2B()) {
            findViewById(R.id.tv_information).setVisibility(View.GONE);
            textView = findViewById(R.id.tv_contact_us);
            textView.setText("Customer Care");

            findViewById(R.id.tv_share_app).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_share_app).setOnClickListener(v -> {
                showProgressDialog();
                String sID = Global.sessionId;
                // Second-resolution timestamp used as the request id; genSignature signs it with
                // Global.salt, and the same pattern recurs in every server call here.
                String fID = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                String signatureInfo = Helper.genSignature(fID, Global.salt);

                ModelBonusStars.notify("addBonusRating", sID, fID, signatureInfo, "2", str -> {
                    // The returned string goes into the share text next to the voucher code label.
                    // The progress dialog is closed only inside the package callback.
                    if (!str.isEmpty()) {
                        ModelPackage.getFreeTrialPackage("3", (packageName, e) -> {
                            dismissProgressDialog();
                            Helper.shareChooser(ScreenParent.this, getString(R.string.str_share_this_app), getString(R.string.str_share_app_link, Global.name, getString(R.string.voucher_code), str));
                        });
                    }
                });
            });

            findViewById(R.id.tv_membership).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_membership).setOnClickListener(v -> com.evromex.library.Dialog.showRedeemVoucherPartnerDialog(this, this::getDetailUser));

        }

        findViewById(R.id.tv_information).setOnClickListener(v -> com.evromex.library.Dialog.showMessage(this, "Soon..", "OK", null));

        findViewById(R.id.tv_contact_us).setOnClickListener(v -> showContactUs());
        findViewById(R.id.img_qr).setVisibility(View.GONE);
    }

    /**
     * Renders "userId=…&packageId=…" as a QR code sized to three quarters of the shorter display
     * side, for example 810 px on a 1080x1920 display. If encoding fails, the image is left as it
     * was.
     */
    private void generatedQR(ImageView qrCode) {
        ModelPackage.fetchMyPackage((packageVal, e) -> {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int qrCodeDimension = Math.min(size.x, size.y) * 3 / 4;

            String textToConvert = "userId=" + packageVal.userId + "&packageId=" + packageVal.packageId;
            QRGEncoder qrgEncoder = new QRGEncoder(textToConvert, null, "TEXT_TYPE", qrCodeDimension);

            try {
                Bitmap bitmap = qrgEncoder.encodeAsBitmap();
                qrCode.setImageBitmap(bitmap);
                qrCode.setPadding(0, 0, 0, 0);
            } catch (WriterException e1) {
                e1.printStackTrace();
            }
        });
    }

    private void showContactUs() {
        String email = getString(R.string.contact_us_mydiosing_booth);
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", email, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback:");
        startActivity(Intent.createChooser(emailIntent, "Send feedback using:"));
    }

    public void getDetailUser() {
        String sID = Global.sessionId;
        String fID = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String signatureInfo = Helper.genSignature(fID, Global.salt);

        ModelUser.getMyProfile(sID, fID, signatureInfo, this);

    }

    /**
     * Reports a song start at most once per song and per mode; local and cast playback keep
     * separate stored ids and flags, so a song counted locally can still be counted again when
     * cast.
     */
    private void sendStartedStreamCounter() {
        // send counter
        String sessionID = "";
        try {
            sessionID = CastUtils.getCastSession(this).getSessionId();
        } catch (Exception ex){

        }
        String keyCheck = mIsCasting ? "REMOTE_STARTED_SONG_ID" : "LOCAL_STARTED_SONG_ID";
        String lastPlayedSongId = Helper.readString(keyCheck, "");

        String keyCheckBoolean = mIsCasting ? "REMOTE_STARTED_SEND_COUNTER" : "LOCAL_STARTED_SEND_COUNTER";
        boolean isAlreadySendCounter = Helper.readBoolean(keyCheckBoolean, false);

        String sID = Global.sessionId;
        String fID = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String signatureInfo = Helper.genSignature(fID, Global.salt);

        // When casting, the id comes from the "songId" metadata of the remote media; otherwise it
        // is the static currentSongId.
        String songId = String.valueOf(mIsCasting ? mRemoteMediaClient.getMediaInfo().getMetadata().getInt("songId") : currentSongId);
        String streamingSource = mIsCasting ? "cast" : "android";

        // A cast report needs the cast session id; it stays empty when getCastSession threw, and
        // then nothing is sent or stored.
        if (streamingSource.equalsIgnoreCase("cast") && sessionID.isEmpty()){
            Toast.makeText(this, "Something went wrong.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Sends only if the song differs from the last one stored for this mode, this mode's flag
        // is not yet set, and mSongStartedSec is non-zero.
        if (!songId.equalsIgnoreCase(lastPlayedSongId) && !isAlreadySendCounter && mSongStartedSec != 0){
            Stream.startedStreamCounter(songId, sID, sessionID, fID, signatureInfo, streamingSource, (response, error) -> {
                if (error != null){
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });

            // Stored right after the request is issued rather than in its callback, so an error
            // response still counts as sent.
            Helper.writeString(mIsCasting ? "REMOTE_STARTED_SONG_ID" : "LOCAL_STARTED_SONG_ID", songId);
            Helper.writeBoolean(mIsCasting ? "REMOTE_STARTED_SEND_COUNTER" : "LOCAL_STARTED_SEND_COUNTER", true);
        }
    }


    /**
     * Keeps the tablet bottom margin at 58 while the queue holds items and 0 otherwise. The
     * initial reset to 0 happens only when the queue is empty and no cast mini controller is
     * showing.
     */
    private void setupQueueDataListener() {
        int count = provider.getCount();
        provider.setOnQueueDataChangedListener(() -> adjustBottomMarginCastShown(provider.getCount() > 0 ? 58 : 0));
        if (!isCastMiniControllerShown() && count == 0) {
            adjustBottomMarginCastShown(0);
        }
    }

    /**
     * The queue button shows only while a cast session exists; the text label can be absent from
     * the layout, so it is null-checked.
     */
    private void showAddToQueueButton() {
        if (CastUtils.getCastSession(ScreenParent.this) != null){
            addToQueueButton.setVisibility(View.VISIBLE);
            
            if (addToQueueText != null){
                addToQueueText.setVisibility(View.VISIBLE);
            }
        } else {
            addToQueueButton.setVisibility(View.GONE);

            if (addToQueueText != null){
                addToQueueText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The mini controller counts as shown only when a cast session has a remote client with at
     * least one queued item; any missing link gives false.
     */
    private boolean isCastMiniControllerShown() {
        CastSession castSession = CastUtils.getCastSession(this);
        if (castSession != null) {
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
                if (mediaStatus != null) {
                    return mediaStatus.getQueueItemCount() > 0;
                }
            }
        }

        return false;
    }

    /**
     * Acts only on screens above 7.0. The value is assigned to the margins as pixels, with no
     * conversion.
     */
    public void adjustBottomMarginCastShown(int dpSize) {
        if (screenSize > 7.0){
            if (sliding_layout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                closeMinimizeLayout();
            }
            // Both casts happen before any margin is set, so a view with other layout params
            // leaves both margins unchanged.
            try {
                RecyclerView playlist = findViewById(R.id.playlist);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playlist.getLayoutParams();
                ConstraintLayout sideMaster = findViewById(R.id.master_side);
                ConstraintLayout.LayoutParams paramsSide = (ConstraintLayout.LayoutParams) sideMaster.getLayoutParams();

                params.bottomMargin = dpSize;
                playlist.requestLayout();

                paramsSide.bottomMargin = dpSize;
                sideMaster.requestLayout();
            } catch (ClassCastException e){

            }
        }
    }

    public void setContentMargin(int dpSize) {
        if (screenSize <= 7.0){
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) findViewById(R.id.flContent).getLayoutParams();

            params.bottomMargin = dpSize;

            findViewById(R.id.flContent).requestLayout();
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.sliding_layout).getLayoutParams();

            params.bottomMargin = dpSize;

            findViewById(R.id.flContent).requestLayout();
        }
    }

    /**
     * Does nothing to the panel when it is already hidden. Touch is re-enabled before hiding, the
     * player is stopped and released, and the content margin goes back to the nav bar height.
     */
    public void closeMinimizeLayout() {
        if (sliding_layout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            if (!sliding_layout.isTouchEnabled()) {
                sliding_layout.setTouchEnabled(true);
            }
            sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            if (screenSize <= 7.0)
                drag_layout.setVisibility(View.GONE);
            else
                constraintRoot.setVisibility(View.GONE);

            if (exoPlayer != null)
                exoPlayer.stop();

            releasePlayer();
            setContentMargin(bnvHeight);
        }
        // This reset runs even when the panel was already hidden.
        likeButton.setImageResource(R.drawable.ic_loved);
    }

    /**
     * Phone-only for the default build. The bar shrinks linearly to zero as the panel opens; with
     * bnvHeight 168 an offset of 0.5 leaves 84.
     */
    private void smoothBnv(float slideOffset) {
        if (!Global.isGlamz() && !Global.isMydiosingBooth() && !Global.isB2B() && !(screenSize > 7.0)) {
            ViewGroup.LayoutParams lp = bnv.getLayoutParams();
            lp.height = bnvHeight - (int) (slideOffset * bnvHeight);
            bnv.setLayoutParams(lp);
        }
    }

    /**
     * Header top margin runs from 50 to 0 and side margins from 20 to 0, in pixels, as the offset
     * goes from 0 to 1. Header and list alpha follow the offset.
     */
    private void smoothResize(float slideOffset) {
        if (screenSize <= 7.0) {
            ViewGroup.MarginLayoutParams header = (ViewGroup.MarginLayoutParams) findViewById(R.id.header).getLayoutParams();
            header.topMargin = (int) (50f - 50f * slideOffset);
            int sideMargin = (int) (20f - 20f * slideOffset);
            header.leftMargin = sideMargin;
            header.rightMargin = sideMargin;
            findViewById(R.id.header).requestLayout();
            findViewById(R.id.header).setAlpha(slideOffset);

            ViewGroup.MarginLayoutParams list = (ViewGroup.MarginLayoutParams) findViewById(R.id.rel_list).getLayoutParams();
            list.leftMargin = sideMargin;
            list.rightMargin = sideMargin;
            findViewById(R.id.rel_list).requestLayout();
            findViewById(R.id.rel_list).setAlpha(slideOffset);
        }
    }

    /**
     * Colors blend from colorAction when collapsed to layout when fully expanded.
     */
    private void transitionBottomSheetBackgroundColor(float slideOffset) {
        if (screenSize <= 7.0) {
            int startColor = getResources().getColor(R.color.colorAction);
            int endColor = getResources().getColor(R.color.layout);
            findViewById(R.id.header).setBackgroundColor(interpolateColor(slideOffset, startColor, endColor));
            findViewById(R.id.rel_list).setBackgroundColor(interpolateColor(slideOffset, startColor, endColor));
        }
    }

    /**
     * Below an offset of 0.25 the player is held at quarter size; above it, it scales linearly
     * with the offset. With a 1080 px wide display the 4:3 height is 810, so 0.25 gives 270x202
     * and 0.5 gives 540x405.
     */
    private void smoothSlide(float slideOffset) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        layoutParams = (RelativeLayout.LayoutParams) simpleExoPlayerView.getLayoutParams();

        int width = size.x;
        int ResponsiveTubeHeight = size.x * 3 / 4;

        if (slideOffset <= 0.25F) {
            side_controller.setAlpha(1.0F);

            if (screenSize <= 7.0) {
                layoutParams.height = (int) (ResponsiveTubeHeight * 0.25F);
                layoutParams.width = (int) (width * 0.25F);
            } else {
                // Tablets use a fixed minimized size in raw pixels instead of a fraction of the
                // display.
                layoutParams.height = 93;
                layoutParams.width = 125;
            }

            // Snaps the panel to COLLAPSED once the drag ends inside the bottom quarter, but never
            // while the user is still dragging.
            if (sliding_layout.getPanelState() != SlidingUpPanelLayout.PanelState.DRAGGING) {
                sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }

            simpleExoPlayerView.requestLayout();
        } else {
            //The Top half of the Scroll Gives a nice transition to the side_controller
            side_controller.setAlpha(1 - 2 * slideOffset);
            layoutParams.height = (int) (ResponsiveTubeHeight * slideOffset);
            layoutParams.width = (int) (width * slideOffset);

            simpleExoPlayerView.requestLayout();
        }
    }

    /**
     * The position is saved before pausing so a later resume can restore it.
     */
    public void pausePlayer() {
        if (exoPlayer != null) {
            savePlayerPosition();
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.getPlaybackState();
        }
    }

    private void startPlayer() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.getPlaybackState();
        }
    }

    /**
     * Buffering with playWhenReady set counts as playing; ended and idle never do.
     */
    private boolean isExoPlaying() {
        return exoPlayer != null && exoPlayer.getPlaybackState() != Player.STATE_ENDED && exoPlayer.getPlaybackState() != Player.STATE_IDLE && exoPlayer.getPlayWhenReady();
    }

    /**
     * On phones, the nav bar is hidden in landscape with the panel expanded, and shown in portrait
     * with the panel not expanded. The player view is resized in every case.
     */
    public void orientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            if (screenSize <= 7.0) {
                scrollUp.hide();

                bnv.setVisibility(View.GONE);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && sliding_layout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
            if (screenSize <= 7.0)
                bnv.setVisibility(View.VISIBLE);
        }

        resizeExoplayerView();
    }
}
