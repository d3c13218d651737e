/*
 * Stand-in for the Cast framework's MediaQueue (play-services-cast-framework needs Google Play
 * services' module, not on this host): the queue its RemoteMediaClient keeps, every item already
 * fetched; its callbacks hear each change after the client's callbacks.
 */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaQueueItem;

import java.util.ArrayList;
import java.util.List;

public class MediaQueue {

    private final RemoteMediaClient client;
    private final List<Callback> callbacks = new ArrayList<>();

    MediaQueue(RemoteMediaClient client) {
        this.client = client;
    }

    /**
     * Only mediaQueueWillChange and mediaQueueChanged are called, never the item-level callbacks
     * that the real MediaQueue sends.
     */
    void changed() {
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.mediaQueueWillChange();
            callback.mediaQueueChanged();
        }
    }

    public abstract static class Callback {
        public void mediaQueueWillChange() {
        }

        public void mediaQueueChanged() {
        }

        public void itemsReloaded() {
        }

        public void itemsInsertedInRange(int insertIndex, int insertCount) {
        }

        public void itemsUpdatedAtIndexes(int[] indexes) {
        }

        public void itemsRemovedAtIndexes(int[] indexes) {
        }

        public void itemsReorderedAtIndexes(List<Integer> indexes, int insertBeforeIndex) {
        }
    }

    public int getItemCount() {
        return client.queueItems().size();
    }

    public int[] getItemIds() {
        return client.queueItems().stream().mapToInt(MediaQueueItem::getItemId).toArray();
    }

    public int itemIdAtIndex(int index) {
        MediaQueueItem item = getItemAtIndex(index);
        return item != null ? item.getItemId() : MediaQueueItem.INVALID_ITEM_ID;
    }

    public int indexOfItemWithId(int itemId) {
        int[] ids = getItemIds();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == itemId) return i;
        }
        return -1;
    }

    public MediaQueueItem getItemAtIndex(int index) {
        return getItemAtIndex(index, true);
    }

    /**
     * fetchIfNeeded is ignored because every item is already held; the real queue may return null
     * and fetch an item it has not cached.
     */
    public MediaQueueItem getItemAtIndex(int index, boolean fetchIfNeeded) {
        List<MediaQueueItem> items = client.queueItems();
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public void setCacheCapacity(int capacity) {
    }

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }
}
