/*
 * Shows the entries returned by ModelFollowing.queryFollowing for the current user as a chat
 * contact list in a RecyclerView, loading pages of up to 50. Becoming visible starts a load,
 * further pages load as the endless scroll listener reaches the end, and becoming hidden clears
 * the list. Each request uses the current list size as its offset, and its callback appends only
 * items not already held before refreshing the adapter. Because the list is static, it is shared
 * by every instance and outlives view recreation.
 */
package com.evromex.chats;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evromex.config.Global;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.model.ModelFollowing;
import com.evromex.mydiosingapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FriendsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FriendsAdapter mAdapter;
    private ProgressDialog pd;
    private ProgressBar progressBar;
    /**
     * The adapter holds this same reference, so clearing or appending here changes what it shows
     * once notifyDataSetChanged runs.
     */
    private static List<ModelFollowing.Item> friends = new ArrayList<>();
    private final int limitLoad = 50;
    private int offsetLoad = 0;
    private EndlessRecyclerViewScrollListener endScrollListener;

    private static final String TAG = "FriendsFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_friends, container, false);

        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView = v.findViewById(R.id.friends_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);

        progressBar = v.findViewById(com.facebook.R.id.progress_bar);
        pd = Helper.progressDialog(getContext());
        mAdapter = new FriendsAdapter(getContext(), friends, FriendsAdapter.Action.CHAT, null);
        recyclerView.setAdapter(mAdapter);

        swipeRefreshLayout = v.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setRefreshing(false);
        // Pull-to-refresh starts disabled, so onRefresh runs only if this layout is enabled again.
        swipeRefreshLayout.setEnabled(false);

        // prepareData ignores page and totalItemsCount and takes its offset from friends.size()
        // instead.
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                prepareData();
            }
        };
        recyclerView.addOnScrollListener(endScrollListener);

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding empties the list, so the load triggered when it is shown again starts from offset
        // 0.
        if (!isVisibleToUser) {
            resetData();
        } else {
            prepareData();
        }
    }

    private void resetData() {
        friends.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void prepareData() {
        try {
            // The bar is shown only when the swipe indicator is not already showing, so only one
            // loading indicator appears.
            if (!swipeRefreshLayout.isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) { }

        String userId = Global.getUserId();
        String sessionId = Global.sessionId;
        // The US locale keeps the 14-character timestamp in ASCII digits whatever the device
        // locale, and the same string is signed with Global.salt.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String signature = Helper.genSignature(timestamp, Global.salt);
        ModelFollowing.queryFollowing(userId, sessionId, timestamp, signature,
                Global.getUserId(), friends.size(), limitLoad, (models, total, offset, e) -> {
                    swipeRefreshLayout.setRefreshing(false);
                    try {
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception ignored) { }

                    if (e == null) {
                        if (models != null && models.size() > 0) {
                            // Returned items equal to ones already held are dropped, so
                            // overlapping pages add no duplicate rows; equality comes from
                            // ModelFollowing.Item.equals.
                            models.removeAll(friends);
                            friends.addAll(models);
                            mAdapter.notifyDataSetChanged();
                            offsetLoad += limitLoad;
                        }
                    } else {
                        // The snackbar is shown only while the fragment is attached to an
                        // activity.
                        if (isAdded()) {
                            Helper.snackBar(e.toString());
                        }
                    }
                    try {
                        pd.dismiss();
                    } catch (Exception ignored) { }
                });
    }

    @Override
    public void onRefresh() {
        // The list is emptied first so the reload below requests from offset 0, and a new scroll
        // listener is then attached.
        friends.clear();
        mLayoutManager.removeAllViews();
        prepareData();
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                prepareData();
            }
        };
        recyclerView.addOnScrollListener(endScrollListener);
    }
}
