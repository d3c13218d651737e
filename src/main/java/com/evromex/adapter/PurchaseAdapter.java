/*
 * Lists subscription plans and shows each plan's price for the carrier currently chosen, using
 * pricing and carrier data from a CodaInfo object. As a CarrierChangedListener, it stores the new
 * carrier id and redraws. Each row then looks up the CarrierPricing that matches its subscription
 * id and that carrier. A tap repeats the lookup and passes the plan, the pricing found (possibly
 * null) and the position to the listener.
 */
package com.evromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evromex.coda.Carrier;
import com.evromex.coda.CarrierChangedListener;
import com.evromex.coda.CarrierPricing;
import com.evromex.coda.CodaInfo;
import com.evromex.coda.Subscription;
import com.evromex.mydiosingapp.R;
import com.evromex.util.FormatCurrency;

import java.util.List;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.MyViewHolder> implements CarrierChangedListener {

    private final OnItemClickListener listener;
    private List<Subscription> priceList;
    private Context mContext;

    public PurchaseAdapter(Context context, List<Subscription> priceList, OnItemClickListener listener) {
        this.priceList = priceList;
        this.listener = listener;
        this.mContext = context;
    }

    public interface OnItemClickListener {
        void onSubscriptionClick(Subscription subscription, CarrierPricing carrierPricing, int position);
    }

    @Override
    public void onCarrierChanged(int carrierId) {
        // Redraws all rows, because every displayed price depends on this id.
        this.mCarrierId = carrierId;
        notifyDataSetChanged();
    }

    /**
     * Empties the list given to the constructor in place and sends no change notification.
     */
    public void reset(){
        priceList.clear();
    }

    /**
     * CodaInfo object containing all Coda productlist and pricing.
     */
    private CodaInfo mCodaInfo = null;

    /**
     * Carrier ID obtained from carrier-changed listener.
     */
    private int mCarrierId;

    /**
     * Only stores the info. Rows already drawn keep their text until something redraws them, such
     * as a carrier change.
     */
    public void setCodaInfo(CodaInfo codaInfo) {
        mCodaInfo = codaInfo;
    }

    /**
     * Searches the carrier list in order and returns 0 when no CodaInfo is set or no carrier has
     * this id.
     */
    private int getCountryCodeISO3166FromCarrierId(int carrierId) {
        if (mCodaInfo != null) {
            List<Carrier> carriers = mCodaInfo.getCarrierList();
            for (Carrier c : carriers) {
                if (c.getId() == carrierId)
                    return c.getCountryCodeISO3166();
            }
        }
        return 0;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_price, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.bind(priceList.get(position), listener, position);
    }


    @Override
    public int getItemCount() {
        return priceList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView nama;
        public TextView quota;
        public TextView harga;
        public TextView expiry;

        private ImageView icon;





        public MyViewHolder(View view) {
            super(view);

            nama = view.findViewById(R.id.name_subscription);
            harga = view.findViewById(R.id.price_subscription);
            expiry = view.findViewById(R.id.expiry_subscription);
            icon = view.findViewById(R.id.img_subscription);

        }

        public void bind(final Subscription item, final OnItemClickListener listener, int position) {

            CarrierPricing carrierPricing = null;
            // The first pricing whose subscription id and carrier id both match is used. Until a
            // carrier is reported, mCarrierId is 0, so only pricing with carrier id 0 can match.
            if (mCodaInfo != null) {
                List<CarrierPricing> cpList = mCodaInfo.getCarrierPricingList();
                for (CarrierPricing cp : cpList) {
                    if (item.getSubscriptionId() == cp.getSubscriptionId() && cp.getCarrierId() == mCarrierId) {
                        carrierPricing = cp;
                        break;
                    }
                }
            }


            nama.setText(item.getSubscription());

            // Without a match, the price field shows the select-payment prompt instead of an
            // amount.
            if(carrierPricing != null){
                harga.setText(FormatCurrency.getFormattedCurrency(
                        getCountryCodeISO3166FromCarrierId(carrierPricing.getCarrierId()),
                        carrierPricing.getPrice()));
            } else {
                harga.setText(mContext.getString(R.string.select_payment));
            }

            // The expiry string resource is formatted with the plan's expiry days.
            expiry.setText(mContext.getString(R.string.expiry, item.getExpDays()));

            // The pricing for the current carrier is looked up again at click time
            itemView.setOnClickListener(v -> {
                // Stays null when no pricing matches the current carrier, and the listener then
                // receives null. This can happen even when the row showed a price, if the carrier
                // changed after the row was bound.
                CarrierPricing clickedPricing = null;
                if (mCodaInfo != null) {
                    for (CarrierPricing cp : mCodaInfo.getCarrierPricingList()) {
                        if (cp.getSubscriptionId() == item.getSubscriptionId() && cp.getCarrierId() == mCarrierId) {
                            clickedPricing = cp;
                            break;
                        }
                    }
                }
                listener.onSubscriptionClick(item, clickedPricing, position);
            });


        }
    }
}
