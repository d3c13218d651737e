/*
 * Records the AR face-filtered camera preview for the song currently at the head of the cast
 * queue, then saves the clip and opens the review screen. onCreate loads models and textures into
 * ModelLoader under numeric slots, reads the song fields from QueueDataProvider (finishing if any
 * is missing), builds the UI and binds a VideoRecorder to the fragment's ArSceneView. Five seconds
 * later the filter list is built from those slots. Picking a filter sets renderable and faceMesh
 * and registers onFrameUpdate, which attaches a node to each tracked face. The start/stop button
 * drives the recorder and a one-second timer; stopping triggers the credit request, the database
 * rows, the review screen and finish.
 */
package com.evromex.mydiosingapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.media.CamcorderProfile;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.ar.core.AugmentedFace;
import com.google.ar.core.TrackingState;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.rendering.Renderable;
import com.google.ar.sceneform.rendering.Texture;
import com.google.ar.sceneform.ux.AugmentedFaceNode;
import com.evromex.adapter.FaceFilterAdapter;
import com.evromex.config.DatabaseConfig;
import com.evromex.config.Global;
import com.evromex.library.Dialog;
import com.evromex.library.Helper;
import com.evromex.model.FaceFilter;
import com.evromex.model.ModelSubscription;
import com.evromex.queue.QueueDataProvider;
import com.evromex.sceneform.FaceArFragment;
import com.evromex.sceneform.ModelLoader;
import com.evromex.sceneform.VideoRecorder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ScreenCastFilterRecording extends AppCompatActivity
        implements FaceFilterAdapter.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "ScreenCastFilterRecording";
    /**
     * 4 × 60 × 1000 = 240000 ms; the timer compares its tick count × 1000 against this value.
     */
    private static final int RECORDING_MAX_DURATION = 4 * 60 * 1000;// 4 mins

    static final String
            EXTRA_WIDTH = "extra_width",
            EXTRA_HEIGHT = "extra_height";

    private ImageView imgMask, imgStartStop;
    private TextView tvDuration;
    private FrameLayout layoutStartStop;
    private RelativeLayout layoutFilters, layoutActions;
    private LinearLayout layoutRecordingTime;

    private FaceArFragment arPreview;
    private ProgressBar mProgressBar;
    private RecyclerView rvFilters;
    private FaceFilterAdapter mAdapter;
    private Handler mHandler;
    private Runnable mTimerRunnable;
    private PopupNada nada;
    private PopupTempo tempo;

    private ModelLoader modelLoader;
    /**
     * renderable is the model picked in the filter list. lastRenderable is the one onFrameUpdate
     * last attached to a face; onItemClick and initModelRenderable compare against it to detect a
     * real change of filter.
     */
    private ModelRenderable renderable, lastRenderable;
    private int lastFilterResource;
    private Texture faceMesh;
    /**
     * Holds one node per tracked face so each face gets exactly one node. onFrameUpdate adds and
     * removes entries; initModelRenderable clears the map so every face is rebuilt with the new
     * model.
     */
    private final HashMap<AugmentedFace, AugmentedFaceNode> faceNodeHashMap = new HashMap<>();
    private List<FaceFilter> mList = new ArrayList<>();

    /**
     * Keys of custom int and string fields read from the cast item's MediaMetadata in prepareData.
     */
    private static final String PARAM_SONG_ID = "songId", PARAM_VID_URL = "vidUrl";
    private String
            vidUrl,
            outputFile, //path of recording video file;
            //Song Details
            artist, title, posterUrl;
    /**
     * Kept as an Integer so that null can mean "not read" in the completeness check of
     * prepareData.
     */
    private Integer songId;

    //GCast Data
    private MediaQueueItem item;
    private QueueDataProvider mProvider;
    private MediaInfo info;
    private MediaMetadata metadata;

    private VideoRecorder recorder;
    private boolean isRecording = false, isFacingFront = true;
    private boolean isLayoutFilterExpanded = false;
    private boolean initState = true;

    private Scene scene;
    private ArSceneView arSceneView;
    /**
     * Holds the node created most recently in onFrameUpdate; initModelRenderable detaches this
     * node when the filter changes.
     */
    private AugmentedFaceNode faceNode;
    private int orientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_cast_filter_recording);

        // The slot numbers used here must match the ones getFilters reads back. Model slot 3 and
        // texture slots 2 and 4 are never loaded, so getFilters reuses texture 0 and model 0 for
        // some entries.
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

        // finish() inside prepareData does not end onCreate, so the UI and recorder setup below
        // still run for an unsupported song.
        prepareData();
        initUI();
        getSizePreview();
        // Must run after initUI, because it reads arPreview, which initUI looks up.
        initVideoRecorder();
    }

    //Get Song Information
    private void prepareData() {
        mProvider = QueueDataProvider.getInstance(this);
        // Only the queue's current item is used; a null item takes the else branch below.
        item = mProvider.getCurrentItem();
        if (item != null) {
            info = item.getMedia();
            if (info != null) {
                metadata = info.getMetadata();
                artist = metadata.getString(MediaMetadata.KEY_TITLE);
                title = metadata.getString(MediaMetadata.KEY_SUBTITLE);
                // Only the first image of the metadata becomes the poster URL.
                if (!metadata.getImages().isEmpty())
                    posterUrl = String.valueOf(metadata.getImages().get(0).getUrl());
                // When info is null none of these fields is assigned, so the null check below
                // sends the user away.
                songId = metadata.getInt(PARAM_SONG_ID);
                vidUrl = metadata.getString(PARAM_VID_URL);
            }

            // Any missing field rejects the song, since saveToDatabase and the review screen need
            // all five values.
            if (artist == null || title == null ||
                    posterUrl == null || songId == null || vidUrl == null) {
                Toast.makeText(this, getResources().getString(R.string.this_song_is_not_supported), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // With an empty queue a toast is shown and the activity finishes.
            Toast.makeText(this, getResources().getString(R.string.queue_empty), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    //Init All UI Of Component
    private void initUI() {
        orientation = Helper.getOrientation(this);

        mProgressBar = findViewById(R.id.progress_bar);
        imgMask = findViewById(R.id.img_mask);
        imgMask.setOnClickListener(this::toggleLayoutFilter);
        // Both buttons stay disabled until the delayed task below has built the filter list, so no
        // filter or recording can start before then.
        imgMask.setEnabled(false);
        imgStartStop = findViewById(R.id.img_start_stop_recording);
        imgStartStop.setOnClickListener(this::toggleRecording);
        imgStartStop.setEnabled(false);
        tvDuration = findViewById(R.id.tv_duration);
        layoutStartStop = findViewById(R.id.fl_start_stop);
        layoutFilters = findViewById(R.id.layout_filters);
        layoutRecordingTime = findViewById(R.id.linear_recording_time);
        layoutActions = findViewById(R.id.linear_action);
        arPreview = (FaceArFragment) getSupportFragmentManager().findFragmentById(R.id.ar_preview);
        rvFilters = findViewById(R.id.rv_filters);

        // After a fixed 5000 ms delay the filter list is built from the loader slots, the spinner
        // is hidden and the buttons are enabled.
        new Handler().postDelayed(() -> {
            initRecycleView();
            mProgressBar.setVisibility(View.GONE);
            imgMask.setEnabled(true);
            imgStartStop.setEnabled(true);
        }, 5000);
    }

    private void getSizePreview() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Width is derived from the screen height rather than its width, e.g. 1080 px high gives
        // (int)(1080 × 1.3) = 1404 px wide.
        int height = dm.heightPixels, width = (int) (dm.heightPixels * 1.3);
        ViewGroup.LayoutParams layoutParams = arPreview.getView().getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
    }

    //Init Model Renderable
    private void initModelRenderable() {
        // AR face rendering is only set up on API 24 and newer; older devices get a toast and no
        // frame listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            arSceneView = arPreview.getArSceneView();
            // The camera feed is rendered first, so the face model and mesh texture are drawn over
            // it.
            arSceneView.setCameraStreamRenderPriority(Renderable.RENDER_PRIORITY_FIRST);

            scene = arSceneView.getScene();

            // Runs only when a different model was already attached. Clearing the map makes
            // onFrameUpdate rebuild a node for every face with the new renderable and texture, and
            // the old node is detached from the scene.
            if (lastRenderable != null && lastRenderable != renderable) {
                faceNodeHashMap.clear();

                faceNode.setParent(null);
                faceNode.setFaceMeshTexture(null);
            }

            scene.addOnUpdateListener(this::onFrameUpdate);

        } else {
            Toast.makeText(this, "This Device is not supported", Toast.LENGTH_LONG).show();
        }
    }

    //On Frame Update
    private void onFrameUpdate(FrameTime frameTime) {
        // Until a filter has been picked there is nothing to attach, so each frame returns at
        // once.
        if (renderable == null) return;

        // Make new AugmentedFaceNodes for any new faces.
        Collection<AugmentedFace> faceList =
                arSceneView.getSession().getAllTrackables(AugmentedFace.class);

        for (AugmentedFace face : faceList) {
            // A face already in the map keeps its node. A new one gets the current renderable and
            // faceMesh, and lastRenderable records which model is now on screen.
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
        Iterator<Map.Entry<AugmentedFace, AugmentedFaceNode>> iter =
                faceNodeHashMap.entrySet().iterator();
        // Entries are removed through the iterator, so the map can shrink while it is being
        // walked.
        while (iter.hasNext()) {
            Map.Entry<AugmentedFace, AugmentedFaceNode> entry = iter.next();
            AugmentedFace face = entry.getKey();
            // A face that stopped tracking loses its node from the scene and from the map; if it
            // is detected again it counts as new.
            if (face.getTrackingState() == TrackingState.STOPPED) {
                AugmentedFaceNode faceNode = entry.getValue();
                faceNode.setParent(null);
                iter.remove();
            }
        }
    }

    //Rv Filter
    private void initRecycleView() {
        // Appends to mList, so the list is built exactly once by the delayed task in initUI.
        mList.addAll(getFilters());
        showRecycleList();
    }

    private void showRecycleList() {
        rvFilters.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Passing this as the listener routes filter taps to onItemClick.
        mAdapter = new FaceFilterAdapter(this, mList, this);
        rvFilters.setAdapter(mAdapter);
    }

    private void initVideoRecorder() {
        // Replaces the orientation from Helper with the configuration value that the recorder is
        // set up with.
        orientation = getResources().getConfiguration().orientation;
        recorder = new VideoRecorder(this);
        recorder.setVideoQuality(CamcorderProfile.QUALITY_CIF, orientation);
        // direct the output to the ArSceneView instead of the display.
        recorder.setSceneView(arPreview.getArSceneView());
    }

    private void toggleRecording(View unusedView) {

        // Without both permissions the settings screen opens and the recorder is left untouched.
        if (!arPreview.hasWritePermission()) {
            Toast.makeText(this, "Video recording requires the WRITE_EXTERNAL_STORAGE permission",
                    Toast.LENGTH_LONG)
                    .show();
            arPreview.launchPermissionSettings();
            return;
        }
        if (!arPreview.hasRecordAudioPermission()) {
            Toast.makeText(this, "Video recording requires the RECORD_AUDIO permission",
                    Toast.LENGTH_LONG)
                    .show();
            arPreview.launchPermissionSettings();
            return;
        }

        // After the toggle, every UI state is read back from recorder.isRecording(), so the
        // buttons, filter panel and timer row follow the recorder's real state.
        recorder.onToggleRecord();
        layoutStartStop.setBackgroundResource(
                recorder.isRecording()
                        ? R.drawable.bg_rounded_red : R.drawable.bg_rounded_blue);
        imgStartStop.setBackgroundResource(
                recorder.isRecording()
                        ? R.drawable.ic_stop_recording : R.drawable.ic_play_recording);
        imgMask.setVisibility(recorder.isRecording() ? View.GONE : View.VISIBLE);
        layoutFilters.setVisibility(recorder.isRecording() ? View.GONE : View.VISIBLE);
        layoutRecordingTime.setVisibility(recorder.isRecording() ? View.VISIBLE : View.GONE);

        // The timer is restarted with the new state. When recording has just stopped, the task it
        // posts is removed again straight away by stopTimerHandler.
        setTimer(this, recorder.isRecording(), unusedView);

        if (!recorder.isRecording()) {
            stopTimerHandler();
            finishRecording();
        }
    }

    private void finishRecording() {
        // If the recorder is still running it is toggled off first; the save steps below run only
        // once it reports stopped.
        if (recorder.isRecording()) {
            recorder.onToggleRecord();
        }

        if (!recorder.isRecording()) {
            // The current epoch milliseconds become the shared id for the recording row, the
            // notification row and the review screen.
            String id = String.valueOf(new Date().getTime()); // karafun_id

            creditCountRecording();
            // Read after the recorder has stopped, so it names the file that was just written.
            outputFile = recorder.getVideoPath().getAbsolutePath();//path of recording video file;
            saveToDatabase(this, id);
            ScreenReview.startActivityForKarafun(this, vidUrl, id, 1.0f, true, true);
            // Also closes the ScreenCastRecording screen held in its static instance, so going
            // back from review skips both screens.
            if (!ScreenCastRecording.instance.isFinishing()) ScreenCastRecording.instance.finish();
            finish();
        }
    }

    private void setTimer(Context mContext, boolean isRecording, View mView) {
        try {
            // Formatting the elapsed milliseconds in UTC as mm:ss shows plain elapsed time, e.g.
            // 75 ticks → 75000 ms → "01:15".
            SimpleDateFormat dtf = new SimpleDateFormat("mm:ss");
            dtf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // A one-element array lets the anonymous Runnable change its tick counter, which a
            // captured local could not be.
            final int[] duration = {0};
            if (mHandler == null) mHandler = new Handler();
            // Any earlier timer task is removed, so only one counter ticks at a time.
            if (mTimerRunnable != null) mHandler.removeCallbacks(mTimerRunnable);
            mTimerRunnable = new Runnable() {
                @Override
                public void run() {
                    duration[0]++;
                    tvDuration.setText(dtf.format(duration[0] * 1000));
                    // isRecording here is the parameter captured when the timer started, not the
                    // field. Booth mode stops recording on the first tick. B2B stops it at exactly
                    // 30 ticks (30000 ms) while recording.
                    if (Global.isMydiosingBooth() || (Global.isB2B() && isRecording && (duration[0] * 1000) == 30000)) {
                        toggleRecording(mView);
                    } else {
                        // Reschedules itself every second while under 240000 ms. At tick 240 the
                        // comparison fails and the branch below shows the limit dialog, whose
                        // button stops the recording.
                        if (isRecording && ((duration[0] * 1000) < RECORDING_MAX_DURATION)) {
                            mHandler.postDelayed(this, 1000);
                        } else {
                            if ((duration[0] * 1000) >= RECORDING_MAX_DURATION && !isFinishing()) {
                                Dialog.showMessage(mContext, getResources().getString(R.string.maximum_4_minutes), "Ok", (dialog) -> toggleRecording(mView));
                            }
                        }
                    }
                }
            };
            // The first tick comes 2000 ms after the start and later ticks every 1000 ms, so
            // "00:01" appears about two seconds in.
            mHandler.postDelayed(mTimerRunnable, 2000);
        } catch (RuntimeException e) {
            // A RuntimeException while setting up the timer shows an error dialog whose button
            // closes the activity.
            Dialog.showMessage(this, getString(R.string.failed_to_start_recording), getString(R.string.ok), dialog -> {
                dialog.dismiss();
                finish();
            });
        }
    }

    private void stopTimerHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimerRunnable);
            // Dropping the handler makes the next setTimer create a fresh one.
            mHandler = null;
        }
    }

    private void creditCountRecording() {
        // Guests are counted by their stored guestId, and logged-in users by session id plus a
        // signed timestamp; both callbacks ignore the result.
        if (Helper.readString("LOGIN_BY", "").equals("guest")) {
            //Credit Count Request for Guest
            ModelSubscription.GuestRequest(Helper.readString("guestId", ""), "record", (data, e) -> {});
        } else {
            //Credit Count Request for User
            String sessionId = Helper.readString("SESSIONID", "");
            String timestamp = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date());
            // The signature is derived from the same timestamp string that is sent, so both must
            // come from this one format call.
            String signature = Helper.genSignature(timestamp, Global.salt);
            ModelSubscription.UserRequest(sessionId, timestamp, signature, "record", (data, e) -> {});
        }
    }

    private void saveToDatabase(Context context, String id) {
        // The popups are created only when missing, and are used here just to read the microphone
        // and tempo values that get stored.
        if (nada == null) nada = new PopupNada();
        if (tempo == null) tempo = new PopupTempo();

        float mic = nada.getNada();
        float nadat = tempo.getTempo();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date()),
                media_liked = "", playcount = String.valueOf(0),
                status = "1",
                fav = "Yes";

        // The recording row links the song id, the source video URL and the local output file
        // path, with status "1", play count "0" and favourite "Yes" fixed.
        DatabaseConfig db = new DatabaseConfig(context, id,
                String.valueOf(songId), vidUrl, outputFile, status,
                date, title, artist, media_liked, playcount,
                posterUrl, "0", fav, 2,
                "", "", String.valueOf(nadat), String.valueOf(mic));
        db.addRecording(result -> {});//add to karafun database
        db.close();

        //Add Recording Notification to Notification DB
        DatabaseConfig db1 = new DatabaseConfig(context, id, "", null, "unread");
        db1.addRecNotif((e, result) -> {});//add to karafun_notification database
        db1.close();
    }

    private ArrayList<FaceFilter> getFilters() {
        // The list order sets the adapter positions; position 0, "No Filter", is handled in
        // onItemClick by leaving the screen instead of applying a model.
        ArrayList<FaceFilter> list = new ArrayList<>();
        list.add(new FaceFilter(modelLoader.getRenderable(0), modelLoader.getTexture(0), "No Filter", 0));
        list.add(new FaceFilter(modelLoader.getRenderable(1), modelLoader.getTexture(1), "Fox", R.drawable.ic_filter_fox));
        list.add(new FaceFilter(modelLoader.getRenderable(4), modelLoader.getTexture(0), "Rabbit", R.drawable.ic_filter_rabbit));
        list.add(new FaceFilter(modelLoader.getRenderable(5), modelLoader.getTexture(5), "Cat", R.drawable.ic_filter_cat));
        list.add(new FaceFilter(modelLoader.getRenderable(2), modelLoader.getTexture(0), "Gatto", R.drawable.ic_filter_gatto));
        list.add(new FaceFilter(modelLoader.getRenderable(0), modelLoader.getTexture(3), "Joker", R.drawable.ic_filter_joker));
        list.add(new FaceFilter(modelLoader.getRenderable(6), modelLoader.getTexture(6), "Pirate", R.drawable.ic_filter_pirate));
        list.add(new FaceFilter(modelLoader.getRenderable(7), modelLoader.getTexture(7), "Lion", R.drawable.ic_filter_lion));

        return list;
    }

    private void toggleLayoutFilter(View v) {
        // Visibility alone decides the direction, so each tap flips the filter panel between shown
        // and hidden.
        if (layoutFilters.getVisibility() == View.VISIBLE) {
            setAnimateLayoutVisibility(layoutFilters, View.GONE);
        } else {
            setAnimateLayoutVisibility(layoutFilters, View.VISIBLE);
        }
    }

    private void setAnimateLayoutVisibility(View mView, final int state) {
        if (state == View.VISIBLE) {
            mView.animate()
                    .translationY(0f)
                    .alpha(1f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            super.onAnimationStart(animator);
                            // The view is made visible when the animation starts, so the slide
                            // back to 0 and the fade-in can be seen.
                            mView.setVisibility(state);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            // Brought to front only once fully shown, so the panel is drawn above
                            // the AR preview.
                            mView.bringToFront();
                        }
                    });

        } else {
            mView.animate()
                    .translationY(mView.getWidth())
                    .alpha(0f)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            mView.setVisibility(state);
                        }
                    });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onItemClick(FaceFilter item, int pos) {
        // Tapping position 0 leaves the screen instead of removing the filter.
        if ( pos == 0 ){
            finish();
            onBackPressed();
        } else {
            // Picking the model already on screen does nothing; otherwise the new model and
            // texture are stored before initModelRenderable rebuilds the face nodes.
            if (lastRenderable != item.getModelRenderable()) {
                renderable = item.getModelRenderable();
                faceMesh = item.getTexture();
                initModelRenderable();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending timer tick and stops a recording that is still running when the
        // activity is destroyed.
        stopTimerHandler();
        if (recorder.isRecording()) recorder.stopRecordingVideo();
        if (!isFinishing()) finish();
    }

}
