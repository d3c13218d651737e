/*
 * Shows the accounts the signed-in user follows, and lets the user open any of them as a profile
 * or unfollow one after a yes/no dialog. Data flows from ModelFollowing.queryFollowing into
 * songesList, which FollowingAdapter reads, and each change to that list is followed by
 * notifyDataSetChanged. Loads start when the page becomes visible, when the scroll listener asks
 * for more, after an unfollow answer and on pull-to-refresh. Hiding the page or a successful
 * unfollow clears the list first. The host activity also pushes search text, which is handed to
 * the adapter's filter.
 */
package com.evromex.mydiosingapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evromex.adapter.FollowingAdapter;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.library.DialogNew;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.model.ModelFollowing;
import com.evromex.model.ModelFollowing.Item;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FragmentFollowing extends Fragment implements FollowingAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    final String TAG = "FragmentFollower";
    /**
     * Page size sent to the server; the offset sent with each request is the current list size,
     * not offsetLoad.
     */
    final int limitLoad = 1000;
    /**
     * Grows by limitLoad after each non-empty page; requests take their offset from
     * songesList.size() instead.
     */
    int offsetLoad = 0;
    public static final int PROFILE = 1;
    public static final int UNFOLLOW = 2;
    /**
     * Last search text received from the host activity, applied through the adapter's filter.
     */
    private String stringValue = "";

    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Shared by reference with FollowingAdapter, so it is changed in place with clear and addAll
     * and then announced with notifyDataSetChanged, never replaced.
     */
    private List<Item> songesList = new ArrayList<>();
    private FollowingAdapter mAdapter;
    private EndlessRecyclerViewScrollListener endScrollListener;
    private View root;
    private Interfaces.ActivityFollowing listener;
    private Toolbar mToolbar;
    private ProgressDialog pd;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ScreenParent that also implements Interfaces.ActivityFollowing; any
        // other host fails here with a ClassCastException.
        listener = (Interfaces.ActivityFollowing) getActivity();
        // The host activity pushes its search text here to filter the list
        ((ScreenParent) getActivity()).fragmentFollowing = value -> {
            // The callback reads recyclerView, so it works only once onCreateView has run.
            stringValue = value;
            ((FollowingAdapter) recyclerView.getAdapter()).setFilter(stringValue);
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_profile_following, container, false);
        recyclerView = root.findViewById(R.id.listFollower);
        mAdapter = new FollowingAdapter(getActivity().getApplicationContext(), songesList, this);
        pd = Helper.progressDialog(getContext());
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Each request for more runs prepareData, which fetches from offset songesList.size();
        // page and totalItemsCount are not used.
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount, int page, RecyclerView view) {
                prepareData();
            }
        };
        recyclerView.addOnScrollListener(endScrollListener);
        return root;

    }

    //<editor-fold desc="Prepare Data To Content">

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible loads from the current list size; hiding empties the list, so the next
        // show fetches from offset 0.
        if (isVisibleToUser) {
            prepareData();
        } else {
            resetData();
        }
    }

    private void resetData() {
        // Cleared in place so the adapter, which holds the same list, sees it; mAdapter is still
        // null if this runs before onCreateView.
        songesList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void prepareData() {
        try {
            // Any exception from showing the dialog is ignored so the request is still sent.
            pd.show();
        } catch (Exception ignored) {

        }
        String userId = Global.getUserId();
        String session = Global.sessionId;
        // A 14-digit timestamp of the current device time; Locale.US keeps the digits ASCII
        // whatever the device locale, and the timestamp is signed with Global.salt.
        String dateString = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String signature = Helper.genSignature(dateString, Global.salt);

        // The signed-in user's id goes both as the list owner and as the viewer; the offset is the
        // list size, so with 1000 items held the next request asks for items 1000 to 1999.
        ModelFollowing.queryFollowing(userId,
                session,
                dateString,
                signature,
                Global.getUserId(),
                songesList.size(),
                limitLoad,
                (songeses, offset, limit, error) -> {
                    try {
                        // Dismissed before the result is examined, on both success and error.
                        pd.dismiss();
                    } catch (Exception ignored) {

                    }
                    if (error == null) {
                        if (songeses != null && songeses.size() > 0) {
                            // Drops returned items that equal one already held, so an overlapping
                            // page is not shown twice; a null or empty page leaves the list
                            // unchanged.
                            songeses.removeAll(songesList);
                            songesList.addAll(songeses);
                            mAdapter.notifyDataSetChanged();
                            offsetLoad = offsetLoad + limitLoad;
                        }
                    } else {
                        // The snackbar is shown only while the fragment is attached.
                        if (isAdded()) Helper.snackBar(error.toString());
                    }
                });
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Event controll">
    @Override
    public void onItemClick(Item item, int position, ImageView imageView) {
        Global.menu = 8;
        // Opens the tapped account in ScreenPeople with its id as a string; isFollow is true only
        // when the row's viewerId equals its otherId.
        Intent intent = new Intent(getActivity().getApplicationContext(), ScreenPeople.class);
        intent.putExtra("user_id", String.valueOf(item.otherId));
        if (Objects.equals(item.viewerId, item.otherId)) {
            intent.putExtra("isFollow", true);
        } else {
            intent.putExtra("isFollow", false);
        }
        // Shared-element transition from the row's image, using the profile string as the
        // transition name; getContext must be an Activity for the cast.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) getContext(), imageView, getString(R.string.profile));
        startActivity(intent, options.toBundle());
    }

    @Override
    public void onItemIconClick(Item item, int position, ImageView imageView) {
        // Same navigation as onItemClick, for a tap on the row's icon.
        Global.menu = 8;
        Intent intent = new Intent(getActivity().getApplicationContext(), ScreenPeople.class);
        intent.putExtra("user_id", String.valueOf(item.otherId));
        if (Objects.equals(item.viewerId, item.otherId)) {
            intent.putExtra("isFollow", true);
        } else {
            intent.putExtra("isFollow", false);
        }
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) getContext(), imageView, getString(R.string.profile));
        startActivity(intent, options.toBundle());
    }

    @Override
    public void onButtonClick(Item item, int position) {
        // The chosen label is compared with the yes string, so "no" or any other answer does
        // nothing.
        DialogNew.showMessage(getContext(), getString(R.string.unfollow_user, item.otherName),
                getString(R.string.yes),
                getString(R.string.no),
                (dialog, which) -> {

                    if (which.equals(getString(R.string.yes))) {
                        try {
                            pd.show();
                        } catch (Exception ignored) {

                        }
                        String otherId = String.valueOf(item.otherId);
                        String session = Global.sessionId;
                        String dateString = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                        String signature = Helper.genSignature(dateString, Global.salt);

                        ModelFollowing.queryUnfollow(otherId, session, dateString, signature, Global.getUserId(), (status, error) -> {
                            try {
                                pd.dismiss();
                            } catch (Exception ignored) {

                            }
                            if (error == null) {
                                // Status 1 clears the list, so prepareData refills it from offset
                                // 0; any other status keeps the list, so prepareData fetches from
                                // its current size and only items not already held are appended.
                                if (Objects.equals(status, 1)) {
                                    if (isAdded())
                                        Helper.snackBar(getString(R.string.unfollowing_success));
                                    resetData();
                                } else {
                                    if (isAdded())
                                        Helper.snackBar(getString(R.string.unfollowing_failed));
                                }
                                prepareData();
                            } else {
                                if (isAdded()) Helper.snackBar(error.toString());
                            }
                        });
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Clears items and views and reloads from offset 0, then swaps the scroll listener for a
        // new instance on the same layout manager so nothing held by the old one carries over.
        resetData();
        mLayoutManager.removeAllViews();
        prepareData();
        recyclerView.removeOnScrollListener(endScrollListener);
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount, int page, RecyclerView view) {
                prepareData();
            }
        };
        recyclerView.addOnScrollListener(endScrollListener);
    }
    //</editor-fold>

}
