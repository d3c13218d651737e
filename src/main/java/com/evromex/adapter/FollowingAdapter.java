/*
 * Binds followed accounts to RecyclerView rows with a name, a rounded avatar and one button, and
 * narrows the rows by a name search. Binding and item count read filterList, which setFilter
 * rebuilds from followingList before redrawing everything. Taps on the row, the avatar and the
 * button go to the OnItemClickListener passed in, along with the row's index in filterList.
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
import com.evromex.model.ModelFollowing;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FollowingAdapter extends RecyclerView.Adapter<FollowingAdapter.MyViewHolder> {
    private List<ModelFollowing.Item> followingList;
    /**
     * Shares the caller's list object with followingList until the first setFilter call replaces
     * it with a fresh ArrayList.
     */
    private List<ModelFollowing.Item> filterList;
    private final OnItemClickListener listener;
    private Context mContext;

    public interface OnItemClickListener {
        void onItemClick(ModelFollowing.Item item, int position, ImageView icon);
        void onItemIconClick(ModelFollowing.Item item, int position, ImageView icon);
        void onButtonClick(ModelFollowing.Item item, int position);
    }

    public FollowingAdapter(Context mContext, List<ModelFollowing.Item> followingList, OnItemClickListener listener) {
        this.followingList = followingList;
        this.filterList = followingList;
        this.listener = listener;
        this.mContext = mContext;
        // The adapter is still being constructed here, so no RecyclerView has registered as an
        // observer and this notification reaches no one.
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        private ImageView icon;
        private Button follow;
        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.nameFollower);
            icon = view.findViewById(R.id.imgFollower);
            follow = view.findViewById(R.id.btnFollower);
        }

        public void bind(final ModelFollowing.Item item, final OnItemClickListener listener, int position) {
            name.setText(item.otherName);
            // A null or empty otherUrlPic loads the blank portrait drawable through a URL from
            // Helper.getUrlFromResource. Otherwise the remote picture is loaded, and both get the
            // same crop, fit and rounding.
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
            // The captured position is the index within filterList at bind time. While a filter is
            // active, that is not the index in followingList.
            itemView.setOnClickListener(view -> listener.onItemClick(item, position, icon));
            icon.setOnClickListener(view -> listener.onItemIconClick(item, position, icon));
            follow.setOnClickListener(view -> listener.onButtonClick(item, position));
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_following, parent, false);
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
     * Keeps items whose otherName contains the filter, ignoring case: "ol" keeps "Folk Club" and
     * "OLIVE". A null or empty filter copies every item back. notifyDataSetChanged is needed
     * because the whole list is swapped.
     */
    public void setFilter(String filter) {
        filterList = new ArrayList<ModelFollowing.Item>();
        if (TextUtils.isEmpty(filter)) {
            filterList.addAll(followingList);
        } else {
            for (ModelFollowing.Item model : followingList) {
                if (model.otherName.toLowerCase().contains(filter.toLowerCase())) {
                    filterList.add(model);
                }
            }
        }
        notifyDataSetChanged();
    }
}
