/*
 * Stand-in for the Cast framework's MediaQueue (play-services-cast-framework needs Google Play
 * services' module, not on this host). It exists only through a RemoteMediaClient of a cast
 * session, which never exists here (no cast device): an empty queue.
 */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaQueueItem;

import java.util.ArrayList;
import java.util.List;

public class MediaQueue {

    private final List<Callback> callbacks = new ArrayList<>();

    MediaQueue() {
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
        return 0;
    }

    public int[] getItemIds() {
        return new int[0];
    }

    public int itemIdAtIndex(int index) {
        return MediaQueueItem.INVALID_ITEM_ID;
    }

    public int indexOfItemWithId(int itemId) {
        return -1;
    }

    public MediaQueueItem getItemAtIndex(int index) {
        return null;
    }

    public MediaQueueItem getItemAtIndex(int index, boolean fetchIfNeeded) {
        return null;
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
