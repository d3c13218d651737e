/*
 * Shows a paged, pull-to-refresh feed of recordings in a RecyclerView and handles the actions
 * tapped on each row: sing the song, like or unlike, share, report, block the author, listen, and
 * open the author's profile. prepareData loads mList ten items at a time. It runs when the view is
 * created, when the scroll listener reaches the end of the list, on a refresh, and when
 * setUserVisibleHint reports the fragment as not visible. onRefresh empties the list first so the
 * next load starts again from the top. The network calls share one progressDialog, which most of
 * them show before the request and hide or dismiss in the callback. The host activity must be a
 * ScreenParent, which receives this fragment as its fragmentCommunicator so text it passes reaches
 * passDataToFragment and filters the adapter.
 */
package com.evromex.mydiosingapp;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evromex.adapter.FeedAdapter;
import com.evromex.ads.RecordingRewardedVideoActivity;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.config.general;
import com.evromex.contest.VerifyContest;
import com.evromex.library.Dialog;
import com.evromex.library.DialogNew;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.library.HelperPermission;
import com.evromex.model.ModelFeeds;
import com.evromex.model.ModelFollowers;
import com.evromex.model.ModelLike;
import com.evromex.model.ModelListen;
import com.evromex.model.ModelReport;
import com.evromex.model.ModelSubscription;
import com.evromex.model.QuerySongOne;
import com.evromex.model._Share;
import com.evromex.utils.Utils;
import com.stepstone.apprating.AppRatingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class FragmentParentFeed extends Fragment implements FeedAdapter.OnItemClickListener, Interfaces.FragmentCommunicator, FacebookCallback<Sharer.Result>, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Feed rows in display order, created in the constructor and handed to FeedAdapter. Row
     * positions from the adapter index this list, so each change must be followed by a notify call
     * on mAdapter.
     */
    private List<ModelFeeds.Item> mList;
    FloatingActionButton btn_scrolltop;
    private FeedAdapter mAdapter;
    private EndlessRecyclerViewScrollListener endScrollListener;
    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Read by onActivityResult: while it is true, returned results are skipped, and nothing here
     * sets it back to false.
     */
    public static boolean ignoreOnActivityResult;
    private ProgressDialog progressDialog;
    private LinearLayoutManager mLayoutManager;
    private View root;
    final String TAG="FragmentParentFeed";
    private Interfaces.ActivityCommunicator activityCommunicator;
    private String stringValue="";
    /**
     * limitLoad is the page size sent with every feed query. The query offset itself is
     * mList.size(); offsetLoad only advances by limitLoad after each non-empty page and is set
     * back to zero by resetData.
     */
    private int offsetLoad=0,limitLoad=10;
    private static int positionItemClicked;
    ImageView ivShare;

    ImageView ivLike;
    TextView tvLikeCount,tvLikeStatus;
    IFragmentParentSong callback;
    SurfaceView surface_2;
    MediaPlayer mp;
    /**
     * Song returned by QuerySongOne for the last sing tap, kept so the permission and quota steps
     * can hand it to startSing.
     */
    QuerySongOne.Item selectedSong;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException unless the host activity is a ScreenParent that
        // implements ActivityCommunicator. Registering this fragment as fragmentCommunicator is
        // what routes filter text into passDataToFragment.
        activityCommunicator = (Interfaces.ActivityCommunicator) getActivity();
        ((ScreenParent) getActivity()).fragmentCommunicator = this;


    }

    public FragmentParentFeed() {
        // The list is created once per fragment instance, so rows loaded earlier survive a view
        // rebuild until onRefresh clears them.
        mList = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        // A dialog still showing when the fragment pauses is dismissed here. Any exception from a
        // window that is already gone is swallowed.
        if (progressDialog != null && progressDialog.isShowing())
            try {
                progressDialog.dismiss();
            }catch (Exception ex){}
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is assigned in onCreateView, which runs before onResume, so the view must have
        // been created before this call.
        mAdapter.notifyDataSetChanged();

        // Global.isFollow works as a one-shot flag. When it is false and rows are already shown,
        // it is set back to true and the feed reloads once. For example, returning with isFollow
        // false and 10 rows gives one refresh, and a second resume with isFollow still true does
        // nothing.
        if (!Global.isFollow && mList.size() != 0) {
                Global.isFollow = true;
                onRefresh();
            }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_feed, container, false);
        recyclerView = root.findViewById(R.id.playlist);
        // The same layout manager serves findViewByPosition in the like and share handlers and
        // both endless scroll listeners.
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());

        progressDialog = Helper.progressDialog(getContext());

        mAdapter = new FeedAdapter(getActivity().getApplicationContext(), mList, FragmentParentFeed.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // swipeRefreshLayout must be assigned before the prepareData call at the end, because
        // prepareData reads isRefreshing and its callback calls setRefreshing.
        swipeRefreshLayout = root.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Reaching the end of the list asks for the next page. The page and count the listener
        // passes are ignored because prepareData takes its offset from mList.size().
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                prepareData();
            }
        };
        recyclerView.addOnScrollListener(endScrollListener);
        btn_scrolltop = root.findViewById(R.id.btn_scrolltop);
        // The scroll-to-top button starts hidden. It appears when the list scrolls down (dy > 0)
        // and hides again on any upward scroll.
        btn_scrolltop.hide();
        btn_scrolltop.setOnClickListener(view1 -> recyclerView.smoothScrollToPosition(0));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //hide and show fab button
                if (dy < 0 && btn_scrolltop.isShown()) {
                    btn_scrolltop.hide();
                } else if (dy > 0 && !btn_scrolltop.isShown()) {
                    btn_scrolltop.show();
                }
            }
        });
        // Loads the first page. mList is empty on a first creation, so the offset sent is 0.
        prepareData();
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the change to not visible triggers a reload. offsetLoad returns to zero, but the
        // rows already in mList stay, so the next request still starts at mList.size().
        if (!isVisibleToUser) {
            resetData();
            prepareData();

        }
    }

    void resetData() {
        offsetLoad = 0;
    }

    private void prepareData() {
        try {
            // The modal dialog is shown only while the activity is alive and attached. It is also
            // skipped when the swipe spinner is already running, so a user pull-down shows the
            // spinner alone.
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !swipeRefreshLayout.isRefreshing())
              if(progressDialog !=null && !progressDialog.isShowing()) progressDialog.show();
        } catch (Exception ex) {
        }
        // The first argument is true only when the app is neither the booth nor the B2B build and
        // the product id is not "grammy". Offset and limit are mList.size() and limitLoad; with 20
        // rows loaded the request asks for rows 20 to 29.
        ModelFeeds.queryAllFeeds(!Global.isMydiosingBooth() && !Global.isB2B() && !Global.getProductId().equalsIgnoreCase("grammy"), Global.getUserId(), mList.size(), limitLoad,
                (results, offsets, limits, e) -> {
            // The spinner is stopped before checking the result so it never stays on after a
            // failed request.
            swipeRefreshLayout.setRefreshing(false);
                    if (e == null) {
                if (results != null && results.size() > 0) {
                    // Results equal to rows already in the list (by ModelFeeds.Item equality) are
                    // dropped before appending, so overlapping pages do not duplicate rows. An
                    // empty page leaves the list and offsetLoad unchanged.
                    results.removeAll(mList);
                    mList.addAll(results);
                    mAdapter.notifyDataSetChanged();
                    offsetLoad = offsetLoad + limitLoad;
                }

            } else {
                // The error snackbar appears only while the fragment is added to its activity.
                if(isAdded())
                     Helper.snackBar(e.toString());
            }
                    try {
                        progressDialog.hide();
                    } catch (Exception ex) {
                    }
        });
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed, cancelled and set to null so it does not outlive the fragment.
        // Callbacks that arrive later reach it only inside try blocks where they hide it.
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(ModelFeeds.Item item, int position) {

    }

    @Override
    public void onItemClickSing(int position) {
        progressDialog.show();
        QuerySongOne.querySongOne(Global.sessionId, String.valueOf(mList.get(position).songId), (results, e, errorCode) -> {
            try {
                progressDialog.hide();

            } catch (Exception ex) {
            }
            if (e == null) {
                // Error code 11020 shows the locked message, but processing still continues with
                // any results returned.
                if (errorCode != 0 && errorCode == 11020) {
                    Dialog.showMessage(getActivity(), getString(R.string.permitted_lock), getString(R.string.ok), DialogInterface::dismiss);
                }
                if (results != null && results.size() > 0) {
                    // The three booth branches depend on remaining time and the timer. With no
                    // time left and no timer running, buying a package is offered. With positive
                    // time and no timer, the user confirms first. With a running timer, singing
                    // starts straight away. A zero duration is caught by the first branch, so the
                    // second one only sees positive values.
                    if(Global.isMydiosingBooth() && Global.getRemainingDuration()<=0 && !Global.timerIsRunning){
                        Dialog.showBuyPackageConfirmation(requireActivity(), null, null);
                    }else if(Global.isMydiosingBooth() && Global.getRemainingDuration()>=0 && !Global.timerIsRunning ){
                        Dialog.showSingConfirmation(requireActivity(), null, ()->{
                            selectedSong = results.get(0);
                            // When validatePermission returns false the flow stops and
                            // selectedSong stays set, so the user has to tap again once
                            // permissions are granted.
                            if (!validatePermission()) {
                                return;
                            }
                            startSing(selectedSong, position);
                        }, null );
                    }else if(Global.isMydiosingBooth() && Global.timerIsRunning ){
                        selectedSong = results.get(0);
                        if (!validatePermission()) {
                            return ;
                        }
                        startSing(selectedSong, position);
                    }
                    else if (VerifyContest.isSctvKaraokeContest(requireActivity(), results.get(0).songId)) {
                        selectedSong = results.get(0);
                        if (!validatePermission()) {
                            return;
                        }
                        startSing(selectedSong, position);
                    } else {
                        // Guests are checked against the quota stored for their guestId. Other
                        // users are checked through their session with a signed timestamp.
                        if (Helper.readString("LOGIN_BY", "").equals("guest")) {

                            ModelSubscription.InfoRequest(Helper.readString("guestId", ""), null,
                                    null, null, (result, e2) -> {
                                        if (e2 == null) {
                                            // The guest may record while recordingCounter is above
                                            // zero; otherwise the subscription offer opens. If the
                                            // quota request fails (e2 not null), nothing happens.
                                            if (result.get(0).recordingCounter > 0) {
                                                // Allow to record
                                                selectedSong = results.get(0);
                                                if (!validatePermission()) {
                                                    return;
                                                }
                                                startSing(selectedSong, position);

                                            } else {
                                                showSubscriptionHabis("guest", results);
                                            }
                                        }
                                    });
                        } else {

                            String sessionId = Helper.readString("SESSIONID", "");
                            // This timestamp uses "yyyyMMdd HHmmss" with a space and the default
                            // locale. The like and block requests use "yyyyMMddHHmmss" with
                            // Locale.US. Helper.genSignature signs whatever string is passed.
                            String timestamp = (new SimpleDateFormat("yyyyMMdd HHmmss")).format(new Date());

                            ModelSubscription.InfoCountRegisteredUser(sessionId, timestamp, Helper.genSignature(timestamp, Global.salt),
                                    (result, e2) -> {
                                        if (result != null && result.recordingCounter > 0) {
                                            // Allow to record
                                            selectedSong = results.get(0);
                                            if (!validatePermission()) {
                                                return;
                                            }
                                            // Below five remaining recordings the user first sees
                                            // how many are left, and recording starts when Close
                                            // is pressed. For example, a counter of 3 shows the
                                            // message first, while 5 starts at once. If the
                                            // activity is finishing, neither the message nor the
                                            // recording happens.
                                            if (result.recordingCounter < 5) {
                                                String message = String.format(getResources().getString(R.string.quota_message), result.recordingCounter);
                                                if (!getActivity().isFinishing()) {
                                                    Dialog.showMessage(getActivity(), message, "Close", dialogInterface -> {
                                                        dialogInterface.dismiss();
                                                        startSing(selectedSong, position);
                                                    });
                                                }
                                            } else {
                                                startSing(selectedSong, position);
                                            }
                                        } else {

                                            // With no quota left, an active Google subscription
                                            // still allows recording; without one, the
                                            // subscription offer opens with login type "user".
                                            if (Utils.isGoogleSubscriptionActive()) {
                                                selectedSong = results.get(0);
                                                if (!validatePermission()) {
                                                    return;
                                                }
                                                startSing(selectedSong, position);

                                            } else {
                                                showSubscriptionHabis("user", results);
                                            }
                                        }
                                    });

                        }
                    }

                }
            }
        });


    }



    @Override
    public void onItemClickLike(int position) {
        // Booth and B2B builds replace liking with a star rating. The recording id is stored under
        // general.RECORDING_ID for whoever handles the submitted rating, and each star label shows
        // the token amount read from remote config under keys "1" to "5".
        if(Global.isMydiosingBooth() || Global.isB2B()) {
            Helper.writeInt(general.RECORDING_ID, mList.get(position).recordingId);
            try {
                Map<String, String> mydioStarsEquivalent = Helper.getMydioStarsEquivalent(FirebaseRemoteConfig.getInstance().getString(getString(R.string.mydio_star_rewards_recording)));
                String description = getString(R.string.token);
                AppRatingDialog.Builder builder = new AppRatingDialog.Builder()
                        .setPositiveButtonText("Submit")
                        .setNegativeButtonText("Cancel")
                        .setNoteDescriptions(Arrays.asList(
                                "1 Star = " + mydioStarsEquivalent.get("1") + " " + description,
                                "2 Star = " + mydioStarsEquivalent.get("2") + " " + description,
                                "3 Star = " + mydioStarsEquivalent.get("3") + " " + description,
                                "4 Star = " + mydioStarsEquivalent.get("4") + " " + description,
                                "5 Star = " + mydioStarsEquivalent.get("5") + " " + description
                        ))
                        .setNoteDescriptionTextColor(R.color.star_yellow)
                        .setDefaultRating(1)
                        .setNumberOfStars(5)
                        .setTitle("Rate this KARAFUN")
                        .setDescription("Please give your " + description + "!" + "\n")
                        .setCommentInputEnabled(false)
                        .setStarColor(R.color.star_yellow)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false);
                builder.create(this.getActivity()).show();
            } catch (Exception e) {
                Toast.makeText(getContext(), "Something went wrong. Try again later", Toast.LENGTH_SHORT).show();
            }
        }else {
            final int position1 = position;
            //start the animation when the like button is pressed
            ivLike = mLayoutManager.findViewByPosition(position).findViewById(R.id.iv_like);
            tvLikeCount = mLayoutManager.findViewByPosition(position).findViewById(R.id.feed_like_count);
            tvLikeStatus = mLayoutManager.findViewByPosition(position).findViewById(R.id.tvLikeStatus);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            ivLike.startAnimation(animation);
            Integer likeStatus = (Integer) ivLike.getTag();
            Integer likeStatusCounter = (likeStatus == null) ? 0 : likeStatus;
            String status = tvLikeStatus.getText().toString();
            // The hidden tvLikeStatus text holds the row's like state: "0" sends a like, "1" sends
            // an unlike, and any other text does nothing. ivLike's tag is read but does not affect
            // the choice.
            switch (status) {
                case "0":
                    likes(position1);
                    break;
                case "1":
                    unlikes(position1);
                    break;
            }
        }
    }

    /**
     * Sends a like for the row's recording with key "0", the session, a yyyyMMddHHmmss timestamp
     * and its signature. On success the server's countLike is stored on the item and shown in the
     * row.
     */
    private void likes(int pos) {
        String id = String.valueOf(mList.get(pos).recordingId);
        String session = Global.sessionId;
        String key = "0";
        //generate time now
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String now = sdf.format(new Date());
        //generate signature
        String signature = Helper.genSignature(now, Global.salt);

        progressDialog.show();
        // Only a successful reply changes the row. A request error (e not null) leaves the heart
        // and count as they were.
        ModelLike.LikeRecording(key, id, session, now, signature, (object, e) -> {
            try {
                progressDialog.hide();
            } catch (Exception ex) {
            }
            if (e == null) {
                try {
                    int countLike = object.getInt("countLike");
                    // The row is looked up again through keepLikeCount because the views found in
                    // onItemClickLike may belong to another position by the time the reply
                    // arrives.
                    View row = keepLikeCount(pos, countLike);
                    if (row == null) return;
                    ImageView ivLike = row.findViewById(R.id.iv_like);
                    TextView tvLikeCount = row.findViewById(R.id.feed_like_count), tvLikeStatus = row.findViewById(R.id.tvLikeStatus);
                    ivLike.setBackground(getResources().getDrawable(R.drawable.ic_heart_red));
                    // Setting the status to "1" makes the next tap on this row send an unlike.
                    tvLikeStatus.setText("1");
                    //set count like
                    tvLikeCount.setText(String.valueOf(countLike));
                } catch (JSONException ex) {
                    Helper.snackBar(ex.toString());
                }
            }

        });

    }

    /**
     * Keeps a like reply's count in the row's item and returns the row's view, looked up again as
     * another row may have been tapped or the list scrolled since. A row out of sight is bound
     * again from its item, and null is returned.
     */
    private View keepLikeCount(int pos, int countLike) {
        mList.get(pos).countLike = countLike;
        View row = mLayoutManager.findViewByPosition(pos);
        if (row == null)
            mAdapter.notifyItemChanged(pos);
        return row;
    }

    /**
     * Mirror of likes: key "1" asks the server to remove the like, and a success shows the blank
     * heart with status "0".
     */
    private void unlikes(int pos) {
        String id = String.valueOf(mList.get(pos).recordingId);
        String session = Global.sessionId;
        String key = "1";
        //generate time now
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String now = sdf.format(new Date());
        //generate signature
        String signature = Helper.genSignature(now, Global.salt);

        progressDialog.show();
        ModelLike.unLikeRecording(key, id, session, now, signature, (object, e) -> {
            try {
                progressDialog.hide();
            } catch (Exception ex) {
            }
            if (e == null) {
                try {
                    int counLike = object.getInt("countLike");
                    View row = keepLikeCount(pos, counLike);
                    if (row == null) return;
                    ImageView ivLike = row.findViewById(R.id.iv_like);
                    TextView tvLikeCount = row.findViewById(R.id.feed_like_count), tvLikeStatus = row.findViewById(R.id.tvLikeStatus);
                    ivLike.setBackground(getResources().getDrawable(R.drawable.ic_heart_blank));
                    tvLikeStatus.setText("0");

                    //set count like
                    tvLikeCount.setText(String.valueOf(counLike));
                } catch (JSONException ex) {
                    Helper.snackBar(ex.toString());
                }

            }

        });


    }

    @Override
    public void onItemClickShare(int position) {
        // The share icon is looked up only to keep it in ivShare. The row must be on screen for
        // this lookup to succeed.
        ivShare = mLayoutManager.findViewByPosition(position).findViewById(R.id.iv_share);
        shareKarafun(position);

    }


    @Override
    public void onSuccess(Sharer.Result result) {

    }

    @Override
    public void onError(FacebookException error) {
    }

    @Override
    public void onCancel() {
    }

    /**
     * Asks the server for a share link for the row's recording. A reply with "shareUrl" opens the
     * system share chooser with text built from the user's name, the recording title and the
     * author's name. A reply with "error" shows that message, and a request failure shows the
     * exception message.
     */
    private void shareKarafun(int pos) {
        progressDialog.show();
        _Share.queryShare(String.valueOf(mList.get(pos).recordingId), (result, e) -> {
            try {
                progressDialog.hide();
            } catch (Exception ex) {
            }
            if (e == null) {
                if (result.has("shareUrl")) {
                    try {

                        String myname = mList.get(pos).name;
                        String recording = mList.get(pos).title;
                        // The author's name fills two placeholders of str_share_karafun, so the
                        // resource expects five arguments in this order.
                        String text = getString(R.string.str_share_karafun,
                                Global.name,
                                recording,
                                myname,
                                myname,
                                result.getString("shareUrl"));
                        progressDialog.dismiss();
                        Helper.shareChooser(getActivity(), recording, text);

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else if (result.has("error")) {
                    try {
                        Toast.makeText(getActivity(), result.getString("error"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                }
            } else {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }
    boolean validatePermission() {
        // Asks for storage, camera and microphone permissions with request code 1000. Every sing
        // path calls startSing only when this returns true.
        return HelperPermission.requests(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO},
                1000);


    }
    private void startSing(QuerySongOne.Item dataSong, int pos) {
        if (dataSong == null) return;

        // The title comes from the feed item's title and the artist from the queried song. The URL, song
        // id and vocal position come from the queried song.
        String singTitle = mList.get(pos).title;
        String singArtist = dataSong.artist;
        int songId = dataSong.songId;
        String url = String.valueOf(dataSong.song);
        int vocalPos = dataSong.vocalPos;
        // The URL is String.valueOf(dataSong.song), so a null song becomes the text "null" rather
        // than a null extra.
        ScreenRecording.startActivity(getContext(), url, singTitle , singArtist, songId, vocalPos);
    }
    /**
     * Guests reach this when choosing unlimited recordings. Register opens the login screen as a
     * new task that clears the existing one and finishes this activity. Close app only finishes
     * the activity, and Cancel just dismisses.
     */
    public void showNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.cannot_select_menu)
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
                .setPositiveButton(R.string.register, (dialogInterface, i) -> {
                    startActivity(new Intent(getContext(), ScreenLogin.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    getActivity().finish();

                })
                .setNeutralButton(R.string.close_app, (dialogInterface, i) -> {
                    getActivity().finish();

                }).show();

    }
    /**
     * The choice is recognised by comparing the tapped label with the string resources, so the
     * labels passed to DialogNew and those compared here must stay the same. Nothing is shown
     * while the activity is finishing.
     */
    private void showSubscriptionHabis(String login_by, List<QuerySongOne.Item> result) {
        if (!getActivity().isFinishing()) {
            DialogNew.showMessage(getActivity(), getString(R.string.subscribe_to_get_unlimited_recording), getString(R.string.watch_rewarded_video), getString(R.string.get_unlimited_recordings), (dialogInterface, s) -> {
                if (s.equals(getString(R.string.watch_rewarded_video))) {
                    dialogInterface.dismiss();
                    // The rewarded-video screen gets the first queried song's URL, title, artist,
                    // id and vocal position as extras. An empty result list just closes the
                    // dialog.
                    if (!result.isEmpty()) {
                        QuerySongOne.Item dataSong = result.get(0);

                        Intent goToNextActivity = new Intent(getActivity(), RecordingRewardedVideoActivity.class);
                        goToNextActivity.putExtra("url", dataSong.song);
                        goToNextActivity.putExtra("title", dataSong.title);
                        goToNextActivity.putExtra("artist", dataSong.artist);
                        goToNextActivity.putExtra("songId", dataSong.songId);
                        goToNextActivity.putExtra("vocalPos", dataSong.vocalPos);
                        getActivity().startActivity(goToNextActivity);
                    }
                } else if (s.equals(getString(R.string.get_unlimited_recordings))) {
                    dialogInterface.dismiss();
                    if (login_by.equals("guest")) {
                        showNotice();
                    } else {
                        // Signed-in users go to billing with pagerPayment 1; guests must register
                        // first through showNotice.
                        startActivity(new Intent(getContext(), ScreenBilling.class).putExtra("pagerPayment", 1));

                    }
                }
            });
        }
    }


    @Override
    public void onItemClickReport(ModelFeeds.Item item) {
        progressDialog.show();
        ModelReport.getReportCategories((results, e) -> {
            progressDialog.dismiss();
            if (e != null) {
                Toast.makeText(getContext(), "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
                return;
            }
            DialogVideoReport dialogVideoReport = new DialogVideoReport(getContext(), results, (r, reason_text) -> {
                progressDialog.show();
                ModelReport.sendReport(item.recordingId, r, reason_text, (success, e2) -> {
                    progressDialog.dismiss();
                    if (success) {
                        Toast.makeText(getContext(), "This video has been reported", Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(getContext(), "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
                    }
                });
            });
            dialogVideoReport.show();
        });
    }

    @Override
    public void onItemClickBlockUser(ModelFeeds.Item item) {
        // The progress dialog is shown once the block is confirmed and dismissed in the block
        // callback.
        Dialog.showMessage(getContext(), "Are you sure want to block " + item.name, "Yes", "Cancel", v -> {
            progressDialog.show();
            String sessionId = Global.sessionId;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            String timestamp = sdf.format(new Date());
            String signature = Helper.genSignature(timestamp, Global.salt);
            // The author is identified by nameId converted to text. The list is refreshed whether
            // or not the block succeeded; a success (result 1) also shows a toast.
            ModelFollowers.blockUser(item.nameId + "", sessionId, timestamp, signature,
                    (result, e) -> {
                        if (e != null) {
                            Helper.snackBar(e.toString());
                        } else if (result == 1) {
                            Toast.makeText(getContext(), "You will not see recording by " + item.name + " anymore", Toast.LENGTH_SHORT).show();


                        }
                        progressDialog.dismiss();
                        onRefresh();


                    }
            );
        });

    }

    @Override
    public void onItemClickListen(ModelFeeds.Item item, int pos) {
        progressDialog.show();
        // ScreenListen.startActivity hands back the Intent to launch. It is started for result
        // with code 7890 only while the fragment is attached and its activity is not finishing, so
        // onActivityResult can update this row afterwards.
        ScreenListen.startActivity(getContext(), String.valueOf(item.recordingId), pos, results -> {
            try {
                progressDialog.hide();
            } catch (Exception ex) {
            }
            if (!isDetached() && getActivity() != null && !getActivity().isFinishing()) {
                startActivityForResult(results, 7890);
            }
        });
    }

    @Override
    public void onItemClickUsername(ModelFeeds.Item item, int pos, ImageView ivUsername) {
        // Global.menu is set to 8 before opening the profile screen, and the username image is the
        // shared element of the transition.
        Global.menu = 8;
        Intent goToNextActivity = new Intent(getContext(), ScreenPeople.class);
        goToNextActivity.putExtra("user_id", String.valueOf(item.nameId));
        goToNextActivity.putExtra("isFollow", true);
        startActivity(goToNextActivity,
                ActivityOptionsCompat
                        .makeSceneTransitionAnimation(
                                (Activity) getContext(),
                                ivUsername,
                                getString(R.string.profile)
                        ).toBundle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results are handled only while the static flag is false. Assigning false inside the
        // branch leaves the flag as it was.
        if(!ignoreOnActivityResult){
            ignoreOnActivityResult = false;
            if (requestCode == 7890 && data != null) {
                String rec_id = data.getStringExtra(ScreenListen.INT_RECORDING_ID);
                // The position comes back from the listen screen, with 0 as the default. It must
                // still be a valid index in mList when the reply arrives, or get(position) throws.
                int position = data.getIntExtra("position", 0);

                if (getActivity() != null && !getActivity().isFinishing())
                    progressDialog.show();
                // Fetches the recording again (offset 0, limit 10) and copies the first result's
                // fields into the listened row, so counts such as countListen and countLike shown
                // in the feed match the server. An error or an empty reply leaves the row as it
                // was.
                ModelListen.queryByRecordingID(rec_id, 0, 10, (results, e) -> {
                    if (e == null) {
                        if (results != null && results.size() > 0) {
                            mList.get(position).time = results.get(0).time;
                            mList.get(position).countListen = results.get(0).countListen;
                            mList.get(position).name = results.get(0).name;
                            mList.get(position).countLike = results.get(0).countLike;
                            mList.get(position).urlProfile = results.get(0).urlProfile;
                            mList.get(position).recordingId = results.get(0).recordingId;
                            mList.get(position).title = results.get(0).title;
                            mList.get(position).urlRecording = results.get(0).urlRecording;
                            mList.get(position).nameId = results.get(0).nameId;
                            mList.get(position).songId = results.get(0).songId;
                            mList.get(position).urlPicSong = results.get(0).urlPicSong;
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    try {
                        progressDialog.hide();
                    } catch (Exception ex) {
                    }
                });

            }
        }
    }
    @Override
    public void passDataToFragment(String someValue) {
        // The filter text is kept in stringValue and applied through the adapter's setFilter;
        // mList itself is not changed.
        stringValue = someValue;
        ((FeedAdapter) recyclerView.getAdapter()).setFilter(stringValue);
    }

    @Override
    public void onRefresh() {
        // Clearing mList before prepareData makes the request offset 0, so a refresh reloads from
        // the first page. offsetLoad is not reset here.
        mList.clear();
        mLayoutManager.removeAllViews();
        prepareData();
        // Refreshing is set only after prepareData. On a call from code, such as after a block or
        // on resume, the progress dialog therefore shows as well, while a user pull-down already
        // has the spinner running and skips the dialog.
        swipeRefreshLayout.setRefreshing(true);
        // A new scroll listener begins its page count from zero for the reloaded list. The
        // previous listener is removed from the RecyclerView first.
        recyclerView.removeOnScrollListener(endScrollListener);
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                prepareData();

            }
        };
        recyclerView.addOnScrollListener(endScrollListener);

    }
}
