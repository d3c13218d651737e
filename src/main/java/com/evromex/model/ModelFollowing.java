/*
 * Calls the /Follower endpoint of the API host to fetch one page of followed users, and to follow
 * or unfollow another user. Each public method packs its arguments into an Object array and passes
 * it with an anonymous handler to PerformAsync.run. onPerformAsyncBackground builds a GET URL,
 * sends it and parses the JSON body, returning either the request's Exception or the parsed value.
 * onPerformAsyncResult then uses instanceof to tell those two apart and forwards the outcome to
 * the caller's listener. Every request carries productId from Global plus the session, request
 * time and sig values the caller supplies.
 */
package com.evromex.model;

import android.net.Uri;

import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelFollowing {
    private final static String TAG = "ModelFollowing";
    /**
     * Base URL shared by all three calls; the type query parameter (following, follow or unfollow)
     * selects the action.
     */
    private final static String APIHOST = general.apiHost + "/Follower";

    public interface IModelFollowing {
        /**
         * data is null when the request failed, the body was empty, the body lacked an array key
         * or it could not be parsed; e is set only when the request itself failed. offset and
         * limit echo the values passed in, so the listener can tell which page arrived.
         */
        void onQueryData(List<Item> data, int offset, int limit, Exception e);
    }

    public interface IModelFollow {
        void onFollow(int success, Exception e);
    }

    public interface IModelUnfollow {
        void onUnfollow(int success, Exception e);
    }

    public static class Item {
        /**
         * Fields missing from a server row keep their defaults: 0 for the ids and null for the
         * strings.
         */
        public int viewerId, myId, otherId;
        public String otherName, otherUrlPic;

    }

    public static void queryFollowing(String otherId, String sessionId, String reqTime, String sig, String userId, int offset, int limit, IModelFollowing callback) {

        // The order here fixes the indexes read back in both handlers: indexes 0 to 4 are strings,
        // and 5 and 6 are the boxed offset and limit.
        Object[] inputs = new Object[]{
                otherId, sessionId, reqTime, sig,
                userId, offset, limit
        };

        PerformAsync.run(inputs, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {

                Object[] inputs = (Object[]) params;
                String _otherId = (String) inputs[0];
                String _sessionId = (String) inputs[1];
                String _reqTime = (String) inputs[2];
                String _sig = (String) inputs[3];
                String _userId = (String) inputs[4];
                // Unboxes the Integer stored from the int argument; reordering inputs would make
                // these casts throw ClassCastException.
                int _offset = (int) inputs[5];
                int _limit = (int) inputs[6];

                // For example, offset 20 and limit 10 add offset=20&limit=10 to the query;
                // Uri.Builder percent-encodes every value.
                HttpRequest.Result res = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "following")
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("otherId", _otherId)
                        .appendQueryParameter("sessionId", _sessionId)
                        .appendQueryParameter("reqTime", _reqTime)
                        .appendQueryParameter("sig", _sig)
                        .appendQueryParameter("userId", _userId)
                        .appendQueryParameter("offset", _offset + "")
                        .appendQueryParameter("limit", _limit + "")
                        .build().toString());

                // Returning the Exception itself rather than null lets the result handler report
                // it through e.
                if (res.e != null) {
                    return res.e;
                }

                List<Item> list = null;
                if (res.data != null) {
                    String response = new String(res.data);
                    // A JSONException here, including one thrown from makeList when a row has a
                    // non-numeric id, leaves list null. One bad row therefore drops the whole
                    // page, and the listener gets null data with a null exception.
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.has("array")) {
                            JSONArray array = json.getJSONArray("array");
                            list = makeList(array);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                return list;
            }

            @Override
            public void onPerformAsyncResult(Object param, Object result) {
                Object[] inputs = (Object[]) param;
                // Read from the original inputs rather than the result, so they are still
                // available when the request failed.
                int offset = (int) inputs[5];
                int limit = (int) inputs[6];

                List<Item> data = null;
                Exception e = null;

                if (result instanceof Exception) {
                    e = (Exception) result;
                } else {
                    // Unchecked cast; a null result passes through as null data.
                    data = (List<Item>) result;
                }

                if (callback != null) {
                    callback.onQueryData(data, offset, limit, e);
                }

            }
        });
    }



    /**
     * Asks the server to make the user follow otherId; the listener receives the integer success
     * field of the reply.
     */
    public static void queryFollow(String otherId, String sessionId, String reqTime, String sig, String userId, IModelFollow callback) {

        Object[] inputs = new Object[]{
                otherId, sessionId, reqTime, sig,
                userId
        };

        PerformAsync.run(inputs, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {

                Object[] inputs = (Object[]) params;
                String _otherId = (String) inputs[0];
                String _sessionId = (String) inputs[1];
                String _reqTime = (String) inputs[2];
                String _sig = (String) inputs[3];
                String _userId = (String) inputs[4];

                HttpRequest.Result res = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "follow")
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("otherId", _otherId)
                        .appendQueryParameter("sessionId", _sessionId)
                        .appendQueryParameter("reqTime", _reqTime)
                        .appendQueryParameter("sig", _sig)
                        .appendQueryParameter("userId", _userId)
                        .build().toString());

                if (res.e != null) {
                    return res.e;
                }

                // Stays 0 when the body is missing, is not JSON, or has no integer success field,
                // so 0 covers both a refusal and an unreadable reply.
                int success = 0;
                if (res.data != null) {
                    String response = new String(res.data);
                    try {
                        JSONObject json = new JSONObject(response);
                        success = json.getInt("success");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                return success;
            }

            @Override
            public void onPerformAsyncResult(Object param, Object result) {
                int success = 0;
                Exception e = null;

                if (result instanceof Exception) {
                    e = (Exception) result;
                } else {
                    // Unboxes the Integer returned by the background step; it cannot be null there
                    // because success is a primitive.
                    success = (int) result;
                }

                if (callback != null) {
                    callback.onFollow(success, e);
                }

            }
        });
    }



    /**
     * Same flow as queryFollow, but with type=unfollow, and the outcome goes to onUnfollow.
     */
    public static void queryUnfollow(String otherId, String sessionId, String reqTime, String sig, String userId, IModelUnfollow callback) {

        Object[] inputs = new Object[]{
                otherId, sessionId, reqTime, sig,
                userId
        };

        PerformAsync.run(inputs, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {

                Object[] inputs = (Object[]) params;
                String _otherId = (String) inputs[0];
                String _sessionId = (String) inputs[1];
                String _reqTime = (String) inputs[2];
                String _sig = (String) inputs[3];
                String _userId = (String) inputs[4];

                HttpRequest.Result res = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "unfollow")
                        .appendQueryParameter("otherId", _otherId)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sessionId", _sessionId)
                        .appendQueryParameter("reqTime", _reqTime)
                        .appendQueryParameter("sig", _sig)
                        .appendQueryParameter("userId", _userId)
                        .build().toString());

                if (res.e != null) {
                    return res.e;
                }

                // Same default as in queryFollow: 0 unless the reply holds an integer success
                // field.
                int success = 0;
                if (res.data != null) {
                    String response = new String(res.data);
                    try {
                        JSONObject json = new JSONObject(response);
                        success = json.getInt("success");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                return success;
            }

            @Override
            public void onPerformAsyncResult(Object param, Object result) {
                int success = 0;
                Exception e = null;

                if (result instanceof Exception) {
                    e = (Exception) result;
                } else {
                    success = (int) result;
                }

                if (callback != null) {
                    callback.onUnfollow(success, e);
                }

            }
        });
    }


    /**
     * Builds one Item per array element, in order; an empty array gives an empty list, not null.
     * An element that is not an object, or an id that is not numeric, throws, and the caller then
     * discards every row parsed so far.
     */
    private static List<Item> makeList(JSONArray array) throws JSONException {
        List<Item> list = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);

            Item item = new Item();

            if (obj.has("viewerId")) item.viewerId = obj.getInt("viewerId");
            if (obj.has("myId")) item.myId = obj.getInt("myId");
            if (obj.has("otherId")) item.otherId = obj.getInt("otherId");
            if (obj.has("otherName")) item.otherName = obj.getString("otherName");
            if (obj.has("otherUrlPic")) item.otherUrlPic = obj.getString("otherUrlPic");

            list.add(item);
        }

        return list;
    }
}
