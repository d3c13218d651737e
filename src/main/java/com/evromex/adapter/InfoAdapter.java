/*
 * Lists subscription items as RecyclerView rows with the plan name and a date range, and reports
 * row taps with the item and its position. The user string given at construction decides whether
 * dates are shown at all.
 */
package com.evromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evromex.model.ModelSubscription;
import com.evromex.mydiosingapp.R;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.MyViewHolder> {
    private List<ModelSubscription.Item> infoList;
    private final OnItemClickListener listener;
    private Context mContext;
    /**
     * Compared with "guest" for every row. Any other value, including null, shows the dates.
     */
    private String user;

    public interface OnItemClickListener {
        void onItemClick(ModelSubscription.Item item, int position);
    }

    public InfoAdapter(Context mContext, List<ModelSubscription.Item> infoList, OnItemClickListener listener, String user) {
        this.infoList = infoList;
        this.listener = listener;
        this.mContext = mContext;
        this.user = user;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView subscription_name;
        public TextView countSong;
        public TextView countRecording;
        public TextView expired;
        private ImageView icon;
        public MyViewHolder(View view) {
            super(view);
            subscription_name = view.findViewById(R.id.name_subscription);
            countSong = view.findViewById(R.id.song_counter);
            countRecording = view.findViewById(R.id.recording_counter);
            expired = view.findViewById(R.id.exp_date);
            icon = view.findViewById(R.id.img_subscription);
        }

        public void bind(final ModelSubscription.Item item, final OnItemClickListener listener, int position) {
            String nameSubscription = item.subscription;
            // Plan names FREE and GUEST, matched exactly and case-sensitively, are replaced by a
            // fixed label chosen by the device language. Other names are shown as received.
            if(nameSubscription.equals("FREE") || nameSubscription.equals("GUEST")) {
                // "in" is the legacy language code for Indonesian
                String commonsLanguage = Locale.getDefault().getLanguage();
                // Only Indonesian gets its own text; every other language gets the English label.
                if(commonsLanguage.equals("in")) {
                    nameSubscription = "Tidak Berlangganan (Mode Gratis)";
                }
                else {
                    nameSubscription = "No Subscription (Free Mode)";
                }
            }
            subscription_name.setText(nameSubscription);
            if(Objects.equals(user, "guest")) {
                expired.setText("-");
            }
            else {
                // endDate is shown alone unless beginDate is non-null, in which case the two are
                // joined: beginDate "A" and endDate "B" give "A - B".
                String expirationDate = item.endDate;
                if(item.beginDate != null) {
                    expirationDate = item.beginDate + " - " + expirationDate;
                }
                expired.setText(expirationDate);
            }
            // Position is the adapter position captured at bind time. It equals the index in
            // infoList, since no filtering or offset is applied.
            itemView.setOnClickListener(view -> listener.onItemClick(item, position));
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_subscription, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bind(infoList.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        // One row per item; an empty list shows nothing.
        return infoList.size();
    }
}
