/*
 * Shows song search results in a RecyclerView, with one list_search row per ModelSong.Item.
 * onCreateViewHolder inflates a row, and onBindViewHolder passes the item at that position to the
 * holder's bind. bind fills in the title and artist and loads a rounded poster with Picasso. A tap
 * on the row and a tap on its overflow image both go to the same listener callback with the item
 * and its position.
 */
package com.evromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelSong;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchSongAdapter extends RecyclerView.Adapter<SearchSongAdapter.MyViewHolder> {
    private List<ModelSong.Item> originalList;
    private final OnItemClickListener listener;
    private Context mContext;

    /**
     * Called for a row tap and for an overflow tap alike, and the overflow ImageView is passed in
     * both cases, even when the row itself was tapped.
     */
    public interface OnItemClickListener {
        public void onMenuClicked(ModelSong.Item item, int position, ImageView imageView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView singer;
        private ImageView poster,menu;
        private View rootView;

        public MyViewHolder(View view) {
            super(view);
            this.rootView = view;
            title = view.findViewById(R.id.title);
            singer = view.findViewById(R.id.singer);
            poster = view.findViewById(R.id.thumbnail);
            menu = view.findViewById(R.id.overflow);
        }

        /**
         * Listeners are set again on every bind because holders are recycled; the lambdas capture
         * this item and position, so a tap reports the row now shown.
         */
        public void bind(final ModelSong.Item item, final OnItemClickListener listener, int position) {
            title.setText(item.title);
            singer.setText(item.artist);

            // fit() resizes the image to the poster view's bounds and centerCrop() fills them
            // before the rounding transform is applied.
            Picasso.get().load(item.urlPoster)
                    .transform(new RoundedTransformation(20, 2))
                    .centerCrop()
                    .fit()
                    .into(poster);

            menu.setOnClickListener(v -> listener.onMenuClicked(item, position, menu));
            rootView.setOnClickListener(v -> listener.onMenuClicked(item, position, menu));
        }
    }


    public SearchSongAdapter(Context mContext, List<ModelSong.Item> originalList, OnItemClickListener listener) {
        this.originalList = originalList;
        this.listener = listener;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_search, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.bind(originalList.get(position), listener, position);
    }


    @Override
    public int getItemCount() {
        return originalList.size();
    }
}
