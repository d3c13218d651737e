/*
 * Holds one price row that Gson fills, linking a carrier id and a subscription id to a price. It
 * offers only getters.
 */
package com.evromex.coda;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of the price of one subscription plan through one carrier.
 */
public class CarrierPricing implements Serializable {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("carrierId")
    @Expose
    private int carrierId;

    @SerializedName("subscriptionId")
    @Expose
    private int subscriptionId;

    /**
     * The price is a double, so decimal amounts are not exact, e.g. 0.1 has no exact binary value.
     */
    @SerializedName("price")
    @Expose
    private double price;

    /**
     * Absent keys leave the ints at 0 and the price at 0.0.
     */
    public int getId() {
        return id;
    }

    public int getCarrierId() {
        return carrierId;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public double getPrice() {
        return price;
    }
}
