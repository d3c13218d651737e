/*
 * Lists the accounts a given user follows so that text from the launching intent's EXTRA_TEXT can
 * be sent to one of them through FriendsAdapter in SHARE mode. Rows come from
 * ModelFollowing.queryFollowing in pages of 50, using the current list size as the offset.
 * onResume clears the list and fetches the first page, and the endless scroll listener fetches
 * further pages as the user nears the end. Each request carries the session id, a timestamp and a
 * signature of that timestamp made with a global salt.
 */
package com.evromex.chats;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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

public class ShareActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "ShareActivity";

    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private EndlessRecyclerViewScrollListener endScrollListener;
    /**
     * Static, so one list is shared by every instance of this activity and outlives each one. It
     * is handed to the adapter, and each change is followed by a notify call.
     */
    private static List<ModelFollowing.Item> friends = new ArrayList<ModelFollowing.Item>();
    private FriendsAdapter mAdapter;
    private ProgressDialog pd;

    /**
     * Page size for each request.
     */
    private final int limitLoad = 50;
    private int offsetLoad = 0;

    private ProgressBar progressBar;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_mydio_messenger);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.chat_send_to));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_left_back));
        mToolbar.setNavigationOnClickListener(v -> finish());

        String sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);

        mLayoutManager = new LinearLayoutManager(this);

        recyclerView = findViewById(R.id.friends_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);

        progressBar = findViewById(com.facebook.R.id.progress_bar);
        pd = Helper.progressDialog(this);

        mAdapter = new FriendsAdapter(
                this,
                friends,
                FriendsAdapter.Action.SHARE,
                sharedText
        );

        recyclerView.setAdapter(mAdapter);

        swipeRefreshLayout = findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.setRefreshing(false);
        // Pull-to-refresh is wired to onRefresh but disabled here, so the user cannot start a
        // refresh.
        swipeRefreshLayout.setEnabled(false); //disable refresh

        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                prepareData();
            }
        };
        recyclerView.addOnScrollListener(endScrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing before fetching makes every return to this screen reload from offset 0 instead
        // of appending to stale rows.
        resetData();
        prepareData();
    }

    private void resetData() {
        friends.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void prepareData() {
        try {
            // The progress bar shows only when the swipe spinner is not already indicating a load.
            if (swipeRefreshLayout.isRefreshing() == false) {
                progressBar.setVisibility(View.VISIBLE); //only show progressBar when not refreshing
            }
        } catch (Exception e) {
        }

        Bundle extras = getIntent().getExtras();
        // The user whose followings are listed comes from the chat_receiver_id extra; getInt gives
        // 0 when it is absent.
        final int userId = extras.getInt(getString(R.string.chat_receiver_id));

        String userid = Global.getUserId();
        String sessionid = Global.sessionId;
        // A 14-digit local timestamp in yyyyMMddHHmmss form; Locale.US keeps the digits ASCII, and
        // the same string is both sent and signed.
        String mydio_time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String mydio_code = Helper.genSignature(mydio_time, Global.salt);
        String id = String.valueOf(userId);

        // The offset is the number of rows already held. For example, after one full page of 50
        // the next request starts at 50.
        ModelFollowing.queryFollowing(
                userid,
                sessionid,
                mydio_time,
                mydio_code,
                id,
                friends.size(),
                limitLoad,
                (listData, totalRows, offset, ex) -> {
                    swipeRefreshLayout.setRefreshing(false);
                    try {
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }

                    if (ex == null) {
                        if (listData != null && listData.size() > 0) {
                            // Items already in the list are dropped first, so overlapping pages
                            // add no duplicate rows; this relies on the items' equality.
                            listData.removeAll(friends);
                            friends.addAll(listData);
                            mAdapter.notifyDataSetChanged();
                            offsetLoad += limitLoad;
                        }
                    } else {
                        // Errors appear as a snack bar only while the activity is not finishing.
                        if (!isFinishing()) {
                            Helper.snackBar(ex.toString());
                        }
                    }

                    try {
                        pd.dismiss();
                    } catch (Exception es) {
                    }
                }
        );
    }

    @Override
    public void onRefresh() {
        // Clears the rows, drops the laid-out views, fetches the first page again and attaches
        // another endless scroll listener.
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
