/*
 * Lists user search results, one list_user row per ModelUser.Item, and filters them by name. The
 * adapter reads its rows and count from originalList. setFilter rebuilds that list from the
 * untouched filterList and calls notifyDataSetChanged, so the RecyclerView redraws with the new
 * rows. Each bound row shows the name, the follower and following counts and a profile picture,
 * and reports a tap with the item and its picture view.
 */
package com.evromex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evromex.model.ModelUser;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.MyViewHolder> {
    private List<ModelUser.Item> originalList;
    private List<ModelUser.Item> filterList;

    private final OnItemClickListener listener;
    private Context mContext;

    public interface OnItemClickListener {
        public void onItemClicked(ModelUser.Item item, ImageView imageView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView follower;
        public TextView following;
        private ImageView poster;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            follower = view.findViewById(R.id.follower);
            following = view.findViewById(R.id.following);
            poster = view.findViewById(R.id.thumbnail);
        }

        public void bind(final ModelUser.Item item, final OnItemClickListener listener, int position) {
            name.setText(item.name);
            follower.setText(item.follower+" Follower");
            following.setText(item.following+" Following");

            // A null or empty picture URL falls back to the Facebook SDK's blank portrait
            // drawable, so every bound row gets an image loaded into its poster view.
            if (item.urlPP != null && !item.urlPP.equals("")) {
                Picasso.get().load(item.urlPP).into(poster);
            }
            else {
                Picasso.get().load(com.facebook.R.drawable.com_facebook_profile_picture_blank_portrait).into(poster);
            }

            itemView.setOnClickListener(v -> listener.onItemClicked(item,poster));
        }
    }


    public SearchUserAdapter(Context mContext, List<ModelUser.Item> originalList, OnItemClickListener listener) {
        this.originalList = originalList;
        // Both fields start as the same list; setFilter then assigns a fresh ArrayList to
        // originalList, so filtering never changes the caller's list or filterList.
        this.filterList = originalList;
        this.listener = listener;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_user, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.bind(originalList.get(position), listener, position);
    }


    @Override
    public int getItemCount() {
        return originalList.size();
    }

    // filterList keeps the full list; originalList holds what is shown
    public void setFilter(String cari){
        // A null or empty query restores every item. Otherwise matching is a case-insensitive
        // substring test on the name, so "an" matches both "Andi" and "Susan". filterList order is
        // kept.
        originalList = new ArrayList<>();
        if (TextUtils.isEmpty(cari)) {
            originalList.addAll(filterList);
        } else {
            for(ModelUser.Item item : filterList) {
                if (item.name.toLowerCase().contains(cari.toLowerCase())) {
                    originalList.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }
}
