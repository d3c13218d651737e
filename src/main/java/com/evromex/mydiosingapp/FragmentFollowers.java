/*
 * Shows the signed-in user's followers as a scrolling list and lets them follow or unfollow people
 * from it. Pages from ModelFollowers.queryAllFollowers are appended to songesList, the list handed
 * to FollowerAdapter, and each clear or append is followed by notifyDataSetChanged. A load starts
 * when the page becomes visible, when the scroll listener nears the end, on refresh and after each
 * follow or unfollow answer; hiding the page empties the list. The host activity sends search text
 * through the callback set in onAttach, which filters the adapter.
 */
package com.evromex.mydiosingapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evromex.adapter.FollowerAdapter;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.library.DialogNew;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.model.ModelFollowers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Receives row, icon and button clicks from FollowerAdapter and refresh calls as a
 * SwipeRefreshLayout listener.
 */
public class FragmentFollowers extends Fragment implements FollowerAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{
    public static final int PROFILE = 1;
    public static final int FOLLOW = 2;
    public static final int UNFOLLOW = 3;
    final String TAG = "FragmentFollower";
    /**
     * Sent as the limit of every query; the offset is the number of items already listed, so with
     * 1000 listed the next call asks for up to 1000 more from offset 1000.
     */
    final int limitLoad = 1000;
    int offsetLoad = 0;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private FollowerAdapter mAdapter;
    private ProgressDialog pd;
    private EndlessRecyclerViewScrollListener endScrollListener;
    /**
     * Backing list handed to the adapter; resetData clears it and prepareData extends it, each
     * time followed by notifyDataSetChanged.
     */
    private List<ModelFollowers.Item> songesList = new ArrayList<>();
    private Interfaces.ActivityFollower listener;
    private String stringValue = "";
    private SharedPreferences.Editor editor;
    private View root;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both casts need the host to be an Interfaces.ActivityFollower and a ScreenParent; any
        // other host throws ClassCastException here.
        listener = (Interfaces.ActivityFollower) getActivity();
        ((ScreenParent) getActivity()).fragmentFollower = new Interfaces.FragmentFollower() {
            @Override
            public void passDataFragmentFollower(String msg) {
                stringValue = msg;
                ((FollowerAdapter) recyclerView.getAdapter()).setFilter(stringValue);
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.pragment_profile_followers, container, false);
        // Built with the view so prepareData and the follow actions show and dismiss one shared
        // dialog.
        pd = Helper.progressDialog(getContext());

        recyclerView = root.findViewById(R.id.listFollower);

        mAdapter = new FollowerAdapter(getActivity().getApplicationContext(), songesList, FragmentFollowers.this);
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // When the list nears its end, prepareData fetches the next page; the page argument is
        // ignored because the offset comes from songesList.size().
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                prepareData();
            }
        };

        recyclerView.addOnScrollListener(endScrollListener);
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Load only while the page is shown to the user
        if (!isVisibleToUser) {
            // Leaving the page drops the items, so the next visit reloads from offset 0.
            resetData();
        } else {
            prepareData();
        }
    }

    /**
     * mAdapter is still null if setUserVisibleHint runs before onCreateView, hence the check.
     */
    private void resetData() {
        songesList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests one page for the signed-in user, who is sent both as the person whose followers are
     * listed and as the viewer.
     */
    private void prepareData() {

        // The spinner shows only when a user id is set; any exception from showing it is ignored
        // so the request still goes out.
        if (Global.getUserId() != null ) {
            try {
                pd.show();
            } catch (Exception e) {}
        }

        // Fourteen digits; Locale.US keeps them ASCII under any device locale, and genSignature
        // signs this same string with the salt.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        ModelFollowers.queryAllFollowers(
                Global.getUserId(),
                Global.sessionId,
                timestamp,
                Helper.genSignature(timestamp, Global.salt),
                Global.getUserId(),
                songesList.size(),
                limitLoad,
                (items, offset, limit, error) -> {
                    // Every branch dismisses the dialog: a null or empty page just stops, and an
                    // error becomes a snackbar only while the fragment is attached.
                    if (error == null) {
                        if (items != null) {
                            if (items.size() > 0) {

                                try {
                                    pd.dismiss();
                                } catch (Exception e) {}

                                // Skip items that are already listed
                                items.removeAll(songesList);
                                // removeAll compares by Item.equals, so with A and B listed and A
                                // and C returned, only C is appended.
                                songesList.addAll(items);
                                mAdapter.notifyDataSetChanged();
                                offsetLoad += limitLoad;
                            } else {
                                try {
                                    pd.dismiss();
                                } catch (Exception e) {}
                            }
                        } else {
                            try {
                                pd.dismiss();
                            } catch (Exception e) {}
                        }

                    } else {
                        try {
                            pd.dismiss();
                        } catch (Exception e) {}

                        if (isAdded()) Helper.snackBar(error.toString());

                    }

                });
    }

    @Override
    public void onItemClick(@NonNull ModelFollowers.Item item, int position, ImageView imageView) {
        Global.menu = 8;
        Intent intent = new Intent(getActivity().getApplicationContext(), ScreenPeople.class);
        intent.putExtra("user_id", String.valueOf(item.otherId));
        // isFollow is true only when viewerId equals otherId; Objects.equals also gives true when
        // both are null.
        if (Objects.equals(item.viewerId, item.otherId)) {
            intent.putExtra("isFollow", true);
        } else {
            intent.putExtra("isFollow", false);
        }

        // The tapped image is the shared element, paired with the view named by R.string.profile;
        // getContext is cast to Activity, so the fragment must be attached.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                (Activity) getContext() ,
                imageView, // The view which starts the transition
                getString(R.string.profile) // The transitionName of the view we’re transitioning to
        );
        startActivity(intent, options.toBundle());

    }

    /**
     * Same result as a row tap: opens ScreenPeople for item.otherId with the same extras and
     * transition.
     */
    @Override
    public void onItemIconClick(@NonNull ModelFollowers.Item item, int position, ImageView imageView) {
        Global.menu = 8;
        Intent intent = new Intent(getActivity().getApplicationContext(), ScreenPeople.class);
        intent.putExtra("user_id", String.valueOf(item.otherId));
        if (Objects.equals(item.viewerId, item.otherId)) {
            intent.putExtra("isFollow", true);
        } else {
            intent.putExtra("isFollow", false);
        }

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                (Activity) getContext() ,
            imageView, // The view which starts the transition
                getString(R.string.profile) // The transitionName of the view we’re transitioning to
        );
        startActivity(intent, options.toBundle());
    }

    @Override
    public void onButtonFollowClick(@NonNull ModelFollowers.Item item, int position) {
        if (getActivity() != null && !getActivity().isFinishing()) {

            DialogNew.showMessage(getContext(), getString(R.string.following_user, item.otherName),
                    getString(R.string.yes),
                    getString(R.string.no),
                    new DialogNew.IShowMessage() {
                        @Override
                        public void onShowMessage(final DialogInterface dialog, final String text) {
                            // Only the yes label sends the request; any other answer closes the
                            // dialog with no call.
                            if (text.equals(getString(R.string.yes))) {

                                try {
                                    pd.show();
                                } catch (Exception e) {}
                                String otherId = String.valueOf(item.otherId);
                                String sessionId = Global.sessionId;
                                String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                                // Follows item.otherId as Global.getUserId(), with a freshly
                                // signed time stamp.
                                ModelFollowers.queryFollow(
                                        otherId,
                                        sessionId,
                                        timestamp,
                                        Helper.genSignature(timestamp, Global.salt),
                                        Global.getUserId(),
                                        (result, error) -> {
                                            try {
                                                pd.dismiss();
                                            } catch (Exception e) {}

                                            // A result of exactly 1 is success: the list is
                                            // cleared so the reload starts at offset 0. Any other
                                            // result keeps the list, so the reload appends from
                                            // its current size; an error shows a snackbar and
                                            // skips the reload. isAdded guards getString and
                                            // snackbar calls once the fragment has left.
                                            if (error == null) {
                                                if (Objects.equals(result, 1)) {
                                                    if (isAdded()) Helper.snackBar(getString(R.string.following_success));
                                                    resetData();
                                                } else {
                                                    if (isAdded()) Helper.snackBar(getString(R.string.following_failed));
                                                }
                                                prepareData();
                                            } else {
                                                if (isAdded()) Helper.snackBar(error.toString());
                                            }

                                        });
                            }
                        }
                    });

        }

    }

    /**
     * Same flow as onButtonFollowClick but calls queryUnfollow and shows the unfollow messages.
     */
    @Override
    public void onButtonUnollowClick(@NonNull ModelFollowers.Item item, int position) {
        if (getActivity() != null && !getActivity().isFinishing()) {

            DialogNew.showMessage(getContext(), getString(R.string.unfollow_user, item.otherName),
                    getString(R.string.yes),
                    getString(R.string.no),
                    new DialogNew.IShowMessage() {
                        @Override
                        public void onShowMessage(final DialogInterface dialog, final String text) {
                            if (text.equals(getString(R.string.yes))) {

                                try {
                                    pd.show();
                                } catch (Exception e) {}

                                String otherId = String.valueOf(item.otherId);
                                String sessionId = Global.sessionId;
                                String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                                ModelFollowers.queryUnfollow(
                                        otherId,
                                        sessionId,
                                        timestamp,
                                        Helper.genSignature(timestamp, Global.salt),
                                        Global.getUserId(),
                                        (result, error) -> {
                                            try {
                                                pd.dismiss();
                                            } catch (Exception e) {}

                                            if(error == null) {

                                                if (Objects.equals(result, 1)) {
                                                    if (isAdded()) Helper.snackBar(getString(R.string.unfollowing_success));
                                                    resetData();
                                                } else {
                                                    if (isAdded()) Helper.snackBar(getString(R.string.unfollowing_failed));
                                                }
                                                prepareData();
                                            } else {
                                                if (isAdded()) Helper.snackBar(error.toString());
                                            }
                                        });
                            }
                        }
                    });

        }

    }

    /**
     * Clears the list and rows, reloads from offset 0, then removes the old scroll listener and
     * adds a new one so only one listener asks for pages.
     */
    @Override
    public void onRefresh() {
        resetData();
        mLayoutManager.removeAllViews();
        prepareData();
        recyclerView.removeOnScrollListener(endScrollListener);
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView recyclerView) {
                prepareData();
            }
        };

        recyclerView.addOnScrollListener(endScrollListener);
    }

}
