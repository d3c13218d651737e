/*
 * Shows song items as list_song_singer_tab rows and lets the caller narrow them with a text query.
 * originalList holds the full list and filterList the rows on screen. Both start as the same list,
 * and setFilter rebuilds filterList from originalList, then redraws. onBindViewHolder hands each
 * shown item to MyViewHolder.bind, which sets the text, swaps the play button for a subscription
 * label when there is no song, loads the poster and wires taps and long-press to the listener.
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

import com.evromex.config.Global;
import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelSong;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class SingerAdapterTablet extends RecyclerView.Adapter<SingerAdapterTablet.MyViewHolder> {
    private final OnItemClickListener listener;
    private Context mContext;
    /**
     * originalList is assigned only in the constructor. getItemCount and onBindViewHolder read
     * only filterList.
     */
    private List<ModelSong.Item> originalList, filterList;

    public interface OnItemClickListener {
        void onItemClick(ModelSong.Item item, int postion);

        void onLongClick(ModelSong.Item item, int postion);

        void onItemClickListen(ModelSong.Item item, int postion, ImageButton mPlay);

        void onItemClickSing(ModelSong.Item items, int postiion);

        void onFirstly(ImageButton mPlay, ImageButton btnSing, View itemV);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, singer, countPlay;
        private ImageButton mPlay, btnSing;
        private ImageView icon;
        private TextView tvSubscription;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.song_title);
            singer = view.findViewById(R.id.singer);
            countPlay = view.findViewById(R.id.countLike);
            icon = view.findViewById(R.id.song_icon);
            mPlay = view.findViewById(R.id.btn_play);
            btnSing = view.findViewById(R.id.btnSing);
            tvSubscription = view.findViewById(R.id.tvSubscription);
        }

        public void bind(ModelSong.Item item, OnItemClickListener listener, final int position) {
            title.setText(item.title);
            singer.setText(item.artist);

            // The Indonesian label is used only when the default language code is "in"; any other
            // language gets "View". The localized times string is appended in both cases.
            if (Locale.getDefault().getLanguage().equals("in")) {
                countPlay.setText("Dilihat " + item.listen + " " + mContext.getString(R.string.times));
            } else {
                countPlay.setText("View " + item.listen + " " + mContext.getString(R.string.times));
            }

            // With no song URI, the subscription label replaces the play button. A null
            // item.subscription leaves the label empty.
            if (item.uriSong == null) {
                tvSubscription.setVisibility(View.VISIBLE);
                mPlay.setVisibility(View.GONE);
                tvSubscription.setText(item.subscription == null ? "" : item.subscription.toUpperCase());
            } else {
                tvSubscription.setVisibility(View.GONE);
                mPlay.setVisibility(View.VISIBLE);
            }

            // Calling into again on a recycled ImageView makes Picasso drop any pending load for
            // that view, so a late image for an earlier row does not land here.
            Picasso.get().load(item.urlPoster).transform(new RoundedTransformation(4, 1)).centerCrop().fit().into(icon);


            itemView.setOnClickListener(v -> listener.onItemClick(item, position));
            // The play button sends onItemClick, the same callback as a row tap, so the listener
            // receives identical arguments for both.
            mPlay.setOnClickListener(v -> listener.onItemClick(item, position));
            // Returning true consumes the long press, so the row's click does not also fire.
            itemView.setOnLongClickListener(view1 -> {
                listener.onLongClick(item, position);
                return true;
            });

            // onFirstly receives the first row's play, sing and row views each time position 0 is
            // bound while the flag stays set, so it can run more than once.
            if (Global.isFirstly && position == 0) listener.onFirstly(mPlay, btnSing, itemView);
        }
    }

    /**
     * Both lists point at the caller's list until the first setFilter call.
     */
    public SingerAdapterTablet(Context context, List<ModelSong.Item> mList, SingerAdapterTablet.OnItemClickListener listener) {
        this.originalList = mList;
        this.filterList = mList;
        this.listener = listener;
        this.mContext = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_song_singer_tab, parent, false);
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
        return filterList.size();
    }

    /**
     * An empty or null query copies every item into a new list. Otherwise the new list keeps items
     * whose artist or title contains the query, ignoring case; for example "ann" matches the title
     * "Hosanna". Each item's artist and title must be non-null, or toLowerCase throws.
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
        // The filtered set can change at any index, so the whole list is redrawn.
        notifyDataSetChanged();
    }
}
