/*
 * Shows blocked accounts in rows inflated from list_blocked_account, each with the other user's
 * name and a rounded picture. The holder binds one item at a time and sends row taps and overflow
 * taps to the listener given at construction. The listener is called without a null check, so a
 * null listener fails on the first tap. A missing picture URL falls back to a resource URL of the
 * blank portrait, which Picasso loads in the same way as a web URL.
 */
package com.evromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evromex.library.Helper;
import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelFollowers;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for the blocked-account list: picture and name per row, a row tap to open the profile
 * and an overflow button for the unblock menu. The list is held by reference.
 */
public class BlockedAccountAdapter extends RecyclerView.Adapter<BlockedAccountAdapter.MyViewHolder> {
    private final List<ModelFollowers.Item> blockedList;
    private final OnItemClickListener listener;

    public BlockedAccountAdapter(Context mContext, List<ModelFollowers.Item> blockedList, OnItemClickListener listener) {
        this.blockedList = blockedList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_blocked_account, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The same listener is passed to every bind, so all rows report to one host.
        holder.bind(blockedList.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return blockedList.size();
    }

    // callbacks for the hosting screen
    public interface OnItemClickListener {
        /**
         * img is the row's picture view, passed with the item so the host has the view that was
         * tapped.
         */
        void onItemClick(ModelFollowers.Item item, int position, ImageView img);
        /**
         * v is the overflow button itself, so the host can anchor a popup menu to it.
         */
        void onButtonMenuClick(ModelFollowers.Item item, ImageView v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        private ImageView icon, menu;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.nameFollower);
            icon = view.findViewById(R.id.imgFollower);
            menu = view.findViewById(R.id.overflow);
        }

        public void bind(ModelFollowers.Item item, OnItemClickListener listener, int position) {
            name.setText(item.otherName);

            // A null or empty URL loads the blank portrait through a resource URL.
            String url = item.otherUrlPic != null && !item.otherUrlPic.isEmpty() ? item.otherUrlPic
                    : Helper.getUrlFromResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_portrait);
            // fit() waits until the view has been measured and resizes the image to its bounds,
            // centerCrop fills those bounds without distortion, and the rounding is applied to the
            // cropped result.
            Picasso.get().load(url)
                    .centerCrop()
                    .fit()
                    .transform(new RoundedTransformation(10, 1))
                    .into(icon);

            // Both listeners are replaced on each bind, so a recycled holder reports the item and
            // position it now shows.
            itemView.setOnClickListener(v -> listener.onItemClick(item, position, icon));
            menu.setOnClickListener(v -> listener.onButtonMenuClick(item, menu));
        }
    }
}
