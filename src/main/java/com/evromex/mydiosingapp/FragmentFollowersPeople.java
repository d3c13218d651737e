/*
 * Lists the followers of the person ScreenPeople is showing, taken from ScreenPeople.otherId,
 * while the signed-in user is sent as viewer. Pages from ModelFollowers.queryAllFollowers are
 * appended to songesList, the list given to FollowerPeopleAdapter, followed by
 * notifyDataSetChanged. Becoming visible, scrolling near the end, a refresh and each follow or
 * unfollow answer all start a load, and hiding the page clears the list. Follow and unfollow pass
 * through a confirmation dialog and ModelFollowersPeople; search text arrives from the host
 * through the callback set in onAttach.
 */
package com.evromex.mydiosingapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.evromex.adapter.FollowerPeopleAdapter;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.library.DialogNew;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.model.ModelFollowers;
import com.evromex.model.ModelFollowersPeople;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FragmentFollowersPeople extends Fragment implements FollowerPeopleAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{
    public static final int PROFILE = 1;
    public static final int FOLLOW = 2;
    public static final int UNFOLLOW = 3;
    final String TAG = "FragmentFollowerP";
    /**
     * Each request asks for up to 1000 items starting at the current list size.
     */
    final int limitLoad = 1000;
    int offsetLoad = 0;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private FollowerPeopleAdapter mAdapter;
    private ProgressDialog pd;
    private EndlessRecyclerViewScrollListener endScrollListener;
    /**
     * Handed to the adapter; resetData clears it and prepareData extends it, each time with
     * notifyDataSetChanged.
     */
    private List<ModelFollowers.Item> songesList = new ArrayList<>();
    private Interfaces.ActivityFollower listener;
    private String stringValue = "";
    private View root;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be both an Interfaces.ActivityFollower and a ScreenPeople, or these casts
        // throw ClassCastException.
        listener = (Interfaces.ActivityFollower) getActivity();
        ((ScreenPeople) getActivity()).fragmentFollower = new Interfaces.FragmentFollower() {
            @Override
            public void passDataFragmentFollower(String msg) {
                stringValue = msg;
                ((FollowerPeopleAdapter) recyclerView.getAdapter()).setFilter(stringValue);
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_people_follower, container, false);

        recyclerView = root.findViewById(R.id.listFollower);

        mAdapter = new FollowerPeopleAdapter(getActivity().getApplicationContext(), songesList, FragmentFollowersPeople.this);
        // Created with the view; every show and dismiss is wrapped in a try block that ignores any
        // exception.
        pd = Helper.progressDialog(getContext());
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // The scroll listener added here calls prepareData when the list nears its end. The
        // offset comes from the list size, not the page number.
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
            // Hiding the page drops the list so the next visit loads from offset 0.
            resetData();
        } else {
            prepareData();
        }
    }

    /**
     * mAdapter is null until onCreateView runs, and setUserVisibleHint may call this earlier.
     */
    private void resetData() {
        songesList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The spinner shows on every call; one dismiss after the branches covers success, null or
     * empty pages and errors.
     */
    private void prepareData() {

        try {
            pd.show();
        } catch (Exception e) {}

        // yyyyMMddHHmmss gives 14 digits; Locale.US fixes the digit characters, and genSignature
        // signs this same string with the salt.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        // ScreenPeople.otherId picks whose followers; Global.getUserId() goes as viewer and
        // songesList.size() as offset, so with 1000 shown the next call starts at 1000.
        ModelFollowers.queryAllFollowers(
                ScreenPeople.otherId,
                Global.sessionId,
                timestamp,
                Helper.genSignature(timestamp, Global.salt),
                Global.getUserId(),
                songesList.size(),
                limitLoad,
                (items, offset, limit, error) -> {
                    if (error == null) {
                        if (items != null) {
                            if (items.size() > 0) {
                                // Skip items that are already listed
                                items.removeAll(songesList);
                                // removeAll uses Item.equals, so a reply of A and C after A and B
                                // are listed adds only C; a reply of known items adds nothing.
                                songesList.addAll(items);
                                mAdapter.notifyDataSetChanged();
                                offsetLoad += limitLoad;
                            }
                        }
                    } else {
                        // The error's toString() is shown only while the fragment is attached.
                        if (isAdded()) Helper.snackBar(error.toString());
                    }

                    try {
                        pd.dismiss();
                    } catch (Exception e) {}

                });
    }

    @Override
    public void onItemClick(@NonNull ModelFollowers.Item item, int position, ImageView imageView) {
        Global.menu = 8;
        Intent intent = new Intent(getActivity().getApplicationContext(), ScreenPeople.class);
                intent.putExtra("user_id", String.valueOf(item.otherId));
                // isFollow is true only when viewerId and otherId are equal by Objects.equals,
                // which includes both being null.
                if (Objects.equals(item.viewerId, item.otherId)) {
                    intent.putExtra("isFollow", true);
                } else {
                    intent.putExtra("isFollow", false);
                }

            // getContext is cast to Activity, so the fragment must be attached; the tapped image
            // pairs with the view named by R.string.profile.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            (Activity) getContext() ,
            imageView, // The view which starts the transition
                getString(R.string.profile) // The transitionName of the view we’re transitioning to
    );
                    startActivity(intent, options.toBundle());

    }

    /**
     * Icon taps open the same profile screen with the same extras and transition as row taps.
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
        // Skips the dialog when the activity is gone or finishing or this fragment is detached.
        if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {

            DialogNew.showMessage(getContext(), getString(R.string.following_user, item.otherName),
                    getString(R.string.yes),
                    getString(R.string.no),
                    new DialogNew.IShowMessage() {
                        @Override
                        public void onShowMessage(final DialogInterface dialog, final String text) {
                            // Only the yes label sends the request; the text is compared with the
                            // current string resource.
                            if (text.equals(getString(R.string.yes))) {

                                try {
                                    pd.show();
                                } catch (Exception e) {}

                                String otherId = String.valueOf(item.otherId);
                                String sessionId = Global.sessionId;
                                String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                                // Follows item.otherId as Global.getUserId() through
                                // ModelFollowersPeople, with a newly signed time stamp.
                                ModelFollowersPeople.queryFollow(
                                        otherId,
                                        sessionId,
                                        timestamp,
                                        Helper.genSignature(timestamp, Global.salt),
                                        Global.getUserId(),
                                        (result, error) -> {
                                            if(error == null) {
                                                // Result 1 is success: the list is cleared and
                                                // reloaded from offset 0. Other results keep the
                                                // list, so the reload appends from its size; an
                                                // error shows a snackbar and does not reload. The
                                                // dialog is dismissed after these branches.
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
                                            try {
                                                pd.dismiss();
                                            } catch (Exception e) {}
                                        });
                            }
                        }
                    });

        }

    }

    /**
     * Same flow as onButtonFollowClick but calls ModelFollowersPeople.queryUnfollow and shows the
     * unfollow messages.
     */
    @Override
    public void onButtonUnollowClick(@NonNull ModelFollowers.Item item, int position) {
        if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {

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
                                ModelFollowersPeople.queryUnfollow(
                                        otherId,
                                        sessionId,
                                        timestamp,
                                        Helper.genSignature(timestamp, Global.salt),
                                        Global.getUserId(),
                                        (result, error) -> {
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
                                            try {
                                                pd.dismiss();
                                            } catch (Exception e) {}
                                        });
                            }
                        }
                    });
        }

    }

    /**
     * Clears the list and rows, starts a load from offset 0, then swaps the scroll listener for a
     * new one so only one listener asks for pages.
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
