/*
 * Shows the featured song list, loading it page by page from ModelSong.queryByFeatured into one
 * static list that backs either a phone list adapter or a tablet grid adapter, chosen by screen
 * size. Scrolling near the end calls loadingData again, and each page that arrives may wrap the
 * phone adapter in a native ad adapter when remote config turns that on. A tap hands the song to
 * the parent callback for local playback or recording. With a connected Cast session, a tap
 * instead opens a dialog whose buttons either play locally or queue the song on the receiver.
 * Queue items are built from the song's fields and capped by a remote-config maximum. The host
 * activity must be both an Interfaces.ActivitySong3 and a ScreenParent, and a callback must be
 * present before any tap reaches it.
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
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
 * Implements the adapters' click interfaces and MydioCastListener, so the adapters and the cast
 * helpers call back into this fragment.
 */
public class FragmentSongFeatured extends Fragment implements Interfaces.FragmentSong3, SongsAdapter.OnItemClickListener, SongsAdapterTab.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, MydioCastListener {
    View root;
    final String TAG = FragmentSongFeatured.class.getSimpleName();
    SongsAdapter mAdapter;
    SongsAdapterTab mAdapters;
    private final static int REQ_PERMISSION_CAMERA = 1000;
    /**
     * Static, so every instance of this fragment shares the same songs and the list survives view
     * recreation; a new view shows what is already loaded and the next query continues from its
     * size.
     */
    private static List<ModelSong.Item> mList = new ArrayList<>();
    private ProgressDialog pd;
    ProgressBar progressBar;
    /**
     * Page size for each query; with 100 songs already loaded, the next request asks for 50
     * starting at offset 100.
     */
    final int limitLoad = 50;
    /**
     * Grows by limitLoad after each non-empty page, but the query offset itself is taken from
     * mList.size().
     */
    int offsetLoad = 0;
    private ProgressDialog dialog;
    private FloatingActionButton btn_scrolltop;
    private ModelSong.Item selectedItem;
    SwipeRefreshLayout swipeRefreshLayout;
    private Interfaces.ActivitySong3 listener;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * Records the first visible row at each tap.
     */
    private static int positionItemClicked = 0;
    private EndlessRecyclerViewScrollListener endScrollListener;
    /**
     * Receives play and record requests; it comes from setCallback or, failing that, from a parent
     * fragment in onAttach.
     */
    IFragmentParentSong callback;
    /**
     * Cast queue cap read from remote config in onCreate; Firebase returns 0 for an unset key, and
     * then any non-empty queue refuses new items.
     */
    private long maxQueueSize;

    FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    /**
     * Screen size from DeviceDetect; every layout and adapter choice below tests it against 7.0.
     */
    double scr_size;

    /**
     * Wins over the parent-fragment lookup, because onAttach only fills callback while it is still
     * null.
     */
    public void setCallback(IFragmentParentSong callback) {
        this.callback = callback;
    }

    public static FragmentSongTrending newInstance() {
        FragmentSongTrending fragmentSong = new FragmentSongTrending();
        return fragmentSong;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps a callback set earlier and otherwise falls back to the parent fragment when it
        // implements IFragmentParentSong.
        if (callback == null && getParentFragment() instanceof IFragmentParentSong) {
            callback = (IFragmentParentSong) getParentFragment();
        }

        Activity act = getActivity();

        // These casts throw ClassCastException unless the host activity implements
        // Interfaces.ActivitySong3 and is a ScreenParent. The second cast registers this fragment
        // with the activity.
        listener = (Interfaces.ActivitySong3) act;
        ((ScreenParent) act).fragmentSong3 = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The remote-config key is the text of the max_queue_size string resource, so getString
        // needs the fragment attached, which holds in onCreate.
        maxQueueSize = FirebaseRemoteConfig.getInstance().getLong(getString(R.string.max_queue_size));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds both layout managers up front; only the one matching the screen size is attached,
        // and the endless listener is tied to that same manager.
        root = inflater.inflate(R.layout.screen_fragment_song2, container, false);

        recyclerView = root.findViewById(R.id.playlist);
        dialog = new ProgressDialog(getActivity());

        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 3);
        progressBar = root.findViewById(R.id.progress_bar);
        Activity act = getActivity();

