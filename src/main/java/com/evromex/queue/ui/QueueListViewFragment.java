/*
 * Shows the Cast queue as a RecyclerView list and turns taps on its rows into remote media
 * commands. The adapter's event listener routes clicks by view id: play/pause toggles playback,
 * the row body jumps to or loads an item, the drag handle removes an item, and the upcoming
 * play/stop buttons are handed to QueueDataProvider. Each remote action fetches the
 * RemoteMediaClient from the current Cast session and does nothing when no session is connected.
 * The hosting activity supplies a launcher that is called when the tapped row is the item already
 * playing.
 */
package com.evromex.queue.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.MediaQueue;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.evromex.cast.CastUtils;
import com.evromex.library.Dialog;
import com.evromex.mydiosingapp.R;
import com.evromex.queue.QueueDataProvider;
import com.evromex.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QueueListViewFragment extends Fragment implements QueueListAdapter.OnStartDragListener {

    private static final String TAG = "QueueListViewFragment";
    private ItemTouchHelper mItemTouchHelper;

    private QueueDataProvider mProvider;
    private final List<MediaQueueItem> mQueue = new CopyOnWriteArrayList<>();
    private QueueDataProvider.OnQueueDataChangedListener mListener;
    private LaunchExpandedControlsActivityListener mLaunchExpandedControlsActivityListener;
    /**
     * Holds the items sent back to the receiver after a delete; it is replaced on every delete.
     */
    MediaQueueItem[] med_all;

    /**
     * Must be set before a tap on the current item can open expanded controls; while it is null
     * that tap does nothing.
     */
    public void setLaunchControlsActivityListener(
            LaunchExpandedControlsActivityListener launcherTool) {
        mLaunchExpandedControlsActivityListener = launcherTool;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_list_view,
                container, false);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        mItemTouchHelper.startDrag(holder);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RecyclerView recyclerView = getView()
                .findViewById(com.ads.control.R.id.recycler_view);

        // Shared provider instance, the same one the activity clears when the receiver queue is
        // empty.
        mProvider = QueueDataProvider.getInstance(getContext());
        final QueueListAdapter adapter = new QueueListAdapter(getActivity(),
                this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each clickable row view carries its MediaQueueItem under the queue_tag_item key, which
        // the handlers below read.
        adapter.setEventListener(view1 -> {
            switch (view1.getId()) {
                case R.id.play_pause:
                    onPlayPauseClicked(view1);
                    break;
                case com.ads.control.R.id.container:
                    onContainerClicked(view1);
                    break;
                // Taps on the drag handle delete the row's item.
                case R.id.drag_handle:
                    onDeleteClicked(view1);
                    break;
                case R.id.play_upcoming:
                    mProvider.onUpcomingPlayClicked(view1,
                            (MediaQueueItem) view1.getTag(R.string.queue_tag_item));
                    break;
                case R.id.stop_upcoming:
                    mProvider.onUpcomingStopClicked(view1,
                            (MediaQueueItem) view1.getTag(R.string.queue_tag_item));
                    break;
                default:
                    break;
            }
        });
    }

    private void onPlayPauseClicked(View view) {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null) {
            // Toggles the receiver between play and pause.
            client.togglePlayback();
        }
    }

    private void onDeleteClicked(View view) {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null) {
            return;
        }

        // While the receiver is loading the next item or buffering, deletion is refused and a wait
        // message is shown instead.
        if (!client.isLoadingNextItem() && !client.isBuffering()) {
            MediaQueueItem item = (MediaQueueItem) view.getTag(R.string.queue_tag_item);
            MediaQueue mediaQueue = client.getMediaQueue();
            // The array is rebuilt after the removal from the items that are then loaded.
            med_all = new MediaQueueItem[mediaQueue.getItemCount()]; // get all mediaitem
            // Removing the playing last item would end the queue, so skip to its end instead
            if (client.getCurrentItem() != null
                    && client.getCurrentItem().getItemId() == item.getItemId()
                    && item.getItemId() == mediaQueue.itemIdAtIndex(mediaQueue.getItemCount() - 1)) {
                // Example: with queue ids 4, 5 and 9 and item 9 playing, deleting 9 matches the
                // last index, so the stream seeks to its duration and ends naturally instead of
                // being removed.
                client.seek(new MediaSeekOptions.Builder().setPosition(client.getStreamDuration())
                        .build());
                return;
            }
            client.queueRemoveItem(item.getItemId(), null)
                    .addStatusListener(new PendingResult.StatusListener() {
                        @Override
                        public void onComplete(@NonNull Status status) {
                            // Runs after the removal request completes, whatever its status, and
                            // reads the count from the client's live MediaQueue.
                            if(mediaQueue.getItemCount() == 0){
                                // queue is empty now
                                mProvider.clearQueue();
                            }else {

                                List<MediaQueueItem> loaded = new ArrayList<>();
                                for(int i = 0; i < mediaQueue.getItemCount(); i++){
                                    // Passing true asks the queue to fetch items not yet cached;
                                    // those come back null for now and are left out of the update.
                                    MediaQueueItem queued = mediaQueue.getItemAtIndex(i, true);
                                    if (queued != null) {
                                        loaded.add(queued);
                                    }
                                }
                                med_all = loaded.toArray(new MediaQueueItem[0]);
                                // Sends the remaining cached items back to the receiver as an
                                // update.
                                client.queueUpdateItems(med_all, null);
                            }

                        }
                    });
        } else {
            Dialog.showMessage(requireContext(),"Please wait, your song is loading", "Ok", null);
        }
    }

    private void onContainerClicked(View view) {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null) {
            return;
        }
        MediaQueueItem clickedItem = null;
        try {
            clickedItem = (MediaQueueItem) view.getTag(R.string.queue_tag_item);
            if (String.valueOf(clickedItem.getItemId()) != null) {
                // A detached provider queue does not match the receiver's, so the whole provider
                // list is rebuilt and loaded starting at the tapped item with repeat off.
                if (mProvider.isQueueDetached()) {
                    int selectedIndex = mProvider.getPositionByItemId(clickedItem.getItemId());
                    MediaQueueItem[] items = Utils.rebuildQueue(mProvider.getItems());
                    if (String.valueOf(selectedIndex) != null) {
                        client.queueLoad(items, selectedIndex,
                                MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
                    }
                } else {
                    // Tapping the item already playing opens expanded controls when a session
                    // exists; tapping any other item makes the receiver jump to it.
                    if (mProvider.getCurrentItemId() == clickedItem.getItemId()) {
                        if (CastUtils.getCastSession(getContext()) != null &&
                                mLaunchExpandedControlsActivityListener != null) {
                            mLaunchExpandedControlsActivityListener.launch();
                        }
                    } else {
                        if (String.valueOf(clickedItem.getItemId()) != null) {
                            client.queueJumpToItem(clickedItem.getItemId(), null);
                        }
                    }
                }
            }
        } catch (Exception ex){
            // Any failure while handling the click, such as a row with no item tag, is logged and
            // the click is ignored.
            Log.e(TAG, "Failed to handle queue item click", ex);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so its fields survive
        // activity recreation.
        setRetainInstance(true);
    }

    /**
     * Same lookup as the activity's: null unless a session exists and is connected.
     */
    private RemoteMediaClient getRemoteMediaClient() {
        CastSession castSession = CastUtils.getCastSession(getContext());
        if (castSession != null && castSession.isConnected()) {
            return castSession.getRemoteMediaClient();
        }
        return null;
    }

    /**
     * Implemented by the hosting activity to open the expanded playback controls.
     */
    public interface LaunchExpandedControlsActivityListener {
        void launch();
    }
}
