/*
 * Shows a searchable, paged list of songs, each with a poster, title, and like and listen counts.
 * Binding and counting both read filterList. It starts as the caller's list, and setFilter
 * replaces it with a new list of name matches. When binding reaches the sixth item from the end of
 * the shown list, EventListener.prepareData asks the host for more.
 */
package com.evromex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelListen;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ListenAdapter extends RecyclerView.Adapter<ListenAdapter.MyViewHolder> {

    private List<ModelListen.Item> mList;
    private List<ModelListen.Item> filterList;
    private final OnItemClickListener listener;
    private Context mContext;
    /**
     * Receives the request for more items. It is called during binding, so it must not be null.
     */
    private EventListener eventListener;

    public ListenAdapter(Context contxt, List<ModelListen.Item> mList, OnItemClickListener listener, EventListener eventListener) {
        this.mList = mList;
        this.filterList = mList;
        this.listener = listener;
        mContext=contxt;
        this.eventListener = eventListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_listen, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bind(filterList.get(position),listener,position);
        // Ask for more data when nearing the end of the list
        if(position == getItemCount() -6)
            eventListener.prepareData();
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    /**
     * A null or empty search copies every item. Otherwise it keeps items whose name contains the
     * text, ignoring case; for example, "an" matches "Dana". After this call the shown list is a
     * copy, so items added to mList later appear only after another setFilter.
     */
    public void setFilter(String search) {
        filterList = new ArrayList<>();
        if (TextUtils.isEmpty(search)) {
            filterList.addAll(mList);
        } else {
            for (ModelListen.Item list : mList) {
                if (list.name.toLowerCase().contains(search.toLowerCase())) {
                    filterList.add(list);
                }
            }
        }
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(ModelListen.Item item, int position);
        void onItemClickListen(ModelListen.Item item, int position);
        void onIconClick(ModelListen.Item item, int position, ImageView v);
    }

    public interface EventListener{
        void prepareData();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView song;
        public TextView like;
        public TextView viewer;
        private ImageView iconSong;
        private ImageButton mPlay;
        RelativeLayout item_layout;

        public MyViewHolder(final View v) {
            super(v);
            song = v.findViewById(R.id.listen_song);
            like = v.findViewById(R.id.listen_like);
            viewer = v.findViewById(R.id.listen_viewer);
            iconSong = v.findViewById(R.id.listen_icon);
            mPlay = v.findViewById(R.id.btn_play);
            item_layout = v.findViewById(R.id.item_layout);
            // Replaces the layout params so item_layout fills its parent. This adapter does no
            // square sizing.
            item_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        public void bind(ModelListen.Item items,OnItemClickListener listener, final int position) {
            song.setText(items.title);
            like.setText(String.valueOf(items.countLike));
            viewer.setText(String.valueOf(items.countListen));
            // urlPicSong must be non-null. An empty value loads the bundled white_radius drawable
            // instead of a remote image.
            if(!items.urlPicSong.equals("")) {
                Picasso.get().load(items.urlPicSong).centerInside().transform(new RoundedTransformation(10, 1)).fit().into(iconSong);
            }
            else
                Picasso.get().load(R.drawable.white_radius).centerInside().transform(new RoundedTransformation(10, 1)).fit().into(iconSong);

            itemView.setOnClickListener(v -> listener.onItemClick(items, position));
            mPlay.setOnClickListener(v -> listener.onItemClickListen(items, position));
            // Tapping the cell body triggers the play button's handler, so it reports
            // onItemClickListen rather than onItemClick.
            item_layout.setOnClickListener(v -> mPlay.performClick());
        }
    }
}