        DeviceDetect deviceDetect = new DeviceDetect();
        scr_size = deviceDetect.screen_size(act);

        btn_scrolltop = root.findViewById(R.id.btn_scrolltop);
        btn_scrolltop.setOnClickListener(v -> recyclerView.smoothScrollToPosition(0));

        // Above 7.0 the fragment switches the activity to landscape, uses a three-column grid with
        // SongsAdapterTab and hides the scroll-top button. Otherwise it uses the single-column
        // list with SongsAdapter. Only the chosen adapter is created, so the other field stays
        // null.
        if (scr_size > 7.0) {
            btn_scrolltop.hide();
            //landscape
            deviceDetect.setlandscape(act);
            // Both adapters receive the same static mList, so adding to it and calling
            // notifyDataSetChanged is how new pages reach the screen.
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

        // The pull gesture is turned off here, so onRefresh is not triggered by the user from this
        // setup.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);

        // Asks for the next page whenever scrolling nears the end of the attached layout manager.
        endScrollListener = new EndlessRecyclerViewScrollListener(scr_size > 7.0 ? gridLayoutManager : mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadingData();
            }
        };

        recyclerView.addOnScrollListener(endScrollListener);

        // Starts the first load as soon as the view exists; if mList already holds songs, it
        // fetches the page after them.
        loadingData();

