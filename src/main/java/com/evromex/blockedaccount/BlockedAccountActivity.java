/*
 * Shows the user's blocked accounts in a list and lets each one be opened as a profile or
 * unblocked. Rows live in a static list that the adapter shares, and that list is filled page by
 * page. onResume and swipe-to-refresh clear it and call prepareData, and the endless scroll
 * listener calls prepareData again near the end of the list. prepareData signs each request with a
 * timestamp and asks the server for up to limitLoad rows, starting at the current list size, then
 * appends only rows it does not already hold. Unblocking from a row's menu triggers a full refresh
 * once the server answers.
 */
package com.evromex.blockedaccount;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evromex.adapter.BlockedAccountAdapter;
import com.evromex.config.Global;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.model.ModelFollowers;
import com.evromex.mydiosingapp.GlobalActivity;
import com.evromex.mydiosingapp.R;
import com.evromex.mydiosingapp.ScreenPeople;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class BlockedAccountActivity extends GlobalActivity implements SwipeRefreshLayout.OnRefreshListener, BlockedAccountAdapter.OnItemClickListener {
    /**
     * Static, so the rows outlive any one activity instance. The adapter is handed this same list
     * object, which is why clearing or appending here followed by notifyDataSetChanged updates the
     * screen.
     */
    private static List<ModelFollowers.Item> blockedAccount = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BlockedAccountAdapter mAdapter;
    private EndlessRecyclerViewScrollListener endScrollListener;
    private ProgressDialog pd;
    private ProgressBar progressBar;
    /**
     * Rows requested per call: if the first page returns 50 rows, the next request starts at
     * offset 50.
     */
    private final int limitLoad = 50;
    private int offsetLoad = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_account);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_back);
        toolbar.findViewById(R.id.toolbar_search).setVisibility(View.GONE);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.blocked_account);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.rv_blocked_account);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        progressBar = findViewById(com.facebook.R.id.progress_bar);
        pd = Helper.progressDialog(this);
        mAdapter = new BlockedAccountAdapter(this, blockedAccount, this);
        recyclerView.setAdapter(mAdapter);

        swipeRefreshLayout = findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);

        // Created here so that scrolling can load more rows before the first refresh; onRefresh
        // replaces it with a new instance each time.
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                prepareData();
            }
        };
        recyclerView.addOnScrollListener(endScrollListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from offset zero on every return to the foreground, including the first start
        // right after onCreate, so each visit begins from an empty list and the first page.
        onRefresh();
    }

    private void prepareData() {
        try {
            // The inline bar is shown only when the swipe spinner is not already running, so a
            // pull-to-refresh never shows two indicators at once; view errors here are swallowed.
            if (!swipeRefreshLayout.isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {/* Ignored */}
        String sessionId = Global.sessionId;
        // Request time as a 14-digit timestamp with US digits; it is sent with the request and is
        // also the input signed with the global salt to make sig.
        String reqTime = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        String sig = Helper.genSignature(reqTime, Global.salt);

        // The offset is the number of rows already held, not offsetLoad: after a refresh it is 0,
        // and after one full page of 50 it is 50.
        ModelFollowers.queryAllBlockedAccount(sessionId, reqTime, sig, blockedAccount.size(), limitLoad, (items, count, numberOfRecords, e) -> {
            // Both indicators are cleared whether the call succeeded or failed.
            swipeRefreshLayout.setRefreshing(false);
            try {
                progressBar.setVisibility(View.GONE);
            } catch (Exception ex) {/* Ignored */}
            if(e == null) {
                if (items != null && items.size() > 0) {
                    // Rows already in the list, as judged by the item type's equals, are dropped
                    // first, so a repeated or overlapping page adds no duplicates.
                    items.removeAll(blockedAccount);
                    blockedAccount.addAll(items);
                    mAdapter.notifyDataSetChanged();
                    offsetLoad += limitLoad;
                }
            } else {
                // On failure the list is left as it is and the exception text is shown.
                Helper.snackBar(e.toString());
            }
            try {
                // The dialog is dismissed on every response, and any failure to dismiss it is
                // ignored.
                pd.dismiss();
            } catch (Exception ex) {/* Ignored */}

        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onRefresh() {
        // The list and its views are cleared before page one is requested, so prepareData computes
        // an offset of 0 from the emptied list.
        blockedAccount.clear();
        mAdapter.notifyDataSetChanged();
        mLayoutManager.removeAllViews();
        prepareData();
        // Swaps in a new scroll listener, so no load-more state kept by the old one carries over
        // to the reloaded list.
        recyclerView.removeOnScrollListener(endScrollListener);
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                prepareData();
            }
        };
        recyclerView.addOnScrollListener(endScrollListener);
    }

    /**
     * Launcher for this screen from any context.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, BlockedAccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(ModelFollowers.Item item, int position, ImageView v) {
        Global.menu = 8;
        Intent intent = new Intent(getApplicationContext(), ScreenPeople.class);
        intent.putExtra("user_id", String.valueOf(item.otherId));
        // isFollow is true only when the viewer and the listed account share the same id;
        // Objects.equals also counts two null ids as equal.
        if (Objects.equals(item.viewerId, item.otherId)) {
            intent.putExtra("isFollow", true);
        } else {
            intent.putExtra("isFollow", false);
        }
        // The tapped avatar is the shared element, matched to the profile screen through the
        // R.string.profile transition name.
        ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(BlockedAccountActivity.this, v
                        , getString(R.string.profile));
        startActivity(intent, options.toBundle());
    }

    @Override
    public void onButtonMenuClick(ModelFollowers.Item item, ImageView v) {
        PopupMenu popup = new PopupMenu(this, v);
        // Reuses the feed item menu with only the unblock entry visible.
        popup.inflate(R.menu.menu_feed_item);
        popup.getMenu().findItem(R.id.unblock_user).setVisible(true);
        popup.getMenu().findItem(R.id.block_user).setVisible(false);
        popup.getMenu().findItem(R.id.report).setVisible(false);
        popup.setOnMenuItemClickListener(item1 -> {
            switch (item1.getItemId()) {
                case R.id.unblock_user:
                    String sessionId = Global.sessionId;
                    String reqTime = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
                    String sig = Helper.genSignature(reqTime, Global.salt);
                    // The account id is sent as a string built from otherId.
                    ModelFollowers.unblockUser(item.otherId + "", sessionId, reqTime, sig, (resultCode, e) -> {
                        // A result code of 1 counts as success; any other code with no exception
                        // shows no message.
                        if (resultCode == 1) {
                            Toast.makeText(this, "Unblocked", Toast.LENGTH_SHORT).show();
                        } else if (e != null) {
                            Helper.snackBar(e.toString());
                        }
                        // The list is reloaded after every unblock response, successful or not, so
                        // a row the server removed drops out.
                        onRefresh();
                    });
                    break;
            }
            return true;
        });
        popup.show();
    }
}
