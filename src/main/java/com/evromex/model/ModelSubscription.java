/*
 * Wraps the /Subscription endpoint of the API host. Each public request method builds a GET URL
 * with an "action" query parameter and runs it through PerformAsync. The background step turns the
 * body into a CodaInfo, a list of Item or a single Item, and the result step hands that value or
 * an Exception to the matching listener. Failures come back as the Exception object itself, so
 * every result step separates the two cases with instanceof. runCheckSubscribtion builds the
 * signed parameters and then calls InfoRequest, which also stores a subscribed flag through
 * Helper.
 */
package com.evromex.model;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.evromex.coda.CodaInfo;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelSubscription {
    @SuppressWarnings("unused")
    private static final String TAG = ModelSubscription.class.getSimpleName();
    /**
     * Every action goes to this one path and differs only in its query parameters.
     */
    private static final String APIHOST = general.apiHost + "/Subscription";

    /**
     * Fetches the "coda" action and maps the whole JSON body onto CodaInfo with Gson, returning
     * the task that PerformAsync.run gives back.
     */
    public static AsyncTask CodaInfoRequest( final OnCodaInfoRequest callback){
        return PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object param) {
                final Uri uriAPI = Uri.parse(APIHOST);
                final Uri uri = uriAPI.buildUpon()
                        .appendQueryParameter("action", "coda")
                        .build();

                final HttpRequest.Result r = HttpRequest.get(uri.toString());
                // A transport error takes precedence over any body; it reaches the callback as e
                // with info null.
                if( r.e != null) return r.e;

                if( r.data != null){
                    // new String(byte[]) decodes with the platform default charset, as in every
                    // other method here.
                    final String foo = new String(r.data);
                    Gson gson = new GsonBuilder().create();
                    try {
                        CodaInfo info = gson.fromJson(foo, CodaInfo.class);
                        return info;
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                        // Returning the parse exception lets the result step report it as e. An
                        // absent body falls through to null, which reaches the callback as info
                        // null and e null.
                        return e;
                    }
                }
                return null;
            }

            @Override
            public void onPerformAsyncResult(Object param, Object result) {
                final CodaInfo info;
                final Exception e;
                // Anything that is not an Exception, including null, is cast to CodaInfo, so an
                // empty reply arrives as (null, null).
                if( result instanceof Exception) {
                    info = null;
                    e = (Exception) result;
                } else {
                    e = null;
                    info = (CodaInfo) result;
                }

                if( callback != null) {
                    callback.onCodaInfoRequested(info, e);
                }
            }
        });
    }

    /**
     * Fetches the "list" action, which must answer with a JSON array that makeList turns into one
     * Item per element.
     */
    public static AsyncTask ListRequest( final OnListRequest callback){
        return PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object param) {
                final Uri uriAPI = Uri.parse(APIHOST);
                final Uri uri = uriAPI.buildUpon()
                        .appendQueryParameter("action", "list")
                        .build();

                final HttpRequest.Result r = HttpRequest.get(uri.toString());
                if( r.e != null) return r.e;

                if( r.data != null){
                    final String foo = new String(r.data);

                    try {
                        JSONArray jRoot = new JSONArray(foo);
                        final List<Item> listResult = makeList(jRoot);
                        return listResult;

                    } catch (JSONException e) {
                        // The JSON error is only printed, not returned, so the callback then gets
                        // (null, null), the same as for an empty body.
                        e.printStackTrace();;
                    }
                }
                return null;
            }

            @Override
            public void onPerformAsyncResult(Object param, Object result) {
                final List<Item> listResult;
                final Exception e;
                if( result instanceof Exception) {
                    listResult = null;
                    e = (Exception) result;
                } else {
                    e = null;
                    // Unchecked cast; the background step only returns a List<Item>, an Exception
                    // or null.
                    listResult = (List<Item>) result;
                }

                if( callback != null) {
                    callback.onListRequested(listResult, e);
                }
            }
        });
    }

    /**
     * Returns nothing, unlike the other requests, so the caller gets no task handle. Guests are
     * identified by guestId alone and everyone else by the signed session parameters. A non-empty
     * reply also updates the stored IS_SUBSCRIBE flag before the callback runs.
     */
    public static void InfoRequest(final String guestId, final String sessionId, final String reqTime, final String sig, final OnInfoRequest callback){
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object param) {
                final Uri uriAPI = Uri.parse(APIHOST);
                Uri uri;

                // A non-null guestId selects the guest form even if sessionId is also set;
                // runCheckSubscribtion passes exactly one of the two.
                if(guestId != null)
                    uri = uriAPI.buildUpon()
                        .appendQueryParameter("guestId", guestId)
                        .appendQueryParameter("action", "info")
                        .build();
                else
                    uri = uriAPI.buildUpon()
                            .appendQueryParameter("sessionId", sessionId)
                            .appendQueryParameter("reqTime", reqTime)
                            .appendQueryParameter("sig", sig)
                            .appendQueryParameter("productId", Global.getProductId())
                            .appendQueryParameter("action", "info")
                            .build();

                final HttpRequest.Result r = HttpRequest.get(uri.toString());
                if( r.e != null) return r.e;

                if( r.data != null){
                    final String foo = new String(r.data);

                    try {
                        JSONArray jRoot = new JSONArray(foo);
                        final List<Item> listResult = makeList(jRoot);
                        // Only the first item decides the flag. A subscription of "free" in any
                        // casing stores false and any other value stores true. An empty list
                        // leaves the stored flag unchanged.
                        if(listResult != null && !listResult.isEmpty()){
                            final boolean state = ! listResult.get(0).subscription.equalsIgnoreCase("FREE");
                            Helper.writeBoolean("IS_SUBSCRIBE", state);
                        }
                        return listResult;

                    } catch (JSONException e) {
                        // A malformed body is only printed, so the callback gets (null, null) and
                        // IS_SUBSCRIBE is not touched.
                        e.printStackTrace();;
                    }
                }
                return null;
            }

            @Override
            public void onPerformAsyncResult(Object param, Object result) {
                final List<Item> listResult;
                final Exception e;
                if( result instanceof Exception) {
                    listResult = null;
                    e = (Exception) result;
                } else {
                    e = null;
                    listResult = (List<Item>) result;
                }

                if( callback != null) {
                    callback.onInfoRequested(listResult, e);
                }
            }
        });
    }

    /**
     * Fetches the signed "count" action, which answers with a single JSON object of usage counters
     * rather than an array.
     */
    public static AsyncTask InfoCountRegisteredUser(final String sessionId, final String reqTime, final String sig,
                                                  final OnInfoUserRegisteredListener callback) {
        return PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object param) {
                final Uri uriAPI = Uri.parse(APIHOST);
                final Uri uri = uriAPI.buildUpon()
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sig", sig)
                        .appendQueryParameter("action", "count").build();

                final HttpRequest.Result r = HttpRequest.get(uri.toString());
                if (r.e != null) return r.e;

                // Stays null when the body is empty or is not a JSON object, so the callback then
                // gets item null with e null.
                Item item = null;

                if (r.data != null) {
                    final String foo = new String(r.data);


                    try {
                        JSONObject jRoot = new JSONObject(foo);
                        // The Item exists only once the object has parsed. Missing keys keep 0. A
                        // value that cannot be read as an int stops the reads there, so the
                        // earlier counters are filled and the later ones stay 0.
                        item = new Item();
                        if(jRoot.has("songCounter"))
                            item.songCounter = jRoot.getInt("songCounter");
                        if(jRoot.has("recordingCounter"))
                            item.recordingCounter = jRoot.getInt("recordingCounter");
                        if(jRoot.has("countUpload"))
                            item.countUpload = jRoot.getInt("countUpload");
                        if(jRoot.has("maxUpload"))
                            item.maxUpload = jRoot.getInt("maxUpload");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ;
                    }
                }
                return item;
            }

            @Override
            public void onPerformAsyncResult(Object param, Object result) {
                final Item item;
                final Exception e;
                if( result instanceof Exception) {
                    item = null;
                    e = (Exception) result;
                } else {
                    e = null;
                    item = (Item) result;
                }

                if( callback != null) {
                    callback.OnInfoUserRegistered(item, e);
                }
            }
        });
    }

    /**
     * Runs a caller-chosen action for a guest. The background step returns the raw JSONObject, and
     * the fields are read from it later in the result step.
     */
    public static AsyncTask GuestRequest(final String guestId, final String action, final IMSubscription callback) {

        return PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object data) {
                final Uri uriAPI = Uri.parse(APIHOST);
                final Uri uri = uriAPI.buildUpon()
                        .appendQueryParameter("guestId", guestId)
                        .appendQueryParameter("action", action).build();

                final HttpRequest.Result r = HttpRequest.get(uri.toString());

                if (r.e != null) return r.e;

                // An empty body is reported as an explicit Exception here, whereas ListRequest and
                // InfoRequest return null for it.
                if (r.data == null) return new Exception("Return null from server");

                final String foo = new String(r.data);

                try {
                    final JSONObject jRoot = new JSONObject(foo);
                    return jRoot;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            public void onPerformAsyncResult(Object data, Object result) {
                // The Item is created before the branch, so the callback always receives a
                // non-null item. On error it is blank, with 0 counters and null dates; otherwise
                // it is filled from the JSON.
                final Item item = new Item();
                final Exception err;
                if (result instanceof Exception) {
                    err = (Exception) result;
                } else {
                    err = null;
                    JSONObject jRoot = (JSONObject) result;
                    try {
                        if(jRoot.has("songCounter"))
                            item.songCounter = jRoot.getInt("songCounter");
                        if(jRoot.has("recordingCounter"))
                            item.recordingCounter = jRoot.getInt("recordingCounter");
                        // Dates here become Date.toString() text, not the year, month, day form
                        // that makeList writes. The response key expDate fills endDate.
                        if(jRoot.has("beginDate"))
                            item.beginDate = Helper.convertTime(jRoot.getString("beginDate")).toString();
                        if(jRoot.has("expDate"))
                            item.endDate = Helper.convertTime(jRoot.getString("expDate")).toString();
                    } catch (JSONException e) {
                        // A field that cannot be read leaves the later fields at their defaults,
                        // and the problem is not passed on: err stays null.
                        e.printStackTrace();
                    }

                }

                if (callback != null) {
                    callback.onRequestSubscription(item, err);
                }
            }
        });
    }

    /**
     * Signed-session counterpart of GuestRequest with the same response handling; the caller
     * chooses the action.
     */
    public static AsyncTask UserRequest(final String sessionId, final String reqTime, final String sig, final String action,
                                        final IMSubscription callback) {

        return PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object data) {
                final Uri uriAPI = Uri.parse(APIHOST);
                final Uri uri = uriAPI.buildUpon()
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sig", sig)
                        .appendQueryParameter("action", action).build();

                final HttpRequest.Result r = HttpRequest.get(uri.toString());

                if (r.e != null) return r.e;

                if (r.data == null) return new Exception("Return null from server");

                final String foo = new String(r.data);

                try {
                    final JSONObject jRoot = new JSONObject(foo);
                    return jRoot;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            public void onPerformAsyncResult(Object data, Object result) {
                // As in GuestRequest, item is never null here, so callers have to look at e to
                // tell a failure from an empty reply.
                final Item item = new Item();
                final Exception err;
                if (result instanceof Exception) {
                    err = (Exception) result;
                } else {
                    err = null;
                    JSONObject jRoot = (JSONObject) result;
                    try {
                        if(jRoot.has("songCounter"))
                            item.songCounter = jRoot.getInt("songCounter");
                        if(jRoot.has("recordingCounter"))
                            item.recordingCounter = jRoot.getInt("recordingCounter");
                        if(jRoot.has("beginDate"))
                            item.beginDate = Helper.convertTime(jRoot.getString("beginDate")).toString();
                        if(jRoot.has("expDate"))
                            item.endDate = Helper.convertTime(jRoot.getString("expDate")).toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                if (callback != null) {
                    callback.onRequestSubscription(item, err);
                }
            }
        });
    }

    /**
     * Sends the signed "addMaxRecordingQuota" action. maxRecordingCount is passed through as text
     * without being parsed.
     */
    public static AsyncTask AddMaxRecordingQuota(final String sessionId, final String reqTime, final String sig,
                                        final String maxRecordingCount,
                                        final OnAddMaxRecordingRequest callback) {

        return PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object data) {
                final Uri uriAPI = Uri.parse(APIHOST);
                final Uri uri = uriAPI.buildUpon()
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("action", "addMaxRecordingQuota")
                        .appendQueryParameter("maxRecordingCount", maxRecordingCount)
                        .build();

                final HttpRequest.Result r = HttpRequest.get(uri.toString());

                if (r.e != null) return r.e;

                if (r.data == null) return new Exception("Return null from server");

                final String foo = new String(r.data);

                try {
                    final JSONObject jRoot = new JSONObject(foo);
                    return jRoot;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            public void onPerformAsyncResult(Object data, Object result) {
                // Only maxRecording is read from the reply, so every other field stays at its
                // default. On error item is still non-null, with maxRecording 0.
                final Item item = new Item();
                final Exception err;
                if (result instanceof Exception) {
                    err = (Exception) result;
                } else {
                    err = null;
                    JSONObject jRoot = (JSONObject) result;
                    try {
                        if(jRoot.has("maxRecording"))
                            item.maxRecording = jRoot.getInt("maxRecording");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if(callback!=null) {
                    callback.onMaxRecordingAdded(item, err);
                }
            }
        });
    }

    /**
     * Shared by ListRequest and InfoRequest. Each array element must be a JSON object; one that is
     * not throws JSONException, and the whole list is lost to the caller's catch. Absent keys
     * leave ints at 0 and strings and dates at null.
     */
    private static List<Item> makeList(JSONArray jsonArray) throws JSONException {
        List<Item> listResult = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject jo = jsonArray.getJSONObject(i);
            final Item item = new Item();
            if(jo.has("subscriptionId"))
                item.subscriptionId = jo.getInt("subscriptionId");
            if(jo.has("subscription"))
                item.subscription = jo.getString("subscription");
            if(jo.has("quotaReoccurringDays"))
                item.quotaReoccurringDays = jo.getInt("quotaReoccurringDays");
            if(jo.has("expDays"))
                item.expDays = jo.getInt("expDays");
            if(jo.has("price"))
                item.price = jo.getInt("price");
            if(jo.has("maxSong"))
                item.maxSong = jo.getInt("maxSong");
            if(jo.has("quotaExpDays"))
                item.quotaExpDays = jo.getInt("quotaExpDays");
            if(jo.has("quotaRecording"))
                item.quotaRecording = jo.getInt("quotaRecording");
            if(jo.has("maxDevice"))
                item.maxDevice = jo.getInt("maxDevice");
            if(jo.has("maxRecording"))
                item.maxRecording = jo.getInt("maxRecording");
            if(jo.has("quotaSong"))
                item.quotaSong = jo.getInt("quotaSong");
            if(jo.has("songCounter"))
                item.songCounter = jo.getInt("songCounter");
            if(jo.has("recordingCounter"))
                item.recordingCounter = jo.getInt("recordingCounter");
            // beginDate and endDate are kept as display text in year, short month name, day order,
            // using the default locale and time zone. expDate below stays a Date.
            if(jo.has("beginDate")){
                final Date convertTime = Helper.convertTime(jo.getString("beginDate"));
                item.beginDate = new SimpleDateFormat("yyyy MMM dd").format(convertTime);
            }
            if(jo.has("endDate")) {
                final Date convertTime = Helper.convertTime(jo.getString("endDate"));
                item.endDate = new SimpleDateFormat("yyyy MMM dd").format(convertTime);
            }
            if(jo.has("expDate"))
                item.expDate = Helper.convertTime(jo.getString("expDate"));
            listResult.add(item);
        }

        return listResult;
    }

    /**
     * Builds the credentials for InfoRequest from the stored login state and runs it with the
     * given callback.
     */
    public static void runCheckSubscribtion(final OnInfoRequest callback){
        // Fourteen digits of local time, from the year down to the seconds. The same string is
        // sent as reqTime and is also the input to the signature.
        final String dateString = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        String guestId = null;
        String sessionId = null;
        String sig = null;

        // Guests send only their stored guestId. Everyone else sends Global.sessionId with a
        // signature of the timestamp and Global.salt. An absent LOGIN_BY reads as "" and takes the
        // session branch.
        if( Helper.readString("LOGIN_BY","").equals("guest") ){
            guestId = Helper.readString("guestId", "");
        }else {
            sessionId = Global.sessionId;
            sig = Helper.genSignature(dateString, Global.salt);
        }

        InfoRequest(guestId, sessionId, dateString, sig, callback);
    }

    /**
     * In each listener below a non-null e means failure. A null e does not guarantee a result, so
     * the result itself still needs a null check.
     */
    public interface OnListRequest{
        void onListRequested(List<Item> listItem, Exception e);
    }

    public interface OnCodaInfoRequest{
        void onCodaInfoRequested(CodaInfo info, Exception e);
    }

    public interface OnInfoRequest{
        void onInfoRequested(List<Item> listItme, Exception e);
    }

    public interface OnInfoUserRegisteredListener {
        void OnInfoUserRegistered(Item result, Exception e);
    }

    public interface OnAddMaxRecordingRequest {
        void onMaxRecordingAdded(Item item, Exception e);
    }

    public interface IMSubscription {
        void onRequestSubscription(Item item, Exception e);
    }

    /**
     * Flat holder shared by every request here. Each method fills only the fields its response
     * carries, so unset ints read 0 and unset references read null.
     */
    public static class Item {
        public int subscriptionId;
        public String subscription;
        public int quotaReoccurringDays;
        public int expDays;
        public int price;
        public int maxSong;
        public int quotaExpDays;
        public int quotaRecording;
        public int maxDevice;
        public int maxRecording;
        public int quotaSong;

        public int songCounter;
        public int recordingCounter;
        /**
         * Display text whose format depends on which method filled it: makeList writes year,
         * month, day, while GuestRequest and UserRequest write Date.toString().
         */
        public String beginDate;
        public Date expDate;
        public String endDate;
        /**
         * Set only by InfoCountRegisteredUser, together with countUpload.
         */
        public int maxUpload;
        public int countUpload;
    }
}
