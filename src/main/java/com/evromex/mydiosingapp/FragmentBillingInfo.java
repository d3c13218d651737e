/*
 * Shows the signed-in user's name and profile picture above two lists of active subscriptions:
 * Google Play purchases and ModelSubscription items ("Coda"). The
 * ScreenBilling.BillingInfoListener callbacks store each list, and checkStatusSubs then picks
 * which list, or the empty-state view, is visible. A non-empty Coda list takes precedence over
 * Google purchases. Tapping a Google purchase asks for confirmation and then opens the Play Store
 * subscription page for that SKU. The callbacks use the views bound in onCreateView, so they must
 * arrive after it.
 */
package com.evromex.mydiosingapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.evromex.adapter.BillingAdapter;
import com.evromex.adapter.InfoAdapter;
import com.evromex.config.Global;
import com.evromex.library.Helper;
import com.evromex.model.ModelSubscription;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FragmentBillingInfo extends Fragment implements InfoAdapter.OnItemClickListener, ScreenBilling.BillingInfoListener {

    private String appPackageName, TAG = "BillingPaymentInfo";
    private RecyclerView recyclerView, recyclerViewCoda;
    private BillingAdapter mAdapter;
    private ProgressDialog pd;
    private RelativeLayout no_subscription;
    private View root;
    private List<Purchase> itemList = new ArrayList<>();
    private List<ModelSubscription.Item> itemListCoda = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_billing_info, container, false);
        TextView tv_nama = root.findViewById(R.id.tv_nama);
        ImageView img_profile = root.findViewById(R.id.img_profile);
        no_subscription = root.findViewById(R.id.no_subscription);

        recyclerView = root.findViewById(R.id.listSubscription);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        appPackageName = getContext().getPackageName();
        tv_nama.setText(Global.name);
        Picasso.get().load(Global.uriProfil).into(img_profile);

        recyclerViewCoda = root.findViewById(R.id.listSubscriptionCoda);
        recyclerViewCoda.setLayoutManager(new LinearLayoutManager(getContext()));

        return root;
    }

    @Override
    public void setActiveSubscriptionCoda(List<ModelSubscription.Item> itemList) {
        // Skips the whole update when the activity is gone, finishing or detached, because the
        // adapter below needs the activity's application context.
        if(getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
            // Only the first item's subscription value is checked; "FREE" or "GUEST" counts as
            // having no paid subscription, so the Coda list is emptied and the existing adapter is
            // left in place.
            String subscription = itemList.get(0).subscription;

            if (subscription.equals("FREE") || subscription.equals("GUEST")) {
                this.itemListCoda = new ArrayList<>();
            } else {
                this.itemListCoda = itemList;
                InfoAdapter mAdapter = new InfoAdapter(getActivity().getApplicationContext(), itemList, this, Helper.readString("LOGIN_BY", ""));
                recyclerViewCoda.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }

            // Runs in both branches so visibility always reflects the list just stored.
            checkStatusSubs();
        }
    }

    /**
     * Precedence: Coda items shown alone, else Google purchases shown alone, else the
     * no_subscription view. Example: Coda list empty and one Google purchase gives recyclerView
     * VISIBLE and the other two GONE.
     */
    private void checkStatusSubs(){
        if(itemListCoda.size()==0){
            if(itemList.size()==0){
                no_subscription.setVisibility(View.VISIBLE);
                recyclerViewCoda.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else{
                recyclerView.setVisibility(View.VISIBLE);
                no_subscription.setVisibility(View.GONE);
                recyclerViewCoda.setVisibility(View.GONE);
            }
        } else{
            recyclerViewCoda.setVisibility(View.VISIBLE);
            no_subscription.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setNoActiveSubscriptionCoda() {
        // Only clears the list; visibility is not recomputed until the next checkStatusSubs call.
        itemListCoda = new ArrayList<>();
    }

    @Override
    public void onItemClick(ModelSubscription.Item item, int i) {
    }

    @Override
    public void setActiveSubscriptionGoogle(List<Purchase> listActivesGoogle) {
        // Stored before checkStatusSubs so the visibility choice sees the new Google list.
        itemList = listActivesGoogle;
        checkStatusSubs();
        // A new adapter and click listener are built on every call.
        mAdapter = new BillingAdapter(getContext(), listActivesGoogle);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mAdapter.setOnItemClickListener((i, purchase) -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(true);
            builder.setMessage(R.string.prompt_redirect_google_play_store);
            builder.setPositiveButton("OK", (dialog, which) -> {
                // The URL carries the purchase's first SKU and this app's package name, which was
                // read in onCreateView.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + purchase.getSkus().get(0) + "&package=" + appPackageName)));
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {

            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        });
    }


}
