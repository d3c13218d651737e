/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing 4.0.0). The
 * served client cannot bind the Play Store's service under Robolectric: startConnection answers
 * BILLING_UNAVAILABLE and every query SERVICE_DISCONNECTED. Play is a billing service and is not
 * here. This client connects, describes the SKUs asked for from the plans that the app's backend
 * lists (/Subscription?action=list), and answers every purchase unpaid (a pending purchase that is
 * never paid and never owned). Nothing is owned: queryPurchasesAsync lists PAID, which stays empty;
 * only a test may add to it.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evromex.config.general;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class BillingClient {
    /** Purchases the store holds as paid. Empty; only tests add to it. */
    public static final List<Purchase> PAID = new ArrayList<>();

    public interface SkuType { String INAPP = "inapp"; String SUBS = "subs"; }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1, SERVICE_UNAVAILABLE = 2, BILLING_UNAVAILABLE = 3,
                ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5, ERROR = 6, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static class Builder {
        private PurchasesUpdatedListener listener;
        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        public Builder enablePendingPurchases() { return this; }
        public BillingClient build() { return new BillingClient(listener); }
    }

    private static BillingResult result(int code) { return BillingResult.newBuilder().setResponseCode(code).build(); }

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener l) {
        ready = true;
        main.post(() -> l.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        new Thread(() -> {
            List<SkuDetails> found = new ArrayList<>();
            int code = BillingResponseCode.OK;
            try (InputStream in = new URL(general.apiHost + "/Subscription?action=list").openStream()) {
                JSONArray plans = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                for (String sku : params.getSkusList()) {
                    for (int i = 0; i < plans.length(); i++) {
                        JSONObject p = plans.getJSONObject(i);
                        if (!sku.equals(p.optString("sku"))) continue;
                        long price = p.optLong("price");
                        found.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType())
                                .put("title", p.optString("subscription")).put("description", p.optString("subscription") + ", " + p.optInt("expDays") + " days")
                                .put("price", "IDR " + price).put("price_amount_micros", price * 1000000).put("price_currency_code", "IDR")
                                .put("subscriptionPeriod", "P" + p.optInt("expDays") + "D").toString()));
                    }
                }
            } catch (Exception e) {
                code = BillingResponseCode.SERVICE_UNAVAILABLE;
            }
            int c = code;
            main.post(() -> l.onSkuDetailsResponse(result(c), found));
        }).start();
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener l) {
        List<Purchase> owned = new ArrayList<>(PAID);
        main.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    /** A purchase of a SKU a test put in PAID comes back as that purchase; any other comes back unpaid. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        Purchase answer = null;
        for (Purchase p : PAID) if (p.getSkus().contains(sku)) answer = p;
        if (answer == null) {
            try {
                answer = new Purchase(new JSONObject().put("productIds", new JSONArray().put(sku))
                        .put("purchaseToken", "unpaid-" + System.nanoTime()).put("purchaseState", 4)
                        .put("purchaseTime", System.currentTimeMillis()).put("acknowledged", false).toString(), "");
            } catch (Exception e) { throw new IllegalStateException(e); }
        }
        List<Purchase> list = new ArrayList<>();
        list.add(answer);
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), list));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        main.post(() -> l.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        main.post(() -> l.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken()));
    }
}
