package com.evromex.googlepay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the Google Play subscription list sent by the Subscription endpoint.
 */
public class GoogleSubscriptionInfo implements Serializable {

    @SerializedName("subscriptionList")
    @Expose
    private List<Subscription> subscriptionList;

    public List<Subscription> getSubscriptionList() {
        return subscriptionList;
    }
}
