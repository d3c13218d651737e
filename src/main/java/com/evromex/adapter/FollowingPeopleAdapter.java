/*
 * Binds followed-people entries to RecyclerView rows with the name, a rounded avatar and
 * follow/unfollow buttons, plus a name search that narrows the rows. followingList keeps every
 * entry and filterList holds what is shown. onBindViewHolder and getItemCount use filterList, and
 * setFilter rebuilds it and redraws. Row, avatar and button taps reach the OnItemClickListener
 * from the constructor, along with the index in filterList.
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

import com.evromex.config.Global;
import com.evromex.library.Helper;
import com.evromex.library.RoundedTransformation;
import com.evromex.model.ModelFollowingPeople;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FollowingPeopleAdapter extends RecyclerView.Adapter<FollowingPeopleAdapter.MyViewHolder> {
    private List<ModelFollowingPeople.Item> followingList;
    /**
     * Starts as the same object as followingList, so outside changes to the caller's list are seen
     * here until setFilter assigns a new ArrayList.
     */
    private List<ModelFollowingPeople.Item> filterList;
    private final OnItemClickListener listener;
    private Context mContext;

    public interface OnItemClickListener {
        void onItemClick(ModelFollowingPeople.Item item, int position, ImageView icon);
        void onItemIconClick(ModelFollowingPeople.Item item, int position, ImageView icon);
        void onButtonFollowClick(ModelFollowingPeople.Item item, int position);
        void onButtonUnollowClick(ModelFollowingPeople.Item item, int position);
    }

    public FollowingPeopleAdapter(Context mContext, List<ModelFollowingPeople.Item> followingList, OnItemClickListener listener) {
        this.followingList = followingList;
        this.filterList = followingList;
        this.listener = listener;
        this.mContext = mContext;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        private ImageView icon;
        private Button follow;
        private Button unfollow;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.nameFollower);
            icon = view.findViewById(R.id.imgFollower);
            follow = view.findViewById(R.id.clickfollow);
            unfollow = view.findViewById(R.id.clickunfollow);
        }

        public void bind(final ModelFollowingPeople.Item item, final OnItemClickListener listener, int position) {
            // otherId is stringified to compare with Global.getUserId(). On a match the name slot
            // shows R.string.you rather than otherName.
            if(Objects.equals(String.valueOf(item.otherId), Global.getUserId())) {
                name.setText(R.string.you);
            }
            else {
                name.setText(item.otherName);
            }

            // Without a usable otherUrlPic (null or empty), the blank portrait drawable is loaded
            // via a URL from Helper.getUrlFromResource. It is rounded and cropped like a real
            // picture.
            if(item.otherUrlPic == null ||  item.otherUrlPic.isEmpty()) {
                String url = Helper.getUrlFromResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_portrait);
                Picasso.get()
                        .load(url)
                        .centerCrop()
                        .fit()
                        .transform(new RoundedTransformation(10, 1))
                        .into(icon);
            }
            else
            {
                Picasso.get()
                        .load(item.otherUrlPic)
                        .centerCrop()
                        .fit()
                        .transform(new RoundedTransformation(10, 1))
                        .into(icon);
            }

            // Order matters: later matching checks override earlier ones. viewerId 0 gives follow
            // only, viewerId equal to otherId gives unfollow only, and the row matching
            // Global.getUserId() ends with neither, even if an earlier check matched.
            if(Objects.equals(item.viewerId, 0))
            {
                unfollow.setVisibility(View.GONE);
                follow.setVisibility(View.VISIBLE);
            }

            if(Objects.equals(item.viewerId, item.otherId))
            {
                unfollow.setVisibility(View.VISIBLE);
                follow.setVisibility(View.GONE);
            }

            if(Objects.equals(String.valueOf(item.otherId), Global.getUserId())) {
                unfollow.setVisibility(View.GONE);
                follow.setVisibility(View.GONE);
            }

            // Item and position are fixed when the row is bound. Position counts within
            // filterList, so it shifts when a filter removes entries above the row.
            itemView.setOnClickListener(view -> listener.onItemClick(item, position, icon));
            icon.setOnClickListener(view -> listener.onItemIconClick(item, position, icon));
            follow.setOnClickListener(view -> listener.onButtonFollowClick(item, position));
            unfollow.setOnClickListener(view -> listener.onButtonUnollowClick(item, position));
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_following_people, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bind(filterList.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    /**
     * Lower-cases both otherName and filter with the default locale and keeps substring matches,
     * so "ar" keeps "Mars" and "ARC" but drops "Sun". A null or empty filter restores all entries.
     */
    public void setFilter(String filter) {
        filterList = new ArrayList<>();
        if (TextUtils.isEmpty(filter)) {
            filterList.addAll(followingList);
        } else {
            for (ModelFollowingPeople.Item item : followingList) {
                if (item.otherName.toLowerCase().contains(filter.toLowerCase())) {
                    filterList.add(item);
                }
            }
        }
        // Redraws all rows because filterList was replaced as a whole.
        notifyDataSetChanged();
    }
}
