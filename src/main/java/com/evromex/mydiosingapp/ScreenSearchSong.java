/*
 * Runs a song search screen with two modes: a suggestion ListView fed by delayed title queries,
 * and a RecyclerView of paged full results. Typing schedules ModelSearchSong.queryTitle, which
 * answers in onQuery. Picking a suggestion's song, the trailing songId-0 row or pressing Enter
 * leads to searchContent, which pages ModelSong.queryByTitle through mQuery, offLoad and
 * loadLimit. A chosen song either opens a cast dialog when a cast session is connected, or goes on
 * to ScreenParent for playback or through quota, counter and permission checks to ScreenRecording.
 * Static general fields are written before each launch, and selectedItem must be set before
 * validatePermission because onRequestPermissionsResult sings that item.
 */
package com.evromex.mydiosingapp;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evromex.adapter.AdapterSuggestionSong;
import com.evromex.adapter.SongsAdapter;
import com.evromex.ads.RecordingRewardedVideoActivity;
import com.evromex.cast.CastUtils;
import com.evromex.cast.MydioCastListener;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.contest.VerifyContest;
import com.evromex.contest.VerifySongId;
import com.evromex.library.Dialog;
import com.evromex.library.DialogNew;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.library.HelperPermission;
import com.evromex.library.RoundedTransformation;
import com.evromex.library.SeparatorDecoration;
import com.evromex.model.ModelSearchSong;
import com.evromex.model.ModelSong;
import com.evromex.model.ModelSubscription;
import com.evromex.model.QuerySongOne;
import com.evromex.queue.QueueDataProvider;
import com.evromex.queue.QueueProviders;
import com.evromex.utils.Utils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Serves as the suggestion callback (onQuery), the result-row listener (SongsAdapter), the
 * cast-queue listener and the VerifySongId listener, so most entry points below are callbacks from
 * those collaborators.
 */
