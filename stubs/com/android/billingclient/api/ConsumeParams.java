/* Stand-in for Google Play Billing (com.android.billingclient:billing): see BillingClient. */
package com.android.billingclient.api;

public class ConsumeParams {
    private String purchaseToken;

    public String getPurchaseToken() { return purchaseToken; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final ConsumeParams p = new ConsumeParams();
        public Builder setPurchaseToken(String token) { p.purchaseToken = token; return this; }
        /**
         * No check for an unset token here, unlike the library, which throws.
         */
        public ConsumeParams build() { return p; }
    }
}
