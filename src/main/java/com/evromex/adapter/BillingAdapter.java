/*
 * Binds Play Billing purchases to rows inflated from list_subscription, one row per list element,
 * through a holder that fills the texts and the click handler on each bind. The purchases list is
 * not copied, so callers must notify the adapter after changing it. The click listener is optional
 * and can be set after construction: each row reads the field when it is tapped, not when it is
 * bound.
 */
package com.evromex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.evromex.mydiosingapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists Google Play subscription purchases: the purchased SKUs and the purchase date, in the
 * subscription row that InfoAdapter uses.
 */
public class BillingAdapter extends RecyclerView.Adapter<BillingAdapter.MyViewHolder> {
    private final List<Purchase> purchases;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, Purchase purchase);
    }

    public BillingAdapter(Context mContext, List<Purchase> purchases) {
        this.purchases = purchases;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView date;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name_subscription);
            date = view.findViewById(R.id.exp_date);
        }

        void bind(Purchase purchase, int position) {
            // A purchase can hold several SKUs, and they are shown joined in one string, e.g. two
            // SKUs a and b give "a, b".
            name.setText(TextUtils.join(", ", purchase.getSkus()));
            // getPurchaseTime is in epoch milliseconds, and the month name and the time zone come
            // from the device's defaults.
            date.setText(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(purchase.getPurchaseTime())));
            // The listener is set again on each bind, so a recycled row reports the purchase and
            // position it now shows, and a null listener makes taps do nothing.
            itemView.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(position, purchase);
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_subscription, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bind(purchases.get(position), position);
    }

    @Override
    public int getItemCount() {
        return purchases.size();
    }
}
