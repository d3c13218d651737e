/*
 * Gson-mapped description of a subscription plan. It holds the plan id and name, its price, and
 * caps on songs, recordings and devices. It also holds quota counts for songs and recordings, plus
 * day counts for expiry, quota expiry and quota recurrence. Every field is an int except the plan
 * name. Each field carries @Expose with a @SerializedName equal to its name, so JSON keys must
 * match those spellings exactly. Nothing is validated: absent keys leave ints at 0 and the name at
 * null, and any value Gson parses is accepted. It implements Serializable, and its fixed
 * serialVersionUID keeps stored forms compatible while the fields are unchanged.
 */
package com.evromex.coda;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Subscription implements Serializable
{

    /**
     * Day count as given by the JSON; no unit conversion happens here.
     */
    @SerializedName("expDays")
    @Expose
    private int expDays;
    /**
     * An int, so fractional amounts can't be represented; a JSON value like 9.5 fails to parse
     * into this field.
     */
    @SerializedName("price")
    @Expose
    private int price;
    @SerializedName("maxSong")
    @Expose
    private int maxSong;
    @SerializedName("quotaExpDays")
    @Expose
    private int quotaExpDays;
    @SerializedName("quotaRecording")
    @Expose
    private int quotaRecording;
    /**
     * The only string field; it holds the plan's name or label as sent.
     */
    @SerializedName("subscription")
    @Expose
    private String subscription;
    @SerializedName("maxDevice")
    @Expose
    private int maxDevice;
    /**
     * Plan identifier, distinct from the name above.
     */
    @SerializedName("subscriptionId")
    @Expose
    private int subscriptionId;
    @SerializedName("maxRecording")
    @Expose
    private int maxRecording;
    @SerializedName("quotaSong")
    @Expose
    private int quotaSong;
    /**
     * The spelling "Reoccurring" is part of the JSON key, so renaming the annotation would stop
     * this field from being filled.
     */
    @SerializedName("quotaReoccurringDays")
    @Expose
    private int quotaReoccurringDays;
    /**
     * Declared after the fields but applied the same way: changing it breaks reading of previously
     * serialised instances.
     */
    private final static long serialVersionUID = -6078560452849226027L;

    public int getQuotaReoccurringDays() {
        return quotaReoccurringDays;
    }

    public void setQuotaReoccurringDays(int quotaReoccurringDays) {
        this.quotaReoccurringDays = quotaReoccurringDays;
    }

    public int getExpDays() {
        return expDays;
    }

    public void setExpDays(int expDays) {
        this.expDays = expDays;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getMaxSong() {
        return maxSong;
    }

    public void setMaxSong(int maxSong) {
        this.maxSong = maxSong;
    }

    public int getQuotaExpDays() {
        return quotaExpDays;
    }

    public void setQuotaExpDays(int quotaExpDays) {
        this.quotaExpDays = quotaExpDays;
    }

    public int getQuotaRecording() {
        return quotaRecording;
    }

    public void setQuotaRecording(int quotaRecording) {
        this.quotaRecording = quotaRecording;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public int getMaxDevice() {
        return maxDevice;
    }

    public void setMaxDevice(int maxDevice) {
        this.maxDevice = maxDevice;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public int getMaxRecording() {
        return maxRecording;
    }

    public void setMaxRecording(int maxRecording) {
        this.maxRecording = maxRecording;
    }

    public int getQuotaSong() {
        return quotaSong;
    }

    public void setQuotaSong(int quotaSong) {
        this.quotaSong = quotaSong;
    }

}
