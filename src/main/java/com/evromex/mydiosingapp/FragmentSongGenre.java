/*
 * Lists songs of one genre, picked from a spinner, and loads them page by page into a static list
 * that the phone or tablet adapter displays, chosen by screen size. Spinner selection, end-of-list
 * scrolling, swipe refresh and becoming visible all funnel into loadingData, which queries the
 * server from the current list length. The chosen genre is persisted with Helper under
 * "GENRE_SPINNER" and read back when the spinner fills or the fragment becomes visible. Tapping a
 * song either writes its details into general's static fields and asks the parent callback to play
 * or record it, or, while a cast session is connected, opens a dialog offering local play or
 * adding it to the cast queue, capped by a remote-config size.
 */
package com.evromex.mydiosingapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evromex.adapter.SongsAdapter;
import com.evromex.adapter.SongsAdapterTab;
import com.evromex.cast.CastUtils;
import com.evromex.cast.MydioCastListener;
import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.config.Interfaces;
import com.evromex.config.general;
import com.evromex.library.EndlessRecyclerViewScrollListener;
import com.evromex.library.Helper;
import com.evromex.library.HelperPermission;
import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelGenre;
import com.evromex.model.ModelSong;
import com.evromex.queue.QueueDataProvider;
import com.evromex.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FragmentSongGenre extends Fragment implements Interfaces.FragmentSong4, SongsAdapter.OnItemClickListener,
        SongsAdapterTab.OnItemClickListener,
        AdapterView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener, MydioCastListener {

    final String TAG = "FragmentSongGenre";
    /**
     * Static, so the first visible row recorded on a tap survives this fragment being recreated.
     */
    private static int positionItemClicked = 0;
    /**
     * Page size passed to each genre query.
     */
    final int limitLoad                    = 50;
    /**
     * Genre of the rows currently in mList; loadingData compares against it to decide whether to
     * start the list over.
     */
    public String genreString              = "Barat";
    IFragmentParentSong callback ;
    /**
     * Static and handed to whichever adapter is created, so every instance of this fragment shares
     * and mutates the same rows.
     */
    private static List<ModelSong.Item> mList       = new ArrayList<>();
    private EndlessRecyclerViewScrollListener endScrollListener;
    /**
     * Running total of rows received; hidden resets it to 0, but queries take their offset from
     * mList.size() instead.
     */
    int offsetLoad = 0;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    private SongsAdapter mAdapter;
    private SongsAdapterTab    mAdapters;
    private ModelSong.Item     selectedItem;

    SwipeRefreshLayout swipeRefreshLayout;

    private Spinner spinner;

    private Interfaces.ActivitySong4 listener;
    private ProgressDialog dialog;
    private ProgressDialog pd;
    private View            root;
    private long maxQueueSize;
    public static FragmentSongGenre newInstance() {
        FragmentSongGenre fragmentFlow = new FragmentSongGenre();
        return fragmentFlow;
    }

    public FragmentSongGenre() {

    }
    public void setCallback(IFragmentParentSong callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A callback set through setCallback takes priority; otherwise a parent fragment
        // implementing IFragmentParentSong is used.
        if (callback == null && getParentFragment() instanceof IFragmentParentSong) {
            callback = (IFragmentParentSong) getParentFragment();
        }
        // The hosting activity must implement Interfaces.ActivitySong4 and be a ScreenParent, or
        // these casts throw; registering here lets the activity reach this fragment through
        // fragmentSong4.
        listener = (Interfaces.ActivitySong4) getActivity();
        ((ScreenParent) getActivity()).fragmentSong4 = this;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Upper bound for the cast queue checked in addToCastQueue, read once per creation from
        // Firebase Remote Config.
        maxQueueSize=FirebaseRemoteConfig.getInstance().getLong(getString(R.string.max_queue_size));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
    double scr_size = 0;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root            = inflater.inflate(R.layout.screen_song_language, container, false);
        recyclerView    = root.findViewById(R.id.playlist);

        spinner         = root.findViewById(R.id.spinner);


        dialog          = new ProgressDialog(getActivity());
        mLayoutManager  = new LinearLayoutManager(getActivity().getApplicationContext());
        pd              = Helper.progressDialog(getContext());
        // Screen size decides once, here, which adapter exists: above 7.0 only mAdapters is built,
        // otherwise only mAdapter, and loadingData repeats the same test to notify the right one.
        scr_size        = new DeviceDetect().screen_size(getActivity());
        // large screens use the tablet adapter in landscape
        if(scr_size > 7.0){
            new DeviceDetect().setlandscape(getActivity());

            mAdapters = new SongsAdapterTab(getActivity().getApplicationContext(), mList, this);

            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapters);

        }else{
            mAdapter = new SongsAdapter(getActivity().getApplicationContext(), mList, this);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        }


        swipeRefreshLayout=root.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Fills the spinner from the server's genre list; failures only dismiss the progress
        // dialog and leave the spinner empty.
        ModelGenre.queryGenre((strings, e) -> {
            try {
                pd.dismiss();
            } catch (Exception ignored) {}

            if (e==null) {   //parse ok
                // The fragment may have detached before the query returned, and the ArrayAdapter
                // needs an activity.
                if (getActivity()==null) return;
                if (strings.length > 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),R.layout.list_spin, strings);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    // Restores the last saved genre by selecting the first matching entry; with no
                    // match the spinner keeps its default position.
                    genreString = Helper.readString("GENRE_SPINNER","");
                    for(int i = 0;i<strings.length;i++)
                        if(strings[i].equals(genreString)){
                            spinner.setSelection(i);
                        }
                }
            }
        });

        // Spinner selection is the main trigger for loading, through onItemSelected.
        spinner.setOnItemSelectedListener(this);

        // Each time the user nears the end of the list, the next page of the current genre is
        // requested.
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadingData(genreString);
            }
        };

        recyclerView.addOnScrollListener(endScrollListener);

        return root;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page only zeroes offsetLoad; the rows stay in mList. Returning reloads the
        // saved genre, which clears the list first only if it differs from genreString.
        if (!isVisibleToUser) {
            resetData();
        } else {
            genreString = Helper.readString("GENRE_SPINNER","");
            loadingData(genreString);

        }
    }
    private void loadingData(String strGenre){
        try {
            // A swipe refresh already shows its own spinner, so the progress dialog is shown only
            // otherwise; show and dismiss failures are swallowed.
            if (!swipeRefreshLayout.isRefreshing()) pd.show();
        } catch (Exception ignored) {}
        // switching genre starts the list over
        if (!genreString.equals(strGenre)) {
            mList.clear();
            genreString = strGenre;
            offsetLoad = 0;
        }
        // Requests limitLoad rows starting at the current list size; with 50 rows loaded the next
        // call asks for rows 50 to 99 of this genre.
        ModelSong.queryByGenre(Global.sessionId, strGenre, mList.size(), limitLoad,
                (songs, totalCount, loadedCount, e) -> {
            try {
                pd.dismiss();
            } catch (Exception ignored) {}
            // Ends any pull-to-refresh animation whether the query succeeded or failed.
            swipeRefreshLayout.setRefreshing(false);

            if (e==null) {   //parse ok

                if (songs != null) {
                    if (scr_size > 7.0) {
                        // Drops returned items equal to ones already listed before appending, so
                        // overlapping pages do not duplicate rows.
                        songs.removeAll(mList);
                        mList.addAll(songs);
                        mAdapters.notifyDataSetChanged();
                        // offsetLoad grows by the server-reported loadedCount, not by the number
                        // of rows actually appended.
                        offsetLoad+=loadedCount;
                    } else {
                        songs.removeAll(mList);
                        mList.addAll(songs);
                        mAdapter.notifyDataSetChanged();
                        offsetLoad+=loadedCount;
                    }
                }

            } else { //parse error
                // Errors are reported only while the fragment is still added, since the snackbar
                // needs a live screen.
                if (this.isAdded()) Helper.snackBar(e.toString());
            }
        });
    }

    /**
     * Shown instead of local playback while a cast session is connected; it offers playing the
     * song here or sending it to the cast path.
     */
    public void showDialog(Activity activity, String msg, String urlImage, int pos, ModelSong.Item item) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_layout);

        TextView text = dialog.findViewById(R.id.text_dialog);
        text.setText(msg);

        ImageView image = dialog.findViewById(R.id.image_bg);
        Picasso.get().load(urlImage).fit().into(image);

        RoundedTransformation roundedTransformation = new RoundedTransformation(10, 1);
        // This second request into the same ImageView supersedes the plain fit() load, so the
        // rounded image is what shows.
        Picasso.get()
                .load(urlImage)
                .transform(roundedTransformation)
                .into(image);

        Button btnDialog = dialog.findViewById(R.id.btn_dialog);

        btnDialog.setOnClickListener(v -> {
            dialog.dismiss();
            // Remembers scroll position, then publishes the song through general's static fields
            // with KATEGORI 1 and is_delete_queue 1 before asking the parent to play it locally.
            positionItemClicked = mLayoutManager.findFirstVisibleItemPosition();
            general.KATEGORI = 1;
            general.POS = pos;

            general.SONG_GENRE      = item.songId;
            general.intent_titles   = item.title;
            general.intent_name     = item.artist;
            general.intent_urlpic   = item.urlPoster;
            general.intent_type     = 0;
            general.intent_rec      = item.countRec;
            general.intent_songid   = item.songId;
            general.intent_urlvid   = item.uriSong;
            general.is_delete_queue = 1;
            callback.onPlaySong(item);

        });

        Button btnClose = dialog.findViewById(R.id.btn_close);

        btnClose.setOnClickListener(v -> {
            dialog.dismiss();
            // Casting goes through a subscription check that receives this fragment and the tapped
            // position.
            Utils.verifySubscriptionBeforeCasting(getActivity(), this, pos);
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    @Override
    public void addToCastQueue(int pos) {

        // These build variants skip Google Cast and hand the row to Helper.customAddToQueue
        // instead.
        if (Global.isMydiosingBooth() ||  Global.isB2B() || Global.isGlamz()){
            Helper.customAddToQueue(getContext(),mList.get(pos));
            return;
        }

        // Any failure here, including a null cast session, leaves nothing queued and shows the
        // error in a snackbar.
        try {

            CastSession mCastSession = CastUtils.getCastSession(getContext());

            RemoteMediaClient ip=mCastSession.getRemoteMediaClient();
            QueueDataProvider instance = QueueDataProvider.getInstance(getContext());
            // Builds the queue item with autoplay and a 20-second preload; title goes into the
            // subtitle slot and artist into the title slot of the metadata.
            MediaQueueItem item = new MediaQueueItem.Builder(buildMediaInfo(mList.get(pos).title,mList.get(pos).artist,mList.get(pos).urlPoster,mList.get(pos).uriSong, mList.get(pos).songId)).setAutoplay(true).setPreloadTime(20).build();
            MediaQueueItem[] item2 = new MediaQueueItem[]{item};
            String message=getString(R.string.added_to_queue,mList.get(pos).title);
            // An empty queue is started with this one item at index 0 with repeat off. Otherwise
            // the item is appended to the queue.
            if(instance.getCount()==0) {
                ip.queueLoad(item2, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
                Toast.makeText(getContext(),message,Toast.LENGTH_LONG).show();
            } else if (instance.getCount()<maxQueueSize){
                ip.queueAppendItem(item,null);
                Toast.makeText(getContext(),message,Toast.LENGTH_LONG).show();
            } else {
                com.evromex.library.Dialog.showMessage(getActivity(),getString(R.string.playlist_maximum_reached),"Ok",null);
            }

        } catch (Exception e) {
            if (this.isAdded()) Helper.snackBar(e.toString());
        }


    }

    @Override
    public void addToCastQueue() {

    }

    private MediaInfo buildMediaInfo(String loc, String title, String poster, String uri) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, loc);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.addImage(new WebImage(Uri.parse(poster)));
        movieMetadata.addImage(new WebImage(Uri.parse(poster)));

        return new MediaInfo.Builder(uri)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("videos/mp4")
                .setMetadata(movieMetadata)
                .setStreamDuration(2596000l)
                .build();
    }
    @Override
    public void castServerError() {

    }
    /**
     * Packs song id and video URL into custom metadata keys beside the standard title, subtitle
     * and two copies of the poster image, with a fixed stream duration.
     */
    private MediaInfo buildMediaInfo(String loc, String title, String poster, String uri,int songId) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, loc);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.addImage(new WebImage(Uri.parse(poster)));
        movieMetadata.addImage(new WebImage(Uri.parse(poster)));
        movieMetadata.putInt("songId", songId);
        movieMetadata.putString("vidUrl", uri);
        return new MediaInfo.Builder(uri)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("videos/mp4")
                .setMetadata(movieMetadata)
                .setStreamDuration(2596000L)
                .build();
    }
    void resetData(){
        offsetLoad = 0;
    }
    /**
     * Registering restarts the app at ScreenLogin with a cleared task; both register and close end
     * every activity in this task via finishAffinity.
     */
    public void showNotice() {

        new AlertDialog.Builder(getContext())
                .setMessage(R.string.limited_usage)
                .setNegativeButton(R.string.cancel, (di,which)->di.dismiss())
                .setPositiveButton(R.string.register, (di,which)->{
                    startActivity(new Intent(getContext(), ScreenLogin.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK));
                    getActivity().finishAffinity();
                })
                .setNeutralButton(R.string.close_app, (dialog,in)->getActivity().finishAffinity())
                .show();
    }
    @Override
    public void onItemClickListen(ModelSong.Item item,int pos, ImageButton button) {
        CastSession mCastSession = CastUtils.getCastSession(getContext());
        // With a connected cast session the choice dialog is shown; otherwise the song is
        // published with KATEGORI 4 and the current genre and played through the parent callback.
        if (mCastSession != null && mCastSession.isConnected()) {
            showDialog(getActivity(), getString(R.string.empty_string), mList.get(pos).urlPoster, pos, item);
        } else {
            positionItemClicked = mLayoutManager.findFirstVisibleItemPosition();
        general.KATEGORI = 4;
       general.GENRES = genreString ;
            general.POS             =pos;
            general.SONG_GENRE      = item.songId;

        callback.onPlaySong(item);
        }
}

    @Override
    public void onFirstly(ImageButton mPlayPause, ImageButton nggoToLyirics, View root_lyric) {

    }

    @Override
    public void onItemClick(ModelSong.Item item, int pos) {
        CastSession mCastSession = CastUtils.getCastSession(getContext());
        if (mCastSession != null && mCastSession.isConnected()) {
            showDialog(getActivity(), getString(R.string.empty_string), mList.get(pos).urlPoster, pos, item);
        } else {
            // Scroll position is recorded so the list can be restored when returning from
            // playback.
            positionItemClicked     = mLayoutManager.findFirstVisibleItemPosition();
            general.GENRES      = genreString;
            general.KATEGORI    = 4;

            general.POS         = pos;
            general.SONG_GENRE  = item.songId;

            callback.onPlaySong(item);
        }
    }

    @Override
    public void onItemClickSing(ModelSong.Item item, int pos, MediaInfo mediaInfo, View view) {
        // Same cast check as a plain tap, but the non-cast branch asks the parent to record rather
        // than play.
        positionItemClicked = mLayoutManager.findFirstVisibleItemPosition();
        CastSession mCastSession = CastUtils.getCastSession(getContext());
        if (mCastSession != null && mCastSession.isConnected()) {
            showDialog(getActivity(), getString(R.string.empty_string), mList.get(pos).urlPoster, pos, item);
        } else {
            callback.onRecord(item);
        }
    }

    @Override
    public void onLongClick(ModelSong.Item item,int pos) {
        positionItemClicked = mLayoutManager.findFirstVisibleItemPosition();
    }


    void startSing(ModelSong.Item item)
    {
        ScreenRecording.startActivity(
                getContext(), item.uriSong, item.title, item.artist, item.songId, item.vocalPos);
    }

    /**
     * Asks for storage, camera and microphone together under request code 1000; the result arrives
     * in onRequestPermissionsResult.
     */
    boolean validatePermission() {
        String[] permissionsList = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };

        Boolean resp = HelperPermission.requests(this, permissionsList, 1000);
        return resp;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // every requested permission must be granted before singing starts; a cancelled request
        // gives empty arrays and starts nothing
        if (grantResults.length == 0) return;
        // Any single denial aborts, so singing starts only with all three permissions granted.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Uses the item stored in selectedItem, which must be set before permissions were
        // requested.
        startSing(selectedItem);
    }

    @Override
    public void passDataFragmentSong4(String fileName) {
        ((SongsAdapter) recyclerView.getAdapter()).setFilter(fileName);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String selection =  (String) spinner.getSelectedItem();

        // Saves the choice first so the fragment becoming visible again reloads the same genre.
        Helper.writeString("GENRE_SPINNER",selection);
        // The scroll listener's page counters restart for the new list so end-of-list detection
        // works from the top again.
        endScrollListener.resetState();
        loadingData(selection);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    @Override
    public void onRefresh() {
        // Emptying the list makes loadingData query from offset 0 even when the genre is
        // unchanged.
        mList.clear();
        mLayoutManager.removeAllViews();
        loadingData(genreString);
        // Set after loadingData runs, so the progress dialog there is shown only if the layout was
        // not already refreshing.
        swipeRefreshLayout.setRefreshing(true);

        // A new scroll listener replaces the old one so its stored page and item counts do not
        // carry over from the previous list.
        recyclerView.removeOnScrollListener(endScrollListener);
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadingData(genreString);
            }
        };

        recyclerView.addOnScrollListener(endScrollListener);
    }
}
