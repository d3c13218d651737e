/* Stand-in for Google Play Billing (com.android.billingclient:billing): see BillingClient. */
package com.android.billingclient.api;

import java.util.List;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
