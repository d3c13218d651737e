/*
 * Shows a paged list of songs from ModelSong.queryByMostRecent, loading 50 when the view is
 * created and 50 more whenever the endless scroll listener asks. Each request's offset is the
 * list's current size, and results already listed are dropped before the new ones are appended.
 * Taps go to the parent's IFragmentParentSong callback. A listen or item tap first sets
 * general.KATEGORI, POS and SONG_GENRE and then asks the parent to play, and a sing asks it to
 * record. The fragment also registers itself on ScreenParent as fragmentSong2, so search text
 * reaches the adapter's filter.
 */
package com.evromex.mydiosingapp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaInfo;
import com.evromex.adapter.SongsAdapter;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.config.general;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.model.ModelSong;

import java.util.ArrayList;
import java.util.List;

/**
 * The Home tab's "Most recent" songs (general.KATEGORI 3): the server's most recently played songs,
 * paged as FragmentSongNew pages its list. A tap plays the song with this list as the playlist;
 * sing goes through the parent's record gate.
 */
public class FragmentSongTrending extends Fragment implements Interfaces.FragmentSong2, SongsAdapter.OnItemClickListener {

    /**
     * Page size sent as the query limit on every load.
     */
    final int limitLoad = 50;
    private final List<ModelSong.Item> mList = new ArrayList<>();
    private SongsAdapter mAdapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Receives play and record requests; when setCallback was not called it is filled in onAttach.
     */
    IFragmentParentSong callback;

    public void setCallback(IFragmentParentSong callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A callback already set wins. Otherwise the parent fragment is tried before the activity,
        // which restores the link after the system recreates this fragment without setCallback.
        if (callback == null && getParentFragment() instanceof IFragmentParentSong) {
            callback = (IFragmentParentSong) getParentFragment();
        } else if (callback == null && context instanceof IFragmentParentSong) {
            callback = (IFragmentParentSong) context;
        }
        ((ScreenParent) getActivity()).fragmentSong2 = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.screen_fragment_song1, container, false);
        recyclerView = root.findViewById(R.id.playlist);
        progressBar = root.findViewById(R.id.progress_bar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mAdapter = new SongsAdapter(getActivity().getApplicationContext(), mList, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        root.findViewById(R.id.btn_scrolltop).setOnClickListener(view -> recyclerView.smoothScrollToPosition(0));
        // Pull-to-refresh is disabled, as in the other song tabs.
        root.findViewById(R.id.refresh).setEnabled(false);
        // The page and count arguments are ignored; loadingData works out its own offset from
        // mList.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadingData();
            }
        });
        // The first page loads right away. Later pages load only on scroll.
        loadingData();
        return root;
    }

    /** The offset is the number of songs already listed, so each call fetches the next page. */
    private void loadingData() {
        progressBar.setVisibility(View.VISIBLE);
        // The offset is how many songs are already listed. After one full page it is 50, so the
        // next call asks for items 50 to 99.
        ModelSong.queryByMostRecent(Global.sessionId, "", mList.size(), limitLoad, (objects, offset, limit, error) -> {
            progressBar.setVisibility(View.GONE);
            if (error == null) {
                if (objects != null) {
                    // Overlapping pages lose their duplicates here, going by ModelSong.Item
                    // equality, before the rest are appended.
                    objects.removeAll(mList);
                    mList.addAll(objects);
                    mAdapter.notifyDataSetChanged();
                }
            } else if (isAdded()) {
                Helper.snackBar(error.toString());
            }
        });
    }

    @Override
    public void passDataFragmentSong2(String value) {
        // Search text from ScreenParent filters the rows already loaded.
        mAdapter.setFilter(value);
    }

    @Override
    public void onItemClick(ModelSong.Item model, int position) {
        general.KATEGORI = 3;
        // The tapped row's position in the adapter, stored with category 3 and the song id for the
        // player to read.
        general.POS = position;
        general.SONG_GENRE = model.songId;
        callback.onPlaySong(model);
    }

    @Override
    public void onItemClickListen(ModelSong.Item model, int position, ImageButton target) {
        // The listen button behaves exactly like tapping the row.
        onItemClick(model, position);
    }

    @Override
    public void onItemClickSing(ModelSong.Item model, int position, MediaInfo mediaInfo, View animatedView) {
        // Sing goes through the parent's record check, not straight to recording.
        callback.onRecord(model);
    }

    @Override
    public void onLongClick(ModelSong.Item model, int position) {
    }

    @Override
    public void onFirstly(ImageButton mPlay, ImageButton btnSing, View itemView) {
    }
}
