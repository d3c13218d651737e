/*
 * Plays one user's recording through a MediaPlayer drawn on a SurfaceView. Around the player it
 * shows the recording's counters, its live comment thread from Firebase Realtime Database, more
 * recordings by the same uploader, and actions for follow, like or star rating, message, share,
 * record the same song, and block or report. onCreate finds the views and calls queryRecordingId.
 * That method takes the id from the extras or from a link; for a link it first fetches the
 * details, and then runNext builds the header, starts playback (setupSurfaceHolder plus
 * getDirectUrl), loads the library list and calls preLoadServer. The isFromLink flag decides
 * whether recording data is read from fields filled by that fetch or from intent extras. The
 * player in mp is shared by the surface callback, getDirectUrl, the lifecycle methods and the
 * MediaPlayerControl methods, while follow and like state lives in Global static fields.
 */
package com.evromex.mydiosingapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evromex.adapter.LibraryUpNextAdapter;
import com.evromex.adapter.LibraryUpNextOtherAdapter;
import com.evromex.adapter.SimplePagerAdapter;
import com.evromex.ads.RecordingRewardedVideoActivity;
import com.evromex.chats.ImageEditText;
import com.evromex.chats.MessageActivity;
import com.evromex.chats.Notifications.Data;
import com.evromex.chats.Notifications.Notification;
import com.evromex.chats.Notifications.Utils;
import com.evromex.comments.Comment;
import com.evromex.comments.CommentActivity;
import com.evromex.comments.CommentAdapter;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.contest.VerifyContest;
import com.evromex.database.firebase.RealTimeDb;
import com.evromex.library.Dialog;
import com.evromex.library.DialogNew;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.library.HelperPermission;
import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelAds;
import com.evromex.model.ModelFollowers;
import com.evromex.model.ModelLibrary;
import com.evromex.model.ModelLibraryPeople;
import com.evromex.model.ModelLike;
import com.evromex.model.ModelListen;
import com.evromex.model.ModelPackage;
import com.evromex.model.ModelReport;
import com.evromex.model.ModelSubscription;
import com.evromex.model.QuerySongOne;
import com.evromex.model._Listen;
import com.evromex.model._Share;
import com.evromex.ui.MediaControllerView;
import com.evromex.util.FirebaseAnalyticsUtil;
import com.squareup.picasso.Picasso;
import com.stepstone.apprating.AppRatingDialog;
import com.stepstone.apprating.listener.RatingDialogListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONException;

/**
 * Serves as its own listener for several sources: clip queries (OnGetClips), clicks on up-next
 * rows, the star-rating dialog buttons and taps on ad pages. It also implements the
 * MediaPlayerControl methods, which pass each call to mp.
 */
