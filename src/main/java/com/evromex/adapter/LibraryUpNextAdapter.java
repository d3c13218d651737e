/*
 * Lists recordings as rows showing title, singer name, upload time, poster and counts. A tap on
 * the row or on its play button goes to OnItemClickListener. onBindViewHolder feeds each item and
 * position to MyViewHolder.bind, which fills the row and attaches the handlers. The list is held
 * by reference, and nothing here changes it.
 */
package com.evromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evromex.config.Global;
import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelLibrary;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LibraryUpNextAdapter extends RecyclerView.Adapter<LibraryUpNextAdapter.MyViewHolder> {

    private List<ModelLibrary.Item> songesList;
    private final OnItemClickListener listener;
    private Context mContext;

    public LibraryUpNextAdapter(List<ModelLibrary.Item> songesList, OnItemClickListener listener, Context ctx) {
        this.songesList = songesList;
        this.listener = listener;
        mContext=ctx;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the people-row layout rather than the grid cell, so no square sizing happens and
        // bind loads the poster directly.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_library_people, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bind(songesList.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return songesList.size();
    }

    /**
     * Row taps go to onItemClick and play taps to onItemClickListen, each with the item and the
     * position it had at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(ModelLibrary.Item item, int position);
        void onItemClickListen(ModelLibrary.Item item, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView singer;
        private TextView title;
        private TextView liker;
        private TextView player;
        private TextView time;
        private ImageView icon;
        private ImageButton mPlay;
        private RelativeLayout layout1;
        private RelativeLayout layout2;

        public MyViewHolder(View v) {
            super(v);
            singer = v.findViewById(R.id.user_name);
            title = v.findViewById(R.id.user_title);
            liker = v.findViewById(R.id.lib_count_like);
            player = v.findViewById(R.id.lib_count_play);
            time = v.findViewById(R.id.lib_times);
            icon = v.findViewById(R.id.song_icon_user);
            mPlay = v.findViewById(R.id.btn_play);
        }

        /**
         * The poster is cropped to fill the icon, with Global.uriProfil used when urlPoster is
         * null, so every bind issues a new image request. dtUpload is shown as given, with no
         * formatting.
         */
        public void bind(ModelLibrary.Item items, OnItemClickListener listener, int position) {
            title.setText(items.title);
            singer.setText(items.name);

            if (items.urlPoster != null) {
                Picasso.get().load(items.urlPoster).centerCrop().fit().transform(new RoundedTransformation(10, 1)).into(icon);
            }
            else {
                Picasso.get().load(Global.uriProfil).centerCrop().fit().transform(new RoundedTransformation(10, 1)).into(icon);
            }
            time.setText(items.dtUpload);

            liker.setText(String.valueOf(items.countLike));
            player.setText(String.valueOf(items.countListen));

            itemView.setOnClickListener(v -> listener.onItemClick(items, position));
            mPlay.setOnClickListener(v -> listener.onItemClickListen(items, position));
        }
    }
}
