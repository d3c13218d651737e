/*
 * Wraps the follower endpoint of the API host. Each public method builds a GET URL on APIHOST
 * whose type parameter selects the operation, sends it from the background step of
 * PerformAsync.run, and turns the JSON reply into a list, an int or a boolean. The result step
 * then hands that value, together with any request exception, to a listener the caller supplies.
 * List queries parse the reply's array through makeList into Item objects; follow, unfollow, block
 * and unblock read the reply's success number, and the status checks read isBlocked or
 * isFollowing. Session id, request time and signature are passed through unchanged, so the caller
 * must compute them before calling.
 */
package com.evromex.model;

import android.net.Uri;
import android.os.AsyncTask;

import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelFollowers {
    private static final String TAG = "ModelFollowers";
    /**
     * Base URL for every request. Each call parses it again and appends its own query parameters,
     * so only the type value tells the operations apart.
     */
    private static final String APIHOST = general.apiHost + "/Follower";

    /**
     * Receives a page of followers. items is null when the request failed, when the reply had no
     * array, or when it could not be parsed; e is set only when HttpRequest reported an error.
     */
    public interface IModelFollower
    {
        void onQueryAll(List<Item> items, int offset, int limit, Exception e);
    }

    /**
     * i carries the server's success number, or 0 when the body was missing, unparsable or lacked
     * the key.
     */
    public interface IModelFollow
    {
        void onFollow(int i, Exception e);
    }
    /**
     * Same contract as IModelFollow, but for an unfollow request.
     */
    public interface IModelUnfollow
    {
        void onUnfollow(int i, Exception e);
    }
    /**
     * count is the reply's success value, or 0 when the reply is missing or unusable; request
     * errors arrive through e.
     */
    public interface IModelBlock {void onBlockSuccess(int count, Exception e);}
    public interface IModelUnblock {void onUnblockSuccess(int count, Exception e);}
    /**
     * isBlocked is false both for a reply saying false and for a missing or unparsable reply, and
     * e is null in both cases, so false alone does not prove the user is unblocked.
     */
    public interface IModelCheckBlock {void onCheckUserBlockedSuccess (boolean isBlocked, Exception e);}
    /**
     * Fetches one page of another user's followers. The arguments are packed into an Object array
     * in a fixed order that both steps unpack by index, so the array layout and the casts must
     * change together; offset and limit sit at indexes 5 and 6 as boxed Integers. Returns whatever
     * handle PerformAsync.run gives back.
     */
    public static AsyncTask queryAllFollowers(String otherId, String sessionId, String reqTime, String sig, String userId,
                                     int offset, int limit,
                              final IModelFollower callback
                              )
    {
        return PerformAsync.run(new Object[]{otherId, sessionId, reqTime, sig, userId, offset, limit}, new PerformAsync.IPerformAsync() {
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

                // The query carries type=follower plus the product id, credentials and paging
                // values. appendQueryParameter percent-encodes each value, and offset and limit go
                // out as decimal text: offset 20 with limit 10 becomes offset=20&limit=10.
                r = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "follower")
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("otherId", otherId)
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .appendQueryParameter("userId", userId)
                        .appendQueryParameter("offset", ""+offset)
                        .appendQueryParameter("limit", ""+limit)
                        .build().toString());

                // A transport error is returned as the result itself; the result step tells it
                // apart from a list with instanceof Exception.
                if (r.e != null)
                    return r.e;

                if (r.data != null) {
                    // The body is decoded with the platform default charset.
                    String resp = new String(r.data);

                    try {
                        JSONObject jo = new JSONObject(resp);

                        // Without an array key the code falls through to null, so such a reply
                        // reaches the listener as null items with a null exception.
                        if (jo.has("array")) {
                            JSONArray ja = jo.getJSONArray("array");
                            return makeList(ja);
                        }
                    } catch (JSONException ex) {
                        // Parse errors, including a malformed element inside makeList, are only
                        // printed and never passed to the listener, so they also end as null
                        // items.
                        ex.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            public void onPerformAsyncResult(Object params, Object result) {
                Object[] objs = (Object[])params;
                // offset and limit are read back from params rather than from the reply, so the
                // listener always sees the values it asked for, even when items is null.
                int offset = (int)objs[5];
                int limit = (int)objs[6];
                Exception e = null;
                List<Item> res = null;

                // Anything that is not an Exception, including null, is cast to the list. The cast
                // is unchecked, so the background step may return only a List<Item>, an Exception
                // or null.
                if (result instanceof Exception)
                    e = (Exception)result;
                else
                    res = (List<Item>)result;

                // With a null callback the request still runs, but its outcome is dropped.
                if (callback != null)
                    callback.onQueryAll(res, offset, limit, e);
            }
        });
    }

    /**
     * Sends a type=follow request for otherId and reports the reply's success integer. Unlike the
     * list queries, the background step never returns null: a missing body, unparsable JSON or an
     * absent success key all yield 0.
     */
    public static AsyncTask queryFollow(String otherId, String sessionId, String reqTime, String sig, String userId,
                              final IModelFollow callback
    )
    {
        return PerformAsync.run(new Object[]{otherId, sessionId, reqTime, sig, userId}, new PerformAsync.IPerformAsync() {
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
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("otherId", otherId)
                        .appendQueryParameter("sessionId", sessionId)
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

                        // getInt throws JSONException when success is absent or not numeric; that
                        // lands in the catch and falls through to 0.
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
     * Same flow as queryFollow but with type=unfollow. The reply handling and the 0 fallback are
     * identical, so with e null a listener cannot tell a failed parse from a server-reported 0.
     */
    public static AsyncTask queryUnfollow(String otherId, String sessionId, String reqTime, String sig, String userId, final IModelUnfollow callback)
    {
        return PerformAsync.run(new Object[]{otherId, sessionId, reqTime, sig, userId}, new PerformAsync.IPerformAsync() {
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
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sessionId", sessionId)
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
     * Receives a page of blocked accounts, with the same null rules as IModelFollower.
     */
    public interface IModelBlockedAccount
    {
        void onQueryAll(List<Item> items, int offset, int limit, Exception e);
    }

    /**
     * Fetches the blocked users for the session; no otherId or userId is sent, only the session,
     * the credentials and the paging values. Params form a five-slot array, so offset and limit
     * sit at indexes 3 and 4 rather than 5 and 6 as in queryAllFollowers, and code copied between
     * the two needs its indexes adjusted.
     */
    public static AsyncTask queryAllBlockedAccount(String sessionId, String reqTime, String sig,
                                          int offset, int limit,
                                          final IModelBlockedAccount callback
                    )
    {
        return PerformAsync.run(new Object[]{sessionId, reqTime, sig, offset, limit}, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {
                Object[] objs = (Object[])params;
                String sessionId = (String)objs[0];
                String reqTime = (String)objs[1];
                String sig = (String)objs[2];
                int offset = (int)objs[3];
                int limit = (int)objs[4];
                HttpRequest.Result r;

                r = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "getBlockedUsers")
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .appendQueryParameter("offset", ""+offset)
                        .appendQueryParameter("limit", ""+limit)
                        .build().toString());

                if (r.e != null)
                    return r.e;

                if (r.data != null) {
                    String resp = new String(r.data);

                    try {
                        JSONObject jo = new JSONObject(resp);

                        if (jo.has("array")) {
                            JSONArray ja = jo.getJSONArray("array");
                            // Entries go through the same makeList as followers, so blocked users
                            // come back as Item objects using the same keys.
                            return makeList(ja);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            public void onPerformAsyncResult(Object params, Object result) {
                Object[] objs = (Object[])params;
                // Indexes 3 and 4 match the array built for this call, not the seven-slot layout
                // of queryAllFollowers.
                int offset = (int)objs[3];
                int limit = (int)objs[4];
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
     * Sends type=block for otherId and reports the success count. Unlike the query methods it
     * passes null params and reads the arguments captured from the enclosing call. It returns
     * nothing, so the caller gets no handle on the task.
     */
    public static void blockUser(String otherId, String sessionId, String reqTime, String sig,
                                     final IModelBlock callback)
    {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {

                HttpRequest.Result r;

                r = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "block")
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("otherId", otherId)
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .build().toString());

                if (r.e != null)
                    return r.e;

                if (r.data != null) {
                    String resp = new String(r.data);

                    try {
                        JSONObject jo = new JSONObject(resp);
                        // The has check makes a reply without success return 0 directly; a
                        // non-numeric success still throws and is caught.
                        if (jo.has("success"))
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
                int count = 0;

                if (result instanceof  Exception)
                    e = (Exception)result;
                else
                    count = (Integer) result;

                if (callback != null)
                    callback.onBlockSuccess(count, e);
            }
        });
    }

    /**
     * Same flow as blockUser with type=unblock. count is the reply's success value, or 0 when the
     * body, the key or the parse is missing.
     */
    public static void unblockUser(String otherId, String sessionId, String reqTime, String sig,
                                final IModelUnblock callback)
    {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {

                HttpRequest.Result r;

                r = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "unblock")
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("otherId", otherId)
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .build().toString());

                if (r.e != null)
                    return r.e;

                if (r.data != null) {
                    String resp = new String(r.data);

                    try {
                        JSONObject jo = new JSONObject(resp);
                        if (jo.has("success"))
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
                int count = 0;

                if (result instanceof  Exception)
                    e = (Exception)result;
                else
                    count = (Integer) result;

                if (callback != null)
                    callback.onUnblockSuccess(count, e);
            }
        });
    }

    /**
     * Asks whether otherId is blocked (type=isBlocked) and reports a boolean. A missing body, a
     * missing key or a parse error all yield false with no exception.
     */
    public static void checkUserBlocked(String otherId, String sessionId, String reqTime, String sig,
                                   final IModelCheckBlock callback)
    {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {

                HttpRequest.Result r;

                r = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                            .appendQueryParameter("type", "isBlocked")
                            .appendQueryParameter("productId", Global.getProductId())
                            .appendQueryParameter("otherId", otherId)
                            .appendQueryParameter("sessionId", sessionId)
                            .appendQueryParameter("reqTime", reqTime)
                            .appendQueryParameter("sig", sig)
                            .build().toString());


                if (r.e != null)
                    return r.e;

                if (r.data != null) {
                    String resp = new String(r.data);

                    try {
                        JSONObject jo = new JSONObject(resp);
                        // getBoolean accepts a JSON boolean; any value it cannot read as a boolean
                        // throws, is caught, and ends as false.
                        if (jo.has("isBlocked"))
                            return jo.getBoolean("isBlocked");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                return false;
            }

            @Override
            public void onPerformAsyncResult(Object params, Object result) {

                Exception e = null;
                boolean isBlock = false;

                if (result instanceof  Exception)
                    e = (Exception)result;
                else
                    isBlock = (Boolean) result;

                if (callback != null)
                    callback.onCheckUserBlockedSuccess(isBlock, e);
            }
        });
    }

    /**
     * i is the reply's isFollowing integer, or 0 on a missing body or a parse failure.
     */
    public interface IMOdelIsfollow {
         void onIsFollow(int i,Exception e);
    }

    /**
     * Sends type=isfollowing, in lowercase unlike the isFollowing key it reads back, and reports
     * that key as an int. Like queryFollow it falls back to 0, so with e null a 0 covers both a
     * server value of 0 and an unusable reply.
     */
    public static AsyncTask isFollowing(String otherId, String sessionId, String reqTime,String sig,String userId,
                                        final IMOdelIsfollow callback)
    {
        return PerformAsync.run(new Object[]{otherId,sessionId,reqTime,sig,userId}, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {
                Object[] objects= (Object[])params;
                String otherid=(String)objects[0];
                String sessionId=(String)objects[1];
                String reqTime=(String)objects[2];
                String sig=(String)objects[3];
                String userId=(String)objects[4];
                HttpRequest.Result r;

                r = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type","isfollowing")
                        .appendQueryParameter("productId",Global.getProductId())
                        .appendQueryParameter("otherId",otherid)
                        .appendQueryParameter("sessionId",sessionId)
                        .appendQueryParameter("reqTime",reqTime)
                        .appendQueryParameter("sig",sig)
                        .appendQueryParameter("userId",userId)
                        .build().toString());

                if (r.e != null)
                    return r.e;

                if (r.data != null)
                {
                    String resp =new String(r.data);
                    try {
                        JSONObject jsonObject =new JSONObject(resp);
                        // getInt throws when isFollowing is absent or not numeric, so those
                        // replies end in the catch and return 0.
                        return jsonObject.getInt("isFollowing");

                    }
                    catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                }
                return 0;
            }

            @Override
            public void onPerformAsyncResult(Object params, Object result) {
                Exception e=null;
                int res=0;
                if (result instanceof Exception)
                    e=(Exception)result;
                else
                    res=(int)result;
                if (callback != null)
                    callback.onIsFollow(res, e);
            }
        });
    }

    /**
     * Converts each array element to an Item, in array order. Every key is optional: an absent key
     * leaves the int at 0 or the string at null, and an empty array gives an empty list rather
     * than null. A non-object element or a non-numeric id throws JSONException and discards the
     * whole page, because the caller catches it and returns null. For example,
     * [{"otherId":7,"otherName":"A"}] gives one Item with otherId 7, otherName A, viewerId 0, myId
     * 0 and otherUrlPic null.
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
     * Plain holder for one row of a follower or blocked-user list; fields absent from the reply
     * keep Java defaults.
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
