/*
 * Shows the accounts followed by the profile open in ScreenPeople, which is found through the
 * static ScreenPeople.otherId. The signed-in user can open any of these accounts, or follow or
 * unfollow one after a confirmation dialog. Results from ModelFollowingPeople.queryFollowing are
 * appended to songesList, which FollowingPeopleAdapter reads, with notifyDataSetChanged after each
 * change. Loads run on becoming visible, on scroll, after a follow or unfollow answer and on
 * pull-to-refresh. Hiding the page and each successful follow or unfollow clear the list first.
 * Search text from ScreenPeople is passed to the adapter's filter.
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

import com.evromex.adapter.FollowingPeopleAdapter;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.library.DialogNew;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.model.ModelFollowingPeople;
import com.evromex.model.ModelFollowingPeople.Item;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FragmentFollowingPeople extends Fragment implements FollowingPeopleAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    final String TAG = "FragmentFollowerP";
    /**
     * Page size sent to the server; the offset of each request is the current list size.
     */
    final int limitLoad = 1000;
    /**
     * Grows by limitLoad after each non-empty page; requests use songesList.size() as the offset
     * instead.
     */
    int offsetLoad = 0;
    public static final int PROFILE = 1;
    public static final int FOLLOW = 2;
    public static final int UNFOLLOW = 3;
    /**
     * Last search text from ScreenPeople, applied through the adapter's filter.
     */
    private String stringValue = "";

    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Shared by reference with FollowingPeopleAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<Item> songesList = new ArrayList<>();
    private FollowingPeopleAdapter mAdapter;
    private EndlessRecyclerViewScrollListener endScrollListener;
    private View root;
    private Interfaces.ActivityFollowing listener;
    private Toolbar mToolbar;
    private ProgressDialog pd;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ScreenPeople that also implements Interfaces.ActivityFollowing, or
        // these casts throw ClassCastException.
        listener = (Interfaces.ActivityFollowing) getActivity();
        // The host activity pushes its search text here to filter the list
        ((ScreenPeople) getActivity()).fragmentFollowing = value -> {
            // Reads recyclerView, so the callback works only after onCreateView has run.
            stringValue = value;
            ((FollowingPeopleAdapter) recyclerView.getAdapter()).setFilter(stringValue);
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_people_follower, container, false);


        recyclerView = root.findViewById(R.id.listFollower);
        mAdapter = new FollowingPeopleAdapter(getActivity().getApplicationContext(), songesList, this);
        pd = Helper.progressDialog(getContext());
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Every request for more runs prepareData from offset songesList.size(); the page
        // arguments are not used.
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
        // Showing loads from the current list size; hiding empties the list, so the next show
        // starts at offset 0.
        if (isVisibleToUser) {
            prepareData();
        } else {
            resetData();
        }
    }

    private void resetData() {
        // mAdapter is null when this runs before onCreateView, so only the list is cleared then.
        songesList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void prepareData() {
        try {
            // A failure to show the dialog is ignored and the request still goes out.
            pd.show();
        } catch (Exception ignored) {

        }
        // The list owner is the profile opened in ScreenPeople, while Global.getUserId() below is
        // sent as the viewer.
        String userId = ScreenPeople.otherId;
        String session = Global.sessionId;
        // A 14-digit timestamp in ASCII digits, signed with Global.salt; every request here builds
        // a fresh pair.
        String dateString = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String signature = Helper.genSignature(dateString, Global.salt);

        // The offset is the current list size: with 1000 items held, the next call asks for items
        // 1000 to 1999.
        ModelFollowingPeople.queryFollowing(userId,
                session,
                dateString,
                signature,
                Global.getUserId(),
                songesList.size(),
                limitLoad,
                (songeses, offset, limit, error) -> {
                    // Unlike FragmentFollowing, the progress dialog is dismissed only after the
                    // result has been handled.
                    if (error == null) {
                        if (songeses != null && songeses.size() > 0) {
                            // Returned items equal to ones already held are removed first, so an
                            // overlapping page adds only new rows; a null or empty page changes
                            // nothing.
                            songeses.removeAll(songesList);
                            songesList.addAll(songeses);
                            mAdapter.notifyDataSetChanged();
                            offsetLoad = offsetLoad + limitLoad;
                        }
                    } else {
                        // The snackbar is shown only while the fragment is attached; the error
                        // appears via toString.
                        if (isAdded()) Helper.snackBar(error.toString());
                    }
                    try {
                        pd.dismiss();
                    } catch (Exception ignored) {

                    }
                });
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Event controll">
    @Override
    public void onItemClick(Item item, int position, ImageView imageView) {
        Global.menu = 8;
        // Opens the account in ScreenPeople; isFollow is true only when viewerId equals otherId
        // for that row.
        Intent intent = new Intent(getActivity().getApplicationContext(), ScreenPeople.class);
        intent.putExtra("user_id", String.valueOf(item.otherId));
        if (Objects.equals(item.viewerId, item.otherId)) {
            intent.putExtra("isFollow", true);
        } else {
            intent.putExtra("isFollow", false);
        }
        // Shared-element transition from the tapped image; getContext must be an Activity for the
        // cast.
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
    public void onButtonFollowClick(Item item, int position) {
        // Only the yes answer, matched by its label text, sends the follow request.
        DialogNew.showMessage(getContext(), getString(R.string.following_user, item.otherName),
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

                        // Follow request for the row's account, signed like the list query.
                        ModelFollowingPeople.queryFollow(otherId, session, dateString, signature, Global.getUserId(), (status, error) -> {
                            if (error == null) {
                                // Status 1 clears the list so prepareData reloads from offset 0;
                                // any other status keeps it, and prepareData appends only items
                                // not already held.
                                if (Objects.equals(status, 1)) {
                                    if (isAdded())
                                        Helper.snackBar(getString(R.string.following_success));
                                    resetData();
                                } else {
                                    if (isAdded())
                                        Helper.snackBar(getString(R.string.following_failed));
                                }
                                prepareData();
                            } else {
                                if (isAdded()) Helper.snackBar(error.toString());
                            }
                            // Dismissed after the result is handled, on both success and error.
                            try {
                                pd.dismiss();
                            } catch (Exception ignored) {

                            }
                        });
                    }
                });

    }

    @Override
    public void onButtonUnollowClick(Item item, int position) {
        // Only the yes answer, matched by its label text, sends the unfollow request.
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

                        ModelFollowingPeople.queryUnfollow(otherId, session, dateString, signature, Global.getUserId(), (status, error) -> {
                            if (error == null) {
                                // Status 1 clears the list so the reload starts at offset 0; other
                                // statuses keep the list and fetch from its current size.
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
                            try {
                                pd.dismiss();
                            } catch (Exception ignored) {

                            }
                        });
                    }
                });

    }

    @Override
    public void onRefresh() {
        // Clears items and views, reloads from offset 0, and replaces the scroll listener with a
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
