/*
 * Shows a grid of clips preceded by a fixed "add" cell, with a lock flag that switches each clip
 * between a delete button and a checkbox. Adapter positions are shifted by one against itemList.
 * getItemViewType and onCreateViewHolder give position 0 its own layout, onBindViewHolder maps
 * later positions back to list indexes, and getItemCount adds one. setLock flips the flag, drops
 * clips with a given id and redraws.
 */
package com.evromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelGallery;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder>  {
    private List<ModelGallery.Item> itemList;
    private final OnItemClickListener listener;
    private Context mContext;
    /**
     * Read by every row at bind time. True shows delete buttons and allows clip taps; false shows
     * checkboxes and ignores clip taps. Starts true.
     */
    private boolean lock;

    public interface OnItemClickListener {
        void onItemClick(ModelGallery.Item item, int position);
        void onDeleteGallery(ModelGallery.Item item, int position);
        void onClickAdd();
    }

    public GalleryAdapter(Context mContext, List<ModelGallery.Item> itemList, OnItemClickListener listener) {
        this.itemList = itemList;
        this.listener = listener;
        this.mContext = mContext;
        lock = true;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView clip;
        private ImageButton delete;
        private CheckBox mCheck;

        public MyViewHolder(View view) {
            super(view);
            clip = view.findViewById(R.id.clip);
            delete = view.findViewById(R.id.deleteGallery);
            mCheck = view.findViewById(R.id.checkDelete);
        }

        /**
         * Only wires the add cell: a tap calls onClickAdd, with no item or position.
         */
        public void bind0(final MyViewHolder holder, final OnItemClickListener listener) {
            holder.itemView.setOnClickListener(view -> listener.onClickAdd());
        }

        public void bind(final ModelGallery.Item item, final OnItemClickListener listener, int position) {
            // urlClip is loaded either as a remote string or as a local File. Any other type
            // leaves the ImageView without a new image.
            if (item.urlClip instanceof String) {
                Picasso.get()
                        .load((String) item.urlClip)
                        .transform(new RoundedTransformation(10, 1))
                                .centerCrop()
                                .fit()
                                .into(clip);
                        }

            if (item.urlClip instanceof File) {
                Picasso.get()
                        .load((File) item.urlClip)
                        .transform(new RoundedTransformation(10, 1))
                        .centerCrop()
                        .fit()
                        .into(clip);
            }
            if(lock) {
                delete.setVisibility(View.VISIBLE);
                mCheck.setVisibility(View.GONE);
            }
            else
            {
                delete.setVisibility(View.GONE);
                mCheck.setVisibility(View.VISIBLE);
            }
            // lock is read when the tap happens, not when the listener is set, so a later setLock
            // changes tap behaviour even before rebinding.
            clip.setOnClickListener(view -> {
                if(lock) {
                    listener.onItemClick(item, position);
                }
            });
            delete.setOnClickListener(view -> listener.onDeleteGallery(item, position));
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view;
        if(type == 0)
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_gallery0, parent, false);
        }
        else
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_gallery, parent, false);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position 0 is the "add" cell; clips start at position 1
        if(position > 0) {
            // Example: with three clips, getItemCount is 4 and position 2 binds itemList index 1.
            // That index, not the adapter position, is what the listeners receive.
            int setPos =  position -1;
            holder.bind(itemList.get(setPos), listener, setPos);
        }
        else {
            holder.bind0(holder, listener);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size() + 1;
    }

    /**
     * Removes clips whose clipId equals videoId; a null videoId matches none.
     */
    public void setLock(boolean value, String videoId)
    {
        lock = value;
        for(int i=0;i<itemList.size();i++)
        {
            if(itemList.get(i).clipId.equals(videoId))
            {
                // Stepping i back re-checks the element that slid into the freed slot. For ids [x,
                // y, y] and videoId y, index 1 is removed, i returns to 1, and the second y is
                // removed too.
                itemList.remove(i--);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int res;
        if(position == 0) {
            res = 0;
        }
        else
        {
            res = 1;
        }
        return res;
    }
}
