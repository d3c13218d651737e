/*
 * Lists Play Billing SkuDetails as purchase cards and reports a choice through
 * OnItemClickListener.onBuy. onBindViewHolder maps five known product ids to a fixed title and
 * period label, falls back to the store's title and description for any other id, and picks a
 * medal icon from the resulting title. The whole card and its buy button both call onBuy with the
 * same fields taken from the bound SkuDetails, plus the object itself. setOnItemClickListener has
 * to be called before any card is tapped.
 */
package com.evromex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.evromex.mydiosingapp.R;

import java.util.List;

public class SkusAdapter extends RecyclerView.Adapter<SkusAdapter.HolderData> {
    private Context ctx;
    private List<SkuDetails> skus;
    private OnItemClickListener mListener;
    /**
     * Scratch values overwritten on every bind; each is meaningful only within one
     * onBindViewHolder call.
     */
    private String textTitle, textFor;

    public static interface OnItemClickListener {
        void onBuy(int postion, String sku, String type, String priceCurrencyCode, String subscriptionPeriod, String title, String description, String price, SkuDetails skuDetails);
    }

    public SkusAdapter(Context mContext, List<SkuDetails> skus, String sku) {
        this.skus = skus;
        this.ctx = mContext;
        this.sku = sku;
    }

    private String sku;

    /**
     * The click lambdas read mListener when tapped, not when bound, so a listener set after rows
     * exist still takes effect for them.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public HolderData onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subcribe, parent, false);
        return new HolderData(view, mListener);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final HolderData holder, final int position) {
        SkuDetails sku = skus.get(position);
        // For example, "1_month" gives Monthly and FOR 1 MONTH. An id outside the five cases keeps
        // the store title and uses the store description as the period line.
        if (sku.getSku().equals("1_week")) {
            textTitle = "Weekly";
            textFor = "FOR 1 WEEK";
        } else if (sku.getSku().equals("1_month")) {
            textTitle = "Monthly";
            textFor = "FOR 1 MONTH";
        } else if (sku.getSku().equals("3_months")) {
            textTitle = "3 Months";
            textFor = "FOR 3 MONTHS";
        } else if (sku.getSku().equals("6_months")) {
            textTitle = "6 MONTH";
            textFor = "FOR 6 MONTHS";
        } else if (sku.getSku().equals("1_year")) {
            textTitle = "Yearly";
            textFor = "FOR 1 YEAR";
        } else {
            textTitle = sku.getTitle();
            textFor = sku.getDescription();
        }

        // The medal follows the display title: Yearly gets gold, 3 Months silver and everything
        // else bronze. A fallback store title of exactly "Yearly" would also get gold.
        if (textTitle.equals("Yearly")) {
            holder.logo.setImageResource(R.drawable.ic_gold_medal);
        } else if (textTitle.equals("3 Months")) {
            holder.logo.setImageResource(R.drawable.ic_silver_medal);
        } else {
            holder.logo.setImageResource(R.drawable.ic_bronze_medal);
        }

        holder.title.setText(textTitle);
        // Always shows the store description, even when textFor already holds a fixed period
        // label.
        holder.description.setText(sku.getDescription());
        // The card shows getOriginalPrice, while onBuy passes getPrice.
        holder.price.setText(sku.getOriginalPrice());
        holder.time.setText(textFor);
        holder.skuDetails = sku;

        // Both lambdas capture this bound sku and its position, so they report the bound product
        // without reading skus again.
        holder.item.setOnClickListener(v -> mListener.onBuy(position, sku.getSku(), sku.getType(), sku.getPriceCurrencyCode(), sku.getSubscriptionPeriod(), sku.getTitle(), sku.getDescription(), sku.getPrice(), sku));
        holder.buy.setOnClickListener(v -> mListener.onBuy(position, sku.getSku(), sku.getType(), sku.getPriceCurrencyCode(), sku.getSubscriptionPeriod(), sku.getTitle(), sku.getDescription(), sku.getPrice(), sku));
    }

    @Override
    public int getItemCount() {
        return skus.size();
    }

    class HolderData extends RecyclerView.ViewHolder {
        private TextView title, description, price, time;
        private LinearLayout item;
        private Button buy;
        private ImageView logo;
        private SkuDetails skuDetails;

        public HolderData(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);

            title = itemView.findViewById(R.id.judul);
            description = itemView.findViewById(R.id.deskripsi);
            price = itemView.findViewById(R.id.harga);

            // item and time use ids from other packages' R classes. Those ids must exist in
            // item_subcribe, or findViewById returns null.
            item = itemView.findViewById(com.ads.control.R.id.item);
            time = itemView.findViewById(sg.bigo.ads.R.id.time);
            buy = itemView.findViewById(R.id.buy);
            logo = itemView.findViewById(R.id.icon_item);
        }
    }
}
