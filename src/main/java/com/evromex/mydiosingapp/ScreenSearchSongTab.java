/*
 * Runs a song search screen that starts in suggestion mode, where a list shows title matches
 * fetched while the user types, and switches to a paged three-column grid of songs when Enter is
 * pressed or the list's trailing row is tapped. Typing is debounced by 1500 ms, and which search a
 * keystroke schedules depends on whether the grid is visible. Choosing a song passes through booth
 * quota checks, then a guest or registered-user quota check. That ends either in a dialog to open
 * the song, which needs a connected cast session, or in a prompt to subscribe or watch a rewarded
 * video. Paging state lives in mQuery, offLoad and the static mPendingSearchContent flag, while
 * the last dialog's song is kept in the temp fields for addToCastQueue.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evromex.adapter.AdapterSuggestionSong;
import com.evromex.adapter.SongsAdapterTab;
import com.evromex.ads.RecordingRewardedVideoActivity;
import com.evromex.cast.CastUtils;
import com.evromex.cast.MydioCastListener;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Dialog;
import com.evromex.library.DialogNew;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.library.HelperPermission;
import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelSearchSong;
import com.evromex.model.ModelSong;
import com.evromex.model.ModelSubscription;
import com.evromex.model.QuerySongOne;
import com.evromex.queue.QueueProviders;
import com.evromex.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Suggestion results come back through onQuery, grid cell taps through the adapter listener
 * methods, and cast queue requests through addToCastQueue.
 */
