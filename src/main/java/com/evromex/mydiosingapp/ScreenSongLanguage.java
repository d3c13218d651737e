package com.evromex.mydiosingapp;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaInfo;
import com.evromex.adapter.SongsAdapter;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.model.ModelLanguage;
import com.evromex.model.ModelSong;

import java.util.ArrayList;
import java.util.List;

/**
 * Song browser by language (toolbar category button): the languages come from the server, and the
 * songs of the chosen one are listed. A tap plays the song in ScreenParent with that language as
 * its playlist (general.KATEGORI 4).
 */
public class ScreenSongLanguage extends GlobalActivity implements SongsAdapter.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private final int limitLoad = 50;
    private final List<ModelSong.Item> mList = new ArrayList<>();
    private SongsAdapter mAdapter;
    private Spinner spinner;
    private String langCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_song_language);

        spinner = findViewById(R.id.spinner);
        RecyclerView recyclerView = findViewById(R.id.playlist);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new SongsAdapter(getApplicationContext(), mList, this);
        recyclerView.setAdapter(mAdapter);
        // The layout's pull-to-refresh is not used here.
        findViewById(R.id.refresh).setEnabled(false);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadingData();
            }
        });

        ModelLanguage.queryLanguage((data, e) -> {
            if (e != null) {
                Helper.snackBar(e.toString());
                return;
            }
            ArrayAdapter<ModelLanguage.Language> adapter = new ArrayAdapter<>(this, R.layout.list_spin, data);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        });
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        langCode = ((ModelLanguage.Language) parent.getItemAtPosition(position)).getLangCode();
        mList.clear();
        mAdapter.notifyDataSetChanged();
        loadingData();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The offset is the number of songs already listed, so each call fetches the next page.
     */
    private void loadingData() {
        ModelSong.queryByLanguage(Global.sessionId, langCode, mList.size(), limitLoad, (songs, offset, limit, e) -> {
            if (e == null) {
                if (songs != null) {
                    songs.removeAll(mList);
                    mList.addAll(songs);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                Helper.snackBar(e.toString());
            }
        });
    }

    /**
     * Opens the player in ScreenParent on this song, with the language's songs as the playlist.
     */
    private void playSong(ModelSong.Item item, int position) {
        general.KATEGORI = 4;
        general.GENRES = langCode;
        general.POS = position;
        general.SONG_GENRE = item.songId;
        ScreenParent.startActivityMaster(this, item.uriSong, item.title, item.artist, item.urlPoster, item.songId, item.countRec);
        finish();
    }

    @Override
    public void onItemClick(ModelSong.Item item, int position) {
        playSong(item, position);
    }

    @Override
    public void onItemClickListen(ModelSong.Item item, int position, ImageButton mPlay) {
        playSong(item, position);
    }

    @Override
    public void onLongClick(ModelSong.Item item, int position) {
    }

    @Override
    public void onItemClickSing(ModelSong.Item item, int position, MediaInfo mediaInfo, View view) {
    }

    @Override
    public void onFirstly(ImageButton mPlay, ImageButton btnSing, View itemView) {
    }
}
