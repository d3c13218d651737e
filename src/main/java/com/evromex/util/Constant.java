/*
 * Holds app-wide values as public static fields: matching country and currency codes, currency
 * symbols, a selected country, an order id, an API key string for each country prefix, and
 * environment and tag strings. None of them is final, so any class can change them at run time,
 * and every reader then sees the new value.
 */
package com.evromex.util;

public class Constant {
    //country & currency code :
    public static short MYS_COUNTRY_CODE = 458, MYS_CURRENCY_CODE = 458,
            THA_COUNTRY_CODE = 764, THA_CURRENCY_CODE = 764,
            SGP_COUNTRY_CODE = 702, SGP_CURRENCY_CODE = 702,
            PHL_COUNTRY_CODE = 608, PHL_CURRENCY_CODE = 608,
            LKA_COUNTRY_CODE = 144, LKA_CURRENCY_CODE = 144,
            IDN_COUNTRY_CODE = 360, IDN_CURRENCY_CODE = 360,
            VNM_COUNTRY_CODE = 704, VNM_CURRENCY_CODE = 704;

    //Currency
    public static String CURRENCY;
    public static String CODE = "121212";
    public static String CURRENCY_DOLLAR = "S$";
    public static String CURRENCY_BAHT = "฿";
    public static String CURRENCY_PESO = "₱";
    public static String CURRENCY_RUPEE = "Rs ";
    public static String CURRENCY_RUPIAH = "Rp. ";
    public static String CURRENCY_RINGGIT = "RM";
    public static String CURRENCY_DONG = "₫";

    public static String SELECTED_COUNTRY = "Indonesia";
    public static String ORDER_ID="101";
    //API Key
    public static String MYS_API_KEY = "YOUR_MYS_API_KEY";
    public static String THA_API_KEY = "YOUR_THA_API_KEY";
    public static String SGP_API_KEY = "YOUR_SGP_API_KEY";
    public static String PHL_API_KEY = "YOUR_PHL_API_KEY";
    public static String LKA_API_KEY = "YOUR_LKA_API_KEY";
    public static String IDN_API_KEY = "YOUR_IDN_API_KEY";
    public static String VNM_API_KEY = "YOUR_VNM_API_KEY";

    public static String ENVIRONMENT = "Production";
    public static String TAG="CodaApps";

}
