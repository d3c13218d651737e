/*
 * Fragment that shows recordings from ModelListen.queryTopFeeds in a mixed-size grid. It loads
 * pages of limitLoad (50) items and appends them to mList, which ListenAdapter renders.
 * prepareData runs on creation and after onRefresh resets paging, and offsetLoad advances only
 * when a page arrives with items. Tapping a recording opens ScreenListen with request code 7890;
 * onActivityResult then re-queries that recording and copies its fresh fields into the tile at the
 * returned position. Tapping a profile icon checks follow status before opening ScreenPeople.
 */
package com.evromex.mydiosingapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evromex.adapter.ListenAdapter;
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

public class KarafunFragment extends Fragment implements ListenAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, ListenAdapter.EventListener {
    private static final String TAG = "KarafunFragment";

    private RecyclerView recyclerView;
    private CustomGridLayoutManager customGridLayoutManager;
    private ProgressDialog pd;
    /**
     * Passed to ListenAdapter at creation; every change here is followed by notifyDataSetChanged
     * so the grid stays in step.
     */
    private List<ModelListen.Item> mList = new ArrayList<>();
    private ListenAdapter mAdapter;
    /**
     * Offset for the next page request: 0 after onRefresh, then 50, 100 and so on after each
     * non-empty page.
     */
    private int offsetLoad = 0;
    private final int limitLoad = 50;
    SwipeRefreshLayout swipeRefreshLayout;

    public KarafunFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_karafun, container, false);
        pd = Helper.progressDialog(getContext());


        recyclerView =  rootView.findViewById(R.id.list_listen);
        // every 18 items, positions 0 and 10 take a 2x2 cell
        customGridLayoutManager = new CustomGridLayoutManager(
                i -> {
                    // For example, i=28 gives 28 % 18 = 10 and a large tile, i=36 gives 0 and a
                    // large tile, and i=1 gives a 1x1 tile.
                    if (i % 18 == 0 || i % 18 == 10)
                        return new CustomGridLayoutManager.SpanInfo(2, 2);
                    else
                        return new CustomGridLayoutManager.SpanInfo(1, 1);
                }, 3, 1f);

        mAdapter = new ListenAdapter(getActivity().getApplicationContext(), mList, this,this);

        recyclerView.setLayoutManager(customGridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        swipeRefreshLayout =   rootView.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setRefreshing(false);
        // Pull-to-refresh is disabled, so a swipe gesture doesn't call onRefresh.
        swipeRefreshLayout.setEnabled(false);

        FloatingActionButton fab =   rootView.findViewById(R.id.btn_scrolltop);
        fab.setOnClickListener(v -> recyclerView.smoothScrollToPosition(0));

        prepareData();
        return rootView;
    }

    @Override
    public void onRefresh() {
        // Paging restarts at the first page: the offset and list are reset and the old views
        // dropped before reloading, so no stale tiles remain.
        offsetLoad = 0;
        mList.clear();
        customGridLayoutManager.removeAllViews();
        prepareData();
    }

    /**
     * Implements a listener method of ListenAdapter, which receives this fragment as its
     * listeners, so page loads can be requested through the adapter as well.
     */
    @Override
    public void prepareData() {

        // The progress dialog is skipped while the swipe spinner already shows progress.
        if (!swipeRefreshLayout.isRefreshing())
            pd.show();
        ModelListen.queryTopFeeds(-1, this.offsetLoad, limitLoad,
                (list, l, i, e) -> {
                    swipeRefreshLayout.setRefreshing(false);

                    // Any exception from dismiss is ignored, so the result handling below still
                    // runs.
                    try {
                        pd.dismiss();
                    } catch (Exception ignored) {
                    }
                    if (e == null) {
                        if (list != null && list.size() > 0) {
                            // Drops returned items equal to ones already shown, so an overlapping
                            // page adds no duplicate tiles.
                            list.removeAll(mList);
                            mList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            // The offset advances by the full page size even when removeAll shrank
                            // the page: with 3 duplicates in 50 rows, 47 are added and the offset
                            // still goes from 50 to 100. An empty or failed page leaves the offset
                            // unchanged.
                            offsetLoad += limitLoad;
                        }

                    }
                });
    }

    @Override
    public void onItemClickListen(ModelListen.Item modelListen, int adapterPosition) {
        pd.show();
        String name_id = String.valueOf(modelListen.nameId);

        // The intent arrives asynchronously, so it is started only if the activity is still alive
        // and the fragment attached; 7890 is the code onActivityResult checks.
        ScreenListen.startActivity(getContext(), String.valueOf(modelListen.recordingId), adapterPosition, intent -> {
            try {
                pd.dismiss();
            } catch (Exception ignored) {
            }
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached())
                startActivityForResult(intent, 7890);
        });
    }

    @Override
    public void onItemClick(ModelListen.Item item, int position) {

    }

    @Override
    public void onIconClick(ModelListen.Item modelListen, int i, ImageView view ) {
        // Guests get no action; other users need a signed follow-status query first.
        if ("guest".equals(Global.LOGINBY)) {

        } else {

            String name_id = String.valueOf(modelListen.nameId);
            String session_id = Global.sessionId;
            // Locale.US keeps the timestamp digits in ASCII whatever the device locale; the
            // payload is then signed with Global.salt.
            String payLoad = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            String signature = Helper.genSignature(payLoad, Global.salt);


            pd.show();

            ModelFollowers.isFollowing(name_id, session_id, payLoad, signature, Global.getUserId(), (status, e) -> {
                try {
                    pd.dismiss();
                } catch (Exception ignored) {
                }

                if (e == null && isAdded()) {
                    Global.menu = 8;
                    Intent intent = new Intent(getActivity().getApplicationContext(), ScreenPeople.class);
                    intent.putExtra("user_id", String.valueOf(modelListen.nameId));

                    // Status 1 means following; any other value opens the profile as not followed.
                    if(status == 1)
                        intent.putExtra("isFollow",true);
                    else
                        intent.putExtra("isFollow",false);

                    // The shared-element transition starts from the tapped icon; getContext() is
                    // cast to Activity, so the host must be one.
                    startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) getContext(), view, getString(R.string.profile)).toBundle());
                } else {
                    // Also reached when e is null but the fragment is detached; in that case
                    // isAdded() is false and nothing is shown.
                    if(isAdded())
                        Helper.snackBar(e.toString());
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 7890) {
            if (data != null) {
                // Both extras default to 0 when missing, so an absent position refreshes the first
                // tile.
                String id = String.valueOf(data.getIntExtra(ScreenListen.INT_RECORDING_ID, 0));
                int position = data.getIntExtra("position", 0);
                if (!swipeRefreshLayout.isRefreshing())
                    pd.show();
                // Only the first result is used. Its 11 fields overwrite the existing item at
                // position in place, so tile 4 gets the fresh values of the recording opened from
                // tile 4.
                ModelListen.queryByRecordingID(id, 0, 10, (list, e) -> {
                    try {
                        pd.dismiss();
                    } catch (Exception ignored) {
                    }
                    if (e == null) {
                        if (list != null && list.size() > 0) {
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
    }
}
