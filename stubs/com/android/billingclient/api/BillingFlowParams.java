/* Stand-in for Google Play Billing (com.android.billingclient:billing): see BillingClient. */
package com.android.billingclient.api;

public class BillingFlowParams {
    private SkuDetails skuDetails;

    public SkuDetails getSkuDetails() { return skuDetails; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final BillingFlowParams p = new BillingFlowParams();
        public Builder setSkuDetails(SkuDetails skuDetails) { p.skuDetails = skuDetails; return this; }
        /**
         * Drops the id, which the library keeps for the purchase.
         */
        public Builder setObfuscatedAccountId(String accountId) { return this; }
        public BillingFlowParams build() { return p; }
    }
}
