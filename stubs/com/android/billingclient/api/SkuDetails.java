/* Stand-in for Google Play Billing (com.android.billingclient:billing): see BillingClient. */
package com.android.billingclient.api;

import org.json.JSONObject;

/** A product as the store describes it, read from its JSON. */
public class SkuDetails {
    private final String originalJson;

    public SkuDetails(String originalJson) { this.originalJson = originalJson; }

    private String get(String key) {
        // Bad JSON gives an empty string or 0 here, unlike Play Billing, whose constructor throws
        // JSONException.
        try { return new JSONObject(originalJson).optString(key); } catch (Exception e) { return ""; }
    }

    public String getOriginalJson() { return originalJson; }
    public String getSku() { return get("productId"); }
    public String getType() { return get("type"); }
    public String getTitle() { return get("title"); }
    public String getDescription() { return get("description"); }
    public String getPrice() { return get("price"); }
    public String getOriginalPrice() { return get("price"); }
    public String getPriceCurrencyCode() { return get("price_currency_code"); }
    public String getSubscriptionPeriod() { return get("subscriptionPeriod"); }
    public long getOriginalPriceAmountMicros() {
        try { return new JSONObject(originalJson).optLong("price_amount_micros"); } catch (Exception e) { return 0; }
    }
}
