/*
 * Shows another user's library of recordings in a paged grid, loaded from
 * ModelLibraryPeople.queryAllLibrary for ScreenPeople.otherId. prepareData is called when the
 * fragment becomes visible, when the scroll listener asks for more, and on refresh. Each call
 * requests limitLoad items from offsetLoad, sorts the page by upload time, drops items already
 * shown, and appends the rest to songesList. In onAttach the host ScreenPeople receives a callback
 * that forwards search text to the adapter's filter. Opening an item starts ScreenListen for
 * result, and on return that item is updated from ModelListen.
 */
package com.evromex.mydiosingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evromex.adapter.LibraryPeopleAdapter;
import com.evromex.config.Interfaces;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.model.ModelLibraryPeople;
import com.evromex.model.ModelListen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentLibraryPeople extends Fragment  implements LibraryPeopleAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{
    final String TAG="FragmentLibrary";
    private LibraryPeopleAdapter mAdapter;
    /**
     * This same list instance is handed to the adapter; loading, resetting and refreshing change
     * it in place and then notify the adapter.
     */
    private List<ModelLibraryPeople.Item> songesList = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    private Toolbar mToolbar;
    private RecyclerView recyclerView;
    private Interfaces.ActivityLibrary listener;
    private String stringValue = "";

    /**
     * Skip value for the next page request: it moves in steps of limitLoad (0, 10, 20, …) and goes
     * back to 0 in resetData and onRefresh.
     */
    private int offsetLoad = 0;
    private  int limitLoad = 10;
    private ProgressDialog pd;

    private EndlessRecyclerViewScrollListener endScrollListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (Interfaces.ActivityLibrary) this.getActivity();
        ScreenPeople activity = (ScreenPeople) this.getActivity();
        // The stored lambda keeps the text and casts the RecyclerView's adapter, so it must only
        // be called after onCreateView has set recyclerView.
        activity.fragmentLibrary = string -> {
            stringValue = string;
            ((LibraryPeopleAdapter) recyclerView.getAdapter()).setFilter(stringValue);
        };
    }


    private View root;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_people_library, container, false);
        recyclerView = root.findViewById(R.id.listUserSong);

        mAdapter = new LibraryPeopleAdapter(getActivity().getApplicationContext(), songesList, this);
        pd = Helper.progressDialog(getContext());
        // Grid uses six columns in landscape and three in portrait, according to the static flag
        // ScreenParent.isLandscape.
        if (ScreenParent.isLandscape) {
            mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 6);
        } else {
            mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 3);
        }
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // The page and count arguments are ignored; offsetLoad alone decides which page
        // prepareData fetches.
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
    public void onItemClick(ModelLibraryPeople.Item item, int position) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the fragment empties the list and offset, and showing it loads the first page
        // again, so each visit starts from the top.
        if(!isVisibleToUser) {
            resetData();
        }else{
            prepareData();
        }
    }
    private void resetData(){
        this.songesList.clear();
        offsetLoad = 0;
        if(mAdapter!=null)
            mAdapter.notifyDataSetChanged();
    }
    private void prepareData() {
        try{
            // Any exception from show is ignored so that the query is still sent.
            pd.show();}
        catch (Exception e){}
        // The callback runs later; the offset moves forward only after a non-empty page has
        // arrived, and only to the end of the page that was requested.
        final int requestOffset = offsetLoad;
        ModelLibraryPeople.queryAllLibrary(ScreenPeople.otherId, offsetLoad, limitLoad, (list, skip, limit, e) -> {
            if(e==null){
                if(list!=null&&list.size()>0) {
                    // Sorts the page by dtUpload in ascending order, then removeAll drops entries
                    // that Item's equals finds already in songesList, so a page that repeats an
                    // item does not show it twice.
                    Collections.sort(list, (item, item1) -> (item.dtUpload).compareTo(item1.dtUpload));
                    list.removeAll(songesList);
                    this.songesList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    // Computed from the offset captured at request time, not the current field: a
                    // request sent at 10 always sets 20.
                    offsetLoad = requestOffset+limitLoad;

                }else{
                    if(this.offsetLoad!=0){
                        if(isAdded()){
                        }
                    }
                }
                try{
                    pd.dismiss();}
                catch (Exception ex){}
            }else {
                // The error text goes to a snackbar only while the fragment is still attached.
                if(isAdded()){
                    Helper.snackBar(e.toString());}
            }
            try{
                pd.dismiss();}
            catch (Exception ex){}
        });


    }

    @Override
    public void onItemClickListen(ModelLibraryPeople.Item item, int itemPosition) {
        try{
            pd.show();}
        catch (Exception e){}
        // ScreenListen builds the intent and passes it to this callback; the dialog is closed
        // first, and the screen is started with request code 7890 only while the fragment is
        // attached.
        ScreenListen.startActivity(getContext(), String.valueOf(item.recordingId), itemPosition, intent->{
            try{
                pd.dismiss();}
            catch (Exception ex){}
            if (isAdded())
                startActivityForResult(intent, 7890);
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data == null){ return; }
        data.getStringExtra("result");
        // Refresh the item that was opened in ScreenListen
        if (requestCode==7890) {
            String ridId = data.getStringExtra(ScreenListen.INT_RECORDING_ID);
            // The position defaults to 0 if the extra is missing; it indexes songesList directly,
            // so the list must still hold that item at that index.
            int itemPosition = data.getIntExtra("position",0);
            try{
                pd.dismiss();}
            catch (Exception ex){}
            // Only the first record returned is used. Its fields are copied onto the list item
            // under different names: time becomes dtUpload, urlProfile becomes urlPP, nameId
            // becomes userId and urlPicSong becomes urlPoster.
            ModelListen.queryByRecordingID(ridId, 0, 10,(list, e) -> {
                try{
                    pd.dismiss();}
                catch (Exception ex){}
                if(e==null) {
                    if (list != null && list.size() > 0) {
                        songesList.get(itemPosition).dtUpload = list.get(0).time;
                        songesList.get(itemPosition).countListen = list.get(0).countListen;
                        songesList.get(itemPosition).name = list.get(0).name;
                        songesList.get(itemPosition).countLike = list.get(0).countLike;
                        songesList.get(itemPosition).urlPP = list.get(0).urlProfile;
                        songesList.get(itemPosition).recordingId = list.get(0).recordingId;
                        songesList.get(itemPosition).title = list.get(0).title;
                        songesList.get(itemPosition).urlRecording = list.get(0).urlRecording;
                        songesList.get(itemPosition).userId = list.get(0).nameId;
                        songesList.get(itemPosition).songId = list.get(0).songId;
                        songesList.get(itemPosition).urlPoster = list.get(0).urlPicSong;
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });



        }

    }
    @Override
    public void onRefresh() {
        // Clears the list and offset and removes the grid's views before loading the first page
        // again.
        this.songesList.clear();
        offsetLoad = 0;
        mAdapter.notifyDataSetChanged();
        mLayoutManager.removeAllViews();
        prepareData();
        // Swaps in a new scroll listener instance, so any paging state the old one kept from the
        // previous list is dropped.
        recyclerView.removeOnScrollListener(endScrollListener);
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                prepareData();
            }
        };
        recyclerView.addOnScrollListener(endScrollListener);
    }
}
