/*
 * Wraps the /Follower endpoint to load a page of followed people and to follow or unfollow a user,
 * reporting through three listener interfaces. Each method stores its arguments in an Object array
 * and hands it to PerformAsync.run. The background handler builds a GET URL with productId,
 * session, time and sig parameters, then turns the JSON reply into a value or returns the request
 * Exception. The result handler separates an Exception from a value with instanceof and calls the
 * listener only if one was given.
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

public class ModelFollowingPeople {
    private final static String TAG = "ModelFollowing";
    /**
     * Single base URL for every action here; the type parameter decides whether the server lists,
     * follows or unfollows.
     */
    private final static String APIHOST = general.apiHost + "/Follower";

    public interface IModelFollowingPeople {
        /**
         * data is null on a request failure, and also on a missing, unparsable or array-less body;
         * only the first of these sets e. offset and limit are the caller's own values, returned
         * so the page can be matched to its request.
         */
        void onQueryData(List<Item> data, int offset, int limit, Exception e);
    }

    public interface IModelFollowPeople {
        void onFollow(int success, Exception e);
    }

    public interface IModelUnfollowPeople {
        void onUnfollow(int success, Exception e);
    }

    public static class Item {
        /**
         * An Item built from a row lacking a key keeps 0 for that id or null for that string.
         */
        public int viewerId, myId, otherId;
        public String otherName, otherUrlPic;

    }

    public static void queryFollowing(String otherId, String sessionId, String reqTime, String sig, String userId, int offset, int limit, IModelFollowingPeople callback) {

        // Both handlers index into this array, so the positions matter: strings at 0 to 4, then
        // offset at 5 and limit at 6.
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
                // These casts unbox the stored Integer values; if the array order changed they
                // would fail with ClassCastException.
                int _offset = (int) inputs[5];
                int _limit = (int) inputs[6];

                // With offset 0 and limit 15, the query ends in offset=0&limit=15; each value is
                // percent-encoded by Uri.Builder.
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

                // The Exception is returned as the result so the result handler can pass it on as
                // e.
                if (res.e != null) {
                    return res.e;
                }

                List<Item> list = null;
                if (res.data != null) {
                    String response = new String(res.data);
                    // Any JSONException, including one from makeList on a non-numeric id, is
                    // caught here, and list stays null. The listener then sees null data and a
                    // null exception, even if earlier rows were valid.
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
                // Taken from the original inputs so the listener gets them even on failure.
                int offset = (int) inputs[5];
                int limit = (int) inputs[6];

                List<Item> data = null;
                Exception e = null;

                if (result instanceof Exception) {
                    e = (Exception) result;
                } else {
                    // Unchecked cast of the list built in the background step, which may be null.
                    data = (List<Item>) result;
                }

                if (callback != null) {
                    callback.onQueryData(data, offset, limit, e);
                }

            }
        });
    }



    /**
     * Sends type=follow for otherId and reports the server's integer success value through
     * onFollow.
     */
    public static void queryFollow(String otherId, String sessionId, String reqTime, String sig, String userId, IModelFollowPeople callback) {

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

                // Defaults to 0 and is changed only by a readable integer success field, so an
                // empty or malformed body looks the same as a 0 reply.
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
                    // The background step always returns either an Exception or a boxed int, so
                    // this unboxing does not meet null.
                    success = (int) result;
                }

                if (callback != null) {
                    callback.onFollow(success, e);
                }

            }
        });
    }



    /**
     * Mirrors queryFollowing's follow call, with type=unfollow and onUnfollow as the listener
     * method.
     */
    public static void queryUnfollow(String otherId, String sessionId, String reqTime, String sig, String userId, IModelUnfollowPeople callback) {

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

                // Remains 0 unless the reply parses and contains an integer success field.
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
     * Converts each JSON object in order into an Item, and returns an empty list for an empty
     * array. A non-object element or a non-integer id throws, and the caller's catch then drops
     * the whole result.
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
