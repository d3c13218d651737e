/* Stand-in for Google Play Billing (com.android.billingclient:billing): see BillingClient. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private List<String> skus = new ArrayList<>();
    private String type;

    public List<String> getSkusList() { return skus; }
    public String getSkuType() { return type; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final SkuDetailsParams p = new SkuDetailsParams();
        public Builder setSkusList(List<String> skus) { p.skus = new ArrayList<>(skus); return this; }
        public Builder setType(String type) { p.type = type; return this; }
        /**
         * Each build returns the same shared object, unlike Play Billing, which builds a new one.
         */
        public SkuDetailsParams build() { return p; }
    }
}
