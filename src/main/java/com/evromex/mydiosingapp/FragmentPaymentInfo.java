/*
 * Shows the user's name, profile picture and a list of subscription items returned by
 * ModelSubscription.InfoRequest. The request goes out when the view is created, behind a progress
 * dialog, and again on every resume. Its answer arrives in onInfoRequested, which refills
 * itemList, the list the InfoAdapter was built with, and notifies the adapter. Guests send their
 * stored guestId, while other logins send Global.sessionId with a signature from
 * Helper.genSignature over a timestamp nonce and Global.salt.
 */
package com.evromex.mydiosingapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evromex.adapter.InfoAdapter;
import com.evromex.config.Global;
import com.evromex.library.Helper;
import com.evromex.model.ModelSubscription;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentPaymentInfo extends Fragment implements ModelSubscription.OnInfoRequest, InfoAdapter.OnItemClickListener {

    private String TAG = "PaymentInfo";
    private ProgressDialog pd;
    private RecyclerView recyclerView;
    private InfoAdapter mAdapter;
    /**
     * Refilled in place by onInfoRequested and never reassigned, so the list handed to InfoAdapter
     * stays the one being updated.
     */
    private List<ModelSubscription.Item> itemList = new ArrayList<>();
    private TextView mNama;
    private ImageView mImage;
    private View root;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, @Nullable Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_payment_info, container, false);
        pd = Helper.progressDialog(getContext());
        mNama = root.findViewById(R.id.tv_nama);
        mImage = root.findViewById(R.id.img_profile);

        mNama.setText(Global.name);
        Picasso.get().load(Global.uriProfil).into(mImage);

        recyclerView = root.findViewById(R.id.listSubscription);
        // The LOGIN_BY value is read once here, so the adapter keeps the login type that was
        // current when the view was built.
        mAdapter = new InfoAdapter(getActivity().getApplicationContext(), itemList, this, Helper.readString("LOGIN_BY", ""));
        RecyclerView.LayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // A 14-digit local timestamp from year to second, sent as the nonce and also used as input
        // to the signature.
        final String nonce = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String sessionSignature = null;
        String sessionId = null;
        String guestId = null;

        // Only "guest" takes this branch and leaves the session fields null; any other value,
        // including the empty default, sends a signed session instead.
        if (Helper.readString("LOGIN_BY", "").equals("guest")) {
            guestId = Helper.readString("guestId", "");
        } else {
            sessionSignature = Helper.genSignature(nonce, Global.salt);
            sessionId = Global.sessionId;
        }

        // The dialog is shown only on this path, and onInfoRequested dismisses it.
        pd.show();
        com.evromex.model.ModelSubscription.InfoRequest(guestId,
                sessionId, nonce,
                sessionSignature,
                FragmentPaymentInfo.this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after the first onCreateView, so the first display sends the
        // request twice; this repeat shows no progress dialog.
        final String nonce = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String sessionSignature = null;
        String sessionId = null;
        String guestId = null;

        if (Helper.readString("LOGIN_BY", "").equals("guest")) {
            guestId = Helper.readString("guestId", "");
        } else {
            sessionSignature = Helper.genSignature(nonce, Global.salt);
            sessionId = Global.sessionId;
        }

        com.evromex.model.ModelSubscription.InfoRequest(guestId,
                sessionId, nonce, sessionSignature, FragmentPaymentInfo.this);
    }

    @Override
    public void onInfoRequested(List<com.evromex.model.ModelSubscription.Item> list, Exception error) {
        // Dismissal errors are swallowed so that the result is still handled.
        try {
            pd.dismiss();
        } catch (Exception ee) {
        }

        // Stops when the fragment or its activity is gone, because updating the adapter or showing
        // a toast needs a live context.
        if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // A null list without an error leaves the earlier items on screen, and an error only shows
        // a toast of its text, also keeping the old items.
        if (error == null) {
            if (list != null) {
                itemList.clear();
                for (int i = 0; i < list.size(); i++) {
                    itemList.add(list.get(i));
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else {
            makeToast(error.toString());
        }
    }

    @Override
    public void onItemClick(ModelSubscription.Item item, int position) {

    }

    private void makeToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
