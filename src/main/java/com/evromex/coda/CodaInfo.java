package com.evromex.coda;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the carrier-billing setup sent by the Subscription endpoint: countries, their
 * carriers, the subscription plans and each plan's price per carrier.
 */
public class CodaInfo implements Serializable {

    @SerializedName("countryCodeList")
    @Expose
    private List<CountryCode> countryCodeList;

    @SerializedName("carrierList")
    @Expose
    private List<Carrier> carrierList;

    @SerializedName("subscriptionList")
    @Expose
    private List<Subscription> subscriptionList;

    @SerializedName("carrierPricingList")
    @Expose
    private List<CarrierPricing> carrierPricingList;

    public List<CountryCode> getCountryCodeList() {
        return countryCodeList;
    }

    public List<Carrier> getCarrierList() {
        return carrierList;
    }

    public List<Subscription> getSubscriptionList() {
        return subscriptionList;
    }

    public List<CarrierPricing> getCarrierPricingList() {
        return carrierPricingList;
    }
}