public class ScreenSearchSongTab extends GlobalActivity
        implements ModelSearchSong.IModelLiteSearh,
        SongsAdapterTab.OnItemClickListener,
        MydioCastListener {

    private static final String TAG = "ScreenSearchSongTab";
    private RecyclerView mRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private ListView mListView;
    private EditText mEditText;

    private InputMethodManager mInputMethodManager;
    private SongsAdapterTab mAdapter;
    private AdapterSuggestionSong mAdapterSuggestion;
    private ProgressDialog mProgressDialog;

    /**
     * The query the grid is currently paging; showFeature compares it with the edit text to decide
     * whether paging must restart.
     */
    private String mQuery = "";

    /**
     * Never reassigned; searchContent clears and appends to this list in place before notifying
     * the grid adapter built from it.
     */
    private List<ModelSong.Item> mSongItems = new ArrayList<>();
    /**
     * Rebuilt by onQuery, always with a synthetic last row whose songId is 0; the list click
     * handler treats songId 0 as a request for a full grid search.
     */
    private List<ModelSearchSong.Item> mSongSearchItems = new ArrayList<>();

    /**
     * Set while a grid request is in flight so scroll events cannot start an overlapping page
     * request; being static, it is shared by every instance of this screen.
     */
    private static boolean mPendingSearchContent;
    /**
     * Offset of the next grid page. A value of 0 means the next response replaces the grid instead
     * of extending it.
     */
    private int offLoad = 0;
    /**
     * Page size sent with each grid request; 12 items fill four rows of the three-column grid.
     */
    private int limitload = 12;
    private TextView mTextResult;

    /**
     * Created on the thread that builds the activity, the main thread, so the debounced search
     * runnables run there and may touch views.
     */
    Handler mSearchPostDelayed = new Handler();
    /**
     * The song waiting on the permission request; onRequestPermissionsResult starts singing with
     * it once every permission is granted.
     */
    ModelSong.Item selectedItem;

    /**
     * Filled by either showDialog overload and read by addToCastQueue, which refuses to queue
     * unless all four are non-null.
     */
    private String tempTitle = null, tempUriSong = null, tempArtist = null, tempUrlPoster = null;
    /**
     * Screen size from DeviceDetect; the home button compares it with 7 to decide whether to
     * rebuild the parent screen.
     */
    private double scr_size;
    /**
     * True from the end of onCreate until onDestroy.
     */
    static boolean isActive;

    /**
     * Cast queue limit read from Remote Config; items are appended only while the queue count is
     * below it.
     */
    private long maxQueueSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_search_song);
        // The key name comes from a string resource. With no value set, Remote Config yields 0,
        // and then only an empty queue can take an item.
        maxQueueSize = FirebaseRemoteConfig.getInstance().getLong(getString(R.string.max_queue_size));
        DeviceDetect dd = new DeviceDetect();
        scr_size = dd.screen_size(this);
        RelativeLayout rl = findViewById(R.id.screen_search_song);
        mRecyclerView = findViewById(R.id.listSearh);
        Toolbar toolbar = findViewById(R.id.toolbar);
        mEditText = findViewById(R.id.autoCompleteTextView1);
        // One progress dialog is shared by every request on this screen; each callback dismisses
        // it inside a try so a failed dismiss cannot abort the callback.
        mProgressDialog = Helper.progressDialog(this);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mTextResult = findViewById(R.id.textresult);
        mListView = findViewById(R.id.listQuery);

        // The suggestion adapter is built from mSongSearchItems, which onQuery refills.
        mAdapterSuggestion = new AdapterSuggestionSong(this, mSongSearchItems);
        mListView.setAdapter(mAdapterSuggestion);

        mAdapter = new SongsAdapterTab(this, mSongItems, this);

        // Three columns, matching the page size of 12.
        gridLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // The page and count arguments are ignored; searchContent takes its offset from offLoad,
        // which advances only after a page arrives.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                searchContent();
            }
        };
        // Adds the scroll listener to RecyclerView
        mRecyclerView.addOnScrollListener(scrollListener);

        // The up arrow is handled in onOptionsItemSelected under android.R.id.home.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_back);

        mEditText.setSingleLine();

        // Start in suggestion mode. The grid's visibility then acts as the mode flag that the text
        // watcher reads.
        mListView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence title, int start, int before, int count) {
                // The text is captured now, so the delayed suggestion query uses what was typed at
                // this keystroke even if more is typed later.
                final String query = title.toString();

                // Suggestion mode: fetch title matches for the captured text, with onQuery as the
                // callback.
                final Runnable mSearchPost = () -> {
                    mProgressDialog.show();
                    ModelSearchSong.queryTitle(Global.sessionId,
                      ModelSearchSong.BY_TITLE, query, ScreenSearchSongTab.this);
                };

                // Grid mode: rerun the full search, which reads the edit text when it runs.
                final Runnable mSearchTile = () -> {
                    onEnterPressed();
                };

                // cancel the pending search and schedule a new one after 1500ms
                mSearchPostDelayed.removeCallbacksAndMessages(null);
                //  restart mSearchPostDelayed
                if (mRecyclerView.getVisibility() == View.VISIBLE) {
                    // Typing "abc" quickly cancels the runnables posted for "a" and "ab", so only
                    // one search runs, 1500 ms after the last key.
                    mSearchPostDelayed.postDelayed(mSearchTile, 1500);
                } else {
                    mSearchPostDelayed.postDelayed(mSearchPost, 1500);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //set listener enter button
        mEditText.setOnKeyListener((v, keyCode, event) -> {
            // The event's action is not checked. Returning true consumes Enter so the single-line
            // field does not handle it as well.
            if (Objects.equals(event.getKeyCode(), KeyEvent.KEYCODE_ENTER)) {
                // keyboard ENTER pressed
                onEnterPressed();
                return true;
            }
            return false;
        });

        // A row with songId 0 is the synthetic trailing row and starts a grid search; any other
        // row looks up that song and checks quota before playing.
        mListView.setOnItemClickListener((adapterView, view, i, l) -> {
            // A non-null subscription marks a row reserved for subscribers; the message names the
            // subscription and nothing is played.
            if (mSongSearchItems.get(i).subscription != null) {
                String message = getString(R.string.subscriber_access, mSongSearchItems.get(i).subscription);
                Dialog.showMessage(this, message, "Close", null);
                return;
            }
            // In booth mode, the case where the booth quota flag is set returns here. The two
            // expiry broadcasts and the confirmation dialog fall through to the song lookup below.
            if (Global.isMydiosingBooth()) {
                Utils.checkUserTimeQuota();
                if (Helper.readBoolean("PACKAGE_ACCOUNT_EXPIRED", false)) {
                    LocalBroadcastManager
                      .getInstance(ScreenSearchSongTab.this)
                      .sendBroadcast(new Intent("action_package_expired"));
                } else if (Helper.readBoolean("TRIAL_ACCOUNT_EXPIRED", false)) {
                    LocalBroadcastManager
                      .getInstance(ScreenSearchSongTab.this)
                      .sendBroadcast(new Intent("action_free_trial_expired"));
                } else if (!Helper.readBoolean("QUOTA_TIME_MYDIOSING_BOOTH_IS_ACTIVE", false))
                    Dialog.showSingConfirmation(this, null, null, null);
                else
                    return;
            }

            // The tapped row index is stored in the shared general.POS.
            general.POS = i;

            if (mSongSearchItems.get(i).songId != 0) {
                QuerySongOne.querySongOne(Global.sessionId,
                  String.valueOf(mSongSearchItems.get(i).songId),
                  (result, error, resCode) -> {
                      // The lookup can finish after the screen starts closing; nothing is shown
                      // then.
                      if (isFinishing()) {
                          return;
                      }

                      if (error == null) {
                          // For result code 11020 the permitted_lock message closes the screen
                          // when dismissed; the result check below still runs.
                          if (resCode == 11020) {
                              String s = getString(R.string.permitted_lock);
                              Dialog.showMessage(this, s, getString(R.string.ok),
                                dialogInterface -> {
                                    dialogInterface.dismiss();
                                    finish();
                                });
                          }
                          // An empty or null result leaves the screen unchanged, and playSong's
                          // use of the first element relies on this check.
                          if (result != null && result.size() > 0) {
                              mProgressDialog.show();
                              // validate remaining mydiosing record
                              if (Helper.readString("LOGIN_BY", "")
                                .equals("guest")) {
                                  // Guests are checked through the subscription info of the stored
                                  // guest id.
                                  String guestId = Helper.readString("guestId", "");
                                  ModelSubscription.InfoRequest(guestId, null, null, null,
                                    (listSubscription, exception) -> {
                                        try {

                                            mProgressDialog.dismiss();
                                        } catch (Exception ignore) {

                                        }

                                        // Only the first subscription entry is read. If the
                                        // request failed or returned no list, nothing is shown and
                                        // the song is not played.
                                        if (exception == null && listSubscription != null) {
                                            //record still tersedia
                                            if (listSubscription.get(0).songCounter > 0) {
                                                playSong(result);
                                            } else if (Utils.isGoogleSubscriptionActive()) {
                                                playSong(result);
                                            } else {
                                                //regis as free user
                                                //limit playing the song dialog habis
                                                showSubscriptionHabis("guest", result);
                                            }
                                        }
                                    });
                              } else {
                                  // Registered users are checked with the stored session id and a
                                  // signed timestamp.
                                  String sesID = Helper.readString("SESSIONID", "");
                                  // The pattern yields eight date digits, a space and six time
                                  // digits, in the device's default locale.
                                  SimpleDateFormat tm = new SimpleDateFormat("yyyyMMdd HHmmss");
                                  String formattedDate = tm.format(new Date());
                                  // The signature is made from the timestamp and Global.salt, and
                                  // both are sent with the request.
                                  String signature = Helper.genSignature(formattedDate, Global.salt);

                                  ModelSubscription.InfoCountRegisteredUser(sesID, formattedDate,
                                    signature, (countPlayItem, exception) -> {
                                        try {

                                            mProgressDialog.dismiss();
                                        } catch (Exception ignore) {

                                        }
                                        // A failed quota request shows the error text and stops
                                        // before playing.
                                        if (exception != null) {
                                            String close = getResources().getString(R.string.close);
                                            Dialog.showMessage(this, exception.getMessage(), close, null);
                                            return;
                                        }
                                        //limit playing the song dialog habis
                                        if (countPlayItem.songCounter > 0) {
                                            // For songCounter 3 the quota message is shown, filled
                                            // with recordingCounter, and the song plays when it is
                                            // dismissed; for songCounter 7 it plays at once.
                                            if (countPlayItem.songCounter < 5) {
                                                String message1 = getResources().getString(R.string.quota_message);
                                                String message = String.format(message1, countPlayItem.recordingCounter);
                                                Dialog.showMessage(this, message, "Close",
                                                  dialogInterface -> {
                                                      dialogInterface.dismiss();
                                                      playSong(result);
                                                  });
                                            } else {
                                                playSong(result);
                                            }
                                        } else if (Utils.isGoogleSubscriptionActive()) {
                                            playSong(result);
                                        } else {
                                            //regis as free user
                                            showSubscriptionHabis("user", result);
                                        }

                                    });
                              }
                          }

                      } else {
                          // A failed lookup is reported through a snackbar and nothing else
                          // changes.
                          Helper.snackBar(error.toString());
                      }
                  });
            } else {
                // The synthetic row switches to grid mode, and the grid search uses the current
                // edit text as its query.
                mListView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mQuery = mEditText.getText().toString();
                searchContent();
                showFeature();
            }
        });
        // An empty title query fills the suggestion list as soon as the screen opens.
        mProgressDialog.show();
        ModelSearchSong.queryTitle(Global.sessionId,
          ModelSearchSong.BY_TITLE, "", this);
        isActive = true;
    }

    @Override
    protected void onDestroy() {
        // Pending debounced searches are dropped so none runs against a destroyed screen.
        mSearchPostDelayed.removeCallbacksAndMessages(null);
        isActive = false;
        super.onDestroy();
    }

    /**
     * showFeature runs first because it resets offLoad and updates mQuery, and searchContent reads
     * both.
     */
    private void onEnterPressed() {
        showFeature();
        mListView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        searchContent();
    }

    /**
     * Playback needs a connected cast session; without one a toast is shown and no dialog appears.
     * Callers pass a non-empty list, and only its first item is used.
     */
    private void playSong(List<QuerySongOne.Item> result) {
        // The search text is saved to general.search_q before the session check, so it is set even
        // when nothing plays.
        general.search_q = mEditText.getText().toString();
        if (CastUtils.getCastSession(this) == null ||
          !CastUtils.getCastSession(this).isConnected()) {
            Toast.makeText(ScreenSearchSongTab.this,
              getResources().getString(R.string.cannot_play_without_cast),
              Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog(this, getString(R.string.empty_string), result.get(0).poster, result.get(0));
    }

    /**
     * Same gate as the list overload, for a grid item.
     */
    private void playSong(ModelSong.Item result) {
        general.search_q = mEditText.getText().toString();
        if (CastUtils.getCastSession(this) == null ||
          !CastUtils.getCastSession(this).isConnected()) {

            Toast.makeText(ScreenSearchSongTab.this,
              getResources().getString(R.string.cannot_play_without_cast),
              Toast.LENGTH_SHORT).show();
            return;
        }

        showDialog(this, getString(R.string.empty_string), result.urlPoster, result);
    }

    /**
     * The temp fields are set first because the close button passes this screen, as its
     * MydioCastListener, to verifySubscriptionBeforeCasting, and addToCastQueue reads those
     * fields.
     */
    public void showDialog(Activity activity, String msg, String icon, ModelSong.Item item) {
        this.tempTitle = item.title;
        this.tempArtist = item.artist;
        this.tempUriSong = item.uriSong;
        this.tempUrlPoster = item.urlPoster;
        final android.app.Dialog dialog = new android.app.Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_layout);

        TextView text = dialog.findViewById(R.id.text_dialog);
        text.setText(msg);

        ImageView imageView = dialog.findViewById(R.id.image_bg);
        // The image view receives two Picasso requests for the same icon; the second applies the
        // rounded transformation.
        Picasso.get().load(icon).fit().into(imageView);

        Transformation transformation = new RoundedTransformation(4, 1);
        Picasso.get().load(icon).transform(transformation).into(imageView);

        Button dialogButton = dialog.findViewById(R.id.btn_dialog);
        // The confirm button sets general.KATEGORI to 5 before opening the song through
        // ScreenParent with this item's fields.
        dialogButton.setOnClickListener(v -> {
            dialog.dismiss();
            general.KATEGORI = 5;
            ScreenParent.
              startActivityMaster(this, item.uriSong, item.title,
                item.artist, item.urlPoster, item.songId, item.countRec);

        });

        Button dialogCancelButton = dialog.findViewById(R.id.btn_close);
        // Closing the dialog hands off to the subscription check that precedes casting.
        dialogCancelButton.setOnClickListener(v -> {
            dialog.dismiss();
            Utils.verifySubscriptionBeforeCasting(this, this);
        });

        // A transparent window background lets only the dialog layout's own shape show.
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Allowing a touch outside to cancel also makes the dialog cancelable again, overriding
        // the earlier setCancelable(false). Either way it closes without running either button's
        // action.
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    /**
     * Same dialog for a looked-up song, mapping its song, poster and rec fields onto the temp
     * fields and the ScreenParent call.
     */
    public void showDialog(Activity activity, String msg, String icon, QuerySongOne.Item item) {
        this.tempTitle = item.title;
        this.tempArtist = item.artist;
        this.tempUriSong = item.song;
        this.tempUrlPoster = item.poster;
        final android.app.Dialog dialog = new android.app.Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_layout);

        TextView text = dialog.findViewById(R.id.text_dialog);
        text.setText(msg);

        ImageView imageView = dialog.findViewById(R.id.image_bg);
        Picasso.get().load(icon).fit().into(imageView);

        Transformation transformation = new RoundedTransformation(4, 1);
        Picasso.get().load(icon).transform(transformation).into(imageView);

        Button dialogButton = dialog.findViewById(R.id.btn_dialog);
        dialogButton.setOnClickListener(v -> {
            dialog.dismiss();
            general.KATEGORI = 5;
            ScreenParent.
              startActivityMaster(this, item.song, item.title,
                item.artist, item.poster, item.songId, item.rec);

        });

        Button dialogCancelButton = dialog.findViewById(R.id.btn_close);
        dialogCancelButton.setOnClickListener(v -> {
            dialog.dismiss();
            Utils.verifySubscriptionBeforeCasting(this, this);

        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    /**
     * Reached from network callbacks, so it checks isFinishing before showing a dialog. The
     * dialog's buttons are told apart by comparing their text with the same string resources used
     * to label them.
     */
    private void showSubscriptionHabis(String who, List<QuerySongOne.Item> result) {
        if (isFinishing()) {
            return;
        }
        DialogNew.showMessage(this, getString(R.string.subscribe_to_get_unlimited_recording),
                getString(R.string.watch_rewarded_video), getString(R.string.get_unlimited_recordings),
                (dialog, textButton) -> {
                    if (textButton.equals(getString(R.string.watch_rewarded_video))) {
                        dialog.dismiss();
                        // An empty result closes the dialog without opening the rewarded video
                        // screen.
                        if (result.isEmpty()) return;
                        // The rewarded video screen gets the first result's url, title, artist,
                        // song id and vocal position.
                        QuerySongOne.Item model = result.get(0);
                        Intent intent = new Intent(this, RecordingRewardedVideoActivity.class);
                        intent.putExtra("url", model.song);
                        intent.putExtra("title", model.title);
                        intent.putExtra("artist", model.artist);
                        intent.putExtra("songId", model.songId);
                        intent.putExtra("vocalPos", model.vocalPos);
                        startActivity(intent);
                    } else if (textButton.equals(getString(R.string.get_unlimited_recordings))) {
                        dialog.dismiss();
                        // Guests are offered registration through showNotice; registered users go
                        // to billing with pagerPayment 1.
                        if (who.equals("guest")) {
                            showNotice();
                        } else {
                            startActivity(new Intent(this, ScreenBilling.class)
                                    .putExtra("pagerPayment", 1));
                        }
                    }
                });

    }

    /**
     * Same prompt for a grid item; a null item closes the dialog without starting the rewarded
     * video.
     */
    private void showSubscriptionHabis(String who, ModelSong.Item result) {
        if (isFinishing()) {
            return;
        }
            DialogNew.showMessage(this, getString(R.string.subscribe_to_get_unlimited_recording),
                    getString(R.string.watch_rewarded_video), getString(R.string.get_unlimited_recordings),
                    (dialog, textButton) -> {
                        if (textButton.equals(getString(R.string.watch_rewarded_video))) {
                            dialog.dismiss();
                            if (result == null) return;

                                Intent intent = new Intent(this, RecordingRewardedVideoActivity.class);
                                intent.putExtra("url", result.uriSong);
                                intent.putExtra("title", result.title);
                                intent.putExtra("artist", result.artist);
                                intent.putExtra("songId", result.songId);
                                intent.putExtra("vocalPos", result.vocalPos);
                                startActivity(intent);
                        } else if (textButton.equals(getString(R.string.get_unlimited_recordings))) {
                            dialog.dismiss();
                            if (who.equals("guest")) {
                                showNotice();
                            } else {
                                startActivity(new Intent(this, ScreenBilling.class)
                                        .putExtra("pagerPayment", 1));
                            }
                        }
                    });

        }

    /**
     * Register opens login in a new, cleared task and closes every activity of this task. Close
     * app only closes them, and cancel just dismisses the dialog.
     */
    public void showNotice() {
        new AlertDialog.Builder(this)
          .setMessage(R.string.limited_usage)
          .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
          .setPositiveButton(R.string.register,
            (dialog, which) -> {
                startActivity(new Intent(this, ScreenLogin.class)
                  .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                finishAffinity();
            })
          .setNeutralButton(R.string.close_app,
            (dialog, which) -> finishAffinity())
          .show();
    }

    /**
     * If mQuery is "love" with offLoad at 24 and the field now reads "rock", offLoad drops to 0,
     * so the next page replaces the grid instead of appending to it.
     */
    private void showFeature() {
        if (!mQuery.equals(mEditText.getText().toString()))
            offLoad = 0;
        mQuery = mEditText.getText().toString();

        String result = getString(R.string.result);
        mTextResult.setText(result + " '" + mQuery + "'");

        // Dropping focus and hiding the keyboard keeps the grid uncovered once results arrive.
        mEditText.clearFocus();
        mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * The static flag is the real guard: synchronized only covers the check and set, while the
     * flag stays up until the callback clears it. Example: offLoad 0 with limit 12 returns
     * loadItem 12, so the next scroll asks from offset 12.
     */
    private synchronized void searchContent() {
        if (mPendingSearchContent
          || isFinishing())
            return;
        mPendingSearchContent = true;
        mProgressDialog.show();
        ModelSong.queryByTitle(Global.sessionId,
          mQuery, offLoad, limitload,
          (items, totalItem, loadItem, exception) -> {
              // The callback can arrive after the screen is closing. In that case it clears the
              // pending flag and returns before touching the dialog or the grid.
              if (isFinishing()) {
                  mPendingSearchContent = false;
                  return;
              }
              try {
                  mProgressDialog.dismiss();
              } catch (Exception ignore) {
              }

              if (exception == null) {
                  if (items != null && items.size() > 0) {
                      // The first page of a query replaces whatever the grid held.
                      if (offLoad == 0) {
                          mSongItems.clear();
                      }

                      mSongItems.addAll(items);
                      mAdapter.notifyDataSetChanged();
                      // The offset advances by the server's loadItem count, not by the size of the
                      // returned list.
                      offLoad += loadItem;
                  } else {

                  // An empty first page empties the grid. An empty later page keeps the items and
                  // leaves offLoad unchanged, so the next scroll asks for the same offset again.
                  if (offLoad == 0) {
                      mSongItems.clear();
                  }
                  mAdapter.notifyDataSetChanged();}
              } else {
                  // On failure the offset stays where it was, and the flag is still cleared below.
                  Helper.snackBar(exception.toString());
              }
              // Clearing the flag only after the response is handled is what lets the next scroll
              // request a page.
              mPendingSearchContent = false;
          });
    }

    /**
     * No menu is inflated here; only the toolbar's up button is handled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // When this is the only activity in its task on a screen larger than 7,
                // ScreenParent is started in a fresh, cleared task so the user has somewhere to
                // return to; otherwise the screen just closes.
                if (isTaskRoot() && scr_size > 7) {
                    Intent myIntent = new Intent(this, ScreenParent.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                    startActivity(myIntent);
                } else {
                    finish();
                }

                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The q argument is the query that produced these items and is echoed into the zero-result
     * row.
     */
    @Override
    public void onQuery(final List<ModelSearchSong.Item> items, Exception exception, final String q) {
        if (isFinishing())
            return;
        try {
            mProgressDialog.dismiss();
        } catch (Exception ignore) {
        }
        if (exception == null) {
            // A trailing "More" row with songId 0 is always appended, so tapping it runs a full
            // grid search.
            if (items != null && items.size() > 0) {
                ModelSearchSong.Item related = new ModelSearchSong.Item();

                related.title = "More";
                related.artist = "Click to search More";
                related.songId = 0;
                mSongSearchItems.clear();
                mSongSearchItems.addAll(items);
                mSongSearchItems.add(related);
                mAdapterSuggestion.notifyDataSetChanged();

            } else {

                ModelSearchSong.Item related = new ModelSearchSong.Item();

                // With no matches the list holds only the zero-result row, whose songId 0 still
                // leads to a grid search on tap.
                related.title = "Search for " + q + " result is 0";
                related.artist = "";
                related.songId = 0;
                mSongSearchItems.clear();
                if(items != null)
                    mSongSearchItems.addAll(items);
                mSongSearchItems.add(related);
                mAdapterSuggestion.notifyDataSetChanged();


            }
        } else {
            // On failure the previous suggestions stay in place.
            Helper.snackBar(exception.toString());
        }
    }

    /**
     * Starts the recording screen with the item's song, title, artist, id and vocal position.
     */
    void startSing(ModelSong.Item item) {
        ScreenRecording.
          startActivity(this, item.uriSong, item.title,
            item.artist, item.songId, item.vocalPos);
    }

    /**
     * Asks for storage, camera and microphone with request code 1000. Callers set selectedItem
     * first and stop on false, leaving onRequestPermissionsResult to start singing.
     */
    public boolean validatePermission() {

        return HelperPermission.
          requests(this,
            new String[]{
              Manifest.permission.WRITE_EXTERNAL_STORAGE,
              Manifest.permission.CAMERA,
              Manifest.permission.RECORD_AUDIO
            }, 1000);
    }

    /**
     * Any denied permission stops here. When all are granted, singing starts with the item stored
     * in selectedItem before the request. The request code is not checked, and an empty result
     * array, from a cancelled request, starts nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (grantResults.length == 0)
            return;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // Every onRecord path sets selectedItem before calling validatePermission, so this item is
        // the one that asked for permission.
        startSing(selectedItem);
    }


    /**
     * Each value must contain "::"; for "12::Song" the row shows "12" and carries "Song" as its
     * tag. A value without "::" throws when its second part is read.
     */
    private ArrayAdapter<String> listAdapter(String[] values) {
        return new ArrayAdapter<String>(
          this, android.R.layout.simple_list_item_1, values) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Get the current item from ListView
                String v = getItem(position);
                String[] splittedString = v.split("::");
                final String id = splittedString[0];
                final String title = splittedString[1];
                // A new TextView is built on every call; convertView is not reused.
                TextView tv = new TextView(ScreenSearchSongTab.this);
                tv.setText(id);
                tv.setTag(title);
                tv.setTextSize(22);
                tv.setPadding(10, 10, 10, 10);
                tv.setTextColor(Color.WHITE);
                return tv;

            }

        };
    }

    @Override

    public void onItemClickSing(ModelSong.Item item, int position, MediaInfo mMediaInfo, View v) {
        Utils.showQueuePopup(getApplicationContext(), v, mMediaInfo);
        general.POS = position;
    }

    @Override
    public void onItemClickListen(ModelSong.Item selected, int pos, ImageButton btn) {

        if (Global.isMydiosingBooth()) {
            Utils.checkUserTimeQuota();
            if (Helper.readBoolean("PACKAGE_ACCOUNT_EXPIRED", false)) {
                LocalBroadcastManager
                  .getInstance(this)
                  .sendBroadcast(new Intent("action_package_expired"));
            } else if (Helper.readBoolean("TRIAL_ACCOUNT_EXPIRED", false)) {
                LocalBroadcastManager
                  .getInstance(this)
                  .sendBroadcast(new Intent("action_free_trial_expired"));
            } else if (Helper.readBoolean("QUOTA_TIME_MYDIOSING_BOOTH_IS_ACTIVE", false)) {
                onPlaySong(selected);
                general.POS = pos;
            } else {
                Dialog.showSingConfirmation(this, null,
                  () -> {
                      onPlaySong(selected);
                      general.POS = pos;
                  },
                  () -> {
                      onPlaySong(selected);
                      general.POS = pos;
                  });
            }
        } else {
            onPlaySong(selected);
            general.POS = pos;
        }
    }

    /**
     * Same gating as onItemClickListen, for a tap on the cell itself.
     */
    @Override
    public void onItemClick(ModelSong.Item selected, int pos) {
        if (Global.isMydiosingBooth()) {
            Utils.checkUserTimeQuota();
            if (Helper.readBoolean("PACKAGE_ACCOUNT_EXPIRED", false)) {
                LocalBroadcastManager
                  .getInstance(this)
                  .sendBroadcast(new Intent("action_package_expired"));
            } else if (Helper.readBoolean("TRIAL_ACCOUNT_EXPIRED", false)) {
                LocalBroadcastManager
                  .getInstance(this)
                  .sendBroadcast(new Intent("action_free_trial_expired"));
            } else if (Helper.readBoolean("QUOTA_TIME_MYDIOSING_BOOTH_IS_ACTIVE", false)) {
                onPlaySong(selected);
                general.POS = pos;
            } else {
                Dialog.showSingConfirmation(this, null,
                  () -> {
                      onPlaySong(selected);
                      general.POS = pos;
                  },
                  () -> {
                      onPlaySong(selected);
                      general.POS = pos;
                  });
            }
        } else {
            onPlaySong(selected);
            general.POS = pos;
        }
    }

    @Override
    public void onLongClick(ModelSong.Item selected, int pos) {

    }

    @Override
    public void onFirstly(ImageButton btn, ImageButton btn2, View view) {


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
    public void castServerError() {

    }

    /**
     * A null uriSong marks a subscriber-only song; the message names its subscription and no quota
     * request is made.
     */
    public void onPlaySong(ModelSong.Item selected) {
        //cek error premium
        if (selected.uriSong == null) {
            String message = getString(R.string.subscriber_access, selected.subscription);
            Dialog.showMessage(this, message, "Close", null);
            return;
        }

        mProgressDialog.show();
        if (Helper.readString("LOGIN_BY", "")
          .equals("guest")) {

            ModelSubscription.InfoRequest(Helper.readString("guestId", ""), null, null, null,
              (listSubscription, exception) -> {
                  try {

                      mProgressDialog.dismiss();
                  } catch (Exception ignore) {
                  }
                  // For guests a failed request shows its message; a null list shows nothing and
                  // plays nothing.
                  if (exception == null) {
                      if (listSubscription != null) {
                          if (listSubscription.get(0).songCounter > 0) {
                              playSong(selected);
                          } else if (Utils.isGoogleSubscriptionActive()) {
                              playSong(selected);
                          } else {
                              //regis as free user
                              //limit playing the song dialog habis
                              showSubscriptionHabis("guest", selected);
                          }
                      }
                  } else {
                      String close = getResources().getString(R.string.close);
                      Dialog.showMessage(this, exception.getMessage(), close, null);

                  }
              });
        } else {

            String sesID = Helper.readString("SESSIONID", "");
            SimpleDateFormat tm = new SimpleDateFormat("yyyyMMdd HHmmss");
            String formattedDate = tm.format(new Date());
            String signature = Helper.genSignature(formattedDate, Global.salt);

            ModelSubscription.InfoCountRegisteredUser(sesID, formattedDate,
              signature, (countPlayItem, exception) -> {
                  try {
                      mProgressDialog.dismiss();
                  } catch (Exception ignore) {
                  }
                  if (exception != null) {
                      String close = getResources().getString(R.string.close);
                      Dialog.showMessage(this, exception.getMessage(), close, null);
                      return;
                  }
                  // Registered users with fewer than 5 plays left see the quota message before
                  // playback; at 0 only an active Google subscription lets the song play.
                  if (countPlayItem.songCounter > 0) {
                      if (countPlayItem.songCounter < 5) {
                          String message1 = getResources().getString(R.string.quota_message);
                          String message = String.format(message1, countPlayItem.recordingCounter);
                          Dialog.showMessage(this, message, "Close",
                            dialogInterface -> {
                                dialogInterface.dismiss();
                                playSong(selected);
                            });
                      } else {
                          playSong(selected);
                      }
                  } else if (Utils.isGoogleSubscriptionActive()) {
                      playSong(selected);
                  } else {
                      //regis as free user
                      showSubscriptionHabis("user", selected);
                  }
              });

        }
    }

    /**
     * addToCastQueue passes the song title as pageTitle and the artist as songTitle, so the
     * receiver shows the artist as the title and the song title as the subtitle.
     */
    private MediaInfo buildMediaInfo(String pageTitle, String songTitle, String url,
                                     String mediaUrl) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, pageTitle);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, songTitle);
        // The same image URL is added twice to the metadata.
        movieMetadata.addImage(new WebImage(Uri.parse(url)));
        movieMetadata.addImage(new WebImage(Uri.parse(url)));
        // The stream duration is fixed at 2,596,000 ms, whatever the media's length.
        return new MediaInfo.Builder(mediaUrl)
          .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
          .setContentType("videos/mp4")
          .setMetadata(movieMetadata)
          .setStreamDuration(2596 * 1000)
          .build();
    }

    /**
     * Booth and B2B users are gated by remaining duration and timer state, and every case there
     * returns, so the subscription check below runs only for other users.
     */
    public void onRecord(ModelSong.Item selected) {

        if (Global.isMydiosingBooth() || Global.isB2B()) {
            // With no time left and the timer stopped, the user is offered a package and nothing
            // starts.
            if (Global.getRemainingDuration() <= 0 && !Global.timerIsRunning) {
                Dialog.showBuyPackageConfirmation(this, null, null);
                return;
            } else if (Global.getRemainingDuration() >= 0 && !Global.timerIsRunning) {
                Dialog.showSingConfirmation(this, null,
                  () -> {
                      selectedItem = selected;
                      if (!validatePermission())
                          return;
                      startSing(selected);
                  },
                  null);
                return;
            } else if (Global.timerIsRunning) {
                selectedItem = selected;
                if (!validatePermission())
                    return;
                startSing(selected);
                return;
            }
        }

        mProgressDialog.show();
        if (Helper.readString("LOGIN_BY", "")
          .equals("guest")) {

            ModelSubscription.InfoRequest(Helper.readString("guestId", ""), null, null, null,
              (listSubscription, exception) -> {
                  try {
                      mProgressDialog.dismiss();
                  } catch (Exception ignore) {
                  }
                  if (exception == null) {
                      // Recording quota for guests comes from recordingCounter of the first
                      // subscription entry, while playback uses songCounter.
                      if (listSubscription.get(0).recordingCounter > 0) {
                          selectedItem = selected;
                          if (!validatePermission())
                              return;
                          startSing(selected);
                      } else if (Utils.isGoogleSubscriptionActive()) {
                          selectedItem = selected;
                          if (!validatePermission())
                              return;
                          startSing(selected);
                      } else {
                          //regis as free user
                          //limit playing the song dialog habis
                          showSubscriptionHabis("guest", selected);
                      }
                  } else {
                      String close = getResources().getString(R.string.close);
                      Dialog.showMessage(this, exception.getMessage(), close, null);

                  }
              });
        } else {
            String sesID = Helper.readString("SESSIONID", "");
            SimpleDateFormat tm = new SimpleDateFormat("yyyyMMdd HHmmss");
            String formattedDate = tm.format(new Date());
            String signature = Helper.genSignature(formattedDate, Global.salt);


            ModelSubscription.InfoCountRegisteredUser(sesID, formattedDate,
              signature, (countPlayItem, exception) -> {
                  try {

                      mProgressDialog.dismiss();
                  } catch (Exception ignore) {
                  }
                  if (exception != null) {
                      String close = getResources().getString(R.string.close);
                      Dialog.showMessage(this, exception.getMessage(), close, null);
                      return;
                  }
                  // Permission is requested before the quota message. If the request is still
                  // pending, this returns, and onRequestPermissionsResult later starts singing
                  // without showing the message.
                  if (countPlayItem.recordingCounter > 0) {
                      selectedItem = selected;

                      if (!validatePermission())
                          return;
                      // For recordingCounter 2 the message shows 2 and singing starts when it is
                      // dismissed; for 5 or more singing starts at once.
                      if (countPlayItem.recordingCounter < 5) {
                          String message1 = getResources().getString(R.string.quota_message);
                          String message = String.format(message1, countPlayItem.recordingCounter);
                          Dialog.showMessage(this, message, "Close",
                            dialogInterface -> {
                                dialogInterface.dismiss();
                                startSing(selected);
                            });
                      } else {
                          startSing(selected);
                      }
                  } else if (Utils.isGoogleSubscriptionActive()) {
                      selectedItem = selected;
                      if (!validatePermission())
                          return;
                      startSing(selected);
                  } else {
                      //regis as free user
                      showSubscriptionHabis("user", selected);
                  }
              });
        }

    }

    /**
     * The position is ignored; the song queued is always the one held in the temp fields.
     */
    @Override
    public void addToCastQueue(int position) {
        addToCastQueue();
    }

    @Override
    public void addToCastQueue() {
        // Any failure here, including the lack of a cast session, shows the failure toast.
        try {
            RemoteMediaClient remoteMediaClient = CastUtils.getCastSession(this)
              .getRemoteMediaClient();
            QueueProviders mAudioQueue = QueueProviders.getInstance(getApplicationContext());
            // The temp fields are set only by showDialog, so queuing without first opening a
            // dialog shows the failure toast.
            if (tempArtist != null && tempTitle != null && tempUriSong != null && tempUrlPoster != null) {
                // The arguments follow buildMediaInfo's order of page title, song title, image URL
                // and media URL.
                MediaInfo newQueueItem = buildMediaInfo(tempTitle, tempArtist, tempUrlPoster, tempUriSong);
                // Autoplay starts the item when its turn comes, and it is preloaded 20 seconds
                // before that.
                MediaQueueItem mediaItem = new MediaQueueItem.Builder(newQueueItem)
                  .setAutoplay(true)
                  .setPreloadTime(20)
                  .build();


                MediaQueueItem[] mediaItemRes = new MediaQueueItem[1];
                mediaItemRes[0] = mediaItem;
                String toastMessage = getString(R.string.added_to_queue, tempTitle);
                // An empty local queue count loads a new remote queue starting at index 0 from
                // position 0. With maxQueueSize 10, a count of 9 appends and a count of 10 shows
                // the maximum message.
                if (mAudioQueue.getCount() == 0) {
                    remoteMediaClient.queueLoad(mediaItemRes, 0, 0, null);
                    Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
                } else if (mAudioQueue.getCount() < maxQueueSize) {
                    Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
                    remoteMediaClient.queueAppendItem(mediaItem, null);
                } else {
                    Dialog.showMessage(this, getString(R.string.playlist_maximum_reached), "Ok", null);
                }
                // The flag is set to 1 after any of the three branches, including when the queue
                // was full.
                general.is_delete_queue = (1);

            } else {
                Toast.makeText(getApplicationContext(), getResources()
                  .getString(R.string.failed_to_add_queue), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getResources()
              .getString(R.string.failed_to_add_queue), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * With spanCount 3, spacing 30 and edges, the columns get left/right 30/10, 20/20 and 10/30,
     * so every gap and both outer edges are 30. Without edges they get 0/20, 10/10 and 20/0,
     * giving 30 gaps and no outer margin.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;
        // spacing in pixels

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The column is the adapter position modulo the span count, which assumes every item
            // spans one column.
            int position = parent.getChildAdapterPosition(view);
            // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer division stays consistent: spacing 10 over 3 columns gives 10/3, 7/6 and
                // 4/10, so each inner gap still adds up to 10.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                // With edges only the first row gets top spacing, and every item gets bottom
                // spacing, so the rows are separated by the bottom offsets.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without edges every row except the first gets top spacing, and no item gets
                // bottom spacing.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
