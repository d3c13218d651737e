/*
 * Shows a paged list of the newest songs and routes taps to local playback, recording or Cast.
 * Screens whose DeviceDetect size is above 7 get a three-column grid, and others get a single
 * list. onCreateView builds the matching adapter and layout manager and starts loadingData, which
 * asks ModelSong for the next page using the current list size as offset and appends the results
 * to the static mList; the endless scroll listener repeats this as the user nears the end. With a
 * connected Cast session a tap opens a play-or-queue dialog, and queueing loads or appends a Cast
 * MediaInfo up to a Remote Config limit. Choices pass through shared fields in general and the
 * IFragmentParentSong callback.
 */
package com.evromex.mydiosingapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ads.control.ads.AperoAd;
import com.ads.control.ads.nativeAds.AperoAdAdapter;
import com.ads.control.ads.nativeAds.AperoAdPlacer;
import com.ads.control.ads.wrapper.ApAdValue;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import com.evromex.model.ModelSong;
import com.evromex.queue.QueueDataProvider;
import com.evromex.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives list taps from both song adapters, refresh gestures and Cast callbacks, and answers the
 * host activity through Interfaces.FragmentSong1.
 */
public class FragmentSongNew extends Fragment implements Interfaces.FragmentSong1, SongsAdapter.OnItemClickListener, SongsAdapterTab.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, MydioCastListener {

    final String TAG = FragmentSongNew.class.getSimpleName();
    /**
     * Page size for each ModelSong query; with 120 items loaded, the next query asks for 50 more
     * starting at offset 120.
     */
    final int limitLoad = 50;
    static final int ALERT_GUEST = 200;
    /**
     * Remote Config queue cap set in onCreate; while it is still 0, the append branch of
     * addToCastQueue cannot run because no count is below it.
     */
    private long maxQueueSize;
    /**
     * Sum of the offsets reported by each successful page; cleared by resetData and onRefresh,
     * while queries take their start from mList.size().
     */
    int offsetLoad = 0;

    // ---------------------------------------------------------------------------------------------
    private Interfaces.ActivitySong1 listener;
    private SongsAdapter mAdapter;
    private SongsAdapterTab mAdapters;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private EndlessRecyclerViewScrollListener endScrollListener;
    /**
     * Static, so the first visible row recorded before playback outlives this fragment instance.
     */
    private static int positionItemClicked = 0;
    /**
     * Static and shared by every instance of this fragment and by both adapters; its size doubles
     * as the paging offset, so clearing it restarts loading from the first page.
     */
    private static List<ModelSong.Item> mList = new ArrayList<>();
    private View root;
    private ProgressDialog pd;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton btn_scrolltop;

    // cast
    MediaMetadata movieMetadata;
    /**
     * Screen size from DeviceDetect; values above 7 select the grid path in onCreateView and
     * loadingData and choose the manager for the scroll listener.
     */
    double scr_size;

    // ---------------------------------------------------------------------------------------------
    public static FragmentSongNew newInstance() {
        return new FragmentSongNew();
    }

    IFragmentParentSong callback;

