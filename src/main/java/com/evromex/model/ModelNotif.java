/*
 * Fetches a user's notifications from the Notification endpoint one page at a time, keeps them in
 * a shared-preferences cache with an expiry time, and deletes single notifications. queryAllNotif
 * first asks the cache for the requested offset/limit window. A hit is delivered through a Handler
 * post; a miss runs an HTTP GET on PerformAsync, parses the "array" payload through makeList,
 * merges that page into the cache at its offset and then calls back. The cached list and its
 * expiry timestamp live under two preference keys that the read, write and clear helpers share.
 */
package com.evromex.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.DateUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;
import com.evromex.mydiosingapp.AppMain;
import com.evromex.mydiosingapp.R;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelNotif
{
    private static final String TAG = ModelNotif.class.getSimpleName();
    /**
     * Both requests in this class go to this one endpoint with GET, so the query parameters alone
     * tell the server whether to list or delete.
     */
    private static final String APIHOST = general.apiHost+"/Notification";

    /**
     * One notification row, both as built by makeList and as Gson writes it into the cache. Gson
     * keys the cached JSON by these field names, so renaming a field makes lists cached under the
     * old name load with that field at its default.
     */
    public static class Item
    {
        public int notifId;
        public int toId;
        public String message;
        public String dtCreated;
        public int fromId;
        public String fromName;
        public String fromPP;
        public String type;
        public int recordingId;
        public String statusRead;
    }

    /**
     * The offset and limit passed back are the ones requested, so a caller can tell which window
     * arrived; list is null on failure or when the response had no array.
     */
    public interface IModelNotif
    {
        void onQueryAllNotif(List<Item> list, int offset, int limit, Exception e);
    }

    /**
     * success is the server's integer "success" field, or 0 when the request failed, the body was
     * empty or the field was absent.
     */
    public interface OnDeleteNotificationListener
    {
        void onDeleted(Exception ex, int success);
    }

    /**
     * Session id, request time and signature are passed through unchanged from the caller. The
     * cached notification list is not touched here, so a deleted item can still be served from
     * cache until that cache expires.
     */
    public static AsyncTask deleteNotification(String notifId, String sessionId, String reqTime, String sig, final OnDeleteNotificationListener callback) {
        return PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object prms)
            {
                String url = APIHOST;
                HttpRequest.Result result = HttpRequest.get(Uri.parse(url)
                        .buildUpon()
                        .appendQueryParameter("notifId", notifId)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .build()
                        .toString());

                // A transport error becomes the result object itself; onPerformAsyncResult tells
                // it apart from an Integer with instanceof.
                if (null != result.e)
                {
                    return result.e;
                }

                int success = 0;

                if (null != result.data)
                {
                    String strBuffer = new String(result.data);
                    // A malformed body is only logged and counts as success 0, so the callback
                    // gets no exception in that case.
                    try
                    {
                        JSONObject jsonRoot = new JSONObject(strBuffer);
                        if (jsonRoot.has("success")) {
                            success = jsonRoot.getInt("success");
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return Integer.valueOf(success);
            }

            @Override
            public void onPerformAsyncResult(Object prms, Object result)
            {
                Object[] inputs = (Object[]) prms;
                Exception ex = null;
                int success = 0;

                if (result instanceof Exception)
                {
                    ex = (Exception)result;
                }
                else
                {
                    success = ((Integer)result).intValue();
                }

                if (null != callback)
                {
                    callback.onDeleted(ex, success);
                }
            }
        });

    }


    /**
     * Removes only the list key. The expiry key stays, so a later windowed read still finds a past
     * timestamp and clears again until a new write replaces it.
     */
    private static void clearNotificationsCache(String cacheId)
    {
        Helper.removePref(cacheId);
    }

    @SuppressWarnings("unchecked")
    private static List<Item> readNotificationsCache(String cacheId)
    {
        String pref = Helper.readString(cacheId, null);
        if (null != pref)
        {
            Type type = new TypeToken<List<Item>>(){}.getType();
            return new Gson().fromJson(pref, type);
        }
        else
        {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Item> readNotificationsCache(String cacheId, String cacheDTExp, int offset, int limit)
    {
        long dtExp = Helper.readLong(cacheDTExp, 0);

        // 0 is the default for a missing expiry key, so a cache that was never written counts as a
        // miss.
        if (0 == dtExp)
        {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        Timestamp tsNow = new Timestamp(calendar.getTimeInMillis());
        Timestamp tsExp = new Timestamp(dtExp);
        if (tsExp.before(tsNow))
        {
            // Has expired, clear the cache
            clearNotificationsCache(cacheId);
            return null;
        }

        List<Item> users = readNotificationsCache(cacheId);
        if ((null != users) && !users.isEmpty())
        {
            if ((offset+limit) <= users.size())
            {
                return users.subList(offset, offset + limit);
            }
        }
        return null;
    }

    /**
     * Merges a fetched page into the cached list at offset and resets the expiry. A null or empty
     * page writes nothing.
     */
    private static void writeNotificationsCache(String cacheId, String cacheIdDTExp, int refreshTime, List<Item> Notifications, int offset)
    {
        if ((null != Notifications) && !Notifications.isEmpty())
        {
            List<Item> pref = readNotificationsCache(cacheId);
            Context context = AppMain.getContext();
            SharedPreferences shP = context.getSharedPreferences("MyDioData", 0);
            SharedPreferences.Editor editor = shP.edit();
            Gson gson = new Gson();
            if ((null != pref) && !pref.isEmpty())
            {
                // A page starting past the end of the cached list would leave a gap, so it is
                // dropped. Example: with 20 cached items, offset 25 returns here; offset 10 with
                // 15 new items clears indexes 10 to 19 (min(20, 25) = 20) and inserts the 15,
                // giving 25 items.
                if(pref.size() < offset) {
                    return;
                }
                else {
                    pref.subList(offset, Math.min(pref.size(), offset + Notifications.size())).clear();
                    pref.addAll(offset, Notifications);
                }
                editor.putString(cacheId, gson.toJson(pref));
            }
            else
            {
                // With no cached list, only a first page can start one; a later page is dropped.
                if (offset != 0)
                {
                    return;
                }
                editor.putString(cacheId, gson.toJson(Notifications));
            }

            // refreshTime is a string resource id whose text is the Remote Config key. The
            // millisecond value is cut to whole seconds before it is added to now, so 90500 ms
            // adds 90 seconds.
            long ms = FirebaseRemoteConfig.getInstance().getLong(context.getString(refreshTime));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.SECOND, (int)(ms/1000));
            Timestamp tsExp = new Timestamp(calendar.getTimeInMillis());
            editor.putLong(cacheIdDTExp, tsExp.getTime());

            // List and expiry go through one editor and commit together, so the early returns
            // above save neither of them.
            editor.commit();
        }
    }

    public static void queryAllNotif(final int offset, final int limit, final String sessionId, final String reqTime, final String sig,
                                     final String userId, final IModelNotif callback)
    {
        // Cached items carry the relative dtCreated text computed when they were fetched, so a
        // cache hit shows that older text.
        final List<Item> users = readNotificationsCache(general.SHARED_NOTIFICATIONS, general.SHARED_NOTIFICATIONS_LAST_UPDATE_TS, offset, limit);
        if (null != users)
        {
            // Handler() binds to the calling thread's Looper, so this path needs a looper thread;
            // the post defers the callback until after this method returns.
            Handler handler = new Handler();

            Runnable r = () -> callback.onQueryAllNotif(users, offset, limit, null);
            handler.post(r);
        }
        else
        {
            // Arguments travel through this array and are unpacked by position in both callbacks,
            // so their order here must match indexes 0 to 5.
            PerformAsync.run(new Object[] { offset, limit, sessionId, reqTime, sig, userId }, new PerformAsync.IPerformAsync()
            {
                @Override
                public Object onPerformAsyncBackground(Object prms)
                {
                    Object[] inputs = (Object[]) prms;
                    int offset = (int) inputs[0];
                    int limit =  (int) inputs[1];
                    String sessionId =  (String)inputs[2];
                    String reqTime =  (String)inputs[3];
                    String sig =  (String)inputs[4];
                    String userId =  (String)inputs[5];

                    HttpRequest.Result result = HttpRequest.get(Uri.parse(APIHOST)
                        .buildUpon()
                        .appendQueryParameter("offset",""+offset)
                        .appendQueryParameter("limit",""+limit)
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sig", sig)
                        .appendQueryParameter("userId", userId)
                        .build()
                        .toString());

                    if (null != result.e)
                    {
                        return result.e;
                    }

                    List<Item> list = null;
                    if (null != result.data)
                    {
                        String strBuffer = new String(result.data);
                        try
                        {
                            JSONObject jsonRoot = new JSONObject(strBuffer);
                            // A body without an "array" key leaves list null, which the cache
                            // write then ignores.
                            if (jsonRoot.has("array"))
                            {
                                list = makeList(jsonRoot.getJSONArray("array"));
                            }
                        }
                        catch (JSONException e) {
                            // A parse error is returned as the exception, so nothing is cached and
                            // the callback receives that error.
                            e.printStackTrace();
                            return e;
                        }
                    }

                    return list;
                }

                @Override
                public void onPerformAsyncResult(Object prms, Object result)
                {
                    Object[] inputs = (Object[]) prms;
                    int offset = (int) inputs[0];
                    int limit =  (int) inputs[1];
                    String sessionId =  (String)inputs[2];
                    String reqTime =  (String)inputs[3];
                    String sig =  (String)inputs[4];
                    String userId =  (String)inputs[5];

                    Exception ex = null;
                    List<Item> list = null;
                    if (result instanceof Exception)
                    {
                        ex = (Exception)result;
                    }
                    else
                    {
                        list = (List<Item>)result;
                    }

                    // Only fetches without an error reach the cache write.
                    if (null == ex)
                    {
                        writeNotificationsCache(general.SHARED_NOTIFICATIONS, general.SHARED_NOTIFICATIONS_LAST_UPDATE_TS, R.string.query_notifications_refresh_time_ms, list, offset);
                    }

                    if (null != callback)
                    {
                        callback.onQueryAllNotif(list, offset, limit, ex);
                    }
                }
            });
        }
    }


    /**
     * Fields whose keys are absent keep Java defaults (0 or null), except fromName and dtCreated,
     * which fall back to an empty string.
     */
    private static List<Item> makeList(JSONArray array) throws JSONException
    {
        List<Item> list = new ArrayList<>();
        for (int i=0; i<array.length(); i++)
        {
            JSONObject jsonObj = array.getJSONObject(i);
            Item item = new Item();

            String date = "";

            if (jsonObj.has("dtCreated"))
            {
                Date d = Helper.convertTime(jsonObj.getString("dtCreated"));
                // dtCreated ends up as display text, not the server timestamp: the parsed date
                // becomes an abbreviated span relative to the moment of parsing, with a resolution
                // of seconds.
                String str = String.valueOf(DateUtils.getRelativeTimeSpanString(d.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL));
                date = str;
            }

            if (jsonObj.has("notifId"))
            {
                item.notifId = jsonObj.getInt("notifId");
            }

            if (jsonObj.has("toId"))
            {
                item.toId = jsonObj.getInt("toId");
            }

            if (jsonObj.has("fromPP"))
            {
                item.fromPP = jsonObj.getString("fromPP");
            }

            item.dtCreated = date;

            if (jsonObj.has("fromName"))
            {
                item.fromName = jsonObj.getString("fromName");
            }
            else
            {
                item.fromName = "";
            }

            if (jsonObj.has("recordingId"))
            {
                item.recordingId = jsonObj.getInt("recordingId");
            }

            if (jsonObj.has("type"))
            {
                item.type = jsonObj.getString("type");
            }

            if (jsonObj.has("message"))
            {
                item.message = jsonObj.getString("message");
            }

            if (jsonObj.has("fromId"))
            {
                item.fromId = jsonObj.getInt("fromId");
            }

            // Read state is set here for every item, whatever the response contains.
            item.statusRead = "unread";

            list.add(item);
        }
        return list;
    }

}
