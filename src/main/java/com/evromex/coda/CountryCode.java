/*
 * Gson-mapped record for one country entry: numeric country and currency codes, currency name,
 * phone calling code, an id, a name and an API key string. Every field carries @Expose and a
 * @SerializedName equal to its own name, so the JSON keys match the field names, and the fields
 * still serialise when Gson is set to exclude fields without @Expose. Keys missing from the JSON
 * leave ints at 0 and strings at null. It implements Serializable with a fixed serialVersionUID,
 * so stored forms stay readable while the fields are unchanged.
 */
package com.evromex.coda;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CountryCode implements Serializable {

    /**
     * Fixed so that serialised instances stay compatible across builds as long as the fields are
     * unchanged.
     */
    private final static long serialVersionUID = 6933878747864597960L;

    /**
     * Held as an int, so a code written with leading zeros, such as 040, is stored as 40.
     */
    @SerializedName("countryCodeISO3166")
    @Expose
    private int countryCodeISO3166;

    /**
     * Also an int, so leading zeros in the currency code are lost the same way.
     */
    @SerializedName("currencyCodeISO4217")
    @Expose
    private int currencyCodeISO4217;

    @SerializedName("currencyName")
    @Expose
    private String currencyName;

    /**
     * A bare number with no leading plus sign; callers add any formatting themselves.
     */
    @SerializedName("phoneCountryCode")
    @Expose
    private int phoneCountryCode;

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("countryName")
    @Expose
    private String countryName;

    /**
     * Carried as a plain string per country; nothing here checks or alters it.
     */
    @SerializedName("apiKey")
    @Expose
    private String apiKey;

    public int getCountryCodeISO3166() {
        return countryCodeISO3166;
    }

    public void setCountryCodeISO3166(int countryCodeISO3166) {
        this.countryCodeISO3166 = countryCodeISO3166;
    }

    public int getCurrencyCodeISO4217() {
        return currencyCodeISO4217;
    }

    public void setCurrencyCodeISO4217(int currencyCodeISO4217) {
        this.currencyCodeISO4217 = currencyCodeISO4217;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public int getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(int phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

}
