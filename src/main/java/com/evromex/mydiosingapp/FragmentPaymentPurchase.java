/*
 * Lets the user pick a country and a payment method from CodaInfo fetched by
 * ModelSubscription.CodaInfoRequest, lists subscription prices through PurchaseAdapter, and starts
 * a checkout when a price is clicked. onCodaInfoRequested fills both spinners and the subscription
 * list. Picking a country narrows the methods to that country's carriers. Picking a method
 * resolves a carrier id and passes it to the adapter through CarrierChangedListener. A click stops
 * guests with a message; otherwise it builds a reference string and one ItemInfo, calls
 * ModelCoda.doCodaInit, and on result code 0 opens ScreenCodaPayments with the returned
 * transaction id.
 */
package com.evromex.mydiosingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evromex.adapter.PurchaseAdapter;
import com.evromex.coda.Carrier;
import com.evromex.coda.CarrierChangedListener;
import com.evromex.coda.CarrierPricing;
import com.evromex.coda.CodaInfo;
import com.evromex.coda.CountryCode;
import com.evromex.coda.ItemInfo;
import com.evromex.coda.Subscription;
import com.evromex.config.Global;
import com.evromex.library.Dialog;
import com.evromex.library.Helper;
import com.evromex.model.ModelCoda;
import com.evromex.model.ModelSubscription;
import com.evromex.util.FirebaseAnalyticsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FragmentPaymentPurchase extends Fragment implements ModelSubscription.OnCodaInfoRequest, PurchaseAdapter.OnItemClickListener {
    private final static String TAG = "FragmentPaymentPurchase";

    private ProgressDialog pd;

    private Spinner mSelectCountry, mSelectPaymentMethod;
    private PurchaseAdapter mPurchaseAdapter;
    private List<Subscription> mSubscriptions = new ArrayList<>();
    private CodaInfo mCodaInfo = null;
    /**
     * 0 stands for no country chosen; it is also what getCountryCodeISO3166 returns for the
     * placeholder or for a name with no match.
     */
    private int mCurrentCountryCodeISO3166 = 0;
    private ArrayAdapter<String> mCountryAdapter;
    private ArrayAdapter<String> mMethodAdapter;
    /**
     * Static, so these lists belong to the class rather than to one fragment; each starts with its
     * placeholder entry at position 0.
     */
    private static List<String> mCountries = new ArrayList<String>(
            Arrays.asList("Select a country"));
    private static List<String> mMethods = new ArrayList<String>(Arrays.asList("Select a method"));

    // displays a toast for atLeastDuration seconds
    private static void displayToastText(final Context ctx, String theText, int atLeastDuration) {
        // Durations below 2 are raised to 2; for example, 1 becomes 2.
        if (atLeastDuration < 2) {
            atLeastDuration = 2; // bogus durations are forced to minimum state
        }

        final Toast toast = Toast.makeText(ctx, theText, Toast.LENGTH_SHORT);
        toast.show();

        // A toast only lasts LENGTH_SHORT or LENGTH_LONG, so keep re-showing it
        // every second until atLeastDuration has passed.
        new CountDownTimer((atLeastDuration - 2) * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                toast.show();
            }

            public void onFinish() {
                toast.show();
            }
        }.start();
    }

    /**
     * Called by the method spinner without a null check, so it must be set, as onCreateView does,
     * before any selection event fires.
     */
    private CarrierChangedListener mCarrierChangedListener;

    private void setCarrierChangedListener(CarrierChangedListener carrierChangedListener) {
        mCarrierChangedListener = carrierChangedListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_purchase, container, false);
        pd = Helper.progressDialog(getContext());

        mSelectCountry = rootView.findViewById(R.id.country);
        mCountryAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.subscription_spiner_item, mCountries);
        mCountryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSelectCountry.setAdapter(mCountryAdapter);
        mSelectCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The "Select a country" placeholder matches no name and gives code 0. The method
                // list is then rebuilt with carriers whose code is 0, plus its own placeholder.
                // mMethodAdapter is created later in onCreateView, but selection events are
                // delivered after the view is laid out, so it exists by then.
                mCurrentCountryCodeISO3166 = getCountryCodeISO3166(mCodaInfo, mCountryAdapter.getItem(position));
                mMethodAdapter.clear();
                mMethodAdapter.addAll(getPaymentMethod(mCodaInfo, mCurrentCountryCodeISO3166));
                mMethodAdapter.notifyDataSetChanged();
                // Resets the method spinner to its placeholder, so a method from the previous
                // country is not left selected.
                mSelectPaymentMethod.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSelectPaymentMethod = rootView.findViewById(R.id.payment_method);
        mMethodAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.subscription_spiner_item, mMethods);
        mMethodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSelectPaymentMethod.setAdapter(mMethodAdapter);

        mSelectPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stays 0 when no info is loaded, when the placeholder is chosen, or when no
                // carrier matches, and 0 is then passed to the adapter.
                int rc = 0;
                if (mCodaInfo != null) {
                    String getCountryName = (String) mSelectCountry.getSelectedItem();
                    int getCountryCode = 0;
                    // This loop has no break, so if two entries share a name the last one wins;
                    // getCountryCodeISO3166 takes the first.
                    for (CountryCode countryCode : mCodaInfo.getCountryCodeList()) {
                        if (countryCode.getCountryName().equals(getCountryName)) {
                            getCountryCode = countryCode.getCountryCodeISO3166();
                        }
                    }

                    String carrierNameAlias = mMethodAdapter.getItem(position);
                    for (Carrier carrier : mCodaInfo.getCarrierList()) {
                        int countryCodeISO3166 = carrier.getCountryCodeISO3166();
                        if (countryCodeISO3166 == getCountryCode) {
                            // Compares against the same "name - alias" label that getPaymentMethod
                            // builds; a carrier named X with alias Y matches "X - Y".
                            if (carrierNameAlias.equals(carrier.getCarrierName() + " - " + carrier.getAlias())) {
                                rc = carrier.getId();
                            }
                        }
                    }
                }

                mCarrierChangedListener.onCarrierChanged(rc);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        RecyclerView mRecyclerView = rootView.findViewById(R.id.listPrice);
        mPurchaseAdapter = new PurchaseAdapter(getActivity().getApplicationContext(), mSubscriptions, this);
        // The adapter is the listener, so a carrier picked in the method spinner reaches the price
        // list.
        setCarrierChangedListener(mPurchaseAdapter);
        RecyclerView.LayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mPurchaseAdapter);

        // onCodaInfoRequested dismisses the dialog.
        pd.show();
        ModelSubscription.CodaInfoRequest(FragmentPaymentPurchase.this);

        return rootView;
    }

    @Override
    public void onCodaInfoRequested(final CodaInfo info, Exception error) {
        try {
            pd.dismiss();
        } catch (Exception ee) {
        }

        if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // On an error or null info the spinners and list keep what they had, and no message is
        // shown.
        if (error == null && info != null) {
            mCodaInfo = info;
            mCountryAdapter.clear();
            mCountryAdapter.addAll(getCountries(mCodaInfo));
            mCountryAdapter.notifyDataSetChanged();

            mMethodAdapter.clear();
            // Code 0 builds the method list before any country has been chosen.
            mMethodAdapter.addAll(getPaymentMethod(mCodaInfo, 0));
            mMethodAdapter.notifyDataSetChanged();
            // The list is cleared before the subscriptions are added.
            mSubscriptions.clear();
            // Clearing first means a repeated callback replaces the subscriptions instead of
            // appending duplicates.
            mSubscriptions.addAll(mCodaInfo.getSubscriptionList());
            // The adapter gets the new info before it is told to redraw.
            mPurchaseAdapter.setCodaInfo(mCodaInfo);
            mPurchaseAdapter.notifyDataSetChanged();
        }
    }

    private List<String> getCountries(CodaInfo info) {
        List<String> list = new ArrayList<>();

        if (info != null) {
            for (CountryCode countryCode : info.getCountryCodeList()) {
                list.add(countryCode.getCountryName());
            }
        }

        // Sorting happens before the placeholder is inserted, so the placeholder stays at position
        // 0 and is never sorted among the names.
        Collections.sort(list);
        list.add(0, "Select a country");
        return list;
    }

    private List<String> getPaymentMethod(CodaInfo info, int countryCodeISO3166) {
        List<String> list = new ArrayList<>();

        if (info != null) {
            for (Carrier carrier : info.getCarrierList()) {
                int countryCode = carrier.getCountryCodeISO3166();
                if (countryCode == countryCodeISO3166) {
                    list.add(carrier.getCarrierName() + " - " + carrier.getAlias());
                }
            }
        }

        Collections.sort(list);
        list.add(0, "Select a method");
        return list;
    }

    /**
     * Returns the first matching country's code, or 0 when info is null or no name matches.
     */
    private int getCountryCodeISO3166(CodaInfo info, String countryName) {
        int rc = 0;

        if (info != null) {
            for (CountryCode countryCode : info.getCountryCodeList()) {
                if (countryCode.getCountryName().equals(countryName)) {
                    rc = countryCode.getCountryCodeISO3166();
                    break;
                }
            }
        }

        return rc;
    }

    @Override
    public void onSubscriptionClick(Subscription sub, CarrierPricing price, int position) {
        if (Helper.readString("LOGIN_BY", "").equals("guest")) {
            // Guests get a dialog and no checkout request is made.
            Dialog.showMessage(getContext(), getString(R.string.payment_only_registered_user), getString(R.string.ok), DialogInterface::dismiss);
            return;
        }
        // A click does nothing until info has loaded and a price is provided.
        if (mCodaInfo != null && price != null) {
            int carrierId = price.getId();

            // Global.getUserId() is preferred, and the stored USERID is used only when it returns
            // null.
            String id = Global.getUserId();
            if (id == null) {
                id = Helper.readString("USERID", null);
            }
            String reference = "";
            // The reference is an optional "SANDBOX," prefix, then the price id, user id,
            // subscription name, subscription id and country code, joined by commas. With sandbox
            // off, price id 7, user u1, subscription Gold, subscription id 3 and country 12, it is
            // "7,u1,Gold,3,12". carrierId here is price.getId(), not price.getCarrierId().
            reference += ((BuildConfig.CODA_SANDBOX == 1) ? "SANDBOX," : "");
            reference += "" + carrierId;
            reference += ("," + id + "," + sub.getSubscription());

            // The item key joins the price id, carrier id, subscription id and price with commas.
            String key = price.getId() + "," + price.getCarrierId() + "," + price.getSubscriptionId() + "," + price.getPrice();
            ArrayList<ItemInfo> items = new ArrayList<>();
            items.add(new ItemInfo(key, sub.getSubscription(), price.getPrice(), (short) 0));

            int countryCodeISO3166 = 0;
            int paymentType = 0;
            // Country and payment type come from the carrier whose id equals the price's carrier
            // id; with no match both stay 0.
            for(Carrier carrier: mCodaInfo.getCarrierList()) {
                if(carrier.getId() == price.getCarrierId()) {
                    countryCodeISO3166 = carrier.getCountryCodeISO3166();
                    paymentType = carrier.getPaymentType();
                    break;
                }
            }

            int currencyCodeISO4217 = 0;
            String apiKey = "";
            // The API key and currency come from the country found above; with no match they keep
            // their initial values.
            for (CountryCode countryCode: mCodaInfo.getCountryCodeList()) {
                if (countryCode.getCountryCodeISO3166() == countryCodeISO3166) {
                    apiKey = countryCode.getApiKey();
                    currencyCodeISO4217 = countryCode.getCurrencyCodeISO4217();
                    break;
                }
            }

            reference += "," + sub.getSubscriptionId() + "," + countryCodeISO3166;

            FirebaseAnalyticsUtil.logEventBeginCodaCheckout(
                    id,
                    sub.getSubscription(),
                    sub.getSubscriptionId(),
                    countryCodeISO3166,
                    currencyCodeISO4217,
                    carrierId);

            // The callback runs after this method returns; the dialog shown below stays up until
            // the callback dismisses it.
            ModelCoda.doCodaInit(apiKey, id, reference, countryCodeISO3166, currencyCodeISO4217, paymentType, items, ((codaInitResult, error) -> {

                try {
                    pd.dismiss();
                } catch (Exception ee) {
                }

                // Stops when the activity is gone, because starting an activity needs a live
                // context.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // codaInitResult is read only when error is null; success also requires result
                // code 0.
                if (error == null && codaInitResult.getResultCode() == 0) {

                    long TxnId = codaInitResult.getTxnId();
                    Intent intent = new Intent(getContext(), ScreenCodaPayments.class);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing ScreenCodaPayments in the task
                    // and clears the activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(getContext().getString(R.string.txn_id), TxnId);
                    FirebaseAnalyticsUtil.logEventCodaTxnId(TxnId);
                    getContext().startActivity(intent);
                } else {
                    // Uses the application instance as the context and asks for at least 5
                    // seconds, so the timer re-shows the toast for 3000 ms.
                    displayToastText(AppMain.getInstance(), "Transaction failed!", 5);
                }
            }));

            // Shown after the request has been issued; the callback above dismisses it.
            pd.show();
        }
    }
}