public class ScreenListen extends AppCompatActivity implements FacebookCallback<Sharer.Result>,
        MediaController.MediaPlayerControl, ModelListen.OnGetClipsListener, LibraryUpNextAdapter.OnItemClickListener, LibraryUpNextOtherAdapter.OnItemClickListener, RatingDialogListener,
        FragmentAds.IFragmentAds {

    public static final String TAG = "ScreenListen";

    /**
     * Keys of the extras that startActivity fills from the first query result. When the screen was
     * not opened from a link, it reads the recording's data back through these keys.
     */
    public static String INT_RECORDING_ID = "recordingId";
    public static String INT_TITLE = "title";
    public static String INT_NAME = "name";
    public static String INT_CONT_LISTEN = "countListen";
    public static String INT_COUNT_LIKE = "countLike";
    public static String INT_URL_PP = "urlPP";
    public static String INT_USER_ID = "userId";
    public static String INT_SONG_ID = "songId";
    public static String INT_URL_POSTER = "urlPoster";
    public static String INT_DATE_UPLOAD = "dtUpoad";
    public static String INT_HAS_VIDEO = "hasVideo";
    public static String INT_URL_HLS = "urlHLS";
    public static String INT_URL_RECORDING = "urlRecording";
    /**
     * Id of the shown recording. It is -1 in queryRecordingId when nothing could be resolved, and
     * 0 where an extra is read with a 0 default; showComments and setCommentBarOnClickListener do
     * nothing while it is 0.
     */
    private int recordingId;
    /**
     * Controller view found and bound only once the player is prepared, so every show() call on it
     * checks for null first.
     */
    private MediaControllerView mcv;
    private ProgressBar progressBar;
    private Button followButton;
    private TextView tvAll;
    private LinearLayout barNav;
    private Button btnShare;
    private boolean isMe;
    private String id;
    /**
     * Current player. createMediaPlayer creates it, from surfaceCreated or from getDirectUrl when
     * none exists. onPause and onStop release it and set it back to null.
     */
    private MediaPlayer mp;
    private SurfaceView surfaceView;
    private ProgressDialog progressDialog;
    /**
     * True when the recording came from a link. Title, name, counters and ids are then read from
     * the fields that the query fills, not from intent extras.
     */
    private boolean isFromLink = false;
    private TextView tv, tvs, dateTvs;
    private Button likeButton;
    private int countLike, countListen;
    private TextView like, play;
    /**
     * These fields, like countLike, countListen, songId and nameId, are filled only by the link
     * query in queryRecordingId.
     */
    private String urlRecording, name, title, urlProfile, time, urlPicSong, urlHLS, hasVideox;
    private RecyclerView recyclerView;
    private QuerySongOne.Item selectedSong;
    private ViewPager pagerAds;
    private CircleIndicator indicator;
    private Timer timer;
    // Set when onPause released the player, so that onResume loads the recording again.
    private boolean playerReleased;
    /**
     * Index of the ad pager page. Both the page-change listener and the auto-advance timer write
     * it, so a manual swipe moves the auto-advance start point too.
     */
    private int currentPage = 0;
    private int songId;
    private RecyclerView commentRecycler;
    private InputMethodManager mInputMethodManager;
    private CircleImageView commentProfile;
    private ImageEditText commentBar;
    /**
     * Set when Enter sends a comment. It is read and cleared by the single user-node read in
     * sendComment, which sends the notification only while it is true.
     */
    boolean notify = false;
    /**
     * Uploader's user id taken from the link query; used instead of the INT_USER_ID extra when
     * isFromLink is true.
     */
    private int nameId = 0;
    int receiverId;
    private String nameContent;
    private String textComment;
    private List<Comment> mComment;
    CommentAdapter commentAdapter;
    private DatabaseReference commentReference;
    private ValueEventListener commentListener;
    private ImageView btnMore;
    /**
     * Last answer from checkUserBlocked. It only decides which of the block or unblock menu items
     * the popup shows.
     */
    private boolean isBlocked = false;

    /**
     * This function to be called before start this activity to prepare data
     * in order to view the recording
     * @param context
     * @param recordingId
     * @param position
     * @param activity
     */
    public static void startActivity(Context context, String recordingId, int position, Interfaces.IStartActivity activity){
        // Looks up the recording by id with offset 0 and limit 10 and copies only the first item
        // into extras. An error shows a dialog. An empty or null list does nothing, so the
        // caller's onStart is never invoked.
        ModelListen.queryByRecordingID(recordingId, 0, 10, (list, e) -> {
            if (e != null) {
                Dialog.showMessage(context, context.getString(R.string.http_error), context.getString(R.string.ok), null);
                return;
            }
            if (list != null && list.size() > 0) {
                Intent launchIntent = new Intent(context, ScreenListen.class);
                // The recording URL travels as the intent's data URI; the other values travel as
                // extras.
                launchIntent.setData(Uri.parse(list.get(0).urlRecording));
                launchIntent.putExtra(ScreenListen.INT_DATE_UPLOAD, list.get(0).time);
                launchIntent.putExtra(ScreenListen.INT_CONT_LISTEN, list.get(0).countListen);
                launchIntent.putExtra(ScreenListen.INT_NAME, list.get(0).name);
                launchIntent.putExtra(ScreenListen.INT_COUNT_LIKE, list.get(0).countLike);
                launchIntent.putExtra(ScreenListen.INT_URL_PP, list.get(0).urlProfile);
                launchIntent.putExtra(ScreenListen.INT_RECORDING_ID, list.get(0).recordingId);
                launchIntent.putExtra(ScreenListen.INT_TITLE, list.get(0).title);
                launchIntent.putExtra(ScreenListen.INT_URL_HLS, list.get(0).urlHLS);
                launchIntent.putExtra(ScreenListen.INT_USER_ID, list.get(0).nameId);
                launchIntent.putExtra(ScreenListen.INT_SONG_ID, list.get(0).songId);
                launchIntent.putExtra(ScreenListen.INT_URL_POSTER, list.get(0).urlPicSong);
                launchIntent.putExtra(ScreenListen.INT_HAS_VIDEO, list.get(0).hasVideo);
                // The position extra is handed back in onBackPressed's result.
                launchIntent.putExtra("position", position);
                activity.onStart(launchIntent);
            }
        });
    }

    /**
     * Views are looked up before queryRecordingId because, on a normal launch, runNext runs
     * synchronously inside that call and writes to the title, name, nav bar and share button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_listen_new);

        final LinearLayoutManager manager;

        // This same manager is handed to the endless-scroll listener below, so the listener can
        // read scroll positions of this list.
        manager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.list_library);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        // One progress dialog is shared by every request on this screen, so whichever callback
        // returns first hides it.
        progressDialog = Helper.progressDialog(this);
        barNav = findViewById(R.id.bottombar);
        btnShare = findViewById(R.id.btn_share_self);
        findViewById(R.id.fab_record).setVisibility(View.GONE);
        indicator = findViewById(R.id.indicator);
        pagerAds = findViewById(R.id.viewPagerAds);
        btnMore = findViewById(R.id.btn_more);
        tv = findViewById(R.id.listen_title);
        tvs = findViewById(R.id.listen_name);
        tvAll = findViewById(R.id.upnext);

        if (Global.isMydiosingBooth() || Global.isB2B()) {
            // The uploader id used by block and unblock is read once, here, from the extra with a
            // 0 default.
            int userId = getIntent().getIntExtra(INT_USER_ID, 0);
            btnMore.setOnClickListener(view -> {
                PopupMenu popup = new PopupMenu(this, btnMore);
                popup.inflate(R.menu.menu_feed_item);
                // Only one of block and unblock is visible, chosen by isBlocked as it stood when
                // the popup opened.
                popup.getMenu().findItem(R.id.block_user).setVisible(!isBlocked);
                popup.getMenu().findItem(R.id.unblock_user).setVisible(isBlocked);
                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.block_user:
                            Dialog.showMessage(this, "Are you sure want to block " + getIntent().getStringExtra(INT_NAME), "Yes", "Cancel", dialog -> {
                                String sessionKey = Global.sessionId;
                                // Signed calls follow one pattern: a yyyyMMddHHmmss timestamp in
                                // US locale, a signature made from it and Global.salt, and the
                                // session id, all sent together.
                                String timeNow = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                                String signature = Helper.genSignature(timeNow, Global.salt);
                                ModelFollowers.blockUser(userId + "", sessionKey, timeNow, signature, (result, e) -> {
                                    if (e != null) {
                                        Helper.snackBar(e.toString());
                                    } else if (result == 1){
                                        Toast.makeText(this, "Blocked", Toast.LENGTH_SHORT).show();
                                    }
                                    // Block state is queried again after any answer, error
                                    // included, so the next popup matches the server.
                                    checkUserBlocked();
                                });
                            });
                            break;
                        case R.id.unblock_user:
                            String sessionKey = Global.sessionId;
                            String timeNow = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                            String signature = Helper.genSignature(timeNow, Global.salt);
                            ModelFollowers.unblockUser(userId + "", sessionKey, timeNow, signature, (result, e) -> {
                                if (e != null) {
                                    Helper.snackBar(e.toString());
                                } else if (result == 1){
                                    Toast.makeText(this, "Unblocked", Toast.LENGTH_SHORT).show();
                                }
                                checkUserBlocked();
                            });
                            break;
                        // Reporting takes two requests: the categories first, to fill
                        // DialogVideoReport, then the chosen category and reason sent for
                        // recordingId. The progress dialog covers each request.
                        case R.id.report:
                            progressDialog.show();
                            ModelReport.getReportCategories((list, e) -> {
                                progressDialog.dismiss();
                                DialogVideoReport dialogReport = new DialogVideoReport(this, list, (categoryId, reason) -> {
                                    progressDialog.show();
                                    ModelReport.sendReport(recordingId, categoryId, reason, (success, e1) -> {
                                        progressDialog.dismiss();
                                        if (success)
                                            Toast.makeText(this, "This video has been reported", Toast.LENGTH_LONG).show();
                                        else
                                            Toast.makeText(this, "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
                                    });
                                });
                                dialogReport.show();
                            });
                            break;
                    }
                    return true;
                });
                popup.show();
            });
        } else {
            btnMore.setVisibility(View.GONE);
        }

        EndlessRecyclerViewScrollListener scrolls = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Calls for page 1 are ignored. Later pages go to prepareData, which pages by its
                // own offsetLoad rather than by the page number.
                if (page == 1)
                    return;

                prepareData();
            }
        };
        recyclerView.addOnScrollListener(scrolls);

        // For a link launch this only starts the detail query; runNext then runs later, from that
        // query's callback.
        queryRecordingId();

        commentBar = findViewById(R.id.comment_bar);
        commentProfile = findViewById(R.id.comment_profile);
        commentRecycler = findViewById(R.id.comment_list);

        Intent intent = getIntent();
        // For link launches the extra is absent, so recordingId drops to 0 here. The comment calls
        // below then return early until the query callback restores the id and runNext installs
        // them. On a normal launch runNext has already run them once.
        recordingId = intent.getIntExtra(INT_RECORDING_ID, 0);
        receiverId = intent.getIntExtra(INT_USER_ID, 0);
        nameContent = intent.getStringExtra(INT_TITLE);
        textComment = commentBar.getText().toString();

        if (Global.isMydiosingBooth() || Global.isGlamz() || Global.isB2B()) {
            findViewById(R.id.linear3).setVisibility(View.GONE);
        }

        setCommentBarOnClickListener();
        setNewComment();
        showComments();
    }

    /**
     * Tapping the comment bar opens CommentActivity with the recording id, title and uploader id.
     * It also assigns commentBar, which showComments then uses for its key listener.
     */
    private void setCommentBarOnClickListener(){
        if (recordingId == 0)
            return;
        commentBar = findViewById(R.id.comment_bar);
        commentBar.setOnClickListener(v -> {
            Intent comments = new Intent(this, CommentActivity.class);
            comments.putExtra(getString(R.string.chat_receiver_content_id), recordingId);
            comments.putExtra(getString(R.string.chat_receiver_content_name), nameContent);
            comments.putExtra(getString(R.string.chat_receiver_user_id), receiverId);
            comments.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(comments);
        });
    }

    /**
     * Shows the signed-in user's photo beside the comment bar, or a blank portrait when
     * Global.uriProfil is null. It also gives the comment list a vertical layout manager.
     */
    private void setNewComment(){
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // user's profile photo
        if (Global.uriProfil == null) {
            commentProfile.setImageResource(R.drawable.com_facebook_profile_picture_blank_portrait);
        } else {
            Picasso.get().load(Global.uriProfil).centerCrop().fit().transform(new RoundedTransformation(10, 1)).into(commentProfile);
        }

        // recycler
        commentRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        commentRecycler.setLayoutManager(linearLayoutManager);
    }

    private void showComments() {
        if (recordingId == 0)
            return;
        // commentKey maps a row's position in the filtered list to its database push key, so the
        // adapter can address that child. For example, if the children are A (deleted by sender),
        // B and C, mComment becomes [B, C] and commentKey becomes {0: key of B, 1: key of C}.
        mComment = new ArrayList<>();
        Map<Integer, String> commentKey = new HashMap<>();
        // The listener rebuilds the list and adapter on every change under this recording, until
        // another recording's listener replaces it or the screen closes.
        if (commentListener != null)
            commentReference.removeEventListener(commentListener);
        commentReference = RealTimeDb.getRefComments().child(String.valueOf(recordingId));
        commentListener = commentReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                mComment.clear();
                int index = 0;
                Comment comment;
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    comment = dataSnapshot.getValue(Comment.class);  // Get comment data
                    // Comments flagged as deleted by either side are left out, and they take no
                    // index.
                    if (comment != null && !comment.isDeletedBySender() && !comment.isDeletedByReceiver()) {
                        mComment.add(comment);
                        commentKey.put(index, dataSnapshot.getKey());  // Put push ID to hashMap
                        ++index;
                    }
                }

                // Each change builds a new adapter over the refilled list instead of notifying the
                // old one.
                commentAdapter = new CommentAdapter(ScreenListen.this, mComment, String.valueOf(recordingId), commentKey);
                commentRecycler.setAdapter(commentAdapter);

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        // Enter first writes the user's node (id, username, image URL), which sendComment later
        // reads to trigger the notification. Whether or not text was present, the field is then
        // cleared, loses focus, the keyboard is hidden, and the key is consumed by returning true.
        commentBar.setOnKeyListener((view, i, keyEvent) -> {
            if (Objects.equals(keyEvent.getKeyCode(), KeyEvent.KEYCODE_ENTER)) {
                // Arms the notification for the user-node read that sendComment starts.
                notify = true;
                // put user's info
                DatabaseReference reference = RealTimeDb.getRefUserId();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("id", Global.getUserId());
                hashMap.put("username", Global.name);
                hashMap.put("imageUrl", String.valueOf(Global.uriProfil));
                reference.child(Global.getUserId()).setValue(hashMap);

                if (!commentBar.getText().toString().equals("")) {
                    sendComment(Global.getUserId(), String.valueOf(receiverId), String.valueOf(recordingId), commentBar.getText().toString());
                    Toast.makeText(this, commentBar.getText().toString(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Please insert your comment", Toast.LENGTH_SHORT).show();
                }
                commentBar.setText("");
                commentBar.clearFocus();
                mInputMethodManager.hideSoftInputFromWindow(commentBar.getWindowToken(), 0);
                return true;
            }
            return false;
        });
    }

    /**
     * Pushes a new comment under the recording's node, with both deleted flags false and the
     * server timestamp. The database path uses the recordingId field, and the content argument
     * only fills the content value; the call on Enter passes the same id for both.
     */
    public void sendComment(String sender, String receiver, String content, String comment) {
        // Send comment data to database
        DatabaseReference reference = RealTimeDb.getRefComments().child(String.valueOf(recordingId));
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("sender", sender);
        hashMap.put("receiver", receiver);
        hashMap.put("content", content);
        hashMap.put("deletedBySender", false);
        hashMap.put("deletedByReceiver", false);
        hashMap.put("comment", comment);
        hashMap.put("timestamp", ServerValue.TIMESTAMP);
        reference.push().setValue(hashMap);

        // notify the receiver once the sender's user node is read
        final DatabaseReference uReference = RealTimeDb.getRefUserId().child(Global.getUserId());
        // One analytics event is logged per sent comment, before the notification read starts.
        FirebaseAnalyticsUtil.logNewCommentRecording();
        uReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The user-node listener fires once with the current data as soon as it is
                // attached, and is then removed.
                if (notify) {
                    sendNotification(receiver, Global.name, nameContent);
                }
                notify = false;
            }
            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * The third argument is the recording title (nameContent) from sendComment, appended to the
     * message text. The same text goes into both the data payload and the visible notification,
     * addressed to the uploader id.
     */
    private void sendNotification(String receiver, String username, String profile) {
        Data data = new Data(String.valueOf(recordingId), R.mipmap.ic_launcher, username + " commented on your post " + profile, getString(R.string.app_name), receiver, "N", Global.getProductId());
        Notification notification = new Notification(username + " commented on your post " + profile, getString(R.string.app_name));
        Utils.sendNotification(receiver, data, notification);
    }

    /**
     * reset() puts the player back into the idle state, which setDataSource in getDirectUrl needs.
     * The new intent then replaces the old one, so queryRecordingId and the extra reads in runNext
     * see the new recording.
     */
    @Override
    public void onNewIntent(Intent intent){
        if (mp != null)
            mp.reset();
        this.setIntent(intent);
        queryRecordingId();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        // playerReleased keeps the first resume after onCreate from requesting the URL a second
        // time, since runNext already did that.
        super.onResume();
        // mp is null after onPause released it. Re-adding the callback creates a new player when
        // the surface is created again, and the recording's URL is loaded again into a player.
        if (mp == null && surfaceView != null && surfaceView.getHolder() != null) {
            setupSurfaceHolder();
            if (playerReleased) {
                playerReleased = false;
                getDirectUrl();
            }
        }
    }

    @Override
    public void onPause() {
        // Releasing here frees the decoder while the screen is hidden. Any exception from release
        // is ignored, and mp and the flag are then left unchanged.
        super.onPause();
        if (mp != null) {
            try {
                mp.release();
                mp = null;
                playerReleased = true;
            } catch (Exception e) {}
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the comment listener stops the database from rebuilding adapters for a dead
        // screen. Cancelling the timer stops posts to the ad pager.
        super.onDestroy();
        if (commentListener != null)
            commentReference.removeEventListener(commentListener);
        if (timer != null)
            timer.cancel();
    }

    @Override
    protected void onStop() {
        // This usually finds mp already null, because onPause ran first. Unlike onPause, it does
        // not set playerReleased.
        super.onStop();

        if (mp != null) {
            try {
                mp.release();
                mp = null;
            } catch (Exception e) {}
        }
    }


    /**
     * The id is resolved in this order: the recording-id extra; else a VIEW intent's data URI;
     * else a "type" extra equal to LISTEN_RECORDING together with a "uri" extra. If none of these
     * applies, the method returns without loading anything. For example, with no extra and a VIEW
     * intent whose URI yields "123", recordingId becomes 123 and isFromLink becomes true.
     */
    private void queryRecordingId() {
        Intent intent = getIntent();
        recordingId = intent.hasExtra(INT_RECORDING_ID)?intent.getIntExtra(INT_RECORDING_ID, -1):-1;
        String type = intent.hasExtra("type")?intent.getStringExtra("type"):null;
        String uri = intent.hasExtra("uri")?intent.getStringExtra("uri"):null;

        // The flag is reset on each call because onNewIntent reuses this activity for another
        // recording.
        isFromLink = false;
        if (recordingId == -1) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                isFromLink = true;
                Uri deepLink = intent.getData();
                String id = com.evromex.utils.Utils.getRecordingIdFromUri(deepLink);
                // An empty id parsed from the link ends here, with nothing loaded.
                if (id.isEmpty())
                    return;

                recordingId = Integer.parseInt(id);
            } else if (type != null && type.equals("LISTEN_RECORDING")) {
                if (uri != null){

                    isFromLink = true;
                    Uri deepLink = Uri.parse(uri);
                    String id = com.evromex.utils.Utils.getRecordingIdFromUri(deepLink);
                    recordingId = Integer.parseInt(id);
                } else
                    return;
            } else
                return;
        }

        // Link launches need the recording's details before runNext can fill the screen, so
        // runNext is called from the callback. A request error shows a dialog. An empty result
        // shows a dialog that opens ScreenParent and finishes this screen.
        if (isFromLink) {
            ModelListen.queryByRecordingID(Integer.toString(recordingId), 0, 10, (list, e) -> {
                if (e != null) {
                    Dialog.showMessage(this, getString(R.string.http_error), getString(R.string.ok), null);
                }
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        countLike = list.get(0).countLike;
                        countListen = list.get(0).countListen;
                        hasVideox = list.get(0).hasVideo;
                        name = list.get(0).name;
                        nameId = list.get(0).nameId;
                        // The id from the response replaces the parsed one; from here on the
                        // fields, not the extras, describe the recording.
                        recordingId = list.get(0).recordingId;
                        songId = list.get(0).songId;
                        time = list.get(0).time;
                        title = list.get(0).title;
                        urlHLS = list.get(0).urlHLS;
                        urlPicSong = list.get(0).urlPicSong;
                        urlProfile = list.get(0).urlProfile;
                        urlRecording = list.get(0).urlRecording;

                        runNext();
                    } else {
                        Dialog.showMessage(this, getString(R.string.unable_to_play_recording), getString(R.string.ok), dialog -> {
                            dialog.dismiss();
                            startActivity(new Intent(getApplicationContext(), ScreenParent.class));
                            finish();
                        });
                    }
                }
            });
            // This starts at once, in parallel with the detail query. It reads the user id from
            // the extra, not from nameId.
            checkUserBlocked();
        } else {
            runNext();
        }
    }

    /**
     * Runs only when Global.isMydiosingBooth() or Global.isB2B() is true. The answer only updates
     * isBlocked, which the next popup reads.
     */
    private void checkUserBlocked(){
        if (Global.isMydiosingBooth() || Global.isB2B()) {
            String sessionKey = Global.sessionId;
            String timeNow = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            String signature = Helper.genSignature(timeNow, Global.salt);
            ModelFollowers.checkUserBlocked(getIntent().getIntExtra(INT_USER_ID, 0) + "", sessionKey, timeNow, signature, (isBlocked, e) -> {
                this.isBlocked = isBlocked;
            });
        }
    }

    /**
     * Builds the screen once the recording's data is known. It can run from onCreate, from the
     * link query's callback, or again after onNewIntent.
     */
    private void runNext(){

        setCommentBarOnClickListener();
        showComments();

        boolean displayAdsFlag = false;
        if (isFromLink)
            displayAdsFlag = hasVideox.equals("No");
        else
            displayAdsFlag = getIntent().getStringExtra(INT_HAS_VIDEO).equals("No");
        // After this negation the flag is true for any hasVideo value other than "No". For
        // example, "Yes" gives equals false, negated to true: the video branch, with a tappable
        // container and hidden pager. "No" gives false, so clips are queried for the pager
        // instead.
        displayAdsFlag = !displayAdsFlag;

        final boolean showAdsFlag = displayAdsFlag;


        // A null login type becomes "" so the equals checks below cannot throw.
        if (Global.LOGINBY == null)
            Global.LOGINBY = "";

        if (!Global.LOGINBY.equals("guest")) {
            String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            String sig = Helper.genSignature(date, Global.salt);
            String cid;

            // cid is the uploader's id, from the link query or from the extra. It is compared with
            // the signed-in user's id to choose the own-recording layout.
            if (isFromLink)
                cid = String.valueOf(nameId);
            else
                cid = String.valueOf(getIntent().getIntExtra(INT_USER_ID, 0));

            tv.setText(getIntent().getStringExtra(ScreenListen.INT_TITLE));
            tvs.setText(getIntent().getStringExtra(ScreenListen.INT_NAME));
            tvAll.setText("All recordings by " + getIntent().getStringExtra(ScreenListen.INT_NAME));
            followButton = findViewById(R.id.follow);

            // On the user's own recording, isMe is set and id is the user's own id. That makes
            // prepareData page through ModelLibrary, and the follow button and nav bar are
            // replaced by the share button.
            if (cid.equals(Global.getUserId())) {

                if (isFromLink)
                    tv.setText(title);
                isMe = true;
                tvs.setText(R.string.you);
                tvAll.setText("All your recordings");
                followButton.setVisibility(View.GONE);
                barNav.setVisibility(View.GONE);
                btnShare.setVisibility(View.VISIBLE);
                id = Global.getUserId();
            } else {
                // For another uploader, id is their id, and prepareData pages through
                // ModelLibraryPeople.
                id = cid;

                if (isFromLink) {
                    tvs.setText(name);
                    tv.setText(title);
                    tvAll.setText("All recordings by " + name);
                } else {
                    tvs.setText(getIntent().getStringExtra(ScreenListen.INT_NAME));
                    tv.setText(getIntent().getStringExtra(ScreenListen.INT_TITLE));
                    tvAll.setText("All recordings by " + getIntent().getStringExtra(ScreenListen.INT_NAME));
                }
                barNav.setVisibility(View.VISIBLE);
                btnShare.setVisibility(View.GONE);
                followButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Guests see no follow button, nav bar or share button, and this branch sets neither
            // id nor isMe.
            followButton = findViewById(R.id.follow);
            barNav.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
        }


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        View videoContainer = findViewById(R.id.videoContainer);
        ViewGroup.LayoutParams vcLayoutParams = videoContainer.getLayoutParams();
        vcLayoutParams.width = size.x;
        // The video box is as wide as the screen and three quarters as high. For example, a 1080
        // px wide display gives a 1080 x 810 box; the ad pagers use the same height.
        vcLayoutParams.height = 3 * size.x/4;
        videoContainer.setLayoutParams(vcLayoutParams);

        // The container only shows the controller on tap when the recording has video.
        if (showAdsFlag) {
            videoContainer.setClickable(true);
            videoContainer.setOnClickListener(view -> {
                if (mcv != null)
                    mcv.show();
            });
        }

        // The surface callback creates a player when the surface appears. getDirectUrl creates one
        // itself if none exists by the time the URL arrives.
        setupSurfaceHolder();
        getDirectUrl();
        ImageView profile = findViewById(R.id.profile_img);

        String nameProfile;
        if (isFromLink)
            nameProfile = urlProfile;
        else
            nameProfile = getIntent().getStringExtra(INT_URL_PP);

        // Only an empty string picks the bundled circle icon; any other value, null included, goes
        // to Picasso's load.
        if (nameProfile != null && nameProfile.equals("")) {
            Picasso.get().load(R.mipmap.ic_profile_circle_blue).centerCrop().fit().into(profile);
        } else {
            Picasso.get().load(nameProfile).centerCrop().fit().into(profile);
        }

        likeButton = findViewById(R.id.like);
        Button record = findViewById(R.id.record);
        Button share = findViewById(R.id.share);
        Button sendm = findViewById(R.id.send_message);
        like = findViewById(R.id.count_like);
        play = findViewById(R.id.count_play);
        dateTvs = findViewById(R.id.listen_time);

        // Lists and offset are cleared first, so a recording opened through onNewIntent starts the
        // up-next list from page one instead of appending.
        songList.clear();
        songListOther.clear();
        offsetLoad = 0;
        prepareData();

        preLoadServer();

        followButton.setOnClickListener(view -> actionFollowing());

        likeButton.setOnClickListener(this::actionLike);

        record.setOnClickListener(view -> {

            progressDialog.show();

            int _songId = 0;
            if (isFromLink)
                _songId = songId;
            else
                _songId = getIntent().getIntExtra(INT_SONG_ID, 0);
            // The song is looked up by the recording's song id before any recording starts. A
            // request error stops here. Code 11020 shows a message but still falls through to the
            // list check, and an empty list stops here.
            QuerySongOne.querySongOne(Global.sessionId, String.valueOf(_songId), (list, e, code) -> {

                try {
                    progressDialog.hide();
                } catch (Exception ex) {}

                if (e != null)
                    return;

                if (code == 11020) {
                    Dialog.showMessage(this, getString(R.string.permitted_lock), getString(R.string.ok),
                            DialogInterface::dismiss);
                }

                if (list == null || list.size() <= 0)
                    return;


                // The order of these branches matters. In the first three,
                // Global.isMydiosingBooth() is true: no remaining duration and no running timer
                // asks the user to buy a package; time left without a running timer asks for
                // confirmation; a running timer starts at once. For example, remaining 0 with
                // timer off takes the first branch, remaining 30 with timer off the second, and
                // timer on the third at any duration.
                if (Global.isMydiosingBooth() && Global.getRemainingDuration() <= 0 && !Global.timerIsRunning) {

                    Dialog.showBuyPackageConfirmation(this, null, null);

                } else if (Global.isMydiosingBooth() && Global.getRemainingDuration() >= 0 && Global.timerIsRunning == false) {

                    Dialog.showSingConfirmation(this, null, () -> {
                        // selectedSong is set before the permission check because, when
                        // permissions must be requested, onRequestPermissionsResult starts singing
                        // with this field.
                        selectedSong = list.get(0);
                        if (!validatePermission())
                            return;
                        startSing(selectedSong);
                    }, null);

                } else if (Global.isMydiosingBooth() && Global.timerIsRunning) {

                    selectedSong = list.get(0);
                    if(!validatePermission())
                        return;
                    startSing(selectedSong);

                } else if (VerifyContest.isSctvKaraokeContest(this, list.get(0).songId)) {

                    selectedSong = list.get(0);
                    if(!validatePermission())
                        return;
                    startSing(selectedSong);

                } else {

                    // The guest path reads the stored login type and asks for the guest's
                    // recording counter. A positive counter or an active subscription
                    // (isGoogleSubscriptionActive) allows recording; otherwise the subscription
                    // dialog opens in guest mode.
                    if (Helper.readString("LOGIN_BY", "").equals("guest")) {
                        String guestId = Helper.readString("guestId", "");
                        ModelSubscription.InfoRequest(guestId, null, null, null, (subsList, subsError) -> {
                            if (subsError == null) {
                                if (subsList.get(0).recordingCounter > 0) {
                                    selectedSong = list.get(0);
                                    if (!validatePermission())
                                        return;
                                    startSing(selectedSong);
                                } else {

                                    if (com.evromex.utils.Utils.isGoogleSubscriptionActive()) {
                                        selectedSong = list.get(0);
                                        if (!validatePermission())
                                            return;
                                        startSing(selectedSong);
                                    } else
                                        showSubscriptionHabis("guest", list);

                                }
                            }

                        });
                    } else {
                        String sessionKey = Helper.readString("SESSIONID", "");
                        String timeNow = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date());
                        String signature = Helper.genSignature(timeNow, Global.salt);

                        // A registered user needs a positive recordingCounter or an active
                        // subscription. Below 5 recordings left, a quota message is shown first
                        // and recording starts when it closes. For example, a counter of 3 shows
                        // the message, while 12 starts at once.
                        ModelSubscription.InfoCountRegisteredUser(sessionKey, timeNow, signature, (info, subsError) -> {
                            if (info != null && info.recordingCounter > 0) {

                                selectedSong = list.get(0);
                                if (!validatePermission())
                                    return;

                                if (info.recordingCounter < 5) {
                                    String msg = String.format(getResources().getString(R.string.quota_message), info.recordingCounter);

                                    // When the activity is finishing, neither the quota message
                                    // nor the recording start that it triggers happens.
                                    if (!isFinishing()) {

                                        Dialog.showMessage(this, msg, "Close", dialog -> {
                                            dialog.dismiss();
                                            startSing(selectedSong);
                                        });
                                    }
                                } else {
                                    startSing(selectedSong);
                                }
                            } else {
                                if (com.evromex.utils.Utils.isGoogleSubscriptionActive()) {
                                    selectedSong = list.get(0);
                                    if (!validatePermission())
                                        return;
                                    startSing(selectedSong);
                                } else
                                    showSubscriptionHabis("user", list);
                            }
                        });
                    }

                }

            });
        });

        // The receiver comes from the link fields or from the extras and the shown name. An id of
        // 0 or less gives a toast instead of opening MessageActivity.
        sendm.setOnClickListener(view -> {
            Intent msg = new Intent(this, MessageActivity.class);
            int userId = 0;
            String nameUser, urlProfile;
            if(isFromLink) {
                userId = nameId;
                nameUser = name;
                urlProfile = this.urlProfile;
            } else {
                userId = getIntent().getIntExtra(INT_USER_ID, 0);
                nameUser = tvs.getText().toString();
                urlProfile = getIntent().getStringExtra(INT_URL_PP);
            }

            if (userId > 0) {
                msg.putExtra(getString(R.string.chat_receiver_id), userId);
                msg.putExtra(getString(R.string.chat_receiver_name), nameUser);
                msg.putExtra(getString(R.string.chat_receiver_image), urlProfile);
                startActivity(msg);
            } else {
                Toast.makeText(this, R.string.prompt_unable_to_send_msg, Toast.LENGTH_SHORT).show();
            }
        });

        // The nav-bar share button and the owner's share button both run the same share flow.
        share.setOnClickListener(view -> shareKarafun());
        findViewById(R.id.btn_share_self).setOnClickListener(view -> shareKarafun());


        // Without video, clips for the pager are requested and arrive in OnGetClips. With video,
        // the pager and indicator are hidden and the surface is shown.
        if (!showAdsFlag) {
            ModelListen.getClipsRecording("" + recordingId, this);

        } else {


            if (pagerAds != null){
                pagerAds.setVisibility(View.GONE);
                indicator.setVisibility(View.GONE);
            }

            if (surfaceView != null)
                surfaceView.setVisibility(View.VISIBLE);

        }

    }


    /**
     * Asks the server for a share URL for recordingId. The JSON answer holds either shareUrl, used
     * to build the message and open the share chooser, or error, shown as a toast. A failed
     * request shows the exception message.
     */
    private void shareKarafun() {
        progressDialog.show();

        _Share.queryShare(Integer.toString(recordingId), (object, e) -> {
            try {
                progressDialog.hide();
            } catch (Exception ex) {}

            if (e == null) {
                if (object.has("shareUrl")) {
                    try {
                        String name;
                        String title;
                        if (isFromLink) {
                            name = ScreenListen.this.name;
                            title = ScreenListen.this.title;
                        } else {
                            name = getIntent().getStringExtra(INT_NAME);
                            title = getIntent().getStringExtra(INT_TITLE);
                        }
                        // The message format gets the signed-in user's name, the title, the
                        // uploader's name twice, and the share URL, in that order.
                        String content = getString(R.string.str_share_karafun,
                                Global.name,
                                title,
                                name,
                                name,
                                object.getString("shareUrl"));
                        progressDialog.dismiss();
                        Helper.shareChooser(ScreenListen.this, title, content);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else if (object.has("error")){
                    try {
                        String errorMessage = object.getString("error");
                        Toast.makeText(ScreenListen.this, errorMessage, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(ScreenListen.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Paging state for the up-next list. songList holds the user's own recordings and
     * songListOther another uploader's.
     */
    private List< ModelLibrary.Item > songList = new ArrayList<>();
    private List< ModelLibraryPeople.Item > songListOther = new ArrayList<>();

    private LibraryUpNextAdapter mAdapter;
    private LibraryUpNextOtherAdapter mAdapterOther;
    /**
     * offsetLoad grows by limitLoad only when a page returns items, so after two pages of 10 it is
     * 20. An empty or failed page leaves it unchanged, and the next scroll asks for the same
     * offset.
     */
    private int offsetLoad = 0;
    private int limitLoad = 10;
    /**
     * Each call sends the page request and then sets a new adapter over the same list. The
     * callback appends to the list and notifies whichever adapter the field holds at that moment.
     */
    private void prepareData() {
        try {
            progressDialog.show();
        } catch (Exception ex) {}

        if (isMe) {
            ModelLibrary.queryAllLibrary(id, offsetLoad, limitLoad, (items, total, offset, e) -> {

                if (e == null && items.size() > 0) {
                    songList.addAll(items);
                    offsetLoad += limitLoad;
                    mAdapter.notifyDataSetChanged();
                }

                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {}

            });

            mAdapter = new LibraryUpNextAdapter(songList, this, this);
            recyclerView.setAdapter(mAdapter);
        } else {
            ModelLibraryPeople.queryAllLibrary(id, offsetLoad, limitLoad, (items, total, offset, e) -> {

                if (e == null && items.size() > 0) {

                    // Only this page's items are sorted, by ascending dtUpload, before being
                    // appended; earlier pages keep their order.
                    Collections.sort(items, 	(obj1, obj2) -> obj1.dtUpload.compareTo(obj2.dtUpload));


                    songListOther.addAll(items);
                    mAdapterOther.notifyDataSetChanged();
                    offsetLoad += limitLoad;
                }

                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {}

            });

            mAdapterOther = new LibraryUpNextOtherAdapter(songListOther, this, this);
            recyclerView.setAdapter(mAdapterOther);
        }

    }

    /**
     * Creating the player in surfaceCreated means it always has a valid display. surfaceDestroyed
     * only stops playback; releasing the player is left to onPause and onStop.
     */
    private SurfaceHolder.Callback callbackSH = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            createMediaPlayer(holder);
        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mp != null) {
                mp.stop();
            }
        }
    };

    /**
     * The surface and spinner are found here, not in onCreate, because this runs from runNext and
     * from onResume.
     */
    private void setupSurfaceHolder() {
        surfaceView = findViewById(R.id.surface_2);
        surfaceView.getHolder().addCallback(callbackSH);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Fetches the playable URL for recordingId, then feeds it to the current player and prepares
     * it asynchronously. A null or empty URL returns and leaves the player idle with the spinner
     * still visible. Exceptions from setDataSource or prepareAsync are logged to Crashlytics with
     * the recording id.
     */
    private void getDirectUrl() {
        ModelListen.getDirectUrl(recordingId, (url, e) -> {

            // The answer may arrive after the user has left, so a finishing activity ignores it.
            if (isFinishing()) {
                return;
            }

            // If the URL arrives before the surface callback created a player, one is created
            // here. Without a surface there is nothing to draw on, so the method returns.
            if (mp == null) {
                if (surfaceView == null || surfaceView.getHolder() == null)
                    return;
                createMediaPlayer(surfaceView.getHolder());
            }
            try {
                if (url != null && url.length() > 0) {
                    mp.setDataSource(url);
                } else {
                    return;
                }

                // Playback starts only once the prepare is done. The spinner is hidden and the
                // controller is bound to this player at that point.
                mp.setOnPreparedListener(mediaPlayer -> {
                    if (isFinishing() || mediaPlayer == null)
                        return;
                    mp = mediaPlayer;
                    mediaPlayer.start();
                    progressBar.setVisibility(View.GONE);
                    mcv = findViewById(R.id.mediaController);
                    mcv.setPlayer(mp);
                    mcv.show();
                });


                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // an OnCompletionListener.
                mp.setOnErrorListener((mediaPlayer, i, i1) -> {
                    Dialog.showMessage(this, getResources().getString(R.string.unable_to_play_recording), getResources().getString(R.string.close), null);
                    return true;
                });

                mp.prepareAsync();

            } catch (IllegalArgumentException | IllegalStateException | IOException | NullPointerException e1) {
                FirebaseCrashlytics.getInstance().log("ModelListen.getDirectUrl recordingId=" + recordingId);
                FirebaseCrashlytics.getInstance().recordException(e1);
            }

        });
    }

    /**
     * Sets the music stream and the display holder, and resizes the surface on each reported video
     * size. Zero sizes are skipped, since MediaPlayer reports them when there is no video or the
     * size is not known yet. Any exception leaves mp holding the partly configured player.
     */
    private void createMediaPlayer(SurfaceHolder holder){
        try {
            mp = new MediaPlayer();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDisplay(holder);

            mp.setOnVideoSizeChangedListener(( mediaPlayer, i, i1) -> {
                if (!(i == 0 || i1 == 0))
                    setFitToFillAspectRatio(mediaPlayer, i, i1);
            });
        } catch (Exception e) {}
    }

    /**
     * Fits the surface inside a box as wide as the screen and 3/4 as high. Wider-than-tall video
     * fills the width, so a 1920x1080 video on a 1080 px screen gives 1080 x 607 after integer
     * division. Other video fills the 810 px height, so 720x1280 gives 455 x 810 and a square
     * video gives 810 x 810.
     */
    private void setFitToFillAspectRatio(MediaPlayer mp, int videoWidth, int videoHeight) {
        if(mp == null){
            return;
        }

        Display display = this.getWindowManager().getDefaultDisplay();
        Integer sWidth = display.getWidth();
        Integer sHeight = (3*display.getWidth())/4;
        //Get the dimensions of the video
        int mVideoWidth = videoWidth;
        int mVideoHeight = videoHeight;

        //Get the SurfaceView layout parameters
        android.view.ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        if (mVideoWidth > mVideoHeight)
        {
            //Set the width of the SurfaceView to the width of the screen
            lp.width = sWidth;

            //Set the height of the SurfaceView to match the aspect ratio of the video
            lp.height = sWidth * mVideoHeight / mVideoWidth;
        } else {
            //Set the height of the SurfaceView to 3/4 of the screen width, keeping the video's aspect ratio
            lp.width = sHeight * mVideoWidth / mVideoHeight;
            lp.height = sHeight;
        }

        //Commit the layout parameters
        surfaceView.setLayoutParams(lp);
    }

    /**
     * Offers a rewarded video or unlimited recordings; the choice is matched by button label. The
     * rewarded path opens RecordingRewardedVideoActivity with the first song's URL, title, artist,
     * id and vocal position, and does nothing for an empty list. The other path sends guests to
     * showNotice and users to ScreenBilling.
     */
    private void showSubscriptionHabis(String loginBy, List<QuerySongOne.Item> list) {
        if (!isFinishing()) {
            DialogNew.showMessage(this, getString(R.string.subscribe_to_get_unlimited_recording), getString(R.string.watch_rewarded_video), getString(R.string.get_unlimited_recordings), (dialog, which) -> {
                if (which.equals(getString(R.string.watch_rewarded_video))) {
                    dialog.dismiss();
                    QuerySongOne.Item item;
                    if (!list.isEmpty()) {
                        item = list.get(0);

                        Intent i = new Intent(this, RecordingRewardedVideoActivity.class);
                        i.putExtra("url", item.song);
                        i.putExtra("title", item.title);
                        i.putExtra("artist", item.artist);
                        i.putExtra("songId", item.songId);
                        i.putExtra("vocalPos", item.vocalPos);
                        startActivity(i);
                    }
                } else if (which.equals(getString(R.string.get_unlimited_recordings))) {
                    dialog.dismiss();
                    if(loginBy.equals("guest")){
                        showNotice();
                    }else{
                        startActivity(new Intent(this, ScreenBilling.class).putExtra("pagerPayment", 1));
                    }
                }
            });
        }
    }

    /**
     * Register clears the task and opens ScreenLogin. The close-app button only finishes this
     * activity.
     */
    public void showNotice() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.cannot_select_menu)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.register, (dialog, which) -> {
                    startActivity(new Intent(this, ScreenLogin.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                })
                .setNeutralButton(R.string.close_app, (dialog, which) -> {
                    finish();
                })
                .show();
    }

    private List<ModelListen.ItemClips> itemList = new ArrayList<>();
    /**
     * A query error, a null list or an empty list fall back to the poster slideshow in showAds.
     * Otherwise the clips replace itemList and feed the pager.
     */
    @Override
    public void OnGetClips(List<ModelListen.ItemClips> itemsAds, Exception e) {
        if (e != null) {
            showAds();
        } else {
            if (itemsAds != null) {
                if (itemsAds.size() > 0) {
                    itemList.clear();
                    itemList.addAll(itemsAds);
                    showAdsClips();
                } else {
                    showAds();
                }
            } else {
                showAds();
            }
        }

    }

    /**
     * Cancels any earlier timer and restarts from page 0 before building the clip pager. The
     * adapter reads itemList on every call, so it always reflects the list at that moment.
     */
    private void showAdsClips() {

        currentPage = 0;
        if (timer != null)
            timer.cancel();


        if (pagerAds != null)
            pagerAds.removeAllViews();

        FragmentManager fm = getSupportFragmentManager();
        pagerAds = findViewById(R.id.viewPagerAds);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ViewGroup.LayoutParams layoutParams = pagerAds.getLayoutParams();
        layoutParams.height = 3*size.x/4;
        pagerAds.setLayoutParams(layoutParams);

        SimplePagerAdapter adapter = new SimplePagerAdapter(fm, new SimplePagerAdapter.ISimplePagerAdapter() {
            @Override
            public int onGetCount(SimplePagerAdapter adapter) {
                return itemList.size();
            }
            @Override
            public Fragment onGetItem(SimplePagerAdapter adapter, int position ) {
                return FragmentAds.newInstance(itemList.get(position).clupUrl, position, view -> {
                    if (mcv != null)
                        mcv.show();
                });
            }
        });

        pagerAds.setAdapter(adapter);
        pagerAds.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        indicator.setViewPager(pagerAds);

        // Timer runs its task on a background thread. The Handler, created here on the main
        // thread, moves each page change back to the UI thread.
        final Handler handler = new Handler();
        timer = new Timer();
        TimerTask update = new TimerTask() {
            public void run() {
                handler.post(() -> {
                    // The first step is after 8 seconds, then one every 8 seconds. The counter
                    // resets to 0 only once it exceeds the clip count, so with 3 clips it goes 1,
                    // 2, 3, then 0.
                    ++currentPage;
                    if (currentPage > itemList.size())
                        currentPage = 0;
                    pagerAds.setCurrentItem(currentPage);
                });
            }
        };
        timer.schedule(update, 8000, 8000);

        pagerAds.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the poster slideshow used when there are no clips. The first entry of
     * ModelAds.slideListen is replaced in place with this recording's poster URL, from the link
     * fields or the INT_URL_POSTER extra.
     */
    private void showAds() {
        if (isFinishing()) {
            return;
        }
        String[] slide = ModelAds.slideListen;
        if (isFromLink) {
            slide[0] = urlPicSong;
        } else {
            slide[0] = getIntent().getStringExtra(INT_URL_POSTER);
        }

        FragmentManager fm = getSupportFragmentManager();
        pagerAds = findViewById(R.id.viewPagerAds);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ViewGroup.LayoutParams layoutParams = pagerAds.getLayoutParams();
        layoutParams.height = 3*size.x/4;
        pagerAds.setLayoutParams(layoutParams);

        SimplePagerAdapter adapter = new SimplePagerAdapter(fm, new SimplePagerAdapter.ISimplePagerAdapter() {
            @Override
            public int onGetCount(SimplePagerAdapter arg0) {
                return slide.length;
            }

            @Override
            public Fragment onGetItem(SimplePagerAdapter arg0, int arg1) {
                return FragmentAds.newInstance(slide[arg1], arg1, view -> {
                    if (mcv != null)
                        mcv.show();
                });
            }
        });
        pagerAds.setAdapter(adapter);
        pagerAds.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
        });
        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pagerAds);

        // Auto start of viewpager. Stops the previous auto-advance so only one timer drives the
        // pager.
        if (timer != null)
            timer.cancel();
        final Handler handler = new Handler();
        timer = new Timer();
        TimerTask update = new TimerTask() {
            public void run() {
                handler.post(() -> {
                    ++currentPage;
                    // Same stepping as the clip pager. For example, with 3 slides the counter goes
                    // 1, 2, 3, then wraps to 0.
                    if (currentPage > slide.length)
                        currentPage = 0;
                    pagerAds.setCurrentItem(currentPage);
                });
            }
        };
        timer.schedule(update, 8000, 8000);

        pagerAds.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
    }

    /**
     * Starts ScreenRecording for the chosen song. The title comes from the listened recording, and
     * the song's URL string, id and vocal position come from the queried item.
     */
    private void startSing(QuerySongOne.Item selectedSongItem){
        if(selectedSongItem == null)
            return;
        String title, artist;
        // The artist comes from the queried song.
        if (isFromLink) {
            title = ScreenListen.this.title;
            artist = selectedSongItem.artist;
        } else {
            title = getIntent().getStringExtra(INT_TITLE);
            artist = selectedSongItem.artist;
        }
        int songId = selectedSongItem.songId;

        ScreenRecording.startActivity(this, String.valueOf(selectedSongItem.song), title, artist, songId, selectedSongItem.vocalPos);
    }

    /**
     * Asks for storage, camera and microphone with request code 1000. Callers go on only when this
     * returns true; otherwise onRequestPermissionsResult resumes the flow.
     */
    boolean validatePermission() {
        final String permission[] = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };
        return  HelperPermission.requests(this, permission, 1000);
    }

    /**
     * For request 1000, any denied permission stops silently, and all granted starts singing with
     * the selectedSong set before the request. Any other request code finishes the screen with a
     * toast when the first result is missing or denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1000) {
            int i = 0;
            for (String permission : permissions) {
                if (grantResults[i++] != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            startSing(selectedSong);
        } else {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast(R.string.storage_permission_denied);
                finish();
            }
        }
    }

    /**
     * Global.isFollow, set by preLoadServer and by the follow calls, decides the direction of the
     * toggle.
     */
    private void actionFollowing(){
        if (Objects.equals(Global.isFollow, true )) {
            unfollow();
        } else {
            follow();
        }
    }

    /**
     * The target is the uploader, from the link fields or the extras. After a yes, a result of 1
     * clears Global.isFollow, sets FragmentParentFeed.ignoreOnActivityResult to true and restyles
     * the button as follow. The dialog is dismissed whatever was chosen.
     */
    private void unfollow(){
        String uuId;
        String nameFollow;
        if (isFromLink) {
            uuId = String.valueOf(nameId);
            nameFollow = name;
        } else {
            uuId = String.valueOf(getIntent().getIntExtra(INT_USER_ID, 0));
            nameFollow = getIntent().getStringExtra(INT_NAME);
        }
        final String xuuId = uuId;

        DialogNew.showMessage(this, getString(R.string.are_you_sure_unfollowing)+" "+ nameFollow+" ?", getString(R.string.yes), getString(R.string.no), (dialog, which) -> {
            if (which.equals(getString(R.string.yes))) {
                String sessionKey = Global.sessionId;
                String timeNow = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                String signature = Helper.genSignature(timeNow, Global.salt);

                progressDialog.show();

                ModelFollowers.queryUnfollow(xuuId, sessionKey, timeNow, signature, Global.getUserId(), (result, e) -> {
                    try {
                        progressDialog.hide();
                    } catch (Exception ex) {
                    }

                    if (e == null) {
                        if (Objects.equals(result, 1)) {
                            Helper.snackBar(getString(R.string.unfollowing_success));
                            Global.isFollow = false;
                            FragmentParentFeed.ignoreOnActivityResult = true;
                            followButton.setBackground(getResources().getDrawable(R.drawable.button_shape_follow));
                            followButton.setTextColor(getResources().getColor(R.color.whitef0));
                            followButton.setText(R.string.follow);
                            Global.isFollow = false;
                        } else {
                            Helper.snackBar(getString(R.string.unfollowing_failed));
                        }
                    } else {
                        Helper.snackBar(e.toString());
                    }
                });
            }
            dialog.dismiss();
        });
    }

    /**
     * The confirmation callback only forwards to followLogicAction, which performs the request.
     */
    private void follow() {
        String nameFollow = isFromLink? name: getIntent().getStringExtra(INT_NAME);
        Dialog.showMessage(this, getString(R.string.are_you_sure_following) + " " + nameFollow + " ?", getString(R.string.yes), (dialog_unused) -> {
            followLogicAction();
        });
    }

    /**
     * Also called after a successful star rating when the user does not follow yet. A result of 1
     * sets Global.isFollow, sets FragmentParentFeed.ignoreOnActivityResult to false and restyles
     * the button as unfollow.
     */
    private void followLogicAction(){
        String uuId = isFromLink? String.valueOf(nameId) : String.valueOf(getIntent().getIntExtra(INT_USER_ID, 0));
        String sessionKey = Global.sessionId;
        String timeNow = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String signature = Helper.genSignature(timeNow, Global.salt);

        progressDialog.show();

        ModelFollowers.queryFollow(uuId, sessionKey, timeNow, signature, Global.getUserId(), (result, e) -> {
            try {
                progressDialog.hide();
            } catch (Exception ex) {}

            if (e == null) {
                if (Objects.equals(result, 1))  {
                    Helper.snackBar(getString(R.string.following_success));
                    Global.isFollow = true;
                    FragmentParentFeed.ignoreOnActivityResult = false;

                    followButton.setBackground(getResources().getDrawable(R.drawable.box_border_follow));
                    followButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                    followButton.setText(R.string.unfollow);
                    Global.isFollow = true;

                } else {
                    Helper.snackBar(getString(R.string.following_failed));
                }
            } else {
                Helper.snackBar(e.toString());
            }
        });
    }

    private void actionLike(View v){
        // A remote-config string is turned into a map keyed "1" to "5", giving the reward shown
        // for each star count in the rating dialog.
        Map<String, String> mydioStars = Helper.getMydioStarsEquivalent(FirebaseRemoteConfig.getInstance().getString(getString(R.string.mydio_star_rewards_recording)));

        // Outside the booth and B2B modes, a tap animates the button and toggles the like by
        // Global.isLike, where 1 means liked. In those modes a five-star dialog opens instead,
        // starting at 1 star, and answers through this activity's RatingDialogListener methods.
        if (!Global.isMydiosingBooth() && !Global.isB2B()) {
            Animation lmn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            v.startAnimation(lmn);
            if (Objects.equals(Global.isLike, 1 )) {
                unlikes();
            } else {
                likes();
            }
        } else {
            String mydioStar = getString(R.string.token);
            new AppRatingDialog.Builder()
                    .setPositiveButtonText("Submit")
                    .setNegativeButtonText("Cancel")
                    .setDefaultRating(1)
                    .setNumberOfStars(5)
                    .setTitle("Rate this KARAFUN")
                    .setDescription("Please give your " + mydioStar + "!\n")
                    .setNoteDescriptions(Arrays.asList(
                            "1 Star = " + mydioStars.get("1") + " " + mydioStar,
                            "2 Star = " + mydioStars.get("2") + " " + mydioStar,
                            "3 Star = " + mydioStars.get("3") + " " + mydioStar,
                            "4 Star = " + mydioStars.get("4") + " " + mydioStar,
                            "5 Star = " + mydioStars.get("5") + " " + mydioStar))
                    .setNoteDescriptionTextColor(R.color.star_yellow)
                    .setCommentInputEnabled(false)
                    .setStarColor(R.color.star_yellow)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .create(this).show();
        }
    }

    /**
     * i is the chosen star count, sent as the rating for recordingId. An exception gives a toast,
     * and a server errorMessage gives a dialog. On success the user is thanked and followed
     * automatically unless already following.
     */
    @Override
    public void onPositiveButtonClicked(int i, String s) {
        ModelPackage.updateRating(String.valueOf(i), String.valueOf(recordingId), (response, giftSuccessModel, ex) -> {
            if(ex != null){
                Toast.makeText(this, "Something went wrong. Try again later", Toast.LENGTH_SHORT).show();
            } else if(giftSuccessModel != null && giftSuccessModel.errorMessage != null){
                Dialog.showMessage(this, giftSuccessModel.errorMessage, getString(R.string.ok), null);
            } else {
                Toast.makeText(this, "Thank You.", Toast.LENGTH_SHORT).show();
                if (!Global.isFollow) {
                    followLogicAction();
                }
            }
        });
    }

    @Override
    public void onNegativeButtonClicked() {

    }

    @Override
    public void onNeutralButtonClicked() {

    }

    /**
     * A tap on an ad page shows the player controls when they exist.
     */
    @Override
    public void onAdsClick(int idx) {
        if (mcv != null)
            mcv.show();
    }

    /**
     * On success the server's countLike replaces the shown count, the heart turns red and
     * Global.isLike becomes 1. A response without countLike shows the JSON error in a snackbar.
     */
    private void likes(){
        String sessionKey = Global.sessionId;
        String timeNow = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String signature = Helper.genSignature(timeNow, Global.salt);

        progressDialog.show();
        ModelLike.LikeRecording("0", Integer.toString(recordingId), sessionKey, timeNow, signature, (jsonIsLike, e) -> {
            try {
                progressDialog.hide();
            } catch (Exception ex) {}

            if (e == null) {
                try {
                    int ds = jsonIsLike.getInt("countLike");
                    likeButton.setBackground(getResources().getDrawable(R.drawable.ic_heart_red));
                    Global.isLike = 1;
                    like.setText(String.valueOf(ds));
                } catch (JSONException f) {
                    Helper.snackBar(f.toString());
                }
            }
        });
    }

    /**
     * Mirror of likes: a blank heart and Global.isLike 0 on success, with the count taken from the
     * response.
     */
    private void unlikes(){
        String sessionKey = Global.sessionId;
        String timeNow = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String signature = Helper.genSignature(timeNow, Global.salt);

        progressDialog.show();
        ModelLike.unLikeRecording("1", Integer.toString(recordingId), sessionKey, timeNow, signature, (jsonIsLike, e) -> {
            try {
                progressDialog.hide();
            } catch (Exception ex) {}
            if (e == null) {
                try {
                    int ds = jsonIsLike.getInt("countLike");
                    likeButton.setBackground(getResources().getDrawable(R.drawable.ic_heart_blank));
                    Global.isLike = 0;
                    like.setText(String.valueOf(ds));
                } catch (JSONException f) {
                    Helper.snackBar(f.toString());
                }
            }
        });
    }

    /**
     * Fills the counters and date from the link fields or the extras, then records one listen for
     * every viewer, guests included. For non-guests it fetches follow and like state, reusing one
     * timestamp and signature for all three requests. The two lookups share the progress dialog,
     * so the first to answer hides it.
     */
    private void preLoadServer(){
        String mTime, plike, pplay, poster, contentId;

        if (isFromLink) {
            mTime = time;
            plike = String.valueOf(countLike);
            pplay = String.valueOf(countListen);
            poster = String.valueOf(nameId);
            contentId = String.valueOf(recordingId);
        } else {
            mTime = getIntent().getStringExtra(INT_DATE_UPLOAD);
            plike = String.valueOf(getIntent().getIntExtra(INT_COUNT_LIKE, 0));
            pplay = String.valueOf(getIntent().getIntExtra(INT_CONT_LISTEN, 0));
            poster = String.valueOf(getIntent().getIntExtra(INT_USER_ID, 0));
            contentId = String.valueOf(recordingId);
        }

        like.setText(plike);
        play.setText(pplay);
        dateTvs.setText(mTime);

        final String sessionKey = Global.sessionId;
        String timeNow = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String signature = Helper.genSignature(timeNow, Global.salt);
        _Listen.addListenRecording(contentId, sessionKey, timeNow, signature);

        if (!"guest".equals(Global.LOGINBY)) {
            progressDialog.show();

            ModelFollowers.isFollowing(poster, sessionKey, timeNow, signature, Global.getUserId(), (followResult, e) -> {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {}

                if (e == null) {
                    // Only 1 or 0 change Global.isFollow; any other value keeps the previous
                    // screen's state, and the button is styled from that.
                    if (followResult == 1)
                        Global.isFollow = true;
                    if (followResult == 0)
                        Global.isFollow = false;


                    if (Objects.equals(Global.isFollow, true)) {
                        followButton.setBackground(getResources().getDrawable(R.drawable.box_border_follow));
                        followButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                        followButton.setText(R.string.unfollow);
                    } else {
                        followButton.setBackground(getResources().getDrawable(R.drawable.button_shape_follow));
                        followButton.setTextColor(getResources().getColor(R.color.whitef0));
                        followButton.setText(R.string.follow);
                    }
                } else {
                    Helper.snackBar(e.toString());
                }
            });


            progressDialog.show();
            ModelLike.isLike(contentId, sessionKey, timeNow, signature, (jsonIsLike, e) -> {
                try {
                    progressDialog.hide();
                } catch (Exception ex) {}
                if (e == null) {
                    // The like state is always stored, but the heart is drawn only outside the
                    // booth and B2B modes, where the like button is a toggle.
                    Global.isLike = jsonIsLike;
                    if (!Global.isMydiosingBooth() && !Global.isB2B()) {
                        if (Objects.equals(Global.isLike, 1)) {
                            likeButton.setBackground(getResources().getDrawable(R.drawable.ic_heart_red));
                        } else {
                            likeButton.setBackground(getResources().getDrawable(R.drawable.ic_heart_blank));
                        }
                    }
                } else {
                    Helper.snackBar(e.toString());
                }
            });

        }
    }

    private void showToast(int id){
        showToast(getString(id));
    }

    private void showToast(String label){
        Toast.makeText(getApplicationContext(), label, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the recording id as a String and result code 7890, the same number playNewItem uses
     * as its request code. A link launch opens ScreenParent and adds no position. A normal launch
     * returns the caller's position, defaulting to 1.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra(INT_RECORDING_ID, String.valueOf(recordingId));
        if (isFromLink) {
            startActivity(new Intent(this, ScreenParent.class));
            finish();
        } else {
            data.putExtra("position", getIntent().getIntExtra("position", 1));
        }
        setResult(7890, data);
        finish();
    }

    /**
     * Each of these controls passes the call to the current player in mp. Buffer percentage is
     * fixed at 0, and pause and both seek directions are reported as always allowed.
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
    public void seekTo(int i) {
        mp.seekTo(i);
    }

    @Override
    public boolean isPlaying() {
        return mp.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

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

    @Override
    public int getAudioSessionId() {
        return mp.getAudioSessionId();
    }

    @Override
    public void onSuccess(Sharer.Result result) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException e) {

    }

    /**
     * All four up-next click callbacks, from own or other-user rows and from the item or its
     * listen control, open that row's recording the same way.
     */
    @Override
    public void onItemClick(ModelLibrary.Item item, int position) {
        String recordingId = String.valueOf(item.recordingId);
        playNewItem(recordingId, position);
    }

    @Override
    public void onItemClickListen(ModelLibrary.Item item, int position) {
        String recordingId = String.valueOf(item.recordingId);
        playNewItem(recordingId, position);
    }

    @Override
    public void onItemClickOther(ModelLibraryPeople.Item item, int position) {
        String recordingId = String.valueOf(item.recordingId);
        playNewItem(recordingId, position);
    }

    @Override
    public void onItemClickListenOther(ModelLibraryPeople.Item item, int position) {
        String recordingId = String.valueOf(item.recordingId);
        playNewItem(recordingId, position);
    }

    /**
     * finish() is called at once, without waiting for the query. The new ScreenListen is started
     * for result from the callback when the query answers, and if the list is empty nothing opens.
     */
    private void playNewItem(String recordingId, int position){
        startActivity(this, recordingId, position, intent -> {
            // relaunch this activity for the selected recording
            startActivityForResult(intent, 7890);
        });
        finish();
    }
}
