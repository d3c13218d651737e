/*
 * Shows a paged feed of top recordings in a RecyclerView using a three-column custom grid in which
 * some cells are larger, and routes taps either to the listen screen or to a user profile.
 * onCreateView builds the layout manager and adapter, then calls prepareData. prepareData queries
 * the server at offsetLoad and appends new items to mList, the list the adapter also holds. When
 * the listen screen returns, onActivityResult re-queries that recording and copies its fresh
 * fields into the row at the returned position. onRefresh resets the offset and the list before
 * loading again.
 */
package com.evromex.mydiosingapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ads.control.ads.AperoAd;
import com.ads.control.ads.nativeAds.AperoAdAdapter;
import com.ads.control.ads.nativeAds.AperoAdPlacer;
import com.ads.control.ads.wrapper.ApAdValue;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evromex.adapter.ListenAdsAdapter;
import com.evromex.config.Global;
import com.evromex.library.CustomGridLayoutManager;
import com.evromex.library.Helper;
import com.evromex.model.ModelFollowers;
import com.evromex.model.ModelListen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentKarafie extends Fragment implements ListenAdsAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, ListenAdsAdapter.EventListener {

    final String TAG = FragmentKarafie.class.getSimpleName();

    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;

    private View root;

    private FloatingActionButton btn_scrolltop;

    private CustomGridLayoutManager customGridLayoutManager;

    private ListenAdsAdapter mAdapter;

    private AperoAdAdapter adAdapter;

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * offsetLoad is the server offset of the next page and grows by limitLoad (50) only after a
     * non-empty page, so two successful loads move it 0 → 50 → 100.
     */
    private int offsetLoad = 0, limitLoad = 50;

    /**
     * The adapter receives this same list, so changes made here appear on screen once
     * notifyDataSetChanged is called.
     */
    private List<ModelListen.Item> mList = new ArrayList<>();
    private int position;
    FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_karafie, container, false);

        progressDialog = Helper.progressDialog(getContext());

        recyclerView = root.findViewById(R.id.list_listen);

        // The span lookup makes every index whose remainder mod 18 is 0 or 10 a 2×2 cell and all
        // others 1×1. With 3 columns, indexes 0, 10, 18 and 28 are large, while index 5 is small.
        customGridLayoutManager = new CustomGridLayoutManager(index -> {
            if ((index % 18 == 0) || (index % 18 == 10))
                return new CustomGridLayoutManager.SpanInfo(2, 2);
            else
                return new CustomGridLayoutManager.SpanInfo(1, 1);
        }, 3, 1.f);

        // The fragment is passed as both the item click listener and the event listener. The
        // Remote Config boolean is read once, here, when the adapter is built.
        mAdapter = new ListenAdsAdapter(getActivity().getApplicationContext(), mList, this, this,
                getActivity(), mFirebaseRemoteConfig.getBoolean("apero_native_home_top_feeds"));

        recyclerView.setLayoutManager(customGridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        swipeRefreshLayout = root.findViewById(R.id.refresh);
        // The swipe gesture is disabled right after the listener is set, so isRefreshing stays
        // false and prepareData falls back to showing the progress dialog.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);

        btn_scrolltop = root.findViewById(R.id.btn_scrolltop);
        btn_scrolltop.setOnClickListener(view -> recyclerView.smoothScrollToPosition(0));

        // The first page loads only after swipeRefreshLayout is assigned, because prepareData
        // reads it.
        prepareData();

        return root;

    }
    /**
     * Wraps mAdapter in the ad library's fixed-position native ad adapter. The listener callbacks
     * below only log.
     */
    private void loadNativeAd() {
        adAdapter = AperoAd.getInstance().getNativeFixedPositionAdapter(getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", R.layout.ads_native, R.layout.layout_native_medium, mAdapter, new AperoAdPlacer.Listener() {
            @Override
            public void onAdLoaded(int position) {
                Log.d("NATIVE ADAPTER", "loaded");
            }

            @Override
            public void onAdRemoved(int position) {
                Log.d("NATIVE ADAPTER", "remove");

            }

            @Override
            public void onAdClicked() {
                Log.d("NATIVE ADAPTER", "click");

            }

            @Override
            public void onAdRevenuePaid(@NonNull ApAdValue adValue) {
                Log.d("NATIVE ADAPTER", "reveneue");

            }

            @Override
            public void onAdImpression() {
                Log.d("NATIVE ADAPTER", "impres");

            }

            @Override
            public void onAdLoadFail(@NonNull View adView, int position) {
                AperoAdPlacer.Listener.super.onAdLoadFail(adView, position);
                Log.d("NATIVE ADAPTER", "failed");

            }

            @Override
            public void onAdPopulate(View adView, int position) {
                AperoAdPlacer.Listener.super.onAdPopulate(adView, position);
                Log.d("NATIVE ADAPTER", "populated");

            }

            @Override
            public void onAdBindHolder(View view, int position) {
                AperoAdPlacer.Listener.super.onAdBindHolder(view, position);
                Log.d("NATIVE ADAPTER", "bind");

            }
        }, 0);


        // Swaps the RecyclerView over to the wrapping adapter, so the feed rows are then served
        // through it.
        recyclerView.setAdapter(adAdapter.getAdapter());
    }
    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void prepareData() {

        // Shows the blocking dialog only when the refresh indicator is not already signalling a
        // load.
        if (!swipeRefreshLayout.isRefreshing())
            progressDialog.show();

        ModelListen.queryTopFeeds(1, offsetLoad, limitLoad, (list, total, pageCount, e) -> {
            swipeRefreshLayout.setRefreshing(false);

            // Any exception thrown by dismiss is swallowed so that a late callback does not crash
            // the fragment.
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }

            if (e == null) {
                if (list != null && list.size() > 0) {
                    // Items already in mList, judged by equals, are dropped before appending. A
                    // page of 50 with 3 repeats adds 47 rows, but the offset still advances by the
                    // full 50.
                    list.removeAll(mList);
                    mList.addAll(list);

                    mAdapter.notifyDataSetChanged();

                    offsetLoad += limitLoad;
                }
            } else if (isAdded()) {
                Helper.snackBar(e.toString());
            }

        });

    }

    @Override
    public void onItemClick(ModelListen.Item obj, int position) {

    }

    @Override
    public void onItemClickListen(ModelListen.Item obj, final int position) {

        // The dialog stays up until ScreenListen hands back its intent.
        progressDialog.show();

        String nameId = String.valueOf(obj.nameId);

        // Request code 7890 is matched in onActivityResult, which reads the row index back from
        // the result's "position" extra.
        ScreenListen.startActivity(getContext(), String.valueOf(obj.recordingId), position,
                intent -> {

                    try {
                        progressDialog.dismiss();
                    } catch (Exception ignored) { }

                    // The screen opens only while the host activity is alive and the fragment is
                    // not detached.
                    if (getActivity() != null && !getActivity().isFinishing() && !isDetached())
                        startActivityForResult(intent, 7890);

                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 7890) {
            if (data == null)
                return;

            String recordingId = data.getStringExtra(ScreenListen.INT_RECORDING_ID);
            // A missing extra falls back to 0, so the first row is the one updated.
            int position = data.getIntExtra("position", 0);

            if (!swipeRefreshLayout.isRefreshing())
                progressDialog.show();

            // Asks for up to 10 matches, but only the first result is used.
            ModelListen.queryByRecordingID(recordingId, 0, 10,
                    (list, e) -> {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ignored) { }

                        if (e == null) {
                            if (list != null && list.size() > 0) {

                                // Copies eleven fields onto the existing item in place, so the
                                // object in mList keeps its identity while its shown data is
                                // refreshed.
                                mList.get(position).time = list.get(0).time;
                                mList.get(position).countListen = list.get(0).countListen;
                                mList.get(position).name = list.get(0).name;
                                mList.get(position).countLike = list.get(0).countLike;
                                mList.get(position).urlProfile = list.get(0).urlProfile;
                                mList.get(position).recordingId = list.get(0).recordingId;
                                mList.get(position).title = list.get(0).title;
                                mList.get(position).urlRecording = list.get(0).urlRecording;
                                mList.get(position).nameId = list.get(0).nameId;
                                mList.get(position).songId = list.get(0).songId;
                                mList.get(position).urlPicSong = list.get(0).urlPicSong;

                                mAdapter.notifyDataSetChanged();

                            }
                        }
                    });

        }

    }

    @Override
    public void onIconClick(ModelListen.Item obj, int position, ImageView view) {

        // Guest logins get no profile navigation.
        if ("guest".equals(Global.LOGINBY)) {
            return;
        }

        String userIdHim = String.valueOf(obj.nameId);
        String userIdMe = Global.sessionId;
        // The 14-digit US-locale timestamp and a signature built from it with Global.salt are sent
        // together with the follow query.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                .format(new Date());
        String sig = Helper.genSignature(timeStamp, Global.salt);

        progressDialog.show();

        ModelFollowers.isFollowing(userIdHim, userIdMe, timeStamp, sig,
                Global.getUserId(), (i, e) -> {

                    try {
                        progressDialog.dismiss();
                    } catch (Exception ignored) {
                    }

                    if (e == null && isAdded()) {

                        Global.menu = 8;

                        Intent intent = new Intent(getActivity().getApplicationContext(),
                                ScreenPeople.class);
                        intent.putExtra("user_id", String.valueOf(obj.nameId));

                        // A callback value of 1 sets the isFollow extra to true, and any other
                        // value sets it to false.
                        if (i == 1)
                            intent.putExtra("isFollow", true);
                        else
                            intent.putExtra("isFollow", false);

                        View sharedView = view;
                        String transitionName = getString(R.string.profile);

                        // A shared-element transition runs from the tapped image under the
                        // R.string.profile name. The context is cast to Activity for this.
                        ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat
                                .makeSceneTransitionAnimation((Activity) getContext(), sharedView,
                                        transitionName);
                        startActivity(intent, transitionActivityOptions.toBundle());

                    } else if (isAdded()) {
                        Helper.snackBar(e.toString());
                    }

                });
    }

    @Override
    public void onRefresh() {

        // Resets the offset, empties the shared list and drops the laid-out views before loading
        // the first page again.
        offsetLoad = 0;
        mList.clear();
        customGridLayoutManager.removeAllViews();

        prepareData();

    }

}
