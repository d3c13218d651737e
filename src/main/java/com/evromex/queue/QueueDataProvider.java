package com.evromex.queue;

import android.content.Context;
import android.view.View;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.MediaQueue;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.evromex.cast.CastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cast queue, held from the MediaQueue of the connected session's RemoteMediaClient. When the
 * session ends the items stay as a detached queue, which the add-to-queue menu loads again on the
 * next session. One listener at a time hears of every change.
 */
public class QueueDataProvider {
    private static QueueDataProvider mInstance;

    private final Context mAppContext;
    private final List<MediaQueueItem> mQueue = new CopyOnWriteArrayList<>();
    private boolean mDetachedQueue = true;
    private RemoteMediaClient mClient;
    private OnQueueDataChangedListener mListener;

    public interface OnQueueDataChangedListener {
        void onQueueDataChanged();
    }

    private final MediaQueue.Callback mQueueCallback = new MediaQueue.Callback() {
        @Override
        public void mediaQueueChanged() {
            syncQueue();
        }
    };

    // The current and the upcoming item come from the client's status.
    private final RemoteMediaClient.Callback mClientCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            notifyChanged();
        }

        @Override
        public void onPreloadStatusUpdated() {
            notifyChanged();
        }
    };

    private QueueDataProvider(Context context) {
        mAppContext = context.getApplicationContext();
        CastContext castContext = CastUtils.getCastContext(mAppContext);
        if (castContext != null) {
            castContext.getSessionManager().addSessionManagerListener(new SessionListener(), CastSession.class);
        }
        attach();
    }

    public static synchronized QueueDataProvider getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new QueueDataProvider(context);
        }
        return mInstance;
    }

    /**
     * Follows the client of the connected session, if any.
     */
    private void attach() {
        CastSession session = CastUtils.getCastSession(mAppContext);
        RemoteMediaClient client = session != null && session.isConnected() ? session.getRemoteMediaClient() : null;
        if (client == null || client == mClient) {
            return;
        }
        detach();
        mClient = client;
        mClient.registerCallback(mClientCallback);
        mClient.getMediaQueue().registerCallback(mQueueCallback);
        syncQueue();
    }

    private void detach() {
        if (mClient != null) {
            mClient.unregisterCallback(mClientCallback);
            mClient.getMediaQueue().unregisterCallback(mQueueCallback);
            mClient = null;
        }
        mDetachedQueue = true;
        notifyChanged();
    }

    /**
     * Copies the remote queue. Items not fetched yet are skipped: asking for them fetches them,
     * and they come in with the next change. An empty remote queue leaves a detached queue as it
     * is.
     */
    private void syncQueue() {
        MediaQueue mediaQueue = mClient.getMediaQueue();
        int count = mediaQueue.getItemCount();
        if (count == 0 && mDetachedQueue) {
            return;
        }
        List<MediaQueueItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            MediaQueueItem item = mediaQueue.getItemAtIndex(i, true);
            if (item != null) {
                items.add(item);
            }
        }
        mQueue.clear();
        mQueue.addAll(items);
        mDetachedQueue = false;
        notifyChanged();
    }

    private void notifyChanged() {
        if (mListener != null) {
            mListener.onQueueDataChanged();
        }
    }

    public void setOnQueueDataChangedListener(OnQueueDataChangedListener listener) {
        mListener = listener;
    }

    /**
     * True when the items are not those of a connected session's queue: before the first session
     * and after a session ended or the queue was cleared.
     */
    public boolean isQueueDetached() {
        return mDetachedQueue;
    }

    public int getCount() {
        return mQueue.size();
    }

    public MediaQueueItem getItem(int position) {
        return mQueue.get(position);
    }

    public List<MediaQueueItem> getItems() {
        return mQueue;
    }

    /**
     * Returns -1 when no item has that id.
     */
    public int getPositionByItemId(int itemId) {
        for (int i = 0; i < mQueue.size(); i++) {
            if (mQueue.get(i).getItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The item the receiver is playing, or null without a session.
     */
    public MediaQueueItem getCurrentItem() {
        return mClient != null ? mClient.getCurrentItem() : null;
    }

    public int getCurrentItemId() {
        MediaQueueItem item = getCurrentItem();
        return item != null ? item.getItemId() : MediaQueueItem.INVALID_ITEM_ID;
    }

    /**
     * The item the receiver has preloaded to play next.
     */
    public int getUpcomingItemId() {
        MediaStatus status = mClient != null ? mClient.getMediaStatus() : null;
        return status != null ? status.getPreloadedItemId() : MediaQueueItem.INVALID_ITEM_ID;
    }

    public void clearQueue() {
        mQueue.clear();
        mDetachedQueue = true;
        notifyChanged();
    }

    /**
     * Plays the upcoming item now.
     */
    public void onUpcomingPlayClicked(View view, MediaQueueItem upcomingItem) {
        if (mClient != null) {
            mClient.queueJumpToItem(upcomingItem.getItemId(), null);
        }
    }

    /**
     * Ends playback after the current item: the upcoming item and all after it leave the queue.
     */
    public void onUpcomingStopClicked(View view, MediaQueueItem upcomingItem) {
        int position = getPositionByItemId(upcomingItem.getItemId());
        if (mClient == null || position < 0) {
            return;
        }
        int[] itemIds = new int[mQueue.size() - position];
        for (int i = 0; i < itemIds.length; i++) {
            itemIds[i] = mQueue.get(position + i).getItemId();
        }
        mClient.queueRemoveItems(itemIds, null);
    }

    private class SessionListener implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            attach();
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            attach();
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            detach();
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            detach();
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }
    }
}
