/*
 * Lets the user pick one referral artist from a searchable, paged list and returns the choice to
 * the caller as an activity result. A caller opens it with startActivityForResult and the current
 * id, then reads the answer with getSelectedArtistId and getSelectedArtistName. fetchData loads
 * pages of 50 from ModelArtist.getReferral for the current keyword. Typing reloads from offset 0
 * after 1500 ms of quiet, and fetchSeq makes only the newest reply count. Tapping a row records
 * its id and name, the accept item returns them, and Back or Up returns RESULT_CANCELED.
 */
package com.evromex.mydiosingapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evromex.adapter.SelectArtistReferralAdapter;
import com.evromex.library.Dialog;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.SeparatorDecoration;
import com.evromex.model.ModelArtist;

import java.util.ArrayList;
import java.util.List;

public class ScreenSelectArtistReferral extends AppCompatActivity implements SelectArtistReferralAdapter.IItemClick, SwipeRefreshLayout.OnRefreshListener {

    final String TAG = "ScrSelectArtistReferral";

    static final String INTENT_SELECTED_ARTISTID = "artistId";
    static final String INTENT_SELECTED_ARTISTNAME = "artistName";

    /**
     * Passes currentId as the starting selection, which setupIntent reads back; the answer reaches
     * act's onActivityResult under requestcode.
     */
    static public void startActivityForResult(Activity act, int requestcode, int currentId) {
        Intent intent = new Intent(act, ScreenSelectArtistReferral.class);
        intent.putExtra(INTENT_SELECTED_ARTISTID, currentId);
        act.startActivityForResult(intent, requestcode);
    }

    /**
     * Reads the id put by doExitActivity(true); def comes back when the extra is absent.
     */
    static public int getSelectedArtistId(Intent v, int def){

        return v.getIntExtra(INTENT_SELECTED_ARTISTID, def);
    }
    static public String getSelectedArtistName(Intent v){
        return v.getStringExtra(INTENT_SELECTED_ARTISTNAME);
    }

    int artistId;
    /**
     * artistId starts as the caller's id (0 when none) and changes with each row tap. artistName
     * is set only by a tap, so it stays null when the starting id is accepted unchanged.
     */
    String artistName;

    SwipeRefreshLayout swipeRefreshLayout;
    SelectArtistReferralAdapter mAdapter;
    List<ModelArtist.ArtistItem> mlist;

    /**
     * Null until the user first types, so the first fetchData passes a null keyword to
     * getReferral.
     */
    String keyword;
    EndlessRecyclerViewScrollListener endScrollListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_select_artist_referral);
        // setupIntent must run before setupUI because the adapter is built with artistId, and
        // setupUI must run before fetchData, which uses swipeRefreshLayout and mlist.
        setupIntent();
        setupUI();
        fetchData(true);
    }

    void setupIntent() {
        Intent intent = getIntent();
        artistId = intent.getIntExtra(INTENT_SELECTED_ARTISTID, 0);
    }

    void setupUI() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        RecyclerView recyclerView = findViewById(R.id.playlist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        int color = getResources().getColor(R.color.colorBlack);
        recyclerView.addItemDecoration(new SeparatorDecoration(this, color, 0.5f));

        mlist = new ArrayList<>();
        mAdapter = new SelectArtistReferralAdapter(this, mlist, this, artistId);
        recyclerView.setAdapter(mAdapter);

        swipeRefreshLayout = findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Reaching the end asks for the next page, offset by the rows already loaded.
        recyclerView.addOnScrollListener(endScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                fetchData(false);
            }
        });

        EditText txtSearch = findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                onTextSearchChanged(sequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    final int TIME_TO_SEARCH = 1500;
    Handler handlerSearchArtist = new Handler();
    /**
     * A single Runnable instance lets removeCallbacks cancel the pending search.
     */
    Runnable runSearchArtist = ()->{
        fetchData(true);
    };

    /**
     * Each change stores the text and restarts the 1500 ms timer, so typing "abc" quickly causes
     * one reload, for "abc".
     */
    void onTextSearchChanged(String t){
        keyword = t;
        handlerSearchArtist.removeCallbacks(runSearchArtist);
        handlerSearchArtist.postDelayed(runSearchArtist, TIME_TO_SEARCH);
    }

    int fetchSeq;

    /**
     * refresh true reloads from offset 0 and replaces the list; false appends at offset
     * mlist.size(). For example, with 50 rows loaded, a page request asks for offset 50 with limit
     * 50.
     */
    void fetchData(boolean refresh){

        // A page request waits until the request in flight has been applied.
        if (!refresh && swipeRefreshLayout.isRefreshing()) {
            return;
        }

        // The spinner doubles as the in-flight flag tested above; only the reply to the newest
        // request turns it off, even on error.
        swipeRefreshLayout.setRefreshing(true);
        final int seq = ++fetchSeq;

        int offset = (!refresh ? mlist.size() : 0);
        int limit  = 50;

        ModelArtist.getReferral(keyword, offset, limit, (list, e)->{

            // Only the reply to the latest request is applied.
            if (seq != fetchSeq) {
                return;
            }

            swipeRefreshLayout.setRefreshing(false);

            // On error, the list stays as it was and a dialog reports the failure.
            if (e != null) {
                Dialog.showMessage(this, getString(R.string.http_error),
                        "Close", null);
                return;
            }

            // A refresh also resets the endless-scroll listener, so paging starts over with the
            // new list.
            if(refresh){
                endScrollListener.resetState();
                mlist.clear();
            }

            mlist.addAll(list);
            mAdapter.notifyDataSetChanged();
        });

    }

    /**
     * The inflated menu holds mnAccept, which onOptionsItemSelected routes to doAccept.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_artist_referral, menu);
        return true;
    }

    /**
     * Back skips the default handling and finishes through doExitActivity with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {

        doExitActivity(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                doExitActivity(false);
                return true;

            case R.id.mnAccept:

                doAccept();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * saved true returns artistId and artistName with RESULT_OK; false sets RESULT_CANCELED with
     * no data. Either way, the activity finishes.
     */
    void doExitActivity(boolean saved) {

        if(saved){
            Intent intent = new Intent();
            intent.putExtra(INTENT_SELECTED_ARTISTID, artistId);
            intent.putExtra(INTENT_SELECTED_ARTISTNAME, artistName);
            setResult(Activity.RESULT_OK, intent);

        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * artistId 0 means nothing is chosen: a dialog asks for a choice and the screen stays open.
     */
    void doAccept() {

        if(artistId == 0){
            Dialog.showMessage(this,
                    getString(R.string.select_one_for_ref),
                    getString(R.string.ok),
                    null);
            return;
        }

        doExitActivity(true);
    }

    /**
     * Records the tapped artist without closing the screen; the choice is returned only when
     * accept is pressed.
     */
    @Override
    public boolean onItemClick(ModelArtist.ArtistItem item) {

        artistId = item.artistId;
        artistName = item.artist;
        return true;
    }

    /**
     * A swipe reloads from offset 0 with the current keyword.
     */
    @Override
    public void onRefresh() {

        swipeRefreshLayout.setRefreshing(true);
        fetchData(true);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending search stops fetchData from running after the activity is
        // destroyed.
        handlerSearchArtist.removeCallbacks(runSearchArtist);
        super.onDestroy();
    }
}
