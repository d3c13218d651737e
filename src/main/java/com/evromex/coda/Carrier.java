/*
 * Holds one carrier entry that Gson fills from the JSON keys named in the annotations. The fields
 * have no setters, so they are set only through deserialization and read through the getters.
 */
package com.evromex.coda;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one carrier-billing payment method of a country. Screens label it
 * "carrierName - alias".
 */
public class Carrier implements Serializable {

    @SerializedName("id")
    @Expose
    private int id;

    /**
     * The country is stored as an int, so it holds a numeric country code and loses any leading
     * zeros.
     */
    @SerializedName("countryCodeISO3166")
    @Expose
    private int countryCodeISO3166;

    @SerializedName("carrierName")
    @Expose
    private String carrierName;

    @SerializedName("alias")
    @Expose
    private String alias;

    @SerializedName("paymentType")
    @Expose
    private int paymentType;

    /**
     * Defaults to 0 when the JSON has no id key, because Gson leaves absent primitive fields
     * unset.
     */
    public int getId() {
        return id;
    }

    public int getCountryCodeISO3166() {
        return countryCodeISO3166;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getAlias() {
        return alias;
    }

    public int getPaymentType() {
        return paymentType;
    }
}