    public void setCallback(IFragmentParentSong callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A callback given through setCallback wins; otherwise the parent fragment is used when it
        // implements IFragmentParentSong, and a null callback makes later play or record taps
        // throw.
        if (callback == null && getParentFragment() instanceof IFragmentParentSong) {
            callback = (IFragmentParentSong) getParentFragment();
        }
        // Both casts assume the host activity implements Interfaces.ActivitySong1 and is a
        // ScreenParent; any other host throws ClassCastException here. Registering this instance
        // on ScreenParent lets the activity reach it.
        listener = (Interfaces.ActivitySong1) getActivity();
        ((ScreenParent) getActivity()).fragmentSong1 = this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here rather than in the constructor because getString needs the fragment attached
        // to a context.
        maxQueueSize = FirebaseRemoteConfig.getInstance().getLong(getString(R.string.max_queue_size));

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.screen_fragment_song1, container, false);
        recyclerView = root.findViewById(R.id.playlist);
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        // Both managers are built every time, but only the one matching the screen size is
        // attached below.
        gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 3);
        progressBar = root.findViewById(R.id.progress_bar);

        FragmentActivity activity = getActivity();
        DeviceDetect dd = new DeviceDetect();
        scr_size = dd.screen_size(activity);

        btn_scrolltop = root.findViewById(R.id.btn_scrolltop);
        btn_scrolltop.setOnClickListener(view -> recyclerView.smoothScrollToPosition(0));

        // tablet-sized screens use a grid layout in landscape
        if (scr_size > 7) {

            // Grid path: hides scroll-to-top, asks DeviceDetect to set landscape and uses
            // SongsAdapterTab, so mAdapter stays null and loadNativeAd and passDataFragmentSong1
            // do nothing here.
            btn_scrolltop.hide();
            dd.setlandscape(activity);

            mAdapters = new SongsAdapterTab(getActivity().getApplicationContext(), mList, this);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapters);

        } else {

            btn_scrolltop.show();
            mAdapter = new SongsAdapter(getActivity().getApplicationContext(), mList, this);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);

        }

        swipeRefreshLayout = root.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setRefreshing(false);
        // Pull-to-refresh is disabled, so onRefresh runs only if something else calls it.
        swipeRefreshLayout.setEnabled(false);


        // The listener must track the same layout manager as the RecyclerView to know when the
        // last rows come into view; each trigger calls loadingData for the next page.
        endScrollListener = new EndlessRecyclerViewScrollListener(scr_size > 7 ? gridLayoutManager : mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadingData();
            }
        };
        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(endScrollListener);
        // Loads the first page; when mList already holds items from an earlier instance, the query
        // starts after them.
        loadingData();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void showDialog(Activity activity, String msg, String imageUrl, int position, ModelSong.Item item) {
        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setCanceledOnTouchOutside(true) further down turns cancelling back on, so a tap outside
        // or Back still dismisses the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_layout);

        TextView text = dialog.findViewById(R.id.text_dialog);
        text.setText(msg);

        ImageView image = dialog.findViewById(R.id.image_bg);

        Picasso.get()
                .load(imageUrl)
                .fit()
                .into(image);

        // A second Picasso request into the same ImageView replaces the fitted one with a
        // rounded-corner version.
        RoundedTransformation transformation = new RoundedTransformation(10, 1);
        Picasso.get().load(imageUrl).transform(transformation).into(image);
        Button buttonPlay = dialog.findViewById(R.id.btn_dialog);
        buttonPlay.setOnClickListener(view -> {

            dialog.dismiss();

            // Same steps as the no-Cast branch of onItemClick, plus copying the song's details
            // into the intent_* fields of general and raising is_delete_queue before handing the
            // song to callback.onPlaySong.
            positionItemClicked = mLayoutManager.findFirstVisibleItemPosition();
            general.KATEGORI = 2;
            general.POS = position;
            general.SONG_GENRE = item.songId;

            general.intent_titles = item.title;
            general.intent_name = item.artist;
            general.intent_urlpic = item.urlPoster;
            general.intent_type = 0;
            general.intent_rec = item.countRec;
            general.intent_songid = item.songId;
            general.intent_urlvid = item.uriSong;
            general.is_delete_queue = 1;

            callback.onPlaySong(item);

        });

        // add song to queue
        Button buttonQueue = dialog.findViewById(R.id.btn_close);
        buttonQueue.setOnClickListener(v -> {
            dialog.dismiss();
            // Queueing goes through Utils.verifySubscriptionBeforeCasting, which receives this
            // fragment as MydioCastListener along with the tapped position.
            Utils.verifySubscriptionBeforeCasting(getActivity(), this, position);
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void addToCastQueue() {
        // override from interface
    }

    @Override
    public void addToCastQueue(int position) {
        // These app variants bypass Cast and hand the raw list item to Helper.customAddToQueue.
        if (Global.isMydiosingBooth() || Global.isB2B() || Global.isGlamz()) {
            Helper.customAddToQueue(getContext(), mList.get(position));
            return;
        }

        try {
            CastSession castSession = CastUtils.getCastSession(getContext());
            // With no cast session this throws, and the catch below reports it, so nothing is
            // queued.
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();

            QueueDataProvider provider = QueueDataProvider.getInstance(getContext());
            // Uses the five-argument builder, which also stores songId and the video URL in the
            // metadata; a null cover URL throws while parsing and ends up in the catch below.
            MediaInfo mediaInfo = buildMediaInfo(
                    mList.get(position).title,
                    mList.get(position).artist,
                    mList.get(position).urlPoster,
                    mList.get(position).uriSong,
                    mList.get(position).songId
            );
            // Autoplay lets the receiver move on to this item when the previous one ends; the
            // preload time is in seconds.
            MediaQueueItem mediaQueueItem = new MediaQueueItem.Builder(mediaInfo)
                    .setAutoplay(true)
                    .setPreloadTime(20)
                    .build();
            MediaQueueItem[] queueItems = {mediaQueueItem};
            String songName = getString(R.string.added_to_queue, mList.get(position).title);
            // When QueueDataProvider reports zero items, a new one-item queue is loaded from index
            // 0 with repeat off. Below the cap the item is appended. At the cap, for example count
            // 10 with maxQueueSize 10, nothing is sent and a limit dialog appears.
            if (provider.getCount() == 0) {
                remoteMediaClient.queueLoad(queueItems, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
                Toast.makeText(getContext(), songName, Toast.LENGTH_LONG).show();
            } else if (provider.getCount() < maxQueueSize) {
                remoteMediaClient.queueAppendItem(mediaQueueItem, null);
                Toast.makeText(getContext(), songName, Toast.LENGTH_LONG).show();
            } else {
                com.evromex.library.Dialog.showMessage(getActivity(), getString(R.string.playlist_maximum_reached), "Ok", null);
            }

            general.is_delete_queue = 1;
        } catch (Exception e) {
            // Any failure, including a missing session or a bad index, is only shown as a
            // snackbar.
            Helper.snackBar(e.toString());
        }
    }

    private void loadingData() {
        try {
            // The spinner is skipped during a pull-to-refresh, which already shows its own
            // indicator; exceptions from these view calls are swallowed.
            if (!swipeRefreshLayout.isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {

        }

        // The offset is mList.size(), so each page follows what is already loaded; two calls made
        // before the first answer would request the same offset.
        ModelSong.queryByNewSong(Global.sessionId, "", mList.size(), limitLoad,
                (objects, count, offset, error) -> {
                    swipeRefreshLayout.setRefreshing(false);

                    try {
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception ignored) {

                    }

                    if (error == null) {
                        // A null or empty page changes nothing and skips loadNativeAd.
                        if (objects != null && objects.size() > 0) {
                            if (scr_size > 7) {
                                // Items equal to ones already listed are dropped before appending,
                                // so overlapping pages do not duplicate rows.
                                objects.removeAll(mList);
                                mList.addAll(objects);
                                mLayoutManager.removeAllViews();
                                mAdapters.notifyDataSetChanged();
                                offsetLoad = offsetLoad + offset;

                                loadNativeAd();
                            } else {
                                objects.removeAll(mList);
                                mList.addAll(objects);
                                mAdapter.notifyDataSetChanged();
                                // Each successful page calls loadNativeAd, which attaches the ad
                                // wrapper or plain adapter only once.
                                offsetLoad = offsetLoad + offset;
                                loadNativeAd();
                            }
                        }
                    } else {
                        // Errors are shown only while the fragment is still added to its activity.
                        if (isAdded())
                            Helper.snackBar(error.toString());
                    }
                });

    }

    void resetData() {
        // Only the offset counter is cleared; mList, and with it the next query offset, stay as
        // they are.
        offsetLoad = 0;
    }

    @Override
    public void castServerError() {

    }

    // ---------------------------------------------------------------------------------------------
    public void showNotice(){
        // Register opens ScreenLogin in a cleared new task and then calls finishAffinity; Close
        // app only calls finishAffinity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setMessage(R.string.limited_usage)
                .setNegativeButton(R.string.cancel, (dialog, i) -> dialog.dismiss())
                .setPositiveButton(R.string.register, (dialog, i) -> {
                    startActivity(new Intent(getContext(), ScreenLogin.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    getActivity().finishAffinity();
                })
                .setNeutralButton(R.string.close_app, (dialog, i) -> {
                    getActivity().finishAffinity();
                });
        builder.show();
    }

    // ---------------------------------------------------------------------------------------------
    private ModelSong.Item selectedItem;

    @Override
    public void onItemClickListen(ModelSong.Item model, final int position, ImageButton target) {
        CastSession castSession = CastUtils.getCastSession(getContext());

        // Cast connected: show the play-or-queue dialog. Otherwise remember the scroll position,
        // record category 2, the position and the song id in general, and start local playback
        // through the callback.
        if ((castSession != null) && castSession.isConnected()) {

            showDialog(getActivity(), getString(R.string.empty_string), mList.get(position).urlPoster, position, model);

        } else {

            positionItemClicked = mLayoutManager.findFirstVisibleItemPosition();
            general.KATEGORI = 2;
            general.POS = position;
            general.SONG_GENRE = model.songId;

            callback.onPlaySong(model);
        }
    }

    @Override
    public void onItemClick(ModelSong.Item model, final int position) {
        // Same routing as onItemClickListen, for taps that carry no button view.
        CastSession castSession = CastUtils.getCastSession(getContext());

        if ((castSession != null) && castSession.isConnected()) {

            showDialog(getActivity(), getString(R.string.empty_string), mList.get(position).urlPoster, position, model);

        } else {

            positionItemClicked = mLayoutManager.findFirstVisibleItemPosition();
            general.KATEGORI = 2;
            general.POS = position;
            general.SONG_GENRE = model.songId;

            callback.onPlaySong(model);
        }
    }

    private void loadRemoteMedia(final int position, boolean autoPlay, String title, String name, String urlCover, String uriFile) {

        CastSession castSession = CastUtils.getCastSession(getContext());

        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();

        // A session without a remote client makes this return without loading anything.
        if (remoteMediaClient == null) {
            return;
        }
        remoteMediaClient.load(buildMediaInfo(title, name, urlCover, uriFile), autoPlay, position);

    }

    private MediaInfo buildMediaInfo(String titles, String name, String urlCover, String urlVideo) {
        // Stores into the movieMetadata field as a side effect; the song title goes in the
        // subtitle slot and the artist name in the title slot.
        movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, titles);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, name);

        // Cover art is added only when a URL is given, so a null cover yields metadata with no
        // image.
        if (urlCover != null) {
            movieMetadata.addImage(new WebImage(Uri.parse(urlCover)));
            movieMetadata.addImage(new WebImage(Uri.parse(urlCover)));
        }

        return new MediaInfo.Builder(urlVideo)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("videos/mp4")
                .setMetadata(movieMetadata)
                .setStreamDuration(2596000L)
                .build();
    }

    private MediaInfo buildMediaInfo(String titles, String name, String urlCover, String urlVideo, int songId) {

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, titles);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, name);

        movieMetadata.addImage(new WebImage(Uri.parse(urlCover)));
        movieMetadata.addImage(new WebImage(Uri.parse(urlCover)));

        // Custom keys carry the song id and video URL alongside the standard fields, so they
        // travel with the queue item.
        movieMetadata.putInt("songId", songId);
        movieMetadata.putString("vidUrl", urlVideo);
        return new MediaInfo.Builder(urlVideo)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("videos/mp4")
                .setMetadata(movieMetadata)
                .setStreamDuration(2596000L)
                .build();
    }

    @Override
    public void onFirstly(ImageButton btnv, ImageButton btnns, View tvh) {

    }

    FirebaseRemoteConfig mFirebaseRemoteConfig;

    public FragmentSongNew() {
        // Held from construction so loadNativeAd can read the apero_native_home flag.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    @Override
    public void onItemClickSing(ModelSong.Item model, int position, MediaInfo mediaInfo, View animatedView) {

        positionItemClicked = mLayoutManager.findFirstVisibleItemPosition();
        // Counts sing taps in the shared general.POSI before routing.
        general.POSI = general.POSI + 1;

        // The returned MediaInfo is not kept; only the movieMetadata field changes.
        buildMediaInfo(
                model.title, model.artist, model.urlPoster,
                model.uriSong);
        QueueDataProvider.getInstance(getActivity());

        CastSession castSession = CastUtils.getCastSession(getContext());
        // Cast connected shows the play-or-queue dialog; otherwise the song goes to
        // callback.onRecord.
        if ((castSession != null) && castSession.isConnected()) {
            showDialog(getActivity(), getString(R.string.empty_string), mList.get(position).urlPoster, position, model);
        } else {
            callback.onRecord(model);
        }
    }

    @Override
    public void onLongClick(ModelSong.Item model, int position) {
        positionItemClicked = mLayoutManager.findFirstVisibleItemPosition();
    }

    void startSing(ModelSong.Item model){
        // Opens ScreenRecording with the song's media URL, title, artist, id and vocal position.
        ScreenRecording.startActivity(getContext(),
                model.uriSong,
                model.title,
                model.artist,
                model.songId,
                model.vocalPos);
    }

    // ---------------------------------------------------------------------------------------------
    boolean validatePermission() {
        // Requests storage, camera and microphone together under request code 1000.
        return HelperPermission.requests(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Recording starts only if every requested permission was granted; the request code is not
        // checked. An interrupted request gives empty arrays and starts nothing.
        if (grantResults.length == 0) return;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        startSing(selectedItem);
    }

    @Override
    public void passDataFragmentSong1(String value) {
        // Filtering reaches only the phone adapter; on the grid path mAdapter is null and the
        // value is ignored.
        if (mAdapter != null) {
            mAdapter.setFilter(value);
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the shared list resets the query offset to 0, so the next load fetches the
        // first page again.
        mList.clear();
        offsetLoad = 0;
        mLayoutManager.removeAllViews();
        loadingData();
        // A new listener is attached on each refresh, and it tracks mLayoutManager whatever the
        // screen size.
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadingData();
            }
        };
        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(endScrollListener);

    }


    private void loadNativeAd() {
        // The grid path has no mAdapter, so native ads are never placed there.
        if (mAdapter == null) {
            return;
        }
        // Flag off: make sure the plain adapter is attached, putting it back if a wrapped one was
        // set earlier. Flag on: wrap only while the plain adapter is attached, so later pages keep
        // the existing wrapper.
        if (!mFirebaseRemoteConfig.getBoolean("apero_native_home")) {
            if (recyclerView.getAdapter() != mAdapter) {
                recyclerView.setAdapter(mAdapter);
            }
        } else if (recyclerView.getAdapter() == mAdapter) {
            // Builds a repeating native-ad adapter around mAdapter with the two ad layouts; the
            // listener only logs events and passes fail, populate and bind on to the interface
            // defaults.
            AperoAdAdapter nativeAdapter = AperoAd.getInstance().getNativeRepeatAdapter(getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", R.layout.ads_native, R.layout.layout_native_medium, mAdapter, new AperoAdPlacer.Listener() {
                @Override
                public void onAdLoaded(int positionNative) {
                    Log.d("NATIVE ADAPTER", "loaded");
                }

                @Override
                public void onAdRemoved(int positionRemoved) {
                    Log.d("NATIVE ADAPTER", "remove");
                }

                @Override
                public void onAdClicked() {
                    Log.d("NATIVE ADAPTER", "click");
                }

                @Override
                public void onAdRevenuePaid(ApAdValue value) {
                    Log.d("NATIVE ADAPTER", "reveneue");

                }

                @Override
                public void onAdImpression() {
                    Log.d("NATIVE ADAPTER", "impres");
                }

                @Override
                public void onAdLoadFail(View viewAd, int position) {
                    AperoAdPlacer.Listener.super.onAdLoadFail(viewAd, position);
                    Log.d("NATIVE ADAPTER", "failed");
                }

                @Override
                public void onAdPopulate(View viewAd, int position) {
                    AperoAdPlacer.Listener.super.onAdPopulate(viewAd, position);
                    Log.d("NATIVE ADAPTER", "populated");
                }

                @Override
                public void onAdBindHolder(View viewAd, int position) {
                    AperoAdPlacer.Listener.super.onAdBindHolder(viewAd, position);
                    Log.d("NATIVE ADAPTER", "bind");
                }
            }, 4);

            // The wrapper's adapter replaces mAdapter in the RecyclerView, while loadingData still
            // sends data changes to mAdapter.
            recyclerView.setAdapter(nativeAdapter.getAdapter());

        }
    }
    // ---------------------------------------------------------------------------------------------
}
