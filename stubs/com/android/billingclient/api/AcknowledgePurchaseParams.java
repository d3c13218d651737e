/* Stand-in for Google Play Billing (com.android.billingclient:billing): see BillingClient. */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private String purchaseToken;

    public String getPurchaseToken() { return purchaseToken; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final AcknowledgePurchaseParams p = new AcknowledgePurchaseParams();
        public Builder setPurchaseToken(String token) { p.purchaseToken = token; return this; }
        /**
         * Unlike the library, there is no check that a token was set.
         */
        public AcknowledgePurchaseParams build() { return p; }
    }
}
