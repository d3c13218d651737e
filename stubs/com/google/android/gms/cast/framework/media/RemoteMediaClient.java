/*
 * Stand-in for the Cast framework's RemoteMediaClient (play-services-cast-framework needs Google
 * Play services' module, not on this host). It is the media channel to the stand-in receiver of
 * a CastSession, a TV that renders nothing: it keeps what the app sends (load, the queue
 * requests, play/pause/stop, seek, the active tracks) as a queue with fresh item ids, a current
 * item, a player state and a stream position that runs with the clock while playing. Each change
 * is reported afterwards on the main thread to the callbacks, listeners and the MediaQueue's
 * callbacks; progress listeners hear the position while the session lasts. A request that names
 * no item of the queue, or comes with nothing loaded, is answered INVALID_REQUEST.
 */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    private final CastSession session;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MediaQueue mediaQueue = new MediaQueue(this);
    private final List<Callback> callbacks = new ArrayList<>();
    private final List<ProgressListener> progressListeners = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();

    private final List<MediaQueueItem> queue = new ArrayList<>();
    private boolean mediaSession;
    private int nextItemId = 1;
    private int currentItemId = MediaQueueItem.INVALID_ITEM_ID;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    /**
     * Kept and reported in the status but never applied: reaching the end, skipping or removing an
     * item never wraps or repeats as a receiver does under a repeat mode.
     */
    private int repeatMode = MediaStatus.REPEAT_MODE_REPEAT_OFF;
    private long[] activeTrackIds;
    private long position;
    private long playingSince;
    private long progressPeriodMs;

    public RemoteMediaClient(CastSession session) {
        this.session = session;
    }

    public interface MediaChannelResult extends Result {
        JSONObject getCustomData();

        MediaError getMediaError();
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }

        public void onQueueStatusUpdated() {
        }

        public void onPreloadStatusUpdated() {
        }

        public void onSendingRemoteMediaRequest() {
        }

        public void onAdBreakStatusUpdated() {
        }

        public void onMediaError(MediaError error) {
        }
    }

    /**
     * Every request here completes at once with no custom data or media error, while the real
     * client's results complete only when the receiver answers.
     */
    private static PendingResult<MediaChannelResult> answer(int statusCode) {
        return PendingResults.immediatePendingResult(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return new Status(statusCode);
            }

            @Override
            public JSONObject getCustomData() {
                return null;
            }

            @Override
            public MediaError getMediaError() {
                return null;
            }
        });
    }

    /** Reports the change to the app after this request returns, and answers SUCCESS. */
    private PendingResult<MediaChannelResult> changed(boolean queueChanged) {
        // onSendingRemoteMediaRequest, which the real client calls before each request it sends,
        // is never called here; every change fires status and metadata updates only afterwards.
        main.post(() -> {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onStatusUpdated();
                callback.onMetadataUpdated();
                if (queueChanged) callback.onQueueStatusUpdated();
            }
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onStatusUpdated();
                listener.onMetadataUpdated();
                if (queueChanged) listener.onQueueStatusUpdated();
            }
            if (queueChanged) mediaQueue.changed();
        });
        return answer(CastStatusCodes.SUCCESS);
    }

    private static PendingResult<MediaChannelResult> invalid() {
        return answer(CastStatusCodes.INVALID_REQUEST);
    }

    List<MediaQueueItem> queueItems() {
        return queue;
    }

    private int indexOf(int itemId) {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getItemId() == itemId) return i;
        }
        return -1;
    }

    /** The item as the receiver keeps it: with an item id of its own. */
    private MediaQueueItem withNewId(MediaQueueItem item) {
        return new MediaQueueItem.Builder(item).setItemId(nextItemId++).build();
    }

    /** Makes the item at the index current, from its start; it plays if it is to autoplay. */
    private void playAt(int index, boolean autoplay) {
        currentItemId = queue.get(index).getItemId();
        position = 0;
        activeTrackIds = null;
        setPlayerState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
    }

    private void setPlayerState(int state, int reason) {
        position = getApproximateStreamPosition();
        playingSince = SystemClock.uptimeMillis();
        playerState = state;
        idleReason = reason;
    }

    /** The current item has played to its end: the next one plays if it autoplays, else the player idles. */
    private void finishCurrentItem() {
        int next = indexOf(currentItemId) + 1;
        if (next < queue.size()) {
            playAt(next, queue.get(next).getAutoplay());
        } else {
            position = getStreamDuration();
            setPlayerState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED);
        }
    }

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (!session.isConnected() || progressListeners.isEmpty()) {
                progressPeriodMs = 0;
                return;
            }
            // An item runs out only while this loop runs, that is, while a progress listener is
            // registered and the session is connected; otherwise the position stops at the
            // duration and the player stays PLAYING, where a receiver would move on by itself.
            if (isPlaying() && getApproximateStreamPosition() >= getStreamDuration()) {
                finishCurrentItem();
                changed(false);
            }
            for (ProgressListener listener : new ArrayList<>(progressListeners)) {
                listener.onProgressUpdated(getApproximateStreamPosition(), getStreamDuration());
            }
            main.postDelayed(this, progressPeriodMs);
        }
    };

    public MediaQueue getMediaQueue() {
        return mediaQueue;
    }

    /** Null until something is loaded. */
    public MediaStatus getMediaStatus() {
        if (!mediaSession) {
            return null;
        }
        return new MediaStatus.Builder()
                .setMediaInfo(getMediaInfo())
                .setCurrentItemId(currentItemId)
                .setQueueItems(new ArrayList<>(queue))
                .setQueueRepeatMode(repeatMode)
                .setPlayerState(playerState)
                .setIdleReason(idleReason)
                .setStreamPosition(getApproximateStreamPosition())
                .setActiveTrackIds(activeTrackIds)
                .build();
    }

    public MediaInfo getMediaInfo() {
        MediaQueueItem item = getCurrentItem();
        return item != null ? item.getMedia() : null;
    }

    public MediaQueueItem getCurrentItem() {
        int index = indexOf(currentItemId);
        return index >= 0 ? queue.get(index) : null;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public boolean hasMediaSession() {
        return mediaSession;
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    /** The receiver renders nothing, so it never waits for data. */
    public boolean isBuffering() {
        return false;
    }

    public boolean isLoadingNextItem() {
        // Always false here, where the real client tells from the media status whether the next
        // queue item is loading.
        return false;
    }

    public boolean isPaused() {
        return playerState == MediaStatus.PLAYER_STATE_PAUSED;
    }

    public long getApproximateStreamPosition() {
        long now = isPlaying() ? position + SystemClock.uptimeMillis() - playingSince : position;
        return Math.min(now, getStreamDuration());
    }

    public long getStreamDuration() {
        MediaInfo media = getMediaInfo();
        return media != null ? media.getStreamDuration() : 0;
    }

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean addProgressListener(ProgressListener listener, long periodMs) {
        progressListeners.add(listener);
        // A later listener's periodMs is ignored while a period is running, so every listener
        // shares the first period; the real client updates each listener at its own period.
        if (progressPeriodMs == 0) {
            progressPeriodMs = periodMs;
            main.postDelayed(progress, periodMs);
        }
        return true;
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    public PendingResult<MediaChannelResult> play() {
        if (getCurrentItem() == null) return invalid();
        setPlayerState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
        return changed(false);
    }

    public PendingResult<MediaChannelResult> pause() {
        if (getCurrentItem() == null) return invalid();
        setPlayerState(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
        return changed(false);
    }

    /** Ends the media: the queue is emptied and the player idles, cancelled. */
    public PendingResult<MediaChannelResult> stop() {
        if (!mediaSession) return invalid();
        queue.clear();
        currentItemId = MediaQueueItem.INVALID_ITEM_ID;
        position = 0;
        setPlayerState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED);
        return changed(true);
    }

    public void togglePlayback() {
        if (isPlaying()) pause(); else play();
    }

    public PendingResult<MediaChannelResult> queueNext(JSONObject customData) {
        return jumpBy(1);
    }

    /** The skip-previous button of the expanded controller. */
    public PendingResult<MediaChannelResult> queuePrev(JSONObject customData) {
        return jumpBy(-1);
    }

    private PendingResult<MediaChannelResult> jumpBy(int step) {
        int index = indexOf(currentItemId) + step;
        if (getCurrentItem() == null || index < 0 || index >= queue.size()) return invalid();
        playAt(index, true);
        return changed(false);
    }

    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        queueLoad(new MediaQueueItem[]{new MediaQueueItem.Builder(mediaInfo).setAutoplay(autoplay).build()}, 0, repeatMode, null);
        position = playPosition;
        return answer(CastStatusCodes.SUCCESS);
    }

    public PendingResult<MediaChannelResult> seek(MediaSeekOptions options) {
        if (getCurrentItem() == null) return invalid();
        // Only the position is taken from the options; their resume state is ignored, so play or
        // pause stays as it was rather than following the resume state as the real client would.
        position = options.getPosition();
        playingSince = SystemClock.uptimeMillis();
        if (position >= getStreamDuration()) {
            finishCurrentItem();
        }
        return changed(false);
    }

    public PendingResult<MediaChannelResult> setActiveMediaTracks(long[] trackIds) {
        if (getCurrentItem() == null) return invalid();
        activeTrackIds = trackIds.clone();
        return changed(false);
    }

    public PendingResult<MediaChannelResult> queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
        if (items == null || startIndex < 0 || startIndex >= items.length) return invalid();
        queue.clear();
        for (MediaQueueItem item : items) {
            queue.add(withNewId(item));
        }
        mediaSession = true;
        this.repeatMode = repeatMode;
        playAt(startIndex, items[startIndex].getAutoplay());
        return changed(true);
    }

    public PendingResult<MediaChannelResult> queueAppendItem(MediaQueueItem item, JSONObject customData) {
        return queueInsertItems(new MediaQueueItem[]{item}, MediaQueueItem.INVALID_ITEM_ID, customData);
    }

    /** Before the item of that id, or at the end for INVALID_ITEM_ID. */
    public PendingResult<MediaChannelResult> queueInsertItems(MediaQueueItem[] items, int insertBeforeItemId, JSONObject customData) {
        int at = insertBeforeItemId == MediaQueueItem.INVALID_ITEM_ID ? queue.size() : indexOf(insertBeforeItemId);
        if (!mediaSession || at < 0) return invalid();
        for (MediaQueueItem item : items) {
            queue.add(at++, withNewId(item));
        }
        return changed(true);
    }

    public PendingResult<MediaChannelResult> queueInsertAndPlayItem(MediaQueueItem item, int insertBeforeItemId, JSONObject customData) {
        int idBefore = nextItemId;
        PendingResult<MediaChannelResult> inserted = queueInsertItems(new MediaQueueItem[]{item}, insertBeforeItemId, customData);
        if (nextItemId == idBefore) return inserted;
        playAt(indexOf(idBefore), true);
        return changed(false);
    }

    public PendingResult<MediaChannelResult> queueJumpToItem(int itemId, JSONObject customData) {
        int index = indexOf(itemId);
        if (index < 0) return invalid();
        playAt(index, true);
        return changed(false);
    }

    public PendingResult<MediaChannelResult> queueRemoveItem(int itemId, JSONObject customData) {
        return queueRemoveItems(new int[]{itemId}, customData);
    }

    /** Removing the current item plays the one after it, or idles the player at the queue's end. */
    public PendingResult<MediaChannelResult> queueRemoveItems(int[] itemIds, JSONObject customData) {
        boolean removed = false;
        for (int id : itemIds) {
            int index = indexOf(id);
            if (index < 0) continue;
            if (id == currentItemId) {
                finishCurrentItem();
                if (currentItemId == id) currentItemId = MediaQueueItem.INVALID_ITEM_ID;
            }
            queue.remove(index);
            removed = true;
        }
        return removed ? changed(true) : invalid();
    }

    /** Each item given replaces the queue's item of the same id; the order stays. */
    public PendingResult<MediaChannelResult> queueUpdateItems(MediaQueueItem[] items, JSONObject customData) {
        for (MediaQueueItem item : items) {
            int index = item != null ? indexOf(item.getItemId()) : -1;
            if (index >= 0) queue.set(index, item);
        }
        return changed(true);
    }
}
