/*
 * Plays a video from a local file in a surface sized to the screen, with a header showing the
 * song's title, artist, picture and count above a paged list of singer entries for the same song.
 * onCreate sizes the video box, fills the header from the intent extras, builds the adapter over
 * mList, loads the first page, posts a time-stamped signed listen record, and then registers a
 * surface callback that creates and prepares the MediaPlayer. Paging state lives in offsetLoad,
 * which grows by each page's result count. Tapping an entry opens another screen for a result, and
 * when it returns the matching row is refreshed from a new query. The player field mp is shared by
 * the surface callback, onStop and the playback-control methods.
 */
package com.evromex.mydiosingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evromex.adapter.SingerAdapter;
import com.evromex.config.Global;
import com.evromex.library.Dialog;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.model.ModelListen;
import com.evromex.model.ModelSinger;
import com.evromex.model._Listen;
import com.evromex.ui.MediaControllerView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Serves as its own list click listener and as the MediaPlayerControl, forwarding the control
 * calls to mp.
 */
public class ScreenLocal extends AppCompatActivity implements SingerAdapter.OnItemClickListener, MediaController.MediaPlayerControl {
    public final String TAG = ScreenLocal.class.getSimpleName();

    private RelativeLayout root;
    private ProgressDialog pd;
    private TextView tanggal;
    private RecyclerView recyclerView;
    private EndlessRecyclerViewScrollListener endScrollListener;
    /**
     * Backing list shared with mAdapter: pages are appended and rows are edited in place, and each
     * change is followed by notifyDataSetChanged so the list redraws.
     */
    private final List<ModelSinger.Item> mList = new ArrayList<>();
    private SingerAdapter mAdapter;
    private MediaPlayer mp;

    public static final String INTENT_ARTIST = "artist";
    public static final String INTENT_ICON = "icon";
    public static final String INTENT_TITLE = "title";
    /**
     * offsetLoad is the start of the next page and limitLoad is the page size. For example, a
     * first page of 10 results moves offsetLoad from 0 to 10.
     */
    private int offsetLoad = 0, limitLoad = 10;
    SurfaceView surface_2;
    private MediaController mc;
    MediaControllerView mcv;

    /**
     * Packs title, artist, icon, songId and rec into extras, which onCreate and prepareData read
     * back from getIntent().
     */
    public static void startActivity(Context context, String pathMp3, String title, String artist, String icon, String songId, int rec) {
        Intent objIntent = new Intent(context, ScreenLocal.class);
        // Always plays the fixed local file in external storage
        objIntent.setData(Uri.parse(Helper.getPathExternal() + "/Test.mp4"));
        objIntent.putExtra(INTENT_TITLE, title);
        objIntent.putExtra(INTENT_ARTIST, artist);
        objIntent.putExtra(INTENT_ICON, icon);
        objIntent.putExtra("songId", songId);
        objIntent.putExtra("rec", rec);
        context.startActivity(objIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_local);

        pd = Helper.progressDialog(this);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // The height is three quarters of the screen width, so a 1080-pixel-wide screen gets a
        // 1080 by 810 video box.
        int height = size.x * 3 / 4;
        View v = findViewById(R.id.videoContainer);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = width;
        lp.height = height;
        v.setLayoutParams(lp);

        ((TextView) findViewById(R.id.listen_title)).setText(getIntent().getStringExtra(INTENT_TITLE));
        ((TextView) findViewById(R.id.listen_name)).setText(getIntent().getStringExtra(INTENT_ARTIST));
        ImageView poster = findViewById(R.id.profile_img);
        Picasso.get().load(getIntent().getStringExtra(INTENT_ICON)).fit().into(poster);
        tanggal = findViewById(R.id.listen_time);
        // Shows the integer "rec" extra as text and falls back to 0 when it is absent.
        tanggal.setText(String.valueOf(getIntent().getIntExtra("rec", 0)));

        recyclerView = findViewById(R.id.playlist);

        String title = getIntent().getStringExtra(INTENT_TITLE);
        String name = getIntent().getStringExtra(INTENT_ARTIST);
        String urlProfile = getIntent().getStringExtra(INTENT_ICON);
        int countLike = getIntent().getIntExtra("rec", 0);
        // The adapter also receives the header values (picture, title, name, count) next to the
        // shared list and this activity as click listener.
        mAdapter = new SingerAdapter(this, mList, this, urlProfile, title, name, countLike, 0, 0, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // onLoadMore ignores page and totalItemsCount and just calls prepareData, so which page
        // comes next depends only on offsetLoad as advanced by earlier results.
        endScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                prepareData();
            }
        };
        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(endScrollListener);
        // Loads the first page right away instead of waiting for a scroll.
        prepareData();

