/*
 * Repeats the follower-list, follow and unfollow requests of ModelFollowers against the same host,
 * but none of the three methods returns a task handle, and results use this class's own Item and
 * listener types. Each method packs its arguments into an Object array and builds a GET URL whose
 * type parameter selects the operation. The background step parses the JSON reply, and the result
 * step hands the list or success number, plus any request exception, to the listener.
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

public class ModelFollowersPeople {
    private static final String TAG = "ModelFollowers";
    /**
     * Same endpoint as ModelFollowers; only the type parameter tells the operations apart.
     */
    private static final String APIHOST = general.apiHost + "/Follower";

    /**
     * items is null on a request error, a missing array or a parse failure; offset and limit are
     * the values the caller passed.
     */
    public interface IModelFollower
    {
        void onQueryAll(List<Item> items, int offset, int limit, Exception e);
    }

    /**
     * i is the reply's success number, or 0 when no usable reply arrived.
     */
    public interface IModelFollow
    {
        void onFollow(int i, Exception e);
    }

    public interface IModelUnfollow
    {
        void onUnfollow(int i, Exception e);
    }

    /**
     * Requests a page of otherId's followers. The void return leaves the caller no handle on the
     * task. offset and limit ride in slots 5 and 6 of the params array, and both steps read them
     * back from there.
     */
    public static void queryAllFollowers(String otherId, String sessionId, String reqTime, String sig, String userId,
                                     int offset, int limit,
                              final IModelFollower callback
                              )
    {
        PerformAsync.run(new Object[]{otherId, sessionId, reqTime, sig, userId, offset, limit}, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {
                Object[] objs = (Object[])params;
                String otherId = (String)objs[0];
                String sessionId = (String)objs[1];
                String reqTime = (String)objs[2];
                String sig = (String)objs[3];
                String userId = (String)objs[4];
                int offset = (int)objs[5];
                int limit = (int)objs[6];
                HttpRequest.Result r;

                // The parameters are the same as in ModelFollowers.queryAllFollowers. Values are
                // percent-encoded, so offset 0 with limit 20 is sent as offset=0&limit=20.
                r = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "follower")
                        .appendQueryParameter("otherId", otherId)
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .appendQueryParameter("userId", userId)
                        .appendQueryParameter("offset", ""+offset)
                        .appendQueryParameter("limit", ""+limit)
                        .build().toString());

                // The request exception becomes the result, and the result step separates it from
                // a list with instanceof.
                if (r.e != null)
                    return r.e;

                if (r.data != null) {
                    String resp = new String(r.data);

                    try {
                        JSONObject jo = new JSONObject(resp);

                        if (jo.has("array")) {
                            JSONArray ja = jo.getJSONArray("array");
                            return makeList(ja);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                // Reached with no body, no array key or a JSON error; the listener then gets null
                // items with a null exception.
                return null;
            }

            @Override
            public void onPerformAsyncResult(Object params, Object result) {
                Object[] objs = (Object[])params;
                int offset = (int)objs[5];
                int limit = (int)objs[6];
                Exception e = null;
                List<Item> res = null;

                if (result instanceof Exception)
                    e = (Exception)result;
                else
                    res = (List<Item>)result;

                if (callback != null)
                    callback.onQueryAll(res, offset, limit, e);
            }
        });
    }

    /**
     * Sends type=follow for otherId and reports the reply's success integer; a missing body, a
     * parse failure or an absent key gives 0.
     */
    public static void queryFollow(String otherId, String sessionId, String reqTime, String sig, String userId,
                              final IModelFollow callback
    )
    {
        PerformAsync.run(new Object[]{otherId, sessionId, reqTime, sig, userId}, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {
                Object[] objs = (Object[])params;
                String otherId = (String)objs[0];
                String sessionId = (String)objs[1];
                String reqTime = (String)objs[2];
                String sig = (String)objs[3];
                String userId = (String)objs[4];
                HttpRequest.Result r;

                r = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "follow")
                        .appendQueryParameter("otherId", otherId)
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .appendQueryParameter("userId", userId)
                        .build().toString());

                if (r.e != null)
                    return r.e;

                if (r.data != null) {
                    String resp = new String(r.data);

                    try {
                        JSONObject jo = new JSONObject(resp);

                        // getInt throws when success is missing or not numeric, which is caught
                        // and turned into 0.
                        return jo.getInt("success");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                return 0;
            }

            @Override
            public void onPerformAsyncResult(Object params, Object result) {
                Exception e = null;
                int res = 0;

                if (result instanceof Exception)
                    e = (Exception)result;
                else
                    res = (int)result;

                if (callback != null)
                    callback.onFollow(res, e);
            }
        });
    }

    /**
     * Same as queryFollow with type=unfollow, including the 0 fallback when the reply is unusable.
     */
    public static void queryUnfollow(String otherId, String sessionId, String reqTime, String sig, String userId, final IModelUnfollow callback)
    {
        PerformAsync.run(new Object[]{otherId, sessionId, reqTime, sig, userId}, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params)
            {
                Object[] objs = (Object[])params;
                String otherId = (String)objs[0];
                String sessionId = (String)objs[1];
                String reqTime = (String)objs[2];
                String sig = (String)objs[3];
                String userId = (String)objs[4];
                HttpRequest.Result r;

                r = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "unfollow")
                        .appendQueryParameter("otherId", otherId)
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("userId", userId)
                        .build().toString());

                if (r.e != null)
                    return r.e;

                if (r.data != null) {
                    String resp = new String(r.data);

                    try {
                        JSONObject jo = new JSONObject(resp);

                        return jo.getInt("success");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                return 0;
            }

            @Override
            public void onPerformAsyncResult(Object params, Object result)
            {
                Exception e = null;
                int res = 0;

                if (result instanceof Exception)
                    e = (Exception)result;
                else
                    res = (int)result;

                if (callback != null)
                    callback.onUnfollow(res, e);
            }
        });
    }

    /**
     * Builds one Item per array element, in order. Absent keys leave 0 or null, and an empty array
     * yields an empty list. A non-numeric id or a non-object element throws, so the caller returns
     * null for the whole page.
     */
    private static List<Item> makeList(JSONArray ja) throws JSONException
    {
        List<Item> items = new ArrayList<Item>();

        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            Item i1 = new Item();

            if (jo.has("viewerId"))
                i1.viewerId = jo.getInt("viewerId");

            if (jo.has("myId"))
                i1.myId = jo.getInt("myId");

            if (jo.has("otherId"))
                i1.otherId = jo.getInt("otherId");

            if (jo.has("otherName"))
                i1.otherName = jo.getString("otherName");

            if (jo.has("otherUrlPic"))
                i1.otherUrlPic =  jo.getString("otherUrlPic");

            items.add(i1);
        }

        return items;
    }

    /**
     * Same fields as ModelFollowers.Item, but a distinct type, so lists from the two classes are
     * not interchangeable.
     */
    public static class Item
    {
        public int viewerId;
        public int myId;
        public int otherId;
        public String otherName;
        public String otherUrlPic;
    }
}
