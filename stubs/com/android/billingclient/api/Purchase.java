/* Stand-in for Google Play Billing (com.android.billingclient:billing): see BillingClient. */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A purchase as the store describes it: its JSON and the store's signature of that JSON. */
public class Purchase {
    public interface PurchaseState { int UNSPECIFIED_STATE = 0, PURCHASED = 1, PENDING = 2; }

    private final String originalJson;
    private final String signature;

    /**
     * Never throws: the library's constructor throws JSONException on malformed JSON, which here
     * reads as an empty object.
     */
    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    private JSONObject json() {
        try { return new JSONObject(originalJson); } catch (Exception e) { return new JSONObject(); }
    }

    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
    public String getPurchaseToken() { return json().optString("purchaseToken"); }
    public long getPurchaseTime() { return json().optLong("purchaseTime"); }
    public boolean isAcknowledged() { return json().optBoolean("acknowledged", true); }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = json().optJSONArray("productIds");
        if (ids != null) for (int i = 0; i < ids.length(); i++) skus.add(ids.optString(i));
        else if (json().has("productId")) skus.add(json().optString("productId"));
        return skus;
    }

    /** JSON purchaseState 0 is purchased, 4 pending. */
    public int getPurchaseState() {
        // A missing state gives UNSPECIFIED_STATE here, while the library reports any value but 4
        // as PURCHASED.
        switch (json().optInt("purchaseState", 1)) {
            case 0: return PurchaseState.PURCHASED;
            case 4: return PurchaseState.PENDING;
            default: return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof Purchase && originalJson.equals(((Purchase) o).originalJson)
                && String.valueOf(signature).equals(String.valueOf(((Purchase) o).signature));
    }

    @Override public int hashCode() { return originalJson.hashCode(); }
}