public class ScreenSearchSong extends GlobalActivity implements ModelSearchSong.IModelLiteSearh,
        SongsAdapter.OnItemClickListener, MydioCastListener, VerifySongId.VerifySongBeforePlaybackListener {

    private static final String TAG = "ScreenSearchSong";

    private EditText mEditText;
    /**
     * Song waiting on a permission prompt; onRequestPermissionsResult passes it to startSing once
     * every permission is granted.
     */
    ModelSong.Item selectedItem;
    private ListView mListView;

    /**
     * Query behind the full-results list; showFeature compares it with the edit text to decide
     * whether paging restarts at offset 0.
     */
    private String mQuery = "";
    /**
     * Backs the RecyclerView through mAdapter and is cleared only when a page at offset 0 comes
     * back; addToCastQueue indexes it by adapter position.
     */
    private List<ModelSong.Item> mSongItems = new ArrayList<>();
    /**
     * Backs the suggestion ListView; after every successful onQuery its last row is a synthetic
     * item with songId 0 that triggers a full search.
     */
    private List<ModelSearchSong.Item> mSongSearchItems = new ArrayList<>();

    private InputMethodManager mInputMethodManager;

    /**
     * Handles only the typing delay, so clearing all its callbacks and messages drops just the
     * previously scheduled suggestion query.
     */
    private Handler mSearchPostDelayed = new Handler();
    private RecyclerView mRecyclerView;
    private SongsAdapter mAdapter;
    private TextView mTextResult;
    private ProgressDialog mProgressDialog;
    private AdapterSuggestionSong mAdapterSuggestion;
    /**
     * Offset passed to the next queryByTitle call; grows by the records count each non-empty page
     * reports and is reset to 0 by showFeature when the query text changes.
     */
    private int offLoad = 0;
    private double screenSize;
    /**
     * Upper bound on the cast queue length checked in addToCastQueue(int); read once in onCreate.
     */
    private long maxQueueSize;
    /**
     * Page size for queryByTitle; with 50, the first call asks for offset 0 and, if the callback
     * reports 50 records, the next asks for offset 50.
     */
    private int loadLimit = 50;
    /**
     * Static, so it is shared by every instance of this screen; true while a queryByTitle request
     * is outstanding, which makes searchContent ignore further calls.
     */
    private static boolean mPendingSearchContent;
    private com.evromex.library.EndlessRecyclerViewScrollListener mScrollListener;
    /**
     * Root layout handed to VerifySongId.verifyRecord together with screenSize.
     */
    private RelativeLayout rootView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The resource string is the Remote Config key; if the key has no value, getLong gives 0,
        // and then addToCastQueue refuses to append to any non-empty queue.
        maxQueueSize = firebaseRemoteConfig.getLong(getString(R.string.max_queue_size));

        DeviceDetect dd = new DeviceDetect();
        // Screen size is computed once here and only passed on to VerifySongId.verifyRecord in
        // onRecord.
        screenSize = dd.screen_size(ScreenSearchSong.this);

        setContentView(R.layout.screen_search_song);
        rootView = findViewById(R.id.screen_search_song);
        mRecyclerView = findViewById(R.id.listSearh);

        Toolbar toolbar = findViewById(R.id.toolbar);
        mEditText = findViewById(R.id.autoCompleteTextView1);

        mProgressDialog = Helper.progressDialog(ScreenSearchSong.this);

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mTextResult = findViewById(R.id.textresult);

        mListView = findViewById(R.id.listQuery);
        // The adapter holds the same list instance as mSongSearchItems, so onQuery changes that
        // list in place and then notifies the adapter.
        mAdapterSuggestion = new AdapterSuggestionSong(ScreenSearchSong.this, mSongSearchItems);
        mListView.setAdapter(mAdapterSuggestion);

        mAdapter = new SongsAdapter(this, mSongItems, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        SeparatorDecoration itemDecor = new SeparatorDecoration(ScreenSearchSong.this,Color.parseColor("#80000000"), .5f);
        mRecyclerView.addItemDecoration(itemDecor);

        // When the user scrolls near the end of the results list, the next page is requested with
        // the current offLoad; searchContent's pending flag blocks overlapping requests.
        mScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                searchContent();
            }
        };

        mRecyclerView.addOnScrollListener(mScrollListener);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_back);

        mEditText.setSingleLine();

        // The screen starts in suggestion mode; the full-results list is shown only once a search
        // is committed.
        mListView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);

        // Live suggestions are wired only when the build is not a booth, or is a B2B one;
        // otherwise only Enter and list taps start searches.
        if (!Global.isMydiosingBooth() || Global.isB2B()) {
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final String query = s.toString();

                    // Built on each keystroke but run at most once per pause in typing; it shows
                    // the progress dialog and asks for title suggestions for the text captured at
                    // that keystroke.
                    Runnable runnable = () -> {
                        if (!isFinishing() && mProgressDialog != null && !mProgressDialog.isShowing()) {
                            mProgressDialog.show();
                        }

                        ModelSearchSong.queryTitle(Global.sessionId, ModelSearchSong.BY_TITLE,
                                query, ScreenSearchSong.this);
                    };

                    // Cancelling before posting means only the last keystroke's runnable survives;
                    // typing "abc" within 1.5 s of each key issues a single query for "abc".
                    mSearchPostDelayed.removeCallbacksAndMessages(null);
                    // Once full results are visible, typing cancels any pending suggestion query
                    // but schedules no new one.
                    if (mRecyclerView.getVisibility() != View.VISIBLE) {
                        mSearchPostDelayed.postDelayed(runnable, 1500L);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // Enter commits the search and is consumed. The listener does not filter by key action, so
        // a press can report both down and up; searchContent's pending flag stops the second from
        // starting another request while the first is outstanding.
        mEditText.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (Objects.equals(keyEvent.getKeyCode(), KeyEvent.KEYCODE_ENTER)) {
                onEnterPressed();
                return true;
            }
            return false;
        });

        mListView.setOnItemClickListener((parent, view, position, id)->{

            // A non-null subscription marks a suggestion the user may not open; the message names
            // that subscription instead of playing.
            if (mSongSearchItems.get(position).subscription != null) {
                Dialog.showMessage(ScreenSearchSong.this, getString(R.string.subscriber_access, mSongSearchItems.get(position).subscription), "Close", null);
            } else {
                // The tapped position is stored globally before the lookup, since the cast dialog
                // opened later by playSong uses general.POS as its queue position.
                general.POS = position;
                // A nonzero songId is a real song that is fetched in full; songId 0 is the
                // synthetic "More" or no-result row added by onQuery.
                if (mSongSearchItems.get(position).songId != 0) {
                    QuerySongOne
                            .querySongOne(Global.sessionId, String.valueOf(mSongSearchItems.get(position).songId), (items, e, errorCode) -> {
                                // The lookup is asynchronous, so its result is dropped if the
                                // screen is already closing.
                                if (isFinishing()) {
                                    return;
                                }

                                if (e == null) {
                                    if (errorCode != 0) {
                                        // Error code 11020 shows its message and closes the screen
                                        // when the user dismisses it; a non-empty items list below
                                        // is handled whatever errorCode was.
                                        if(errorCode == 11020){
                                            Dialog.showMessage(ScreenSearchSong.this, getString(R.string.permitted_lock), getString(R.string.ok), dialog -> {
                                                dialog.dismiss();
                                                finish();
                                            });
                                        }
                                    }
                                    if (items != null && items.size() > 0) {
                                        // In booth builds the time quota is refreshed first, then
                                        // stored flags decide: an expired package or trial is
                                        // broadcast to a receiver elsewhere, an active quota plays
                                        // at once, and otherwise a sing confirmation appears whose
                                        // two callbacks both play the song.
                                        if (Global.isMydiosingBooth()) {
                                            Utils.checkUserTimeQuota();
                                            if (Helper.readBoolean("PACKAGE_ACCOUNT_EXPIRED", false)) {
                                                LocalBroadcastManager.getInstance(ScreenSearchSong.this).sendBroadcast(new Intent("action_package_expired"));
                                            } else if (Helper.readBoolean("TRIAL_ACCOUNT_EXPIRED", false)) {
                                                LocalBroadcastManager.getInstance(ScreenSearchSong.this).sendBroadcast(new Intent("action_free_trial_expired"));
                                            } else if (Helper.readBoolean("QUOTA_TIME_MYDIOSING_BOOTH_IS_ACTIVE", false)) {
                                                playSong(items);
                                            } else {
                                                Dialog.showSingConfirmation(ScreenSearchSong.this, null, () -> {
                                                    playSong(items);
                                                }, () -> {
                                                    playSong(items);
                                                });

                                            }
                                        } else {
                                            playSong(items);
                                        }
                                    }
                                }
                            });
                } else {
                    // The synthetic row switches to full-results mode and searches for the current
                    // edit text.
                    mListView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mQuery = mEditText.getText().toString();

                    searchContent();

                    showFeature();
                }
            }
        });

        // The dialog shown here is dismissed in onQuery, which answers the empty-title query that
        // fills the suggestions before the user types.
        mProgressDialog.show();

        ModelSearchSong.queryTitle(Global.sessionId, ModelSearchSong.BY_TITLE, "", this);
    }

    /**
     * showFeature runs first so that a changed query resets offLoad to 0 and updates mQuery before
     * searchContent reads them.
     */
    private void onEnterPressed() {
        showFeature();

        mListView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);

        searchContent();
    }


    /**
     * Uses only the first item of the list, so it needs a non-empty list; the suggestion click
     * handler checks size before calling.
     */
    private void playSong(List<QuerySongOne.Item> songs) {
        CastSession castSession = CastUtils.getCastSession(this);
        // With a connected cast session the song goes to the dialog that offers local play or
        // adding to the cast queue; otherwise it is handed straight to the player screen.
        if (castSession != null && castSession.isConnected()) {
            String title = getString(R.string.empty_string);

            showDialogList(ScreenSearchSong.this, title, songs.get(0).poster, general.POS, (songs.get(0).song), (songs.get(0).title),
                    (songs.get(0).artist), (songs.get(0).poster), songs.get(0).songId, songs.get(0).rec);
        } else {
            // Search text and category 5 are stored in static fields before the player screen
            // starts, and this screen finishes so Back does not return to it.
            general.search_q = mEditText.getText().toString();
            general.KATEGORI = 5;
            ScreenParent.startActivityMaster(ScreenSearchSong.this,
                    songs.get(0).song,
                    songs.get(0).title,
                    songs.get(0).artist,
                    songs.get(0).poster,
                    songs.get(0).songId,
                    songs.get(0).rec);
            finish();
        }
    }

    /**
     * Acts only when there is no connected cast session; with a connected session it returns
     * without doing anything.
     */
    private void playSong(ModelSong.Item items) {
        CastSession castSession = CastUtils.getCastSession(this);
        if (castSession == null || !castSession.isConnected()) {
            general.search_q = mEditText.getText().toString();
            general.KATEGORI = 5;
            ScreenParent.startActivityMaster(ScreenSearchSong.this,
                    items.uriSong,
                    items.title,
                    items.artist,
                    items.urlPoster,
                    items.songId,
                    items.countRec);
            finish();
        }
    }

    /**
     * Shown when the recording allowance is used up: one choice opens a rewarded video that
     * carries the first song's data, the other leads to billing or, for guests, to the
     * registration notice.
     */
    private void showSubscriptionHabis(final String login, final List<QuerySongOne.Item> songs) {
        if (!isFinishing()) {
            DialogNew.showMessage(ScreenSearchSong.this, getString(R.string.subscribe_to_get_unlimited_recording), getString(R.string.watch_rewarded_video),
                    getString(R.string.get_unlimited_recordings), (dialog, selectedText) -> {
                        // The choice is identified by comparing the selected text with the same
                        // string resources used to build the dialog.
                        if (selectedText.equals(getString(R.string.watch_rewarded_video))) {
                            dialog.dismiss();
                            // With an empty list the rewarded-video choice only dismisses the
                            // dialog.
                            if (!songs.isEmpty()) {
                                final QuerySongOne.Item item = songs.get(0);
                                Intent intent = new Intent(ScreenSearchSong.this, RecordingRewardedVideoActivity.class);
                                intent.putExtra("url", item.song);
                                intent.putExtra("title", item.title);
                                intent.putExtra("artist", item.artist);
                                intent.putExtra("songId", item.songId);
                                intent.putExtra("vocalPos", item.vocalPos);
                                startActivity(intent);
                            }
                        } else if (selectedText.equals(getString(R.string.get_unlimited_recordings))) {
                            dialog.dismiss();

                            // login is the literal passed by onRecordImpl, "guest" or "user"; only
                            // guests are told to register instead of being sent to billing.
                            if (login.equals("guest")) {
                                showNotice();
                            } else {
                                startActivity(new Intent(ScreenSearchSong.this, ScreenBilling.class)
                                        .putExtra("pagerPayment", 1));
                            }
                        }
                    });
        }
    }

    /**
     * Same dialog as the list overload, but takes a single song and skips the rewarded video when
     * it is null.
     */
    private void showSubscriptionHabis(String login, ModelSong.Item songs) {
        if (!isFinishing()) {
            DialogNew.showMessage(ScreenSearchSong.this, getString(R.string.subscribe_to_get_unlimited_recording), getString(R.string.watch_rewarded_video),
                    getString(R.string.get_unlimited_recordings), (dialog, selectedText) -> {
                        if (selectedText.equals(getString(R.string.watch_rewarded_video))) {
                            dialog.dismiss();
                            if (songs != null) {
                                final ModelSong.Item item = songs;
                                Intent intent = new Intent(ScreenSearchSong.this, RecordingRewardedVideoActivity.class);
                                intent.putExtra("url", item.uriSong);
                                intent.putExtra("title", item.title);
                                intent.putExtra("artist", item.artist);
                                intent.putExtra("songId", item.songId);
                                intent.putExtra("vocalPos", item.vocalPos);
                                startActivity(intent);
                            }
                        } else if (selectedText.equals(getString(R.string.get_unlimited_recordings))) {
                            dialog.dismiss();

                            if (login.equals("guest")) {
                                showNotice();
                            } else {
                                startActivity(new Intent(ScreenSearchSong.this, ScreenBilling.class)
                                        .putExtra("pagerPayment", 1));
                            }
                        }
                    });
        }
    }

    /**
     * Register clears the task, starts login and finishes every activity in the task; the neutral
     * button only finishes them, which closes the app's task.
     */
    public void showNotice() {
        new AlertDialog.Builder(ScreenSearchSong.this)
                .setMessage(R.string.limited_usage)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.register, (dialog, which) -> {
                    startActivity(new Intent(ScreenSearchSong.this, ScreenLogin.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                    finishAffinity();
                })
                .setNeutralButton(R.string.close_app, (dialog, which) -> {
                    finishAffinity();
                })
                .show();
    }

    /**
     * Commits the edit text as the result query: a different text resets offLoad so the next
     * searchContent replaces the list, and the same text keeps the current offset.
     */
    private void showFeature() {
        if (!mQuery.equals(mEditText.getText().toString())) {
            offLoad = 0;
        }
        mQuery = mEditText.getText().toString();

        String text = getString(R.string.result);
        // The header reads the result label followed by the query in single quotes, for example
        // Result 'hello'.
        mTextResult.setText(text + " '" + mQuery + "'");

        // Clearing focus and hiding the keyboard lets the results list use the full screen.
        mEditText.clearFocus();
        mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * Loads one page of full results at offLoad and appends it to mSongItems, or replaces them
     * when offLoad is 0.
     */
    private synchronized void searchContent() {
        // The static flag is set before the request and cleared in its callback, so load-more
        // events from scrolling and repeated Enter presses cannot run overlapping requests.
        if (isFinishing() || mPendingSearchContent) {
            return;
        }
        mPendingSearchContent = true;

        mProgressDialog.show();

        ModelSong.queryByTitle(Global.sessionId, mQuery, offLoad, loadLimit,
                (songs, pages, records, e) -> {
                    // Cleared before the finishing check, so the static flag never stays set for a
                    // later instance even when the result is thrown away.
                    mPendingSearchContent = false;
                    if (isFinishing()) {
                        return;
                    }

                    dismissProgressDialog();

                    if (e == null) {
                        if (songs != null && songs.size() > 0) {
                            // An offset of 0 means a new query, so old rows go; later pages are
                            // appended.
                            if (offLoad == 0) {
                                mSongItems.clear();
                            }

                            mSongItems.addAll(songs);
                            mAdapter.notifyDataSetChanged();
                            // Advances by the records count reported for this page; with offLoad
                            // 50 and 50 records, the next load-more asks for offset 100.
                            offLoad += records;
                        } else {
                            // An empty page at offset 0 clears the list; an empty later page
                            // leaves rows and offset untouched, so the next scroll asks for the
                            // same offset again.
                            if (offLoad == 0) {
                                mSongItems.clear();
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Helper.snackBar(e.toString());
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the screen and the item is still passed to the superclass handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dismissing a dialog whose window is no longer attached throws IllegalArgumentException; the
     * guards and the catch keep late callbacks from crashing the screen.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
            try {
                mProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }
    }

    @Override
    public void onQuery(List<ModelSearchSong.Item> result, Exception e, String query) {
        if (isFinishing()) {
            return;
        }

        dismissProgressDialog();

        if (e == null) {
            if (result != null && result.size() > 0) {

                // The extra row has songId 0, so tapping it starts a full search; three results
                // give four rows with the extra one at index 3.
                ModelSearchSong.Item item = new ModelSearchSong.Item();
                item.title = "More";
                item.artist = "Click to search More";
                item.songId = 0;
                mSongSearchItems.clear();

                mSongSearchItems.addAll(result);
                mSongSearchItems.add(item);

                mAdapterSuggestion.notifyDataSetChanged();

            } else {

                // With no results the list holds only a row saying the query found nothing; it
                // also has songId 0, so tapping it runs a full search for the current text.
                ModelSearchSong.Item item = new ModelSearchSong.Item();
                item.title = "Search for "+query+" result is 0";
                item.artist = "";
                item.songId = 0;
                mSongSearchItems.clear();

                if (result != null) {
                    mSongSearchItems.addAll(result);
                }
                mSongSearchItems.add(item);

                mAdapterSuggestion.notifyDataSetChanged();

            }
        } else {
            Helper.snackBar(e.toString());
        }
    }

    /**
     * Opens the recording screen with the song's URI, title, artist, id and vocalPos; callers have
     * already passed quota and permission checks.
     */
    void startSing(ModelSong.Item item) {
        ScreenRecording.startActivity(
                ScreenSearchSong.this,
                item.uriSong,
                item.title,
                item.artist,
                item.songId,
                item.vocalPos);
    }


    /**
     * Requests storage, camera and audio with request code 1000. Callers store selectedItem first
     * and stop on false, so singing resumes only from onRequestPermissionsResult.
     */
    public boolean validatePermission() {
        String[] needPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        boolean grandted = HelperPermission.requests(ScreenSearchSong.this, needPermissions, 1000);
        return grandted;
    }


    /**
     * Builds a buffered cast MediaInfo whose metadata carries subtitle, title and the poster URL
     * as image.
     */
    private MediaInfo buildMediaInfo(String subTitle, String title, String img, String uriPlayback) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.addImage(new WebImage(Uri.parse(img)));
        movieMetadata.addImage(new WebImage(Uri.parse(img)));
        return new MediaInfo.Builder(uriPlayback)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("videos/mp4")
                .setMetadata(movieMetadata)
                .setStreamDuration(2596000L)
                .build();
    }


    /**
     * Same as the overload above, but also stores songId and the playback URL under the custom
     * keys "songId" and "vidUrl" in the metadata.
     */
    private MediaInfo buildMediaInfo(String subTitle, String title, String img, String uriPlayback, int songId) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.addImage(new WebImage(Uri.parse(img)));
        movieMetadata.addImage(new WebImage(Uri.parse(img)));
        movieMetadata.putInt("songId", songId);
        movieMetadata.putString("vidUrl", uriPlayback);

        return new MediaInfo.Builder(uriPlayback)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("videos/mp4")
                .setMetadata(movieMetadata)
                .setStreamDuration(2596000L)
                .build();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Singing starts only if every requested permission was granted. A single denial, or a
        // cancelled request with no results, returns without doing anything.
        if (grantResults.length == 0)
            return;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int res = grantResults[i];
            if (res != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // selectedItem was stored by onRecordImpl right before the permission request that led
        // here.
        startSing(selectedItem);
    }

    /**
     * Each string must contain "::": the part before it is shown and the part after it becomes the
     * view's tag, so "3:20::Intro" shows 3:20 tagged Intro; a string without the separator makes
     * data[1] throw.
     */
    private ArrayAdapter<String> listAdapter(final String[] items) {

        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                items) {

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {

                final String[] data = getItem(position).split("::");
                final String time = data[0];
                final String title = data[1];
                TextView view = new TextView(ScreenSearchSong.this);

                view.setText(time);
                view.setTag(title);
                view.setTextSize(22f);
                view.setPadding(10, 10, 10, 10);
                view.setTextColor(Color.WHITE);

                return view;
            }
        };
    }
    /**
     * Dialog for a connected cast session: the main button plays the song locally, the close
     * button dismisses and starts the cast-queue path for position pos.
     */
    public void showDialog(Activity activity, String msg, String img_url, final int pos, final ModelSong.Item mItem) {

        final android.app.Dialog dialog = new android.app.Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_layout);

        TextView tekText = dialog.findViewById(R.id.text_dialog);
        tekText.setText(msg);

        ImageView image = dialog.findViewById(R.id.image_bg);
        Picasso.get().load(img_url).fit().into(image);


        RoundedTransformation radius = new RoundedTransformation(10, 1);


        Picasso.get().load(img_url).transform(radius).into(image);

        Button dialogButton = dialog.findViewById(R.id.btn_dialog);
        dialogButton.setOnClickListener(v -> {

            dialog.dismiss();
            // The chosen song is copied into static general fields and is_delete_queue is set to 1
            // before the player screen starts and this screen finishes.
            general.search_q = mEditText.getText().toString();
            general.KATEGORI = 5;
            general.intent_titles = mItem.title;
            general.intent_name = mItem.artist;
            general.intent_urlpic = mItem.urlPoster;
            general.intent_type = 0;
            general.intent_rec = mItem.countRec;
            general.intent_songid = mItem.songId;
            general.intent_urlvid = mItem.uriSong;
            general.is_delete_queue = 1;
            ScreenParent.startActivityMaster(ScreenSearchSong.this,
                    mItem.uriSong,
                    mItem.title,
                    mItem.artist,
                    mItem.urlPoster,
                    mItem.songId,
                    mItem.countRec);
            finish();
        });

        Button cancelDialog = dialog.findViewById(R.id.btn_close);
        // Passes this activity as both context and cast listener, with pos, to
        // Utils.verifySubscriptionBeforeCasting; addToCastQueue(int) below expects pos to index
        // mSongItems.
        cancelDialog.setOnClickListener(v -> {
            dialog.dismiss();

            //***************** Add Queue
            Utils.verifySubscriptionBeforeCasting(ScreenSearchSong.this, ScreenSearchSong.this, pos);

        });

        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * pos indexes mSongItems, so it must be a position from the current results list.
     */
    @Override
    public void addToCastQueue(int pos) {
        // Booth, B2B and Glamz builds hand the song to Helper.customAddToQueue instead of the cast
        // session.
        if (Global.isMydiosingBooth() || Global.isB2B() || Global.isGlamz()) {
            Helper.customAddToQueue(this, mSongItems.get(pos));
        } else {
            try {
                RemoteMediaClient remoteMediaClient = CastUtils.getCastSession(ScreenSearchSong.this).getRemoteMediaClient();
                QueueDataProvider queueDataProvider = QueueDataProvider.getInstance(getApplicationContext());
                // The queue item plays automatically and is set to preload 20 seconds before the
                // previous item ends.
                MediaQueueItem mediaItem = new MediaQueueItem.Builder
                        (buildMediaInfo(mSongItems.get(pos).title, mSongItems.get(pos).artist,
                                mSongItems.get(pos).urlPoster, mSongItems.get(pos).uriSong, mSongItems.get(pos).songId))
                        .setAutoplay(true)
                        .setPreloadTime(20)
                        .build();
                MediaQueueItem[] items = {mediaItem};
                String toast = getString(R.string.added_to_queue, mSongItems.get(pos).title);
                // An empty local queue count starts a new cast queue with this item at index 0;
                // otherwise it is appended.
                if (queueDataProvider.getCount() == 0) {

                    remoteMediaClient.queueLoad(items, 0,
                            MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
                    Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();

                } else {

                    // With maxQueueSize 20, a count of 19 appends and a count of 20 shows the
                    // playlist-full message.
                    if (queueDataProvider.getCount() < maxQueueSize) {
                        remoteMediaClient.queueAppendItem(mediaItem, null);
                        Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();

                    } else {
                        Dialog.showMessage(ScreenSearchSong.this, getString(R.string.playlist_maximum_reached), "Ok", null);
                    }
                }
                // Set even when the full-queue message was shown; any exception in this block,
                // such as a missing cast session, ends in the failure toast instead.
                general.is_delete_queue = 1;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_add_queue), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Cast dialog for a song given as separate fields; it mirrors showDialog, but adds the song to
     * the queue directly instead of through Utils.verifySubscriptionBeforeCasting.
     */
    public void showDialogList(Activity activity, String msg, String img_url,
                               final int pos, final String videoURL, final String title, final String name,
                               final String image_url, final int songId, final int rec) {

        final android.app.Dialog dialog = new android.app.Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_layout);

        TextView tekText = dialog.findViewById(R.id.text_dialog);
        tekText.setText(msg);

        ImageView image = dialog.findViewById(R.id.image_bg);
        Picasso.get().load(img_url).fit().into(image);


        RoundedTransformation radius = new RoundedTransformation(10, 1);


        Picasso.get().load(img_url).transform(radius).into(image);


        Button dialogButton = dialog.findViewById(R.id.btn_dialog);
        dialogButton.setOnClickListener(v -> {

            dialog.dismiss();
            general.search_q = mEditText.getText().toString();
            general.KATEGORI = 5;
            general.intent_titles = title;
            general.intent_name = name;
            general.intent_urlpic = image_url;
            general.intent_type = 0;
            general.intent_rec = rec;
            general.intent_songid = songId;
            general.intent_urlvid = videoURL;
            general.is_delete_queue = 1;
            ScreenParent.startActivityMaster(ScreenSearchSong.this,
                    videoURL,
                    title,
                    name,
                    image_url,
                    songId,
                    rec);
            finish();
        });

        Button cancelDialog = dialog.findViewById(R.id.btn_close);
        cancelDialog.setOnClickListener(v -> {
            dialog.dismiss();
            // Booth, B2B and Glamz builds wrap the fields in a ModelSong.Item with no countRec and
            // queue it through Helper.customAddToQueue.
            if (Global.isMydiosingBooth() || Global.isB2B() || Global.isGlamz()) {
                ModelSong.Item mItem = new ModelSong.Item();
                mItem.title = title;
                mItem.artist = name;
                mItem.urlPoster = image_url;
                mItem.uriSong = videoURL;
                mItem.songId = songId;
                Helper.customAddToQueue(ScreenSearchSong.this, mItem);
            } else {
                try {
                    // Queue length is read from QueueProviders here; an existing queue always gets
                    // the item appended, and an empty one is started with it.
                    RemoteMediaClient remoteMediaClient = CastUtils.getCastSession(getApplicationContext()).getRemoteMediaClient();
                    QueueProviders queueProviders = QueueProviders.getInstance(getApplicationContext());
                    MediaQueueItem mediaItem = new MediaQueueItem.Builder
                            (buildMediaInfo(title, name, image_url, videoURL, songId))
                            .setAutoplay(true)
                            .setPreloadTime(20)
                            .build();
                    MediaQueueItem[] items = {mediaItem};
                    if (queueProviders.getCount() == 0) {
                        remoteMediaClient.queueLoad(items, 0,
                                MediaStatus.REPEAT_MODE_REPEAT_OFF, null);

                        Toast.makeText(getApplicationContext(), "Video Added to Queue", Toast.LENGTH_LONG).show();
                    } else {
                        remoteMediaClient.queueAppendItem(mediaItem, null);

                        Toast.makeText(getApplicationContext(), "Video Added to Queue", Toast.LENGTH_LONG).show();
                    }
                    general.is_delete_queue = 1;
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_add_queue), Toast.LENGTH_LONG).show();
                }
            }

        });

        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Sing button on a result row: a connected cast session gets the cast dialog, and otherwise
     * the song goes through VerifySongId before onRecordImpl.
     */
    @Override
    public void onItemClickSing(ModelSong.Item mItem, int position, MediaInfo mediaInfo, View card) {
        general.POS = position;

        CastSession castSession = CastUtils.getCastSession(this);
        if (castSession != null && castSession.isConnected()) {
            String title = getString(R.string.empty_string);

            showDialog(ScreenSearchSong.this, title, mItem.urlPoster, position, mItem);
        } else {
            onRecord(mItem);
        }
    }

    /**
     * Listen button on a result row: like onItemClick, but the booth expiry and quota flags are
     * checked for B2B builds too.
     */
    @Override
    public void onItemClickListen(ModelSong.Item mItem, int position, ImageButton btnAdd) {

        CastSession castSession = CastUtils.getCastSession(this);
        // The booth time quota is refreshed before the cast check, so it runs even when the cast
        // dialog is shown.
        if (Global.isMydiosingBooth()) {
            Utils.checkUserTimeQuota();
        }
        if (castSession != null && castSession.isConnected()) {
            String title = getString(R.string.empty_string);

            showDialog(ScreenSearchSong.this, title, mItem.urlPoster, position, mItem);
        } else {
            // An expired package or trial is broadcast to a receiver elsewhere; an active quota
            // plays at once, and otherwise both confirmation callbacks play the song.
            if (Global.isMydiosingBooth() || Global.isB2B()) {
                if (Helper.readBoolean("PACKAGE_ACCOUNT_EXPIRED", false)) {
                    LocalBroadcastManager.getInstance(ScreenSearchSong.this).sendBroadcast(new Intent("action_package_expired"));
                } else if (Helper.readBoolean("TRIAL_ACCOUNT_EXPIRED", false)) {
                    LocalBroadcastManager.getInstance(ScreenSearchSong.this).sendBroadcast(new Intent("action_free_trial_expired"));
                } else if (Helper.readBoolean("QUOTA_TIME_MYDIOSING_BOOTH_IS_ACTIVE", false)) {
                    onPlaySong(mItem);
                    general.POS = position;
                } else {
                    Dialog.showSingConfirmation(this, null, () -> {
                        onPlaySong(mItem);
                        general.POS = position;
                    }, () -> {
                        onPlaySong(mItem);
                        general.POS = position;
                    });
                }
            } else {
                onPlaySong(mItem);
                general.POS = position;
            }
        }
    }

    /**
     * Empty bodies for listener callbacks this screen does not act on.
     */
    @Override
    public void addToCastQueue() {

    }

    @Override
    public void castServerError() {

    }

    @Override
    public void onFirstly(ImageButton btnAdd, ImageButton btnListen, View card) {

    }

    @Override
    public void onLongClick(ModelSong.Item mItem, int pos) {

    }

    /**
     * Row tap; the same playback rules as onItemClickListen, but only booth builds check the
     * expiry flags, and the cast dialog is skipped when the time check fails.
     */
    @Override
    public void onItemClick(ModelSong.Item mItem, int position) {

        // Passes for any build that is neither booth nor B2B, or when time remains or a timer
        // runs; a booth or B2B build with 0 seconds left and no timer goes straight to onPlaySong.
        if ((!Global.isMydiosingBooth() && !Global.isB2B()) || Global.getRemainingDuration() > 0 || Global.timerIsRunning) {
            CastSession castSession = CastUtils.getCastSession(this);
            if (castSession != null && castSession.isConnected()) {
                String title = getString(R.string.empty_string);
                showDialog(ScreenSearchSong.this, title, mItem.urlPoster, position, mItem);
            } else {

                if (Global.isMydiosingBooth()) {
                    Utils.checkUserTimeQuota();
                    if (Helper.readBoolean("PACKAGE_ACCOUNT_EXPIRED", false)) {
                        LocalBroadcastManager.getInstance(ScreenSearchSong.this).sendBroadcast(new Intent("action_package_expired"));
                    } else if (Helper.readBoolean("TRIAL_ACCOUNT_EXPIRED", false)) {
                        LocalBroadcastManager.getInstance(ScreenSearchSong.this).sendBroadcast(new Intent("action_free_trial_expired"));
                    } else if (Helper.readBoolean("QUOTA_TIME_MYDIOSING_BOOTH_IS_ACTIVE", false)) {
                        onPlaySong(mItem);
                        general.POS = position;
                    } else {
                        Dialog.showSingConfirmation(this, null, () -> {
                            onPlaySong(mItem);
                            general.POS = position;
                        }, () -> {
                            onPlaySong(mItem);
                            general.POS = position;
                        });

                    }
                } else {
                    onPlaySong(mItem);
                    general.POS = position;
                }
            }
        } else {
            // Reached only by booth or B2B builds without remaining time or a running timer; the
            // song is played without any cast dialog.
            onPlaySong(mItem);
            general.POS = position;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSongRecord() {

    }

    @Override
    public void onSongPlayback() {

    }

    /**
     * Listener callback from VerifySongId; it forwards the verified song to the recording checks.
     */
    @Override
    public void onSongRecord(ModelSong.Item item) {
        onRecordImpl(item);
    }

    /**
     * A song without a playback URI shows the subscriber-access message naming item.subscription
     * instead of playing.
     */
    public void onPlaySong(ModelSong.Item item) {
        if (item.uriSong == null) {
            Dialog.showMessage(ScreenSearchSong.this, getString(R.string.subscriber_access, item.subscription), "Close", null);
        } else {
            playSong(item);
        }
    }

    /**
     * Starts verification of the song for recording; rootView and screenSize are passed along with
     * this activity as the listener.
     */
    public void onRecord(ModelSong.Item item) {
        new VerifySongId(ScreenSearchSong.this).verifyRecord(item, this, rootView, screenSize);
    }

    /**
     * Decides whether a song may be recorded. Booth or B2B builds are checked by remaining time
     * and timer state, other builds by contest membership and recording counters. Each path that
     * sings stores selectedItem and checks permissions first.
     */
    public void onRecordImpl(ModelSong.Item item) {
        // Booth or B2B with no time left and no running timer must buy a package first.
        if (((Global.isMydiosingBooth() || Global.isB2B()) && (Global.getRemainingDuration() <= 0) && !Global.timerIsRunning)) {
            Dialog.showBuyPackageConfirmation(this, null, null);
        } else if ((Global.isMydiosingBooth() || Global.isB2B()) && (Global.getRemainingDuration() >= 0) && !Global.timerIsRunning) {
            // booth with remaining time but no running timer: confirm before singing
            Dialog.showSingConfirmation(this, null, () -> {
                selectedItem = item;
                if (!validatePermission())
                    return;
                startSing(item);
            }, null);
        } else if (!(Global.isMydiosingBooth() || Global.isB2B()) || !Global.timerIsRunning) {
            // Reached only by builds that are neither booth nor B2B, since every booth or B2B case
            // without a running timer was caught above; songs of the contest checked by
            // VerifyContest skip the counters.
            if (VerifyContest.isSctvKaraokeContest(ScreenSearchSong.this, item.songId)) {
                selectedItem = item;
                if (!validatePermission())
                    return;
                startSing(item);
            } else {
                // The dialog covers the asynchronous subscription request and is dismissed at the
                // start of either callback.
                mProgressDialog.show();
                // Guests are checked by their stored guestId and registered users by session; each
                // path has the same fallbacks: a positive counter sings, an active Google
                // subscription sings, otherwise the subscription dialog appears.
                if (Helper.readString("LOGIN_BY", "").equals("guest")) {
                    ModelSubscription.InfoRequest(Helper.readString("guestId", ""), null, null, null, (subscriptions, e) -> {
                        dismissProgressDialog();
                        if (e == null) {
                            // Only the first returned subscription's recordingCounter is read, so
                            // the call must return at least one entry when it succeeds.
                            if (subscriptions.get(0).recordingCounter > 0) {
                                selectedItem = item;
                                if (!validatePermission())
                                    return;
                                startSing(item);
                            } else {
                                if (Utils.isGoogleSubscriptionActive()) {
                                    selectedItem = item;
                                    if (!validatePermission())
                                        return;
                                    startSing(item);
                                } else {
                                    showSubscriptionHabis("guest", item);
                                }
                            }
                        } else {
                            String title = getResources().getString(R.string.close);
                            Dialog.showMessage(this, e.getMessage(), title, null);
                        }
                    });
                } else {

                    // The request is signed with a timestamp in the yyyyMMdd HHmmss pattern and a
                    // signature made from it and Global.salt by Helper.genSignature.
                    String sessionId = Helper.readString("SESSIONID", "");
                    String tString = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date());

                    ModelSubscription.InfoCountRegisteredUser(sessionId, tString, Helper.genSignature(tString, Global.salt), (countRegisteredUser, e) -> {
                        dismissProgressDialog();
                        if (e != null) {
                            String title = getResources().getString(R.string.close);
                            Dialog.showMessage(this, e.getMessage(), title, null);
                        } else {
                            if (countRegisteredUser.recordingCounter > 0) {
                                selectedItem = item;
                                if (!validatePermission())
                                    return;
                                // Permissions are checked before this message. With 3 recordings
                                // left the quota message shows 3 and singing starts on its
                                // dismissal; with 7 left singing starts at once.
                                if (countRegisteredUser.recordingCounter < 5) {
                                    Dialog.showMessage(ScreenSearchSong.this, String.format(getResources().getString(R.string.quota_message), countRegisteredUser.recordingCounter), "Close", dialog -> {
                                        dialog.dismiss();
                                        startSing(item);
                                    });
                                } else {
                                    startSing(item);
                                }
                            } else {
                                if (Utils.isGoogleSubscriptionActive()) {
                                    selectedItem = item;
                                    if (!validatePermission())
                                        return;
                                    startSing(item);
                                } else {
                                    showSubscriptionHabis("user", item);
                                }
                            }
                        }
                    });
                }
            }
        } else {
            // Booth or B2B with a running timer sings without further checks.
            selectedItem = item;
            if (!validatePermission())
                return;
            startSing(item);
        }
    }


    /**
     * Item decoration that spaces a grid of spanCount columns evenly by splitting spacing between
     * the left and right offsets of each column.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Derives the column from the adapter position; with spanCount 3, position 7 is in
            // column 1.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // With edges, each column's left and right add up to spacing plus spacing divided by
            // spanCount. With spanCount 3 and spacing 12, columns 0, 1 and 2 get left 12, 8, 4 and
            // right 4, 8, 12, so every gap including the outer ones is 12; integer division can
            // shift a pixel for other values.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only first-row items get top spacing; every item gets bottom spacing, which
                // separates the rows.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, with spanCount 3 and spacing 12, columns 0, 1 and 2 get left 0,
                // 4, 8 and right 8, 4, 0, so the outer edges are 0 and the inner gaps 12.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Rows after the first get top spacing, so there is none above the first row or
                // below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

}
