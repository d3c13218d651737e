/*
 * Shows a list of gallery clips preceded by one fixed "add" tile, and reports selection changes to
 * a listener supplied by the caller. getItemViewType marks adapter position 0 as type 0, so
 * onCreateViewHolder inflates a different layout for it, and getItemCount reserves that extra
 * slot. Each clip row loads its thumbnail with Picasso and lets a tap on the image toggle its
 * checkbox. The row asks the listener through onCheckItemSelected whether it starts checked, so
 * selection state lives with the listener rather than in this adapter.
 */
package com.evromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelGallery;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ClipAdapter extends RecyclerView.Adapter<ClipAdapter.MyViewHolder> {

    /**
     * Backing clips, where list index k appears at adapter position k + 1.
     */
    private List<ModelGallery.Item> itemList;
    private Context mContext;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClickAdd();
        void onItemSelected(ModelGallery.Item item, int position);
        void onItemUnselected(ModelGallery.Item item, int position);
        boolean onCheckItemSelected(String url);
    }

    public ClipAdapter(Context context, List<ModelGallery.Item> itemList, OnItemClickListener listener) {
        this.itemList = itemList;
        this.listener = listener;
        this.mContext = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view;
        // The view type comes from getItemViewType and is 0 only for the add tile.
        if (i == 0) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_gallery0, viewGroup, false);
        }else {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_select_clips, viewGroup, false);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        // Position 0 is the "add" tile; clips are shifted by one.
        if (i == 0) {
            holder.bind0(holder, listener);
        } else {
            // Example: adapter position 3 binds itemList.get(2) and passes 2 to the listener, so
            // callbacks report list indices, not adapter positions.
            holder.bind(itemList.get(i-1), listener, i-1);
        }

    }

    @Override
    public int getItemCount() {
        // The extra slot is the add tile, so an empty list still shows one row.
        return itemList.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView clip;
        private CheckBox ceklist;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            clip = itemView.findViewById(R.id.clip);
            ceklist = itemView.findViewById(R.id.checkBox);
        }

        public void bind0(@NonNull MyViewHolder itemView, final OnItemClickListener listener) {

            itemView.itemView.setOnClickListener(view -> listener.onClickAdd());
        }

        public void bind(ModelGallery.Item item, final OnItemClickListener listener, int position) {

            // urlClip may hold a String or a File; a value of any other type loads nothing,
            // leaving whatever image the recycled view last showed.
            if (item.urlClip instanceof String){
                Picasso.get().load((String) item.urlClip)
                        .transform(new RoundedTransformation(10, 1))
                        .centerCrop()
                        .fit()
                        .into(clip);
            }

            if (item.urlClip instanceof File){
                Picasso.get().load((File) item.urlClip)
                        .transform(new RoundedTransformation(10, 1))
                        .centerCrop()
                        .fit()
                        .into(clip);
            }

            // Tapping the thumbnail flips the checkbox, which then reports through the
            // checked-change listener below, so both kinds of tap take one path to the listener.
            clip.setOnClickListener(view -> {
                ceklist.setChecked(!ceklist.isChecked());
            });
            ceklist.setOnCheckedChangeListener((compoundButton, b) -> {
                if(b){
                    listener.onItemSelected(item, position);
                }else{
                    listener.onItemUnselected(item, position);
                }
            });

            // The starting checked state comes from the listener and is keyed by clipId rather
            // than by position.
            boolean defaultCeklist = listener.onCheckItemSelected(item.clipId);
            ceklist.setChecked(defaultCeklist);
        }

    }

}
