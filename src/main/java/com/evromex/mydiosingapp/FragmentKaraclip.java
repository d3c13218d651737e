/*
 * Shows top-feed recordings in a grid where some tiles span two cells, loading them in pages of
 * 50. prepareData fetches each page starting at offsetLoad and appends rows not already in mList.
 * Tapping a recording opens ScreenListen; on return, the entry at the reported position is
 * refreshed in place from a single-recording query. Tapping a user's icon checks the follow state
 * and opens their profile, unless the login is a guest.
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

public class FragmentKaraclip extends Fragment implements ListenAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,ListenAdapter.EventListener {
    final String TAG="FragmentKaraclip";

    private View root;
    private RecyclerView recyclerView;
    private CustomGridLayoutManager customGridLayoutManager;
    private ListenAdapter mAdapter;
    private List<ModelListen.Item> mList = new ArrayList<>();
    private ProgressDialog pd;
    /**
     * offsetLoad advances by limitLoad after each non-empty page, for example 0, then 50, then
     * 100.
     */
    private int offsetLoad = 0,limitLoad=50;
    SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton btn_scrolltop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_karaclip, container, false);
        pd = Helper.progressDialog(getContext());
        recyclerView = root.findViewById(R.id.list_listen);
        // Position i gets a 2x2 tile when i mod 18 is 1 or 9 and a 1x1 tile otherwise, so
        // positions 1, 9, 19 and 27 are large.
        customGridLayoutManager = new CustomGridLayoutManager(i -> {
            int rem = i % 18;
            if (rem == 1 || rem == 9)
                return new CustomGridLayoutManager.SpanInfo(2, 2);
            return new CustomGridLayoutManager.SpanInfo(1, 1);
        }, 3, 1);
        mAdapter = new ListenAdapter(getActivity().getApplicationContext(), mList, this,this);
        recyclerView.setLayoutManager(customGridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        swipeRefreshLayout = root.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setRefreshing(false);
        // The refresh gesture starts disabled and is not enabled anywhere in this class.
        swipeRefreshLayout.setEnabled(false);

        btn_scrolltop = root.findViewById(R.id.btn_scrolltop);
        btn_scrolltop.setOnClickListener(view -> recyclerView.smoothScrollToPosition(0));
        prepareData();

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onItemClickListen(ModelListen.Item item, int position) {
        // pd stays up until ScreenListen hands back the intent it builds.
        pd.show();
        String name = String.valueOf(item.nameId);
        ScreenListen.startActivity(getContext(), String.valueOf(item.recordingId), position, intent -> {
            try {
                pd.dismiss();
            } catch (Exception e) {

            }

            // Guards against starting the activity after the fragment has been removed while the
            // intent was being prepared.
            if (isAdded()) {
                // 7890 is matched in onActivityResult to refresh the tapped entry.
                startActivityForResult(intent, 7890);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7890) {
            if (data != null) {
                String recordingId = data.getStringExtra(ScreenListen.INT_RECORDING_ID);
                // A missing position defaults to 0, so the first entry would be the one
                // overwritten.
                int p = data.getIntExtra("position", 0);

                if (!swipeRefreshLayout.isRefreshing()) pd.show();
                // Queries the single recording, then copies the first row's fields into the
                // existing item at p. The tile keeps its position instead of being reloaded.
                ModelListen.queryByRecordingID(recordingId, 0, 10, (list, ex) -> {
                    try {pd.dismiss();}catch (Exception e){}
                    if (ex == null) {
                        if (list != null && list.size() > 0) {
                            mList.get(p).time = list.get(0).time;
                            mList.get(p).countListen = list.get(0).countListen;
                            mList.get(p).name = list.get(0).name;
                            mList.get(p).countLike = list.get(0).countLike;
                            mList.get(p).urlProfile = list.get(0).urlProfile;
                            mList.get(p).recordingId = list.get(0).recordingId;
                            mList.get(p).title = list.get(0).title;
                            mList.get(p).urlRecording = list.get(0).urlRecording;
                            mList.get(p).nameId = list.get(0).nameId;
                            mList.get(p).songId = list.get(0).songId;
                            mList.get(p).urlPicSong = list.get(0).urlPicSong;
                            mAdapter.notifyDataSetChanged();
                        }

                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(ModelListen.Item item, int position) {
    }

    @Override
    public void onIconClick(ModelListen.Item item, int position, ImageView imageView) {
        // Guest logins cannot open profiles; the tap does nothing.
        if (!"guest".equals(Global.LOGINBY)) {
            String user_id = String.valueOf(item.nameId);
            String sessionId = Global.sessionId;
            String dateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            String signature = Helper.genSignature(dateTime, Global.salt);
            String loginUserId = Global.getUserId();

            pd.show();
            ModelFollowers.isFollowing(user_id, sessionId, dateTime, signature, loginUserId, (isFollowing, e) -> {
                try {pd.dismiss();}catch (Exception i){}

                if (e == null && isAdded()) {
                    Global.menu = 8;
                    Intent intent = new Intent(getActivity().getApplicationContext(), ScreenPeople.class);
                    intent.putExtra("user_id", String.valueOf(item.nameId));
                    // The server reports following as the integer 1; any other value opens the
                    // profile as not followed.
                    if (isFollowing == 1)
                        intent.putExtra("isFollow", true);
                    else
                        intent.putExtra("isFollow", false);

                    // Animates the tapped image into the profile screen as a shared element under
                    // the profile transition name.
                    startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(
                            (Activity) getContext(), imageView, getString(R.string.profile)).toBundle());

                } else {
                    if (isAdded()) {
                        Helper.snackBar(e.toString());
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Resets to the first page, clears the list and removes laid-out views before reloading
        // from offset 0.
        offsetLoad = 0;
        mList.clear();
        customGridLayoutManager.removeAllViews();
        prepareData();
    }

    @Override
    public void prepareData() {
        // pd is skipped while the swipe indicator is showing so two progress indicators are never
        // up at once.
        if (!swipeRefreshLayout.isRefreshing())pd.show();
        ModelListen.queryTopFeeds(0, offsetLoad, limitLoad, (rows, parentCount, rowsCount, exception) -> {
            swipeRefreshLayout.setRefreshing(false);

            try {pd.dismiss();}catch (Exception e){}

            if (exception == null) {
                if (rows != null && rows.size() > 0) {
                    // Drops rows already in mList, compared with equals, so overlapping pages do
                    // not add duplicates.
                    rows.removeAll(mList);
                    mList.addAll(rows);
                    mAdapter.notifyDataSetChanged();
                    // An empty or failed page leaves offsetLoad unchanged, so the next call asks
                    // for the same page again.
                    offsetLoad = offsetLoad + limitLoad;
                }
            } else {
                if (isAdded()) {
                    Helper.snackBar(exception.toString());
                }
            }
        });
    }
}
