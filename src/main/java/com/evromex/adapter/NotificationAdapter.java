/*
 * Shows notifications in a RecyclerView, choosing the avatar, badge image and text of each from
 * its type code, and marks unread ones with a dot. filterList is what is displayed. It starts as
 * the same object as notifList, and setFilter swaps it for a new list of items whose sender name
 * contains the search text. Row taps always reach onItemClick, while avatar taps are forwarded
 * only for types L, S and F.
 */
package com.evromex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evromex.model.ModelNotif;
import com.evromex.mydiosingapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    private final OnItemClickListener listener;
    private List<ModelNotif.Item> notifList;
    private List<ModelNotif.Item> filterList;
    private Context mContext;

    public NotificationAdapter(Context context, List<ModelNotif.Item> notifList, OnItemClickListener listener) {
        this.notifList = notifList;
        this.filterList = notifList;
        this.listener = listener;
        this.mContext = context;
    }

    public interface OnItemClickListener {
        void onItemClick(ModelNotif.Item item, int position);
        void onIconClick(ModelNotif.Item item, int position, ImageView iconButton);
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_notification, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationAdapter.MyViewHolder holder, int position) {
        holder.bind(filterList.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }


    /**
     * Matches fromName as a case-insensitive substring. Empty or null text restores all items, and
     * a null fromName throws NullPointerException.
     */
    public void setFilter(String text) {
        //creating a new array list to filter our data.
        filterList = new ArrayList<>();

        // checking if the entered string matched with any item of our recycler view.
        if(TextUtils.isEmpty(text)){
            // if the search text is empty then add all list items to filter list
            filterList.addAll(notifList);
        }
        else {
            // if the item is matched we are adding it to our filter list.
            for(ModelNotif.Item item : notifList){
                String name = item.fromName;
                if (name.toLowerCase().contains(text.toLowerCase())){
                    filterList.add(item);
                }
            }

        }
        // Redraws every row, since the list object and its size may both have changed.
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView secondName;
        public TextView song;
        public TextView time;

        private ImageView icon;
        private ImageView dot;
        private ImageView tumbnail;





        public MyViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.nameNotify);
            secondName = view.findViewById(R.id.nameNotifySmall);
            song = view.findViewById(R.id.title_song);
            time = view.findViewById(R.id.time_notif);
            icon = view.findViewById(R.id.imgNotif);
            tumbnail = view.findViewById(R.id.tumbnail);
            dot = view.findViewById(R.id.img_dot);


        }

        public void bind(final ModelNotif.Item item, final OnItemClickListener listener, int position) {
            name.setText(item.fromName);
            secondName.setText(item.fromName);
            time.setText(item.dtCreated);


            // A null profile picture URL falls back to a blank portrait drawable from the Facebook
            // SDK resources.
            if(item.fromPP != null){
                Picasso.get().load(item.fromPP).centerCrop().fit().into(icon);
            } else {
                Picasso.get().load(com.facebook.R.drawable.com_facebook_profile_picture_blank_portrait).centerCrop().fit().into(icon);
            }

            // Stays empty for a type code that no branch matches. Such a type also leaves the
            // badge image as an earlier bind set it.
            String toneTitle = "";
            if (Objects.equals(item.type, "L")) {
                Picasso.get().load(R.drawable.ic_heart_color).centerCrop().fit().into(tumbnail);
                toneTitle = mContext.getString(R.string.notif_like);
            } else if (Objects.equals(item.type, "S")) {
                Picasso.get().load(R.drawable.ic_share).centerCrop().fit().into(tumbnail);
                toneTitle = mContext.getString(R.string.notif_share);
            } else if (Objects.equals(item.type, "F")) {
                // Only this branch makes the avatar visible, and no branch here hides it.
                icon.setVisibility(View.VISIBLE);
                Picasso.get().load(R.drawable.ic_isfollow).centerCrop().fit().into(tumbnail);
                toneTitle = mContext.getString(R.string.notif_follow);
            } else if (Objects.equals(item.type, "R") || Objects.equals(item.type, "A")) {
                Picasso.get().load(R.drawable.ic_gears).centerCrop().fit().into(icon);
                name.setText(R.string.system_notification);
                toneTitle = item.message;
                Picasso.get().load(R.drawable.ic_isfollow).centerCrop().fit().into(tumbnail);
            } else  if (Objects.equals(item.type, "KMSR") || Objects.equals(item.type, "BMSR")) {
                // KMSR and BMSR keep the sender's avatar and name and show the message text with a
                // star badge.
                tumbnail.setImageDrawable(ContextCompat.getDrawable(tumbnail.getContext(), R.drawable.ic_baseline_star));
                toneTitle = item.message;
            }

            song.setText(toneTitle);

            // Any status other than "read", including null, shows the unread dot.
            if (Objects.equals(item.statusRead, "read")) {
                dot.setVisibility(View.GONE);
            } else {
                dot.setVisibility(View.VISIBLE);
            }


            itemView.setOnClickListener(v -> listener.onItemClick(item, position));
            // System and star notifications ignore avatar taps. Only L, S and F reach onIconClick,
            // with the avatar ImageView passed along.
            icon.setOnClickListener(v -> {
                if (Objects.equals(item.type, "L") || Objects.equals(item.type, "S") || Objects.equals(item.type, "F")){
                    listener.onIconClick(item,position, icon);
                }
            });

        }
    }
}
