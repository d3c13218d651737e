/*
 * Lists followers in a RecyclerView, with a name filter, a rounded avatar and follow/unfollow
 * buttons. Each holder's bind sets the name and image and picks which button shows from the item's
 * viewer and other ids. It forwards taps to the OnItemClickListener with the item and its position
 * in the filtered list.
 */
package com.evromex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evromex.library.Helper;
import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelFollowers;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FollowerAdapter extends RecyclerView.Adapter<FollowerAdapter.MyViewHolder> {
    private List<ModelFollowers.Item> followersList, filterList;
    private final OnItemClickListener listener;
    private Context mContext;

    public FollowerAdapter(Context mContext, List<ModelFollowers.Item> followersList, OnItemClickListener listener) {
        this.followersList = followersList;
        // filterList shares the caller's list until setFilter builds a new one, so followersList
        // itself is never changed here.
        this.filterList = followersList;
        this.listener = listener;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_followers, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Position indexes the filtered list, and that same position reaches the listener.
        ModelFollowers.Item item = filterList.get(position);
        holder.bind(item, listener, position);
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    // To set off the filter put through from a search view for example
    public void setFilter(String s){
        filterList = new ArrayList<>();
        // Null or empty text restores every follower.
        if (TextUtils.isEmpty(s)) {
            filterList.addAll(followersList);
        }
        else{
            for (ModelFollowers.Item model : followersList){
                // Case-insensitive substring match on otherName: "li" matches "Alice" because both
                // sides are lowercased.
                if (model.otherName.toLowerCase().contains(s.toLowerCase()))
                    filterList.add(model);
            }
        }
        notifyDataSetChanged();
    }

    // callbacks for the hosting screen
    public interface OnItemClickListener {
        void onItemClick(ModelFollowers.Item item, int position, ImageView img);
        void onButtonFollowClick(ModelFollowers.Item item, int position);
        void onButtonUnollowClick(ModelFollowers.Item item, int position);
        void onItemIconClick(ModelFollowers.Item item, int position, ImageView img);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        private ImageView icon;
        private Button follow, unfollow;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.nameFollower);
            icon = view.findViewById(R.id.imgFollower);
            follow = view.findViewById(R.id.clickfollow);
            unfollow = view.findViewById(R.id.clickunfollow);
        }

        public void bind(ModelFollowers.Item item, OnItemClickListener listener, int position) {
            name.setText(item.otherName);

            // Null and empty URLs both take the fallback branch.
            if (item.otherUrlPic != null && !item.otherUrlPic.isEmpty()) {
                Picasso.get().load(item.otherUrlPic)
                    .centerCrop()
                    .fit()
                    .transform(new RoundedTransformation(10, 1))
                    .into(icon);
            } else {
                // fall back to the blank profile picture
                String url = Helper.getUrlFromResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_portrait);
                // The blank portrait resource is turned into a URL by Helper.getUrlFromResource,
                // so it goes through the same rounded Picasso chain as remote pictures.
                Picasso.get().load(url)
                    .centerCrop()
                    .fit()
                    .transform(new RoundedTransformation(10, 1))
                    .into(icon);
            }

            // A viewerId of 0 shows Follow, and a viewerId equal to otherId shows Unfollow. If
            // both hold, the second check wins; if neither holds, each button keeps the visibility
            // it last had, which for a recycled row comes from an earlier bind.
            if (Objects.equals(item.viewerId, 0)) {
                unfollow.setVisibility(View.GONE);
                follow.setVisibility(View.VISIBLE);
            }
            if (Objects.equals(item.viewerId, item.otherId)){
                unfollow.setVisibility(View.VISIBLE);
                follow.setVisibility(View.GONE);
            }

            // Row and avatar taps both hand the avatar ImageView to the listener, along with the
            // item and its position.
            itemView.setOnClickListener(v -> listener.onItemClick(item, position, icon));
            icon.setOnClickListener(v -> listener.onItemIconClick(item, position, icon));
            follow.setOnClickListener(v -> listener.onButtonFollowClick(item, position));
            unfollow.setOnClickListener(v -> listener.onButtonUnollowClick(item, position));
        }
    }


}
