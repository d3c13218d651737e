/*
 * Talks to the server's /Donation endpoint. doDonationInit posts a signed request that registers a
 * donation, and getActiveDonations posts a request listing a user's active ones. Each runs its
 * HTTP call in PerformAsync's background step, which returns either the raw response text or an
 * Exception. The result step turns that into an Item or a ListItem before calling the listener, so
 * listeners get an object even when the request failed and must check the Exception argument
 * first.
 */
package com.evromex.model;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelDonation
{
    private static final String TAG = ModelDonation.class.getSimpleName();
    private static final String APIHOST = general.apiHost+"/Donation";

    /**
     * 最小的資料結構
     *
     */
    public static class Item
    {
        public int userId;
        public int donationId;
        public String name;
        public String donationUrl;
        public Long expDate;
        public int resultCode;

        /**
         * Keys absent from the JSON take the opt defaults: 0 for the ids and expDate, empty
         * strings, and -1 for resultCode, so "{}" yields resultCode -1. Text that is not a JSON
         * object fails at the parse, before any field is set, and leaves Java defaults instead: 0
         * ids, null strings, a null expDate and resultCode 0.
         */
        public Item(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                userId = jsonObject.optInt("userId", 0);
                donationId = jsonObject.optInt("donationId", 0);
                name = jsonObject.optString("name", "");
                donationUrl = jsonObject.optString("donationUrl", "");
                expDate = jsonObject.optLong("expDate", 0);
                resultCode = jsonObject.optInt("resultCode", -1);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Two items match on userId, donationId and donationUrl; name, expDate and resultCode are
         * not compared.
         */
        @Override
        public boolean equals(Object obj) {
            Item item = (Item) obj;

            if (item.userId == userId &&
                    item.donationId == donationId &&
                    item.donationUrl.equals(donationUrl)) {
                return true;
            }

            return false;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "userId=" + userId +
                    ", donationId='" + donationId + '\'' +
                    ", name='" + name + '\'' +
                    ", donationUrl='" + donationUrl + '\'' +
                    ", expDate='" + expDate + '\'' +
                    ", resultCode='" + resultCode + '\'' +
                    '}';
        }
    }

    /**
     * 代表多個有效的贊助項目
     */
    public static class ListItem
    {
        public List<Item> activeDonations;

        /**
         * A missing or non-array activeDonations becomes an immutable empty list. Otherwise Gson
         * maps each array object onto Item fields by name, without going through Item's String
         * constructor.
         */
        public ListItem(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray jsonArray = jsonObject.optJSONArray("activeDonations");

                if (jsonArray == null) {
                    activeDonations = Collections.emptyList();
                } else {
                    Type listType = new TypeToken<List<Item>>() {}.getType();
                    activeDonations = new Gson().fromJson(jsonArray.toString(), listType);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public String toString() {
            String text = "ListItem{activeDonations=[";

            if (activeDonations != null)
                for (Item i: activeDonations)
                    text += i.toString() + ",";

            text += "]}";

            return text;
        }
    }

    public static AsyncTask doDonationInit(final String userId, final String name,
                                        final String donationUrl, final IModelDonationInit callback)
    {
        return PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object objects) {
                // The session id comes from stored preferences and is empty if none is stored.
                // reqTime is the local time in the pattern below; it and its signature from
                // Helper.genSignature are sent together as reqTime and sig.
                String sessionId = Helper.readString("SESSIONID", "");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HHmmss");
                String reqTime = dateFormat.format(new Date());
                String sig = Helper.genSignature(reqTime, Global.salt);

                Uri.Builder uBuilder = Uri.parse(APIHOST).buildUpon();

                uBuilder.appendQueryParameter("action", "insertDonation");
                uBuilder.appendQueryParameter("userId", userId);
                uBuilder.appendQueryParameter("name", name);
                uBuilder.appendQueryParameter("donationUrl", donationUrl);
                uBuilder.appendQueryParameter("sessionId", sessionId);
                uBuilder.appendQueryParameter("reqTime", reqTime);
                uBuilder.appendQueryParameter("productId", Global.getProductId());
                uBuilder.appendQueryParameter("sig", sig);

                Uri u = uBuilder.build();

                // Failures come back as Exceptions, checked in order: transport error, then empty
                // body, then decoding. A successful call returns the body decoded with the
                // platform default charset.
                HttpRequest.Result result = HttpRequest.post(u.toString());

                // 1. 走到 server 就有有狀況
                if (result.e != null) {
                    return result.e;
                }

                // 2. server 來的結果庫存是空的
                if (result.data == null) {
                    return new Exception("Return null from server");
                }

                // 3. 有可能無法解析
                try {
                    String res = new String(result.data);
                    return res;
                } catch (Exception e) {
                    e.printStackTrace();

                    return e;
                }
            }

            @Override
            public void onPerformAsyncResult(Object objects, Object output) {
                // The listener always receives an Item. On failure it is built from "{}", giving
                // ids 0 and resultCode -1 alongside the Exception.
                Exception e = null;
                String jsonString = null;

                if (output instanceof Exception) {
                    e = (Exception) output;
                } else {
                    jsonString = (String) output;
                }


                if (callback != null)
                    callback.onDonationInit(new Item(jsonString == null ? "{}" : jsonString), e);
            }
        });
    }

    /**
     * Unlike doDonationInit, this request carries only action and userId, with no session, time or
     * signature.
     */
    public static AsyncTask getActiveDonations(final String userId,
                                             final IModelGetActiveDonations callback)
    {
        return PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object objects) {
                Uri.Builder uBuilder = Uri.parse(APIHOST).buildUpon();

                uBuilder.appendQueryParameter("action", "getActiveDonations");
                uBuilder.appendQueryParameter("userId", userId);

                Uri u = uBuilder.build();

                HttpRequest.Result result = HttpRequest.post(u.toString());

                // 1. 走到 server 就有有狀況
                if (result.e != null) {
                    return result.e;
                }

                // 2. server 來的結果庫存是空的
                if (result.data == null) {
                    return new Exception("Return null from server");
                }

                // 3. 有可能無法解析
                try {
                    String res = new String(result.data);
                    return res;
                } catch (Exception e) {
                    e.printStackTrace();

                    return e;
                }
            }

            @Override
            public void onPerformAsyncResult(Object objects, Object output) {
                Exception e = null;
                String jsonString = null;

                if (output instanceof Exception) {
                    e = (Exception) output;
                } else {
                    jsonString = (String) output;
                }

                // Parsing happens in the result step and only when a listener exists. A failed
                // call leaves no body, so "{}" is parsed in its place.
                if (callback != null) {
                    if (jsonString == null) {
                        jsonString = "{}";
                    }

                    ListItem listItem;
                    // Gson fills ListItem by field name and does not run its String constructor,
                    // so a reply without activeDonations leaves that list null rather than empty.
                    try {
                        listItem = new Gson().fromJson(jsonString, ListItem.class);
                    } catch (JsonSyntaxException ex) {
                        ex.printStackTrace();
                        e = ex;
                        // Malformed JSON is reported as e, and an empty ListItem parsed from "{}"
                        // is passed instead, so the listener still receives a non-null object.
                        listItem = new Gson().fromJson("{}", ListItem.class);
                    }
                    callback.onGetActiveDonations(listItem, e);
                }
            }
        });
    }

    /**
     * Invoked from the result step of doDonationInit with a non-null Item; e is set only on
     * failure.
     */
    public interface IModelDonationInit
    {
        void onDonationInit(Item obj, Exception e);
    }

    public interface IModelGetActiveDonations
    {
        void onGetActiveDonations(ListItem listItem, Exception e);
    }
}
