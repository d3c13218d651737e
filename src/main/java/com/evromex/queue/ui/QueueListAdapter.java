package com.evromex.queue.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.evromex.mydiosingapp.R;
import com.evromex.queue.QueueDataProvider;
import com.squareup.picasso.Picasso;

/**
 * Rows of the cast queue: poster, song title and artist. The playing row shows its play/pause
 * button and the upcoming row its play-now and stop buttons. Every button and the row itself (its
 * root has the id container) carry their item under the queue_tag_item tag and report clicks to
 * the event listener.
 */
public class QueueListAdapter extends RecyclerView.Adapter<QueueListAdapter.QueueItemViewHolder> {
    private final QueueDataProvider mProvider;
    private EventListener mEventListener;

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    public interface EventListener {
        void onClick(View view);
    }

    /**
     * The drag listener is not called: the row's drag handle deletes the item.
     */
    public QueueListAdapter(Context context, OnStartDragListener dragStartListener) {
        mProvider = QueueDataProvider.getInstance(context);
        mProvider.setOnQueueDataChangedListener(this::notifyDataSetChanged);
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    @Override
    public QueueItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.queue_row, parent, false);
        return new QueueItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QueueItemViewHolder holder, int position) {
        MediaQueueItem item = mProvider.getItem(position);
        MediaMetadata metadata = item.getMedia().getMetadata();
        // The app's queue items keep the song title as the subtitle and the artist as the title.
        holder.title.setText(metadata.getString(MediaMetadata.KEY_SUBTITLE));
        holder.artist.setText(metadata.getString(MediaMetadata.KEY_TITLE));
        if (metadata.hasImages()) {
            Picasso.get().load(metadata.getImages().get(0).getUrl()).into(holder.poster);
        } else {
            Picasso.get().cancelRequest(holder.poster);
            holder.poster.setImageDrawable(null);
        }

        holder.playPause.setVisibility(item.getItemId() == mProvider.getCurrentItemId() ? View.VISIBLE : View.GONE);
        int upcoming = item.getItemId() == mProvider.getUpcomingItemId() ? View.VISIBLE : View.GONE;
        holder.playUpcoming.setVisibility(upcoming);
        holder.stopUpcoming.setVisibility(upcoming);

        for (View view : new View[]{holder.itemView, holder.dragHandle, holder.playPause, holder.playUpcoming, holder.stopUpcoming}) {
            view.setTag(R.string.queue_tag_item, item);
            view.setOnClickListener(v -> {
                if (mEventListener != null) mEventListener.onClick(v);
            });
        }
    }

    @Override
    public int getItemCount() {
        return mProvider.getCount();
    }

    static class QueueItemViewHolder extends RecyclerView.ViewHolder {
        final TextView title, artist;
        final ImageView poster;
        final View dragHandle, playPause, playUpcoming, stopUpcoming;

        QueueItemViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            artist = view.findViewById(R.id.singer);
            poster = view.findViewById(R.id.thumbnail);
            dragHandle = view.findViewById(R.id.drag_handle);
            playPause = view.findViewById(R.id.play_pause);
            playUpcoming = view.findViewById(R.id.play_upcoming);
            stopUpcoming = view.findViewById(R.id.stop_upcoming);
        }
    }
}