        String songId = getIntent().getStringExtra("songId");
        // The single stamp string is both sent and signed with Global.salt, so the signature and
        // the sent value always come from the same moment.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HHmmss");
        String tanggal = dateFormat.format(new Date());
        String signature = Helper.genSignature(tanggal, Global.salt);
        _Listen.addListenSong(songId, Global.sessionId, tanggal, signature);

        // Player creation is deferred to the surface callback, because the player needs a live
        // holder for its display.
        AsyncMediaPlayer();
    }

    /**
     * Builds the player only in surfaceCreated, after the holder exists, and stops it when the
     * surface is destroyed; it makes the surface visible so that creation can happen.
     */
    private void AsyncMediaPlayer() {
        SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mp = new MediaPlayer();
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setDisplay(holder);
                // Resizing is skipped when either dimension is 0, since setFitToFillAspectRatio
                // divides by both video width and video height.
                mp.setOnVideoSizeChangedListener((mp, width, height) -> {
                    if (width != 0 && height != 0) {
                        setFitToFillAspectRatio(mp, width, height);
                    }
                });

                try {
                    mp.setDataSource(getApplicationContext(), getIntent().getData());
                    // Starting and attaching the controller view wait for prepareAsync to finish,
                    // because MediaPlayer rejects start before it is prepared.
                    mp.setOnPreparedListener(mediaPlayer -> {
                        mp.start();

                        mcv = findViewById(R.id.mediaController);
                        mcv.setPlayer(mp);
                        mcv.show();
                    });
                    // Shows a close-only message, and returning false reports the error as not
                    // handled to MediaPlayer.
                    mp.setOnErrorListener((mediaPlayer, i, i1) -> {
                        String message = getResources().getString(R.string.unable_to_play_recording);
                        final String button = getResources().getString(R.string.close);
                        Dialog.showMessage(ScreenLocal.this, message, button, null);
                        return false;
                    });
                    mp.prepareAsync();
                } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                    FirebaseCrashlytics.getInstance().log("ModelListen.getDirectUrl recordingId");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only stops here; releasing the player is left to onStop.
                if (mp != null) {
                    mp.stop();
                }
            }
        };

        surface_2 = findViewById(R.id.surface_2);
        surface_2.setVisibility(View.VISIBLE);
        surface_2.getHolder().addCallback(callback);
    }

    /**
     * Fits the surface to the video, keeping its aspect ratio. On a 1080-pixel screen a 1920 by
     * 1080 video gets 1080 wide and 1080*1080/1920 = 607 high. A 720 by 1280 video uses the 810
     * box height and gets 810*720/1280 = 455 wide (integer division), 810 high.
     */
    private void setFitToFillAspectRatio(MediaPlayer mp, int videoWidth, int videoHeight) {
        if (mp != null) {
            // Get the width of the screen
            Integer screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            Integer scaleFactor = screenWidth * 3 / 4;
            // Get the SurfaceView layout parameters
            ViewGroup.LayoutParams lp = surface_2.getLayoutParams();
            if (videoWidth > videoHeight) {
                // Set the width of the SurfaceView to the width of the screen
                lp.width = screenWidth;
                lp.height = screenWidth * videoHeight / videoWidth;
            } else {
                // Set the height of the SurfaceView to 3/4 of the screen width
                lp.width = scaleFactor * videoWidth / videoHeight;
                lp.height = scaleFactor;
            }
            // Commit the layout parameters
            surface_2.setLayoutParams(lp);
        }
    }

    /**
     * Fetches one page for the intent's songId starting at offsetLoad. On success it appends the
     * rows, refreshes the adapter and advances offsetLoad by the result count. An empty or null
     * page changes nothing, and an error is shown in a snackbar.
     */
    private void prepareData() {
        String ID = getIntent().getStringExtra("songId");
        pd.show();
        ModelSinger.queryAllSinger(ID, offsetLoad, limitLoad, (objects, totalCount, results, e) -> {
            try {
                // Any exception from dismissing the dialog is swallowed, so the result below is
                // still processed.
                pd.dismiss();
            } catch (Exception ex) {

            }
            if (e == null) {
                if (objects != null && objects.size() > 0) {
                    mList.addAll(objects);
                    mAdapter.notifyDataSetChanged();
                    offsetLoad += results;
                }
            } else {
                Helper.snackBar(e.toString());
            }
        });
    }

    @Override
    public void onItemClick(ModelSinger.Item item, int position) {
        // Opens the listen screen for this row's recording with request code 7890, which
        // onActivityResult matches.
        ScreenListen.startActivity(this, String.valueOf(item.recordingId), position, intent -> startActivityForResult(intent,7890));
    }

    @Override
    public void onItemArtistClickLike() {

    }


    @Override
    public void onItemClickListen(ModelSinger.Item item, int position) {
        // Same as onItemClick: both click paths open the listen screen for a result.
        ScreenListen.startActivity(this, String.valueOf(item.recordingId), position, intent -> startActivityForResult(intent,7890));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for 7890 are handled, and only when they carry data with a recording id.
        if (requestCode == 7890) {
            if (data != null) {
                String recordingID = data.getStringExtra(ScreenListen.INT_RECORDING_ID);
                pd.show();
                // Queries up to 10 records for the returned id but uses only the first one. Every
                // row whose recordingId, as a string, equals the id is overwritten field by field,
                // so duplicate rows all get updated.
                ModelListen.queryByRecordingID(recordingID, 0, 10, (objects, e) -> {
                    try {
                        pd.dismiss();
                    } catch (Exception ex) {}
                    if (e == null && objects != null && objects.size() > 0) {
                        for (int i = 0; i < mList.size(); i++) {
                            if (Objects.equals(recordingID, String.valueOf(mList.get(i).recordingId))) {
                                mList.get(i).dtUpload = objects.get(0).time;
                                mList.get(i).countListen = objects.get(0).countListen;
                                mList.get(i).name = objects.get(0).name;
                                mList.get(i).countLike = objects.get(0).countLike;
                                mList.get(i).urlPP = objects.get(0).urlProfile;
                                mList.get(i).recordingId = objects.get(0).recordingId;
                                mList.get(i).title = objects.get(0).title;
                                mList.get(i).urlRecording = objects.get(0).urlRecording;
                                mList.get(i).userId = objects.get(0).nameId;
                                mList.get(i).songId = objects.get(0).songId;
                                mList.get(i).urlPoster = objects.get(0).urlPicSong;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player and clears the field, so a later surfaceDestroyed skips the stop and
        // the next surfaceCreated builds a new player.
        if (mp != null) {
            try {
                mp.release();
            } catch (Exception e) {
            }
            mp = null;
        }
    }

    /**
     * This and the following control methods call mp without a null check, so they rely on the
     * player existing between surfaceCreated and onStop.
     */
    @Override
    public void start() {
        mp.start();
    }

    @Override
    public void pause() {
        mp.pause();
    }

    @Override
    public int getDuration() {
        return mp.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mp.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mp.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mp.isPlaying();
    }

    /**
     * Always reports 0 percent buffered.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Pausing and seeking in both directions are always allowed.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * Hands out the current player's audio session, so it also depends on mp being set.
     */
    @Override
    public int getAudioSessionId() {
        return mp.getAudioSessionId();
    }
}
