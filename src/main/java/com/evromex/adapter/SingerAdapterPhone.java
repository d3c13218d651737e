/*
 * Shows song items in a RecyclerView as list_songs rows, filling title, artist, three counters and
 * a rounded poster, and passing taps to a caller-supplied OnItemClickListener. onBindViewHolder
 * reads mList by position and fills the row itself. MyViewHolder.bind does the same filling from
 * an item handed to it and also stores that item in the adapter's items field. setData swaps the
 * list and redraws every row. Row, play and sing taps call different listener methods, and each
 * onBindViewHolder call ends by calling bind0.
 */
package com.evromex.adapter;

import android.content.Context;
import android.util.Log;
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

import java.util.List;

public class SingerAdapterPhone extends RecyclerView.Adapter<SingerAdapterPhone.MyViewHolder> {
    private final String TAG = SingerAdapterPhone.class.getSimpleName();

    private List<ModelSong.Item> mList;
    private final SingerAdapterPhone.OnItemClickListener listener;
    private Context mContext;
    /**
     * Last item passed to MyViewHolder.bind; onBindViewHolder does not set it.
     */
    ModelSong.Item items;

    /**
     * The adapter calls onItemClick, onItemClickListen, onItemClickSing and bind0; the other
     * methods are not called from this class.
     */
    public interface OnItemClickListener {
        void onItemClick(ModelSong.Item item, int i);

        void onItemClickListen(ModelSong.Item item, int i);

        void onItemClickSing(ModelSong.Item items, int postiion);

        void onItemArtistClickLiked();

        void onItemStartSings();

        void onItemVocalOnOffToggled();

        void onItemGridClick();

        void bind0();
    }

    /**
     * Keeps the given list itself rather than a copy; mContext is what onCreateViewHolder uses to
     * inflate rows.
     */
    public SingerAdapterPhone(Context context, List<ModelSong.Item> mList, SingerAdapterPhone.OnItemClickListener listener) {
        this.mList = mList;
        this.listener = listener;
        this.mContext = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView titles, singer, countView, countLikes, countRec;
        private ImageButton mPlay, btnSing;
        private ImageView icon;

        public MyViewHolder(View view) {
            super(view);
            titles = view.findViewById(R.id.song_title);
            singer = view.findViewById(R.id.singer);
            countRec = view.findViewById(R.id.record_count);
            countLikes = view.findViewById(R.id.countLike);
            countView = view.findViewById(R.id.view_count);
            btnSing = view.findViewById(R.id.btnSing);
            icon = view.findViewById(R.id.song_icon);
            mPlay = view.findViewById(R.id.btn_play);
        }

        public void bind(final ModelSong.Item items, final OnItemClickListener listener, final int position) {
            singer.setText(items.artist);
            titles.setText(items.title);
            SingerAdapterPhone.this.items = items;
            countRec.setText(String.valueOf(items.countRec));
            countLikes.setText(String.valueOf(items.like));
            countView.setText(String.valueOf(items.listen));

            // A null urlPoster falls back to Global.uriProfil, so a recycled row's icon gets a new
            // load either way instead of keeping the previous row's image.
            if (items.urlPoster != null) {
                Picasso.get().load(items.urlPoster).centerCrop().fit().transform(new RoundedTransformation(10, 1)).into(icon);
            } else {
                Picasso.get().load(Global.uriProfil).centerCrop().fit().transform(new RoundedTransformation(10, 1)).into(icon);
            }

            itemView.setOnClickListener(v -> listener.onItemClick(items, position));
            mPlay.setOnClickListener(v -> listener.onItemClickListen(items, position));
            btnSing.setOnClickListener(v -> listener.onItemClickSing(items, position));
            // The sing button shows only when uriSong is set and isGlamz, isMydiosingBooth and
            // isB2B are all false; if any one of them is true, or uriSong is null, the button is
            // GONE.
            if (items.uriSong == null) {
                btnSing.setVisibility(View.GONE);
            } else {
                btnSing.setVisibility(Global.isGlamz() || Global.isMydiosingBooth() || Global.isB2B() ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Only the list reference is replaced, and notifyDataSetChanged carries no per-item detail, so
     * every visible row is rebound.
     */
    public void setData(List<ModelSong.Item> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_songs, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Fills the row straight from mList instead of calling MyViewHolder.bind, so a change to
        // row content has to be made in both places.
        holder.singer.setText(mList.get(position).artist);
        holder.titles.setText(mList.get(position).title);
        holder.countRec.setText(String.valueOf(mList.get(position).countRec));
        holder.countLikes.setText(String.valueOf(mList.get(position).like));
        holder.countView.setText(String.valueOf(mList.get(position).listen));
        if (mList.get(position).urlPoster != null) {
            Picasso.get().load(mList.get(position).urlPoster).centerCrop().fit().transform(new RoundedTransformation(10, 1)).into(holder.icon);
        } else {
            Picasso.get().load(Global.uriProfil).centerCrop().fit().transform(new RoundedTransformation(10, 1)).into(holder.icon);
        }

        // The listeners capture the position at bind time and read mList at that index when
        // clicked. Any exception from onItemClick is logged here, while the play and sing
        // handlers have no such catch.
        holder.itemView.setOnClickListener(v -> {
            try {
                listener.onItemClick(mList.get(position), position);
            } catch (Exception e) {
                Log.e(TAG, "Row click failed at position " + position, e);
            }
        });
        holder.mPlay.setOnClickListener(v -> listener.onItemClickListen(mList.get(position), position));
        holder.btnSing.setOnClickListener(v -> listener.onItemClickSing(mList.get(position), position));
        if (mList.get(position).uriSong == null) {
            holder.btnSing.setVisibility(View.GONE);
        } else {
            holder.btnSing.setVisibility(Global.isGlamz() || Global.isMydiosingBooth() || Global.isB2B() ? View.GONE : View.VISIBLE);
        }
        // Runs on every bind, so it fires again for each row scrolled into view and for every row
        // redrawn after setData.
        listener.bind0();
    }

    @Override
    public int getItemCount() {
        // A null list from the constructor or from setData makes this throw NullPointerException.
        return mList.size();
    }
}