        return root;
    }

    /**
     * Shows the progress bar, queries the next page and appends its new songs. The loaded count is
     * passed as the offset, so pages follow one another without a separate cursor.
     */
    private void loadingData() {
        try {

            // The bar is skipped during a swipe refresh, which has its own spinner. The try block
            // keeps the query going even if the bar is not usable.
            if (!swipeRefreshLayout.isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }
        // The callback hides both indicators before checking the outcome, so they clear on
        // success, on an empty page and on an error.
        ModelSong.queryByFeatured(Global.sessionId, "", mList.size(), limitLoad, (lists, result, errorStatus, e) -> {
            swipeRefreshLayout.setRefreshing(false);
            try {
                progressBar.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
            if (e == null) {
                // A null or empty page changes nothing, so the list, the counter and the adapters
                // stay as they were.
                if (lists != null && lists.size() > 0) {
                    if (scr_size > 7.0) {
                        // Removes songs already present, as judged by ModelSong.Item equality, so
                        // an overlapping page adds no duplicates before the rest is appended.
                        lists.removeAll(mList);
                        mList.addAll(lists);
                        mAdapters.notifyDataSetChanged();
                        // Runs after every non-empty page on both layouts, but it returns at once
                        // on the grid, where mAdapter is null.
                        loadNativeAd();
                        offsetLoad += limitLoad;
                    } else {
                        lists.removeAll(mList);
                        mList.addAll(lists);
                        mAdapter.notifyDataSetChanged();
                        loadNativeAd();
                        offsetLoad += limitLoad;
                    }
                }
            } else {
                // The error snackbar is shown only while the fragment is still added, since the
                // response can arrive after it has left.
                if (isAdded()) Helper.snackBar(e.toString());
            }
        });
    }

    /**
     * Resets only the counter; mList, and therefore the next query offset, stay unchanged.
     */
    void resetData() {
        offsetLoad = 0;
    }

    /**
     * Runs after every loaded page and attaches the plain adapter or the ad wrapper only once.
     */
    private void loadNativeAd() {
        String native_id = "YOUR_NATIVE_AD_UNIT_ID";
        // Tablet mode never creates mAdapter, so native ads are only placed in the phone list.
        if (mAdapter == null) {
            return;
        }
        // With the remote flag off, the plain adapter is put back if a wrapper had replaced it.
        // With the flag on, the wrapper is built only while the plain adapter is still attached.
        // After setAdapter swaps in the wrapper, later pages fail that test and keep the same
        // wrapper.
        if (!mFirebaseRemoteConfig.getBoolean("apero_native_home")) {
            if (recyclerView.getAdapter() != mAdapter) {
                recyclerView.setAdapter(mAdapter);
            }
        } else if (recyclerView.getAdapter() == mAdapter) {
            // Wraps mAdapter so the ad library inserts native ad rows between song rows using the
            // two given layouts; mAdapter still holds the data and is still notified.
            AperoAdAdapter nativeRepeatAdapter = AperoAd.getInstance().getNativeRepeatAdapter(getActivity(), native_id, R.layout.ads_native, R.layout.layout_native_medium, mAdapter, new AperoAdPlacer.Listener() {
                @Override
                public void onAdLoaded(int i) {
                    Log.d("NATIVE ADAPTER", "loaded");
                }

                @Override
                public void onAdRemoved(int i) {
                    Log.d("NATIVE ADAPTER", "remove");
                }

                @Override
                public void onAdClicked() {
                    Log.d("NATIVE ADAPTER", "click");
                }

                @Override
                public void onAdRevenuePaid(ApAdValue apAdValue) {
                    Log.d("NATIVE ADAPTER", "reveneue");
                }

                @Override
                public void onAdImpression() {
                    Log.d("NATIVE ADAPTER", "impres");
                }

                @Override
                public void onAdLoadFail(View rootView, int layoutID) {
                    // Each override below calls the interface's default method first, so the
                    // library keeps its own behaviour and the override only adds a log line.
                    AperoAdPlacer.Listener.super.onAdLoadFail(rootView, layoutID);
                    Log.d("NATIVE ADAPTER", "failed");

                }

                @Override
                public void onAdPopulate(View rootView, int layoutID) {
                    AperoAdPlacer.Listener.super.onAdPopulate(rootView, layoutID);
                    Log.d("NATIVE ADAPTER", "populated");

                }

                @Override
                public void onAdBindHolder(View rootView, int layoutID) {
                    AperoAdPlacer.Listener.super.onAdBindHolder(rootView, layoutID);
                    Log.d("NATIVE ADAPTER", "bind");


                }
            }, 4);
            // The RecyclerView now talks to the wrapper, which is why the check above compares
            // against mAdapter to detect wrapping.
            recyclerView.setAdapter(nativeRepeatAdapter.getAdapter());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Offers three choices: cancel closes the dialog, register opens ScreenLogin as the root of a
     * fresh task and closes this task's activities, and close ends them without opening anything.
     */
    public void showNotice() {
        new AlertDialog.Builder(getContext()).setMessage(R.string.limited_usage)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.register, (dialog, which) -> {
                    startActivity(new Intent(getContext(), ScreenLogin.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    getActivity().finishAffinity();
                }).setNeutralButton(R.string.close_app, (dialog, which) -> getActivity().finishAffinity()).show();
    }

    @Override
    public void onItemClickListen(ModelSong.Item item, int position, ImageButton imageButton) {
        // With a connected Cast session the tap opens the cast dialog; otherwise it sets the
        // shared play fields and asks the parent to play the song.
        CastSession castSession = CastUtils.getCastSession(getContext());
        if (castSession != null && castSession.isConnected()) {
            // Reads the poster through mList at the adapter position, so the position must still
            // index the current list.
            showDialog(getActivity(), getString(R.string.empty_string), mList.get(position).urlPoster, position, item);
        } else {
            positionItemClicked = mLayoutManager.findFirstVisibleItemPosition();
            // The general fields are static state that the playing screen reads after onPlaySong,
            // so they are set before the call.
            general.KATEGORI = 1;
            general.POS = position;
            general.SONG_GENRE = item.songId;
            callback.onPlaySong(item);
        }
    }

    /**
     * Handles a tap just like onItemClickListen does.
     */
    @Override
    public void onItemClick(ModelSong.Item item, int position) {
        CastSession castSession = CastUtils.getCastSession(getContext());
        if (castSession != null && castSession.isConnected()) {
            showDialog(getActivity(), getString(R.string.empty_string), mList.get(position).urlPoster, position, item);
        } else {
            positionItemClicked = mLayoutManager.findFirstVisibleItemPosition();
            general.KATEGORI = 1;
            general.POS = position;
            general.SONG_GENRE = item.songId;
            callback.onPlaySong(item);
        }
    }

    /**
     * Builds Cast metadata with title, subtitle and the poster image as a buffered stream; the
     * second overload also stores songId and vidUrl in the metadata.
     */
    private MediaInfo buildMediaInfo(String subTitle, String title, String urlImg, String uriVideo) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.addImage(new WebImage(Uri.parse(urlImg)));
        movieMetadata.addImage(new WebImage(Uri.parse(urlImg)));

        return new MediaInfo.Builder(uriVideo)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("videos/mp4")
                .setMetadata(movieMetadata)
                .setStreamDuration(2596 * 1000)
                .build();
    }

    private MediaInfo buildMediaInfo(String subTitle, String title, String urlImg, String uriVideo, int idSong) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.addImage(new WebImage(Uri.parse(urlImg)));
        movieMetadata.addImage(new WebImage(Uri.parse(urlImg)));
        movieMetadata.putInt("songId", idSong);
        movieMetadata.putString("vidUrl", uriVideo);

        return new MediaInfo.Builder(uriVideo)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("videos/mp4")
                .setMetadata(movieMetadata)
                .setStreamDuration(2596 * 1000)
                .build();
    }

    /**
     * Shows the poster in a dialog that the back key cannot cancel, though a touch outside still
     * dismisses it. Its main button plays locally; the close button takes the cast path.
     */
    public void showDialog(Activity activity, String msg, String url, int pos, ModelSong.Item item) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_layout);
        TextView text = dialog.findViewById(R.id.text_dialog);
        text.setText(msg);
        ImageView img = dialog.findViewById(R.id.image_bg);
        // Both Picasso loads target the same ImageView, so the rounded request replaces the plain
        // one.
        Picasso.get().load(url).fit().into(img);

        RoundedTransformation roundedTransformation = new RoundedTransformation(10, 1);
        Picasso.get().load(url).transform(roundedTransformation).fit().into(img);

        Button dialogButton = dialog.findViewById(R.id.btn_dialog);
        // Fills every general.intent_* field from the item and sets is_delete_queue before
        // onPlaySong, so the player finds them when it starts.
        dialogButton.setOnClickListener(v -> {
            dialog.dismiss();
            positionItemClicked = mLayoutManager.findFirstVisibleItemPosition();
            general.KATEGORI = 1;
            general.POS = pos;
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

        Button dialogButtonClose = dialog.findViewById(R.id.btn_close);
        dialogButtonClose.setOnClickListener(v -> {
            dialog.dismiss();
            // Passes this fragment, which implements MydioCastListener, and the position to the
            // subscription check that runs before casting.
            Utils.verifySubscriptionBeforeCasting(getActivity(), this, pos);
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Queues the song at position on the Cast receiver: an empty queue is loaded with it as the
     * first item, and a queue below maxQueueSize gets it appended. For example, with a cap of 20,
     * a queue of 19 accepts one more and a queue of 20 shows the maximum-reached dialog.
     */
    @Override
    public void addToCastQueue(int position) {
        // These build variants skip Cast and hand the song to Helper.customAddToQueue instead.
        if(Global.isMydiosingBooth() || Global.isB2B() || Global.isGlamz()) {
            Helper.customAddToQueue(getContext(), mList.get(position));
            return;
        }
        try {
            // If there is no cast session, the null dereference lands in the catch below. Nothing
            // is queued and the failure is shown.
            RemoteMediaClient mRemoteMediaClient = CastUtils.getCastSession(getContext()).getRemoteMediaClient();
            QueueDataProvider mQueueDataProvider = QueueDataProvider.getInstance(this.getContext());

            // Title goes into the subtitle slot and artist into the title slot; the songId
            // overload also embeds the song id and video URL.
            final MediaInfo mMediaInfo = buildMediaInfo(mList.get(position).title, mList.get(position).artist, mList.get(position).urlPoster, mList.get(position).uriSong, mList.get(position).songId);
            // Autoplay makes the receiver start the item when its turn comes, and a 20-second
            // preload time lets it buffer before the previous item ends.
            final MediaQueueItem mQueueItem = new MediaQueueItem.Builder(mMediaInfo)
                    .setAutoplay(true)
                    .setPreloadTime(20.0)
                    .build();

            final MediaQueueItem[] queueItems = {mQueueItem};
            String message = getString(R.string.added_to_queue, mList.get(position).title);

            // The local QueueDataProvider count decides between starting a new queue and
            // appending, so it has to mirror the receiver's queue.
            if (mQueueDataProvider.getCount() == 0) {
                mRemoteMediaClient.queueLoad(queueItems, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
                Toast.makeText(this.getContext(), message, Toast.LENGTH_LONG).show();
            } else if (mQueueDataProvider.getCount() < maxQueueSize) {
                mRemoteMediaClient.queueAppendItem(mQueueItem, null);
                Toast.makeText(this.getContext(), message, Toast.LENGTH_LONG).show();
            } else {
                com.evromex.library.Dialog.showMessage(getActivity(), getString(R.string.playlist_maximum_reached), "Ok", null);
            }

            // Set after all three branches, including the one that refused the song because the
            // queue was full.
            general.is_delete_queue = 1;
        } catch (Exception ignored) {
            Toast.makeText(this.getContext(), R.string.failed_to_add_queue, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void castServerError() {
        //Silence
    }

    @Override
    public void addToCastQueue() {
        //Silence
    }

    @Override
    public void onItemClickSing(ModelSong.Item item, int position, MediaInfo mMediaInfo, View view) {
        positionItemClicked = mLayoutManager.findFirstVisibleItemPosition();

        MediaInfo mMediaInfo2 = buildMediaInfo(item.title, item.artist, item.urlPoster, item.uriSong);

        QueueDataProvider mQueueDataProvider = QueueDataProvider.getInstance(getActivity());
        // If Cast is connected
        CastSession castSession = CastUtils.getCastSession(getContext());
        if (castSession != null && castSession.isConnected()) {
            showDialog(getActivity(), getString(R.string.empty_string), mList.get(position).urlPoster, position, item);

        } else {
            callback.onRecord(item);
        }
    }

    @Override
    public void onLongClick(ModelSong.Item item, int position) {
        positionItemClicked = mLayoutManager.findFirstVisibleItemPosition();
    }

    /**
     * Opens ScreenRecording with the song's URL, title, artist, id and vocal position.
     */
    void startSing(ModelSong.Item item) {
        ScreenRecording.startActivity(getContext(), item.uriSong, item.title, item.artist, item.songId, item.vocalPos);
    }

    /**
     * Requests storage, camera and microphone under REQ_PERMISSION_CAMERA through
     * HelperPermission, and returns its boolean answer.
     */
    boolean validatePermission() {
        return HelperPermission.requests(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        }, REQ_PERMISSION_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied permission aborts, and so does an empty result array from a cancelled request.
        if (grantResults.length == 0) return;
        // Pairs each permission with its result by index; only when all are granted does the song
        // in selectedItem reach startSing.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int result = grantResults[i];
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }

        startSing(selectedItem);
    }

    @Override
    public void passDataFragmentSong3(String newText) {
        // The song adapter is filtered even while the ad wrapper holds it.
        if (scr_size > 7.0)
            mAdapters.setFilter(newText);
        else
            mAdapter.setFilter(newText);
    }

    @Override
    public void onFirstly(ImageButton buttonLock, ImageButton buttonUnLock, View panelLock) {
        //Silence
    }

    /**
     * Clears the shared list, so the next query starts from offset 0, drops the list manager's
     * views and reloads the first page.
     */
    @Override
    public void onRefresh() {
        mList.clear();
        offsetLoad = 0;
        mLayoutManager.removeAllViews();
        loadingData();

        // Registers a fresh endless listener on the list manager so paging counts from the first
        // page again.
        endScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadingData();
            }
        };

        recyclerView.addOnScrollListener(endScrollListener);
    }

}
