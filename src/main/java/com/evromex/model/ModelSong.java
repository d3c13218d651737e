/*
 * Fetches song lists and per-song extra info from the QuerySong endpoint and hands the results to
 * caller callbacks. Each query builds a GET URL with a "type" selector plus shared parameters
 * (product id, session, geolock flag, stored QR code, Global's SSID and BSSID values) and runs the
 * request through PerformAsync. The background step parses the JSON "array" into Item objects, and
 * the result step splits that return value into a list or an Exception for the callback. The
 * language, title, most-recent and featured queries first try a preferences cache and, on a hit,
 * post the cached page through a Handler without any request. A successful fetch in those queries,
 * and in the new-song query, is merged back into the cache. Playlist caches keep a Gson list plus
 * a separate expiry key, while the title cache keeps one map from query text to list, with each
 * item carrying the expiry makeList gave it.
 */
package com.evromex.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelSong
{
    /**
     * Callback for getExtraInfo. On failure it gets 0, 0, false, null, null and the exception. On
     * success e is null and ads is a list, empty when the response had no "ads" array.
     */
    public static interface IModelSongExtraInfo
    {
        public void onSongExtraInfo(int countLike, int countViewer, boolean isLiked, String description, List<Ads> ads, Exception e);
    }

    /**
     * Callback for the list queries. offset and limit echo the request (queryBySongId always
     * passes 0 and 1). results can be null while e is also null, when the response lacked "array"
     * or could not be parsed.
     */
    public static interface IModelSong
    {
        public void onSongQuery(List<Item> results, int offset, int limit, Exception e);
    }

    public static interface IModelSongs
    {
        public void onSongsQuery(List<Item> results, String category, int offset, int limit, Exception e);
    }

    private static final String TAG = "ModelSong";


    /**
     * Fetches like and view counts, the liked flag, the description and the ad list for one song.
     * The background step returns either the parsed JSONObject or an Exception, and the result
     * step tells them apart by type. The callback is called without a null check, so it must be
     * non-null. The task returned is whatever PerformAsync.run returns.
     */
    public static AsyncTask getExtraInfo(final int songId, final String sessionId, final IModelSongExtraInfo callback)
    {
        // No callback data is passed because songId, sessionId and callback are captured directly
        // as final parameters.
        return PerformAsync.run(null, new PerformAsync.IPerformAsync()
        {
            @Override
            public Object onPerformAsyncBackground(Object obj)
            {
                // The server gets "1" or "0" depending on general.GEOLOCK_ENABLED, and this is
                // read on every call, so a change to the flag applies to the next request.
                String geolock = general.GEOLOCK_ENABLED? "1": "0";
                // Uses the stored "QR_CODE" string, or an empty value when none has been saved, so
                // the parameter is always present.
                String qrCode = Helper.readString("QR_CODE", "");

                // Uri.Builder percent-encodes each value, so session ids or SSIDs with spaces or
                // symbols reach the server intact.
                Uri uri = Uri.parse(APIHOST).buildUpon()
                .appendQueryParameter("type", "extrainfo")
                .appendQueryParameter("songId", String.valueOf(songId))
                .appendQueryParameter("sessionId", sessionId)
                .appendQueryParameter("productId", Global.getProductId())
                .appendQueryParameter("geolock", geolock)
                .appendQueryParameter("qrCode", qrCode)
                .appendQueryParameter("ssid", Global.connectedSsid)
                .appendQueryParameter("bssid", Global.connectedBssid)
                .build();

                // The request runs synchronously inside the background step. A transport failure
                // is returned as is, so the result step hands it to the callback as the error.
                HttpRequest.Result result = HttpRequest.get(uri.toString());
                if(result.e != null)
                    return result.e;

                if(result.data != null)
                {
                    // The bytes are decoded with the platform default charset, which is UTF-8 on
                    // Android.
                    String response = new String(result.data);
                    try
                    {
                        JSONObject json = new JSONObject(response);
                        // A server-side error becomes an Exception whose message is errCode, a
                        // colon and error, e.g. "E1: bad id". If "errCode" is absent, getString
                        // throws and the catch below returns that JSONException instead.
                        if(json.has("error"))
                            return new Exception(json.getString("errCode") + ": " + json.getString("error"));
                        return json;
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                        return e;
                    }
                }
                // Reached when there is neither a transport error nor a body, so the caller always
                // gets an error rather than a silent null.
                return new Exception("Nothing return");
            }

            @Override
            public void onPerformAsyncResult(Object callbackData, Object obj)
            {
                // Error path: the placeholder values are fixed, so callers should check e before
                // reading counts.
                if(obj instanceof Exception)
                {
                    callback.onSongExtraInfo(0, 0, false, null, null, (Exception)obj);
                    return;
                }
                // Created before parsing so the callback always receives a non-null list, even
                // when parsing stops part way.
                List<Ads> adsList = new ArrayList<>();
                JSONObject json = (JSONObject)obj;
                boolean isLiked = false;
                int countLike = 0;
                int countViewer = 0;
                String description = null;
                // Fields parsed before a failure are kept; the rest stay at their defaults
                try
                {
                    // The three required keys are read in this order. If "isLiked" is missing,
                    // both counts stay 0 even when present in the response.
                    isLiked = json.getBoolean("isLiked");
                    countLike = json.getInt("countLike");
                    countViewer = json.getInt("countViewer");
                    if(json.has("description"))
                        description = json.getString("description");
                    if(json.has("ads"))
                    {
                        // Each ad needs "adsId" and "urlHls". An ad lacking either throws and ends
                        // the loop, keeping only the ads added before it.
                        JSONArray array = json.getJSONArray("ads");
                        for(int i = 0; i < array.length(); i ++)
                        {
                            JSONObject adsObj = array.getJSONObject(i);
                            Ads ads = new Ads();
                            ads.adsId = adsObj.getInt("adsId");
                            ads.urlHls = adsObj.getString("urlHls");
                            // An absent advertiserUrl is stored as an empty string, so readers
                            // never see null for it.
                            ads.advertiserUrl = "";
                            if(adsObj.has("advertiserUrl"))
                                ads.advertiserUrl = adsObj.getString("advertiserUrl");
                            adsList.add(ads);
                        }
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                // Called with e null even after a JSONException, so a malformed success body looks
                // like a success with default values.
                callback.onSongExtraInfo(countLike, countViewer, isLiked, description, adsList, null);
            }
        });
    }

    /**
     * Looks up one song by id and reports it through IModelSong with offset 0 and limit 1. There
     * is no cache here, although items still carry an expiry built from the song-info refresh
     * setting.
     */
    public static AsyncTask queryBySongId(final String songId, final IModelSong callback)
    {
        return PerformAsync.run(new Object[]{songId}, new PerformAsync.IPerformAsync()
        {
            @Override
            public Object onPerformAsyncBackground(Object obj)
            {
                // The id is read back from the array passed to PerformAsync.run and has the same
                // value as the outer parameter.
                String songId = (String)((Object[])obj)[0];
                String qrCode = Helper.readString("QR_CODE", "");
                String geolock = general.GEOLOCK_ENABLED? "1": "0";
                
                Uri uri = Uri.parse(APIHOST).buildUpon()
                .appendQueryParameter("type", "one")
                .appendQueryParameter("songId", songId)
                .appendQueryParameter("geolock", geolock)
                .appendQueryParameter("productId", Global.getProductId())
                .appendQueryParameter("qrCode", qrCode)
                .appendQueryParameter("ssid", Global.connectedSsid)
                .appendQueryParameter("bssid", Global.connectedBssid)
                .build();

                HttpRequest.Result result = HttpRequest.get(uri.toString());
                if(result.e != null)
                    return result.e;

                // Stays null when there is no body, no "array" key or a parse error, so the
                // callback then gets null results with a null exception.
                List<Item> results = null;
                if(result.data != null)
                {
                    String response = new String(result.data);
                    try
                    {
                        JSONObject json = new JSONObject(response);
                        if(json.has("array"))
                            results = makeList(json.getJSONArray("array"), R.string.query_song_info_refresh_time_ms);
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                return results;
            }

            @Override
            public void onPerformAsyncResult(Object callbackData, Object obj)
            {
                // A non-Exception result is cast to the list, so the background step must return
                // only a List, null or an Exception.
                Exception e = (obj instanceof Exception)? (Exception)obj: null;
                List<Item> results = e == null? (List<Item>)obj: null;
                // Unlike getExtraInfo, a null callback is allowed here and the result is dropped.
                if(callback != null)
                    callback.onSongQuery(results, 0, 1, e);
            }
        });
    }

    /**
     * Pages through songs of one genre with no cache lookup or write. Item expiry uses the
     * language playlist refresh setting.
     */
    public static AsyncTask queryByGenre(final String sessionId, final String type,
    final int offset, final int limit, final IModelSong callback)
    {
        // type, offset and limit travel as an Object array. offset and limit are autoboxed, and
        // the (int) casts below unbox them at indexes 1 and 2.
        return PerformAsync.run(new Object[]{type, offset, limit},
        new PerformAsync.IPerformAsync()
        {
            @Override
            public Object onPerformAsyncBackground(Object obj)
            {
                Object[] objs = (Object[])obj;
                String type = (String)objs[0];
                int offset = (int)objs[1];
                int limit = (int)objs[2];
                String qrCode = Helper.readString("QR_CODE", "");
                String geolock = general.GEOLOCK_ENABLED? "1": "0";
                
                Uri uri = Uri.parse(APIHOST).buildUpon()
                .appendQueryParameter("type", "genre")
                .appendQueryParameter("query", type)
                .appendQueryParameter("offset", "" + offset)
                .appendQueryParameter("limit", "" + limit)
                .appendQueryParameter("productId", Global.getProductId())
                .appendQueryParameter("sessionId", sessionId)
                .appendQueryParameter("geolock", geolock)
                .appendQueryParameter("qrCode", qrCode)
                .appendQueryParameter("ssid", Global.connectedSsid)
                .appendQueryParameter("bssid", Global.connectedBssid)
                .build();

                HttpRequest.Result result = HttpRequest.get(uri.toString());
                if(result.e != null)
                    return result.e;

                List<Item> results = null;
                if(result.data != null)
                {
                    String response = new String(result.data);
                    try
                    {
                        JSONObject json = new JSONObject(response);
                        if(json.has("array"))
                            results = makeList(json.getJSONArray("array"), R.string.language_playlist_refresh_time_ms);
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                return results;
            }

            @Override
            public void onPerformAsyncResult(Object callbackData, Object obj)
            {
                // offset and limit come back out of the array given to PerformAsync.run, so they
                // match the request that produced this page.
                int offset = (int)(((Object[])callbackData)[1]);
                int limit = (int)(((Object[])callbackData)[2]);
                Exception e = (obj instanceof Exception)? (Exception)obj: null;
                List<Item> results = e == null? (List<Item>)obj: null;
                if(callback != null)
                    callback.onSongQuery(results, offset, limit, e);
            }
        });
    }

    /**
     * Pages through songs of one language, serving from a per-language cache when possible. The
     * cache keys append type, so type "en" uses "SHARED_LANGUAGE_PLAYLISTen" and
     * "SHARED_LANGUAGE_PLAYLIST_LAST_UPDATE_TSen".
     */
    public static void queryByLanguage(final String sessionId, final String type,
    final int offset, final int limit, final IModelSong callback)
    {
        String prefKeyP = "SHARED_LANGUAGE_PLAYLIST" + type;
        String prefKeyT = "SHARED_LANGUAGE_PLAYLIST_LAST_UPDATE_TS" + type;
        // Non-null only when the cache is unexpired and already holds every item from offset to
        // offset + limit.
        List<Item> results = readPlaylistCache(prefKeyP, prefKeyT, offset, limit);
        if (results != null)
        {
            Runnable task = () -> callback.onSongQuery(results, offset, limit, null);
            // new Handler() binds to the calling thread's Looper, so this method must be called on
            // a thread that has one. The cached page is delivered after the method returns, as on
            // the network path.
            new Handler().post(task);
        }
        else
        {
            // Cache miss: the page is fetched and then written back. The PerformAsync task is not
            // returned, so callers of this method cannot hold it.
            PerformAsync.run(new Object[]{type, offset, limit}, new PerformAsync.IPerformAsync()
            {
                @Override
                public Object onPerformAsyncBackground(Object obj)
                {
                    Object[] objs = (Object[])obj;
                    String type = (String)objs[0];
                    int offset = (int)objs[1];
                    int limit = (int)objs[2];

                    String qrCode = Helper.readString("QR_CODE", "");
                    String geolock = general.GEOLOCK_ENABLED? "1": "0";

                    Uri uri = Uri.parse(APIHOST).buildUpon()
                    .appendQueryParameter("type", "lang")
                    .appendQueryParameter("query", type)
                    .appendQueryParameter("offset", "" + offset)
                    .appendQueryParameter("limit", "" + limit)
                    .appendQueryParameter("sessionId", sessionId)
                    .appendQueryParameter("productId", Global.getProductId())
                    .appendQueryParameter("geolock", geolock)
                    .appendQueryParameter("qrCode", qrCode)
                    .appendQueryParameter("ssid", Global.connectedSsid)
                    .appendQueryParameter("bssid", Global.connectedBssid)
                    .build();

                    HttpRequest.Result result = HttpRequest.get(uri.toString());
                    if(result.e != null)
                        return result.e;

                    List<Item> results = null;
                    if(result.data != null)
                    {
                        String response = new String(result.data);
                        try
                        {
                            JSONObject json = new JSONObject(response);
                            if(json.has("array"))
                                results = makeList(json.getJSONArray("array"),
                                R.string.language_playlist_refresh_time_ms);
                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    return results;
                }

                @Override
                public void onPerformAsyncResult(Object callbackData, Object obj)
                {
                    int offset = (int)(((Object[])callbackData)[1]);
                    int limit = (int)(((Object[])callbackData)[2]);
                    Exception e = (obj instanceof Exception)? (Exception)obj: null;
                    List<Item> results = e == null? (List<Item>)obj: null;
                    // Only error-free results are cached. A null list from a bad body is passed
                    // on, and writePlaylistCache ignores it.
                    if(e == null)
                    {
                        ModelSong.writePlaylistCache(prefKeyP, prefKeyT,
                        R.string.language_playlist_refresh_time_ms, results, offset);
                    }
                    if(callback != null)
                        callback.onSongQuery(results, offset, limit, e);
                }
            });
        }
    }

    /**
     * Searches by title, caching results per search text. type is the search text, and all
     * searches share one preference key that holds a map from text to list.
     */
    public static void queryByTitle(final String sessionId, final String type,
    final int offset, final int limit, final IModelSong callback)
    {
        String prefKeyP = "SHARED_SEARCH_BY_TITLE_PLAYLIST";
        // Hits only when this exact text has an entry that covers the whole window and whose first
        // item has not expired.
        List<Item> results = readQueryByTitleCache(prefKeyP, type, offset, limit);
        if (results != null)
        {
            Runnable task = () -> callback.onSongQuery(results, offset, limit, null);
            new Handler().post(task);
        }
        else
        {
            PerformAsync.run(new Object[]{type, offset, limit}, new PerformAsync.IPerformAsync()
            {
                @Override
                public Object onPerformAsyncBackground(Object obj)
                {
                    Object[] objs = (Object[])obj;
                    String type = (String)objs[0];
                    int offset = (int)objs[1];
                    int limit = (int)objs[2];

                    String qrCode = Helper.readString("QR_CODE", "");
                    String geolock = general.GEOLOCK_ENABLED? "1": "0";

                    Uri uri = Uri.parse(APIHOST).buildUpon()
                    .appendQueryParameter("type", "title")
                    .appendQueryParameter("query", type)
                    .appendQueryParameter("offset", "" + offset)
                    .appendQueryParameter("limit", "" + limit)
                    .appendQueryParameter("productId", Global.getProductId())
                    .appendQueryParameter("sessionId", sessionId)
                    .appendQueryParameter("geolock", geolock)
                    .appendQueryParameter("qrCode", qrCode)
                    .appendQueryParameter("ssid", Global.connectedSsid)
                    .appendQueryParameter("bssid", Global.connectedBssid)
                    .build();

                    HttpRequest.Result result = HttpRequest.get(uri.toString());
                    if(result.e != null)
                        return result.e;

                    List<Item> results = null;
                    if(result.data != null)
                    {
                        String response = new String(result.data);
                        try
                        {
                            JSONObject json = new JSONObject(response);
                            if(json.has("array"))
                                results = makeList(json.getJSONArray("array"),
                                R.string.search_by_title_playlist_refresh_time_ms);
                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    return results;
                }

                @Override
                public void onPerformAsyncResult(Object callbackData, Object obj)
                {
                    int offset = (int)(((Object[])callbackData)[1]);
                    int limit = (int)(((Object[])callbackData)[2]);
                    Exception e = (obj instanceof Exception)? (Exception)obj: null;
                    List<Item> results = e == null? (List<Item>)obj: null;
                    if(e == null)
                    {
                        // Pages at a non-zero offset are stored only when this text already has an
                        // entry; the first page creates it.
                        ModelSong.writeQueryByTitleCache(prefKeyP, results, type, offset);
                    }
                    if(callback != null)
                        callback.onSongQuery(results, offset, limit, e);
                }
            });
        }
    }

    /**
     * Fetches new songs with no cache lookup first, always making a request, but still stores each
     * successful page in the new-song cache keys below.
     */
    public static void queryByNewSong(final String sessionId, final String type,
    final int offset, final int limit, final IModelSong callback)
    {
        PerformAsync.run(new Object[]{type, offset, limit},
        new PerformAsync.IPerformAsync()
        {
            @Override
            public Object onPerformAsyncBackground(Object obj)
            {
                Object[] objs = (Object[])obj;
                String type = (String)objs[0];
                int offset = (int)objs[1];
                int limit = (int)objs[2];

                String qrCode = Helper.readString("QR_CODE", "");
                String geolock = general.GEOLOCK_ENABLED? "1": "0";

                Uri uri = Uri.parse(APIHOST).buildUpon()
                .appendQueryParameter("type", "newsong")
                .appendQueryParameter("query", type)
                .appendQueryParameter("offset", "" + offset)
                .appendQueryParameter("limit", "" + limit)
                .appendQueryParameter("productId", Global.getProductId())
                .appendQueryParameter("sessionId", sessionId)
                .appendQueryParameter("geolock", geolock)
                .appendQueryParameter("qrCode", qrCode)
                .appendQueryParameter("ssid", Global.connectedSsid)
                .appendQueryParameter("bssid", Global.connectedBssid)
                .build();

                HttpRequest.Result result = HttpRequest.get(uri.toString());
                if(result.e != null)
                    return result.e;

                List<Item> results = null;
                if(result.data != null)
                {
                    String response = new String(result.data);
                    try
                    {
                        JSONObject json = new JSONObject(response);
                        if(json.has("array"))
                            results = makeList(json.getJSONArray("array"),
                            R.string.new_song_playlist_refresh_time_ms);
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                return results;
            }

            @Override
            public void onPerformAsyncResult(Object callbackData, Object obj)
            {
                int offset = (int)(((Object[])callbackData)[1]);
                int limit = (int)(((Object[])callbackData)[2]);
                Exception e = (obj instanceof Exception)? (Exception)obj: null;
                List<Item> results = e == null? (List<Item>)obj: null;
                if(e == null)
                {
                    // The keys are fixed, so pages for every type value share one cached list.
                    ModelSong.writePlaylistCache("SHARED_NEW_SONG_PLAYLIST",
                    "SHARED_NEW_SONG_PLAYLIST_LAST_UPDATE_TS",
                    R.string.new_song_playlist_refresh_time_ms, results, offset);
                }
                if(callback != null)
                    callback.onSongQuery(results, offset, limit, e);
            }
        });
    }

    /**
     * Fetches most-recent songs. The cache keys do not include type, so one cached list serves
     * every type value even though type is still sent as "query".
     */
    public static void queryByMostRecent(final String sessionId, final String type,
    final int offset, final int limit, final IModelSong callback)
    {
        String prefKeyP = "SHARED_TRENDING_PLAYLIST";
        String prefKeyT = "SHARED_TRENDING_PLAYLIST_LAST_UPDATE_TS";
        // A fresh cache at these fixed keys answers the call, whatever type is passed.
        List<Item> results = readPlaylistCache(prefKeyP, prefKeyT, offset, limit);
        if (results != null)
        {
            Runnable task = () -> callback.onSongQuery(results, offset, limit, null);
            new Handler().post(task);
        }
        else
        {
            PerformAsync.run(new Object[]{type, offset, limit}, new PerformAsync.IPerformAsync()
            {
                @Override
                public Object onPerformAsyncBackground(Object obj)
                {
                    Object[] objs = (Object[])obj;
                    String type = (String)objs[0];
                    int offset = (int)objs[1];
                    int limit = (int)objs[2];

                    String qrCode = Helper.readString("QR_CODE", "");
                    String geolock = general.GEOLOCK_ENABLED? "1": "0";

                    Uri uri = Uri.parse(APIHOST).buildUpon()
                    .appendQueryParameter("type", "mostrecent")
                    .appendQueryParameter("query", type)
                    .appendQueryParameter("offset", "" + offset)
                    .appendQueryParameter("limit", "" + limit)
                    .appendQueryParameter("productId", Global.getProductId())
                    .appendQueryParameter("sessionId", sessionId)
                    .appendQueryParameter("geolock", geolock)
                    .appendQueryParameter("qrCode", qrCode)
                    .appendQueryParameter("ssid", Global.connectedSsid)
                    .appendQueryParameter("bssid", Global.connectedBssid)
                    .build();

                    HttpRequest.Result result = HttpRequest.get(uri.toString());
                    if(result.e != null)
                        return result.e;

                    List<Item> results = null;
                    if(result.data != null)
                    {
                        String response = new String(result.data);
                        try
                        {
                            JSONObject json = new JSONObject(response);
                            if(json.has("array"))
                                results = makeList(json.getJSONArray("array"),
                                R.string.trending_playlist_refresh_time_ms);
                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    return results;
                }

                @Override
                public void onPerformAsyncResult(Object callbackData, Object obj)
                {
                    int offset = (int)(((Object[])callbackData)[1]);
                    int limit = (int)(((Object[])callbackData)[2]);
                    Exception e = (obj instanceof Exception)? (Exception)obj: null;
                    List<Item> results = e == null? (List<Item>)obj: null;
                    if(e == null)
                    {
                        ModelSong.writePlaylistCache(prefKeyP, prefKeyT,
                        R.string.trending_playlist_refresh_time_ms, results, offset);
                    }
                    if(callback != null)
                        callback.onSongQuery(results, offset, limit, e);
                }
            });
        }
    }

    /**
     * Fetches featured songs with the same cache-first shape as queryByMostRecent. The fixed keys
     * mean the cache is shared across type values.
     */
    public static void queryByFeatured(final String sessionId, final String type,
    final int offset, final int limit, final IModelSong callback)
    {
        String prefKeyP = "SHARED_FEATURED_PLAYLIST";
        String prefKeyT = "SHARED_FEATURED_PLAYLIST_LAST_UPDATE_TS";
        // The window must lie fully inside the cached list for a hit; otherwise the network is
        // used.
        List<Item> results = readPlaylistCache(prefKeyP, prefKeyT, offset, limit);
        if (results != null)
        {
            Runnable task = () -> callback.onSongQuery(results, offset, limit, null);
            new Handler().post(task);
        }
        else
        {
            PerformAsync.run(new Object[]{type, offset, limit}, new PerformAsync.IPerformAsync()
            {
                @Override
                public Object onPerformAsyncBackground(Object obj)
                {
                    Object[] objs = (Object[])obj;
                    String type = (String)objs[0];
                    int offset = (int)objs[1];
                    int limit = (int)objs[2];

                    String qrCode = Helper.readString("QR_CODE", "");
                    String geolock = general.GEOLOCK_ENABLED? "1": "0";

                    Uri uri = Uri.parse(APIHOST).buildUpon()
                    .appendQueryParameter("type", "featured")
                    .appendQueryParameter("query", type)
                    .appendQueryParameter("offset", "" + offset)
                    .appendQueryParameter("limit", "" + limit)
                    .appendQueryParameter("productId", Global.getProductId())
                    .appendQueryParameter("sessionId", sessionId)
                    .appendQueryParameter("geolock", geolock)
                    .appendQueryParameter("qrCode", qrCode)
                    .appendQueryParameter("ssid", Global.connectedSsid)
                    .appendQueryParameter("bssid", Global.connectedBssid)
                    .build();

                    HttpRequest.Result result = HttpRequest.get(uri.toString());
                    if(result.e != null)
                        return result.e;

                    List<Item> results = null;
                    if(result.data != null)
                    {
                        String response = new String(result.data);
                        try
                        {
                            JSONObject json = new JSONObject(response);
                            if(json.has("array"))
                                results = makeList(json.getJSONArray("array"),
                                R.string.featured_playlist_refresh_time_ms);
                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    return results;
                }

                @Override
                public void onPerformAsyncResult(Object callbackData, Object obj)
                {
                    int offset = (int)(((Object[])callbackData)[1]);
                    int limit = (int)(((Object[])callbackData)[2]);
                    Exception e = (obj instanceof Exception)? (Exception)obj: null;
                    List<Item> results = e == null ? (List<Item>)obj : null;
                    if(e == null)
                    {
                        ModelSong.writePlaylistCache(prefKeyP, prefKeyT,
                        R.string.featured_playlist_refresh_time_ms, results, offset);
                    }
                    if(callback != null)
                        callback.onSongQuery(results, offset, limit, e);
                }
            });
        }
    }




    /**
     * Deserializes the stored JSON list with Gson, or returns null when the key is absent. It does
     * not look at expiry; callers check that separately.
     */
    private static List<Item> readPlaylistCache(String prefKeyP)
    {
        String jsonResults = Helper.readString(prefKeyP, null);
        if (jsonResults != null)
        {
            // The anonymous TypeToken subclass keeps the generic List<Item> type, which erasure
            // would otherwise lose, so Gson builds Item objects rather than maps.
            Type listType = new TypeToken<List<Item>>()
            {}.getType();
            Gson gson = new Gson();
            return gson.fromJson(jsonResults, listType);
        }
        return null;
    }
    /**
     * Map form used by the title cache: search text to cached item list, or null when the key is
     * absent.
     */
    private static Map<String, List<Item>> readPlaylistCacheMap(String prefKeyP)
    {
        String jsonResults = Helper.readString(prefKeyP, null);
        if (jsonResults != null)
        {
            Type mapType = new TypeToken<Map<String, List<Item>>>()
            {}.getType();
            Gson gson = new Gson();
            return gson.fromJson(jsonResults, mapType);
        }
        return null;
    }
    /**
     * Removes only the list key, not its expiry key. A later read then finds no list and returns
     * null, which forces a fetch.
     */
    private static void clearPlaylistCache(String prefKeyP)
    {
        Helper.removePref(prefKeyP);
    }
    /**
     * Removes each list key named in general.SHARED_ALL_PLAYLISTS.
     */
    public static void clearAllPlaylistsCache()
    {
        for (String prefKeyP : general.SHARED_ALL_PLAYLISTS)
        {
            ModelSong.clearPlaylistCache(prefKeyP);
        }
    }

    /**
     * Returns the cached slice offset to offset + limit, or null to make the caller fetch. It
     * returns null when the cache was never written, has expired or is too short.
     */
    private static List<Item> readPlaylistCache(String prefKeyP, String prefKeyT, int offset, int limit)
    {
        // 0 is the default when the expiry key was never written, which counts as no cache.
        long lastUpdateMs = Helper.readLong(prefKeyT, 0);
        if (lastUpdateMs == 0)
        {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        Timestamp now = new Timestamp(calendar.getTimeInMillis());

        Timestamp last = new Timestamp(lastUpdateMs);
        // The stored value is an absolute expiry written by writePlaylistCache as write time plus
        // the refresh span. Once it is in the past, the list is dropped and the caller refetches.
        if (last.before(now))
        {
            clearPlaylistCache(prefKeyP);
            return null;
        }

        List<Item> results = readPlaylistCache(prefKeyP);
        if (results != null && !results.isEmpty())
        {
            // With 40 cached items, offset 20 and limit 20 hit (items 20 to 39), but offset 30 and
            // limit 20 need 50 items and miss.
            if ((offset + limit) <= results.size())
            {
                // subList returns a view over the freshly deserialized list, not the stored JSON.
                return results.subList(offset, offset + limit);
            }
        }
        return null;
    }

    /**
     * Returns a slice of the cached results for one search text, or null to make the caller fetch.
     */
    private static List<Item> readQueryByTitleCache(String prefKeyP, String query, int offset, int limit)
    {

        Map<String, List<Item>> results = readPlaylistCacheMap(prefKeyP);
        // A missing map, an empty map or an unseen search text is a miss.
        if (results == null || results.isEmpty() || !results.containsKey(query))
        {
            return null;
        }
        List<Item> queryResults = null;
        queryResults = results.get(query);

        if (queryResults != null && !queryResults.isEmpty())
        {
            if ((offset + limit) <= queryResults.size())
            {
                // The first item's expiry stands for the whole entry. Only a rewrite of the page
                // at offset 0 moves it.
                long lastUpdateMs = queryResults.get(0).expireTimeMs;
                if (lastUpdateMs == 0)
                {
                    return null;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                Timestamp now = new Timestamp(calendar.getTimeInMillis());

                Timestamp last = new Timestamp(lastUpdateMs);
                if (last.before(now))
                {
                    // An expired entry is removed and the whole map is rewritten, so other search
                    // texts keep their cached lists.
                    results.remove(query);
                    String jsonResults = new Gson().toJson(results);
                    Helper.writeString(prefKeyP, jsonResults);
                    return null;
                }
                return queryResults.subList(offset, offset + limit);
            }
        }
        // A window that does not fit returns null without checking expiry, leaving the entry in
        // place.
        return null;
    }

    /**
     * Merges a fetched page into the cached playlist and pushes the expiry forward. A null or
     * empty page leaves both keys untouched. An empty cache is replaced by a page at offset 0; a
     * page at any other offset leaves both keys untouched. Otherwise the page is placed at offset,
     * replacing the cached items it overlaps and shifting any later items. When the cache is
     * shorter than offset, both keys are left untouched. With 20 cached items and a 20-item
     * page at offset 20, the cache grows to 40.
     */
    private static void writePlaylistCache(String prefKeyP, String prefKeyT, int refreshTimeResId, List<Item> results, int offset)
    {
        if (results == null || results.isEmpty())
        {
            return;
        }
        // The fetched page may include items already cached; the merge below replaces overlaps
        // instead of duplicating them.
        Context context = AppMain.getContext();
        List<Item> updateResults = readPlaylistCache(prefKeyP);
        
        // Both the list and its expiry go through one editor, so a single commit stores them
        // together.
        SharedPreferences prefs = context.getSharedPreferences("MyDioData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String jsonResults;
        if (updateResults == null || updateResults.isEmpty())
        {
            if (offset != 0)
            {
                return;
            }
            jsonResults = gson.toJson(results);
            editor.putString(prefKeyP, jsonResults);
        }
        else
        {
            // A cache exactly offset long is accepted: the cleared range is empty and the page is
            // appended at the end.
            if(updateResults.size() < offset)
            {
                return;
            }
            else{
                // With 40 cached items and a 20-item page at offset 10, items 10 to 29 are cleared
                // and the page is inserted there, leaving 40. With 30 cached items and a page at
                // offset 20, only items 20 to 29 are cleared, giving 40.
                updateResults.subList(offset, Math.min(offset + results.size(), updateResults.size())).clear();
                updateResults.addAll(offset,results);
            }
            jsonResults = gson.toJson(updateResults);
            editor.putString(prefKeyP, jsonResults);
        }
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The refresh span is a Remote Config value whose key is the named string resource.
        long refreshTimeMs = remoteConfig.getLong(context.getString(refreshTimeResId));


        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The span is applied in whole seconds, so 3600000 ms gives an expiry one hour ahead and
        // 1500 ms gives one second. A value of 0 makes the cache expire immediately, so the next
        // read refetches.
        calendar.add(Calendar.SECOND, (int)(refreshTimeMs/1000));
        Timestamp ts = new Timestamp(calendar.getTimeInMillis());

        // Every page written pushes the expiry of the whole list forward, including pages after
        // the first.
        editor.putLong(prefKeyT, ts.getTime());
        // commit writes synchronously on the current thread, so a read right after this sees the
        // new data.
        editor.commit();
    }

    /**
     * Adds a page of title results under its query in the shared map and rewrites the whole map.
     * Placing a page by offset follows the same rules as writePlaylistCache. No separate
     * expiry is written; each item carries the expireTimeMs set by makeList.
     */
    private static void writeQueryByTitleCache(String prefKeyP, List<Item> results, String query, int offset)
    {
        if (results == null || results.isEmpty())
        {
            return;
        }

        Map<String, List<Item>> updateResults = readPlaylistCacheMap(prefKeyP);
        // A later page for a search text with no entry is dropped; this also covers a missing map
        // when offset is non-zero.
        if (offset != 0 && (updateResults == null || !updateResults.containsKey(query)))
        {
            return;
        }
        Gson gson = new Gson();
        String jsonResults;
        // A missing or empty map is replaced by a new one holding only this search text.
        if (updateResults == null || updateResults.isEmpty())
        {
            updateResults = new HashMap<>();
            updateResults.put(query, results);
            jsonResults = gson.toJson(updateResults);
            Helper.writeString(prefKeyP, jsonResults);

        }
        else
        {
            // A new search text reaches here only with offset 0, because the check above returned
            // for any other offset.
            if(!updateResults.containsKey(query))
            {
                updateResults.put(query,results);
            }
            else
            {
                List<Item> queryResults = updateResults.get(query);
                if(queryResults.size() < offset)
                {
                    return;
                }
                else
                {
                    // Same merge as writePlaylistCache: 20 cached items and a 20-item page at
                    // offset 10 clear items 10 to 19 and insert 20, giving 30.
                    queryResults.subList(offset, Math.min(offset + results.size(), queryResults.size())).clear();
                    queryResults.addAll(offset, results);
                }
                // The list was already changed in place, so this put stores the same object again.
                updateResults.put(query, queryResults);
            }
            // The whole map is serialized on every write. Within this class an entry leaves only
            // when a read finds it expired.
            jsonResults = gson.toJson(updateResults);
            Helper.writeString(prefKeyP, jsonResults);
        }
    }


    /**
     * Converts a JSON array of songs into Items, all stamped with one expiry of now plus the
     * configured refresh span. A JSONException from a non-object element or a wrong-typed field
     * propagates, and the caller then treats the whole page as null.
     */
    private static List<Item> makeList(JSONArray array, int refreshTimeResId) throws JSONException
    {
        List<Item> results = new ArrayList<>();
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        long refreshTimeMs = remoteConfig.getLong(AppMain.getContext().getString(refreshTimeResId));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.SECOND, (int)(refreshTimeMs/1000));
        Timestamp ts = new Timestamp(calendar.getTimeInMillis());
        // Computed once so every item in a page shares the same expiry, which the title cache
        // relies on when it checks only the first item.
        long ts2 = ts.getTime();

        for(int i = 0; i < array.length(); i ++)
        {
            JSONObject obj = array.getJSONObject(i);
            Item item = new Item();
            item.expireTimeMs = ts2;
            // Each key is optional: an absent key leaves the field at 0 or null instead of
            // failing.
            if(obj.has("songId")) item.songId = obj.getInt("songId");
            if(obj.has("title")) item.title = obj.getString("title");
            if(obj.has("artist")) item.artist = obj.getString("artist");
            if(obj.has("song")) item.uriSong = obj.getString("song");
            if(obj.has("poster")) item.urlPoster = obj.getString("poster");
            if(obj.has("rec")) item.countRec = obj.getInt("rec");
            // The server's "view" count is stored in listen, "rec" in countRec, "song" in uriSong
            // and "poster" in urlPoster.
            if(obj.has("view")) item.listen = obj.getInt("view");
            if(obj.has("vocalPos")) item.vocalPos = obj.getInt("vocalPos");
            if(obj.has("subscription")) item.subscription = obj.getString("subscription");
            if(obj.has("like")) item.like = obj.getInt("like");
            // progress always starts at 0 for freshly fetched items.
            item.progress = 0;


            results.add(item);
        }

        return results;
    }

    /**
     * One song row as parsed by makeList and as stored in the preference caches through Gson, so
     * renaming a field changes the cached JSON.
     */
    public static class Item
    {
        public int songId;
        public String title, artist, urlPoster, uriSong;
        public int countLike, countRec, listen, like, vocalPos, progress;
        public String subscription;
        /**
         * Absolute epoch milliseconds after which a cached copy of this item counts as stale.
         */
        public long expireTimeMs;

        /**
         * Two items are equal when their songId matches, whatever their other fields hold.
         */
        @Override
        public boolean equals(Object obj)
        {
            Item that = (Item)obj;
            return that.songId == this.songId;
        }

        @Override
        public String toString()
        {
            return "Item{" +
            "songId=" + songId +
            ", title='" + title + '\'' +
            ", artist='" + artist + '\'' +
            ", urlPoster='" + urlPoster + '\'' +
            ", uriSong='" + uriSong + '\'' +
            ", countLike=" + countLike +
            ", countRec=" + countRec +
            ", listen=" + listen +
            ", like=" + like +
            ", vocalPos=" + vocalPos +
            ", progress=" + progress +
            ", subscription='" + subscription + '\'' +
            ", expireTimeMs=" + expireTimeMs +
            '}';
        }
    }

    /**
     * One ad from getExtraInfo, with the HLS stream URL and an advertiser link that is empty when
     * the server gave none.
     */
    public static class Ads
    {
        public int adsId;
        public String urlHls;
        public String advertiserUrl;

        /**
         * Two ads are equal when their adsId matches.
         */
        @Override
        public boolean equals(Object obj)
        {
            Ads that = (Ads)obj;
            return that.adsId == this.adsId;
        }

        @Override
        public String toString()
        {
            return "Ads{" +
            "adsId=" + adsId +
            ", advertiseUrl='" + advertiserUrl + '\'' +
            ", urlHls='" + urlHls + '\'' +
            '}';
        }
    }

    /**
     * Base URL for every request in this class. The "type" query parameter selects which lookup
     * the server performs.
     */
    private static final String APIHOST = general.apiHost + "/QuerySong";
}
