/*
 * Lists Google Play subscription products and decides what a tap on one should do, based on the
 * current subscriptions the host delivers through ScreenBilling.BillingPurchaseListener. The tap
 * handler reads listActives and listActivesCoda as the callbacks last set them. Any active Coda
 * subscription blocks purchase. Otherwise an active Google subscription leads to a "current"
 * notice or a change confirmation, and no subscription starts a new purchase through the
 * ScreenBilling activity. A separate button opens the general Play Store subscriptions page.
 */
package com.evromex.mydiosingapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.evromex.adapter.SkusAdapter;
import com.evromex.model.ModelSubscription;

import java.util.ArrayList;
import java.util.List;

public class FragmentBillingPurchase extends Fragment implements ScreenBilling.BillingPurchaseListener{

    View root;
    private RecyclerView recyclerSubscribes;
    private ProgressBar progressBar;
    private List<Purchase> listActives;
    private List<ModelSubscription.Item> listActivesCoda = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_billing_purchase, container, false);
        // Keeps this fragment instance across configuration changes, so the stored subscription
        // lists survive activity recreation.
        setRetainInstance(true);
        init();
        return root;
    }

    private void init(){
        progressBar = root.findViewById(R.id.progressBar);
        recyclerSubscribes = root.findViewById(R.id.recyclerSubcribes);

        recyclerSubscribes.setLayoutManager(new LinearLayoutManager(getContext()));

        Button toGooglePlay = root.findViewById(R.id.toGooglePlay);
        toGooglePlay.setOnClickListener(view -> {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/account/subscriptions")));
        });
    }

    /**
     * true means loading is done: bar hidden, list shown; false shows the bar and hides the list.
     */
    @Override
    public void progressBarShow(boolean b) {
        if(b){
            progressBar.setVisibility(View.GONE);
            recyclerSubscribes.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            recyclerSubscribes.setVisibility(View.GONE);
        }
    }

    @Override
    public void setGoogleSkus(List<SkuDetails> skusWithSkuDetails, String anchorSku) {

        // Reorders the first three entries as 0, 2, 1 and drops any beyond index 2. For example,
        // [A, B, C, D] becomes [A, C, B]. The input needs at least three entries.
        List<SkuDetails> pakets = new ArrayList<>();
        // sort data

        pakets.add(skusWithSkuDetails.get(0));
        pakets.add(skusWithSkuDetails.get(2));
        pakets.add(skusWithSkuDetails.get(1));

        setListToAdapter(pakets, anchorSku);
    }

    private void setListToAdapter(List<SkuDetails> list, String anchor){
        SkusAdapter adapter = new SkusAdapter(getContext(), list, anchor);
        recyclerSubscribes.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapter.setOnItemClickListener((i, productID, oldProductId, price, pkg, period, durationDays, introPrice, skuDetails) ->{
            // An active Coda subscription wins over any Google state; the user only gets an
            // informational prompt and no purchase starts.
            if(listActivesCoda.size() != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setCancelable(true);
                builder.setMessage(R.string.prompt_active_subs);
                builder.setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                // With a Google subscription, only the first purchase's first SKU is compared with
                // the tapped productID. A match shows an informational notice; a different ID asks
                // before changing. With no Google subscription, the purchase flow starts at once
                // without a dialog.
                if (listActives.size() != 0) {
                    if (listActives.get(0).getSkus().get(0).equals(productID)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setCancelable(true);
                        builder.setMessage(R.string.prompt_current_subscription);
                        builder.setPositiveButton("OK", (dialog, which) -> {
                            dialog.dismiss();
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setCancelable(true);
                        builder.setMessage(R.string.prompt_change_current_subs);
                        // Passes the newly chosen SKU details and the currently owned SKU as the
                        // one being replaced.
                        builder.setPositiveButton("YES", (dialog, which) -> ((ScreenBilling) getActivity()).initiateUpdatePurchaseFlow(skuDetails, listActives.get(0).getSkus().get(0)));
                        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {

                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                } else {
                    ((ScreenBilling) getActivity()).initiatePurchaseFlow(skuDetails);
                }
            }
        });
    }

    @Override
    public void setCurrentSubscriptionGoogle(List<Purchase> listActives) {
        // Stored as given; the tap handler reads it later.
        this.listActives = listActives;
    }

    @Override
    public void setCurrentSubscriptionCoda(List<ModelSubscription.Item> listActivesCoda) {
        // Applies the same first-item rule as the info screen: "FREE" or "GUEST" is treated as no
        // Coda subscription, which lets Google purchases proceed.
        String subscription = listActivesCoda.get(0).subscription;

        if (subscription.equals("FREE") || subscription.equals("GUEST")) {
            this.listActivesCoda = new ArrayList<>();
        } else {
            this.listActivesCoda = listActivesCoda;
        }
    }

    @Override
    public void setNoSubscriptionCoda() {
        listActivesCoda = new ArrayList<>();
    }
}
