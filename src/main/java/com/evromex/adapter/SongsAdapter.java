/*
 * Shows song items as list_songs rows with a case-insensitive artist and title filter and a sing
 * button. originalList is the full list and filterList the shown one. setFilter rebuilds
 * filterList and redraws every row. onBindViewHolder passes each shown item to MyViewHolder.bind,
 * which fills the counters, decides which of play, sing and the subscription label appear, loads
 * the poster and wires sing, row, play and long-press to the listener. While Global.isFirstly is
 * set, binding position 0 hands that row's views to onFirstly.
 */
package com.evromex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaInfo;
import com.evromex.config.Global;
import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelSong;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.MyViewHolder> {
    private final OnItemClickListener listener;
    private Context mContext;
    private List<ModelSong.Item> originalList, filterList;
    private List<MediaInfo> videos;
    /**
     * Sent as the third argument of onItemClickSing. This class never assigns it, so that argument
     * is null here.
     */
    private MediaInfo items;

    public interface OnItemClickListener {
        void onItemClick(ModelSong.Item item, int postion);

        void onLongClick(ModelSong.Item item, int postion);

        void onItemClickListen(ModelSong.Item item, int postion, ImageButton mPlay);

        void onItemClickSing(ModelSong.Item items, int postiion, MediaInfo items1, View item);

        void onFirstly(ImageButton mPlay, ImageButton btnSing, View itemV);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, singer, countPlay, countRec, countView, countLikes;
        private ImageButton mPlay, btnSing;
        private ImageView icon;
        private TextView tvSubscription;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.song_title);
            singer = view.findViewById(R.id.singer);
            countPlay = view.findViewById(R.id.countLike);
            icon = view.findViewById(R.id.song_icon);
            countView = view.findViewById(R.id.view_count);
            countRec = view.findViewById(R.id.record_count);
            countLikes = view.findViewById(R.id.countLike);
            mPlay = view.findViewById(R.id.btn_play);
            btnSing = view.findViewById(R.id.btnSing);
            tvSubscription = view.findViewById(R.id.tvSubscription);
        }

        public void bind(ModelSong.Item item, OnItemClickListener listener, final int position) {
            title.setText(item.title);
            singer.setText(item.artist);
            countPlay.setText("View " + item.listen + " " + mContext.getString(R.string.times));

            countView.setText(item.listen + " ");
            countLikes.setText(item.like + " ");
            countRec.setText(item.countRec + " ");

            // With no song URI, the sing and play buttons are hidden and the subscription label is
            // shown. If subscription is null, the label is cleared.
            if (item.uriSong == null) {
                btnSing.setVisibility(View.GONE);
                tvSubscription.setVisibility(View.VISIBLE);
                mPlay.setVisibility(View.GONE);
                tvSubscription.setText(item.subscription != null ? item.subscription.toUpperCase() : "");
            } else {
                // Here only isGlamz and isB2B hide the sing button; isMydiosingBooth is not
                // checked, unlike in the phone singer list.
                btnSing.setVisibility(Global.isGlamz() || Global.isB2B() ? View.GONE : View.VISIBLE);
                tvSubscription.setVisibility(View.GONE);
                mPlay.setVisibility(View.VISIBLE);
            }


            Picasso.get().load(item.urlPoster).transform(new RoundedTransformation(10, 1)).centerCrop().fit().into(icon);

            // The sing tap passes the item, its position, the adapter's items field and the tapped
            // button view.
            btnSing.setOnClickListener(v -> listener.onItemClickSing(item, position, items, v));
            itemView.setOnClickListener(v -> listener.onItemClick(item, position));
            // The play tap passes the play button itself as the third argument.
            mPlay.setOnClickListener(v -> listener.onItemClickListen(item, position, mPlay));
            // Returning true consumes the long press, so no row click follows it.
            itemView.setOnLongClickListener(v -> {
                listener.onLongClick(item, position);
                return true;
            });

            // Fires on every rebind of position 0 while the flag is set, not just once.
            if (Global.isFirstly && position == 0) listener.onFirstly(mPlay, btnSing, itemView);
        }
    }

    /**
     * filterList shares the caller's list until setFilter replaces it with a new ArrayList.
     */
    public SongsAdapter(Context mContext, List<ModelSong.Item> originalList, OnItemClickListener listener) {
        this.originalList = originalList;
        this.filterList = originalList;
        this.listener = listener;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context; mContext is used only for the times string in bind.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_songs, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        ModelSong.Item items = filterList.get(position);
        holder.bind(items, listener, position);

        if (Global.isFirstly) {
            Objects.equals(position, 0);
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the rows that pass the current filter.
        return filterList.size();
    }

    /**
     * A null or empty query restores every item. Otherwise an item is kept when its lowercased
     * artist or title contains the lowercased query; for example "LOVE" keeps an artist named
     * "Lovelace". A null artist or title throws.
     */
    public void setFilter(String query) {
        filterList = new ArrayList<>();
        if (TextUtils.isEmpty(query)) {
            filterList.addAll(originalList);
        } else {
            for (ModelSong.Item model : originalList) {
                if (model.artist.toLowerCase().contains(query.toLowerCase()) ||
                        model.title.toLowerCase().contains(query.toLowerCase())) {
                    filterList.add(model);
                }
            }
        }
        notifyDataSetChanged();
    }
}
