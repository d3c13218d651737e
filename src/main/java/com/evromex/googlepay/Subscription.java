package com.evromex.googlepay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one Google Play subscription on sale: its Play product id (the SKU).
 */
public class Subscription implements Serializable {

    @SerializedName("productId")
    @Expose
    private String productId;

    public String getProductId() {
        return productId;
    }
}
