/*
 * Binds follower entries to RecyclerView rows showing a rounded avatar, a name and follow/unfollow
 * buttons, and narrows the rows by a name search. The adapter holds the full list and a filtered
 * list. onBindViewHolder and getItemCount read only the filtered one, while setFilter rebuilds it
 * from the full list and redraws. Each tap goes to the OnItemClickListener supplied at
 * construction, with the row's index in the filtered list.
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
import com.evromex.model.ModelFollowers;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FollowerPeopleAdapter extends RecyclerView.Adapter<FollowerPeopleAdapter.MyViewHolder> {
    private List<ModelFollowers.Item> followersList;
    /**
     * Rows on screen. It starts as the very same list object as followersList, so caller edits to
     * that list show here until setFilter swaps in a new ArrayList.
     */
    private List<ModelFollowers.Item> filterList;

    private final OnItemClickListener listener;
    private Context mContext;

    public interface OnItemClickListener {
        void onItemClick(ModelFollowers.Item item, int position, ImageView icon);
        void onItemIconClick(ModelFollowers.Item item, int position, ImageView icon);
        void onButtonFollowClick(ModelFollowers.Item item, int position);
        void onButtonUnollowClick(ModelFollowers.Item item, int position);
    }

    public FollowerPeopleAdapter(Context mContext, List<ModelFollowers.Item> followersList, OnItemClickListener listener) {
        this.followersList = followersList;
        this.filterList = followersList;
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

        public void bind(final ModelFollowers.Item item, final OnItemClickListener listener, int position) {
            // A null or empty otherUrlPic falls back to a blank portrait drawable, turned into a
            // URL by Helper.getUrlFromResource. Both branches apply the same crop, fit and
            // rounding.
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
            // otherId is converted to a string because it is compared with the string from
            // Global.getUserId(). On a match the row shows the R.string.you text instead of the
            // name.
            if(Objects.equals(String.valueOf(item.otherId), Global.getUserId())) {
                name.setText(R.string.you);
            }
            else {
                name.setText(item.otherName);
            }

            // These three checks run in order, and each later match overwrites the earlier one.
            // viewerId 0 shows follow, viewerId equal to otherId shows unfollow, and a row
            // matching Global.getUserId() hides both buttons.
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

            // Listeners capture item and position at bind time. Position indexes filterList, so
            // with a filter active it differs from the item's index in followersList.
            itemView.setOnClickListener(view -> listener.onItemClick(item, position, icon));
            icon.setOnClickListener(view -> listener.onItemIconClick(item, position, icon));
            follow.setOnClickListener(view -> listener.onButtonFollowClick(item, position));
            unfollow.setOnClickListener(view -> listener.onButtonUnollowClick(item, position));
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_followers, parent, false);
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
     * Keeps case-insensitive substring matches on otherName, lower-cased with the default locale:
     * filter "an" keeps "Plan" and "ANVIL" but drops "Moon". TextUtils.isEmpty treats null like an
     * empty string, so either one restores every row.
     */
    public void setFilter(String filter) {
        filterList = new ArrayList<>();
        if (TextUtils.isEmpty(filter)) {
            filterList.addAll(followersList);
        } else {
            for (ModelFollowers.Item model : followersList) {
                if (model.otherName.toLowerCase().contains(filter.toLowerCase())) {
                    filterList.add(model);
                }
            }
        }
        notifyDataSetChanged();
    }
}
