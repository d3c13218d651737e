/*
 * Looks up one song's details, first in a Gson-serialized preference cache keyed by song id. On a
 * miss or an expired entry it queries the QuerySong endpoint instead. The fetch adds the stored QR
 * code and the current Wi-Fi ssid and bssid to the query. It parses the response's array into
 * Items stamped with an expiry time taken from Firebase Remote Config. A non-empty result is
 * written back to the cache before the listener is called. The static errorCode is shared by all
 * calls and is reported with every network result.
 */
package com.evromex.model;

import android.net.Uri;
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

public class QuerySongOne {
    private static final String TAG         = "ModelSinger";
    private static final String APIHOST     = general.apiHost + "/QuerySong";
    /**
     * errorCode is set only when a response carries that key and is never reset here. A response
     * without it therefore reports the value left by an earlier call. Cache hits always report 0.
     */
    public  static int          errorCode   = 0;

    private static void clearSongCacheMap(String key) {
        Helper.removePref(key);
    }

    // Map<string id of song, Item>
    private static  Map<String, List<QuerySongOne.Item>>    readSongCacheMap(String key) {
        String json = Helper.readString(key, null);

        if (null != json) {
            Type type = new TypeToken<Map<String, List<QuerySongOne.Item>>>(){}.getType();
            return new Gson().fromJson(json, type);
        }

        return null;
    }

    /**
     * An entry counts as fresh while its first item's expireTimeMs is not before now; all items
     * from one fetch share that stamp. Expired entries are not removed here. They stay until the
     * next write for the same id replaces them.
     */
    private static  List<QuerySongOne.Item> readSongCache(String key, String id) {
        Map<String, List<QuerySongOne.Item>> songCache = readSongCacheMap(key);

        if (null != songCache && !songCache.isEmpty() && songCache.containsKey((id))) {
            List<QuerySongOne.Item> item = songCache.get(id);

            if (null != item && !item.isEmpty()) {
                long        timeExpired = item.get(0).expireTimeMs;
                Calendar    c = Calendar.getInstance();

                c.setTime(new Date());
                Timestamp now = new Timestamp(c.getTimeInMillis());

                if (new Timestamp(timeExpired).before(now)) {
                    return null;
                }

                return item;
            }
        }

        return null;
    }

    /**
     * Rewrites the whole map under key with id mapped to item. A null or empty list leaves the
     * cache untouched, so failed or empty fetches never overwrite a stored entry.
     */
    private static void writeSongCache(String key, List<QuerySongOne.Item> item, String id) {
        if (null != item && !item.isEmpty()) {
            Map<String, List<QuerySongOne.Item>>  songCache = readSongCacheMap(key);
            Gson gson = new Gson();

            if (null != songCache && !songCache.isEmpty()) {
                songCache.put(id, item);
                Helper.writeString(key, gson.toJson(songCache));
            } else {
                songCache = new HashMap<>();
                songCache.put(id, item);
                Helper.writeString(key, gson.toJson(songCache));
            }
        }
    }

    public static  class Item {
        public  String  song;
        public  int     rec;
        public  String  artist;
        public  String  title;
        public  int     songId;
        public  String  poster;
        public  int     listen;
        public  int     vocalPos;
        public  long    expireTimeMs;
    }

    public interface IModelQuery {
        void onQuery(List<Item> item, Exception error, int ecode);
    }

    /**
     * On a cache hit the listener is still called later, through a Handler on the calling thread,
     * and never inside this call. The no-argument Handler requires the calling thread to have a
     * Looper.
     */
    public static void querySongOne(String sessionId, String songId, IModelQuery listener) {
        List<Item> cache = readSongCache(general.SHARED_SONG_INFO, songId);

        if (null != cache) {
            Runnable r = () -> { if (null != listener) listener.onQuery(cache, null, 0); };
            new Handler().post(r);
            return;
        }

        PerformAsync.run(null, new PerformAsync.IPerformAsync() {

            @Override
            public Object onPerformAsyncBackground(Object param) {
                // When no QR code is stored, an empty qrCode parameter is sent.
                String                      qrCode = Helper.readString("QR_CODE", "");

                HttpRequest.Result r = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "one")
                        .appendQueryParameter("songId", songId)
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("qrCode", qrCode)
                        .appendQueryParameter("ssid", Global.connectedSsid)
                        .appendQueryParameter("bssid", Global.connectedBssid)
                        .build().toString());

                if (null != r.e) {
                    return r.e;
                }

                // list stays null when the body is null or has no array key. The listener then
                // receives (null, null, errorCode).
                List<Item> list = null;

                if (null != r.data) {
                    String      json    = new String(r.data);
                    JSONObject  obj     = null;

                    try {
                        obj = new JSONObject(json);

                        if (obj.has("array")) {
                            list = makeList(obj.getJSONArray("array"));
                        }

                        if (obj.has("errorCode")) {
                            errorCode = obj.getInt("errorCode");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed body becomes the returned exception. So does an array
                        // element that lacks a required key in makeList.
                        return e;
                    }
                }

                return list;
            }

            @Override
            public void onPerformAsyncResult(Object param, Object result) {
                Exception       e = null;
                List<Item>      item = null;

                if (result instanceof Exception) {
                    e = (Exception)result;
                } else {
                    item = (List<QuerySongOne.Item>)result;
                }

                // This runs before the listener on both branches. writeSongCache ignores the null
                // list from the error branch.
                writeSongCache(general.SHARED_SONG_INFO, item, songId);

                if (null != listener) {
                    listener.onQuery(item, e, errorCode);
                }
            }
        });
    }

    /**
     * The refresh time from Remote Config is in milliseconds and is cut to whole seconds. For
     * example, 90500 ms adds 90 seconds. Any value under 1000 ms sets the expiry to now, so the
     * cached entry is already stale on its next read.
     */
    private static List<Item>       makeList(JSONArray jarray) throws JSONException {
        List<Item>      list    = new ArrayList<>();
        FirebaseRemoteConfig config =  FirebaseRemoteConfig.getInstance();
        long time = config.getLong(AppMain.getContext().getString(R.string.query_song_info_refresh_time_ms));
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.SECOND, (int) (time / 1000L));
        Timestamp expiry = new Timestamp(c.getTimeInMillis());
        long timeExpired = expiry.getTime();

        for (int i = 0; i < jarray.length(); ++i) {
            JSONObject  o = jarray.getJSONObject(i);
            Item        item = new Item();

            item.expireTimeMs   = timeExpired;

            if (o.has("song")) {
                item.song = o.getString("song");
            }

            // These five keys are required. A missing one throws, and the caller then returns the
            // exception.
            item.rec        = o.getInt("rec");
            item.artist     = o.getString("artist");
            item.title      = o.getString("title");
            item.songId     = o.getInt("songId");

            if (o.has("poster")) {
                item.poster = o.getString("poster");
            }

            // listen is required as well; a missing one throws in the same way.
            item.listen     = o.getInt("listen");

            if (o.has("vocalPos")) {
                item.vocalPos = o.getInt("vocalPos");
            }

            list.add(item);
        }

        return list;
    }
}
