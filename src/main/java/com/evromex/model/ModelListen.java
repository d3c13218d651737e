/*
 * Fetches recording feeds, clip lists and direct URLs from one QueryRecording endpoint and passes
 * the results to callbacks supplied by the caller. Each query method builds a GET URL whose "type"
 * parameter selects the operation. It runs the request through PerformAsync, or HttpRequestAsync
 * for getDirectUrl, and splits the result into either a list or an Exception before calling the
 * listener. makeList and makeListClips turn the JSON "array" of a response into Item or ItemClips
 * objects. queryTopFeeds also uses a SharedPreferences cache: readTopFeedsCache serves a page when
 * the stored list covers it and has not expired, and otherwise writeTopFeedsCache merges the
 * network page into the stored list and sets a new expiry time.
 */
package com.evromex.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.library.HttpRequest;
import com.evromex.library.HttpRequestAsync;
import com.evromex.library.PerformAsync;
import com.evromex.mydiosingapp.AppMain;
import com.evromex.mydiosingapp.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelListen {
    /**
     * One feed entry as built by makeList. nameId holds the JSON "userId", time holds a
     * relative-time string rather than a raw date, and hasVideo is "Yes", "No" or null when the
     * JSON lacks that key. Gson also writes these objects into the top-feeds cache by field name,
     * so renaming a field changes the stored JSON, and lists stored earlier would no longer fill
     * the renamed field.
     */
    public static class Item {
        public int nameId;
        public String name;
        public String hasVideo;
        public String time;
        public String title;
        public int countListen;
        public int countLike;
        public int songId;
        public String urlPicSong;
        public int recordingId;
        public String urlRecording;
        public String urlProfile;
        public String urlHLS;
    }

    /**
     * Clip entry. clupUrl is filled from the JSON key "urlClip", and either field stays null when
     * its key is absent.
     */
    public static class ItemClips {
        public String clipId;
        public String clupUrl;
    }

    public interface OnGetClipsListener {
        void OnGetClips(List<ModelListen.ItemClips> list, Exception e);
    }

    /**
     * offset and limit are handed back unchanged with the list, so the caller can tell which page
     * arrived. On failure the list is null and the exception is set, but a response without an
     * "array" key gives a null list together with a null exception.
     */
    public interface IModelListen {
        void onQueryAll(List<ModelListen.Item> list, int i, int i2, Exception exc);
    }

    public interface IModelPlayListen {
        void onResult(List<ModelListen.Item> list, Exception exc);
    }

    public interface IModelListenGetDirect {
        void onGetDirect(String str, Exception exc);
    }

    public interface OnClipsDeletedListener {
        void OnClipsDeleted(List<ItemClips> list, Exception ex);

    }

    /**
     * Every request in this class goes to this one endpoint, and the "type" query parameter picks
     * the operation.
     */
    private static final String APIHOST = general.apiHost + "/QueryRecording";
    private static final String TAG = "ModelListen";

    /**
     * Loads one page of the "topfeeds" feed with no caching. offset and limit go to the background
     * step inside an Object[] and are unpacked again in the result step, so both halves see the
     * same values.
     */
    public static void queryAllFeeds(final int offset, final int limit, final IModelListen callback) {
        PerformAsync.run(new Object[]{Integer.valueOf(offset), Integer.valueOf(limit)}, new PerformAsync.IPerformAsync() {
            public Object onPerformAsyncBackground(Object param) {
                Object[] params = (Object[]) param;
                int offset = ((Integer) params[0]).intValue();
                int limit = ((Integer) params[1]).intValue();
                String sessionId = Global.sessionId;
                // Locale.US keeps the digits ASCII whatever the device locale. The same reqTime
                // string is both signed and sent as a parameter, so both must come from this one
                // value.
                String reqTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                String sig = Helper.genSignature(reqTime, Global.salt);
                HttpRequest.Result result = HttpRequest.get(Uri.parse(ModelListen.APIHOST).buildUpon().appendQueryParameter("type", "topfeeds").appendQueryParameter("sig", sig).appendQueryParameter("reqTime", reqTime).appendQueryParameter("sessionId", sessionId).appendQueryParameter("productId", Global.getProductId()).appendQueryParameter("offset", "" + offset).appendQueryParameter("limit", "" + limit).build().toString());
                // A transport error becomes the background result itself, and onPerformAsyncResult
                // tells it apart from a list with instanceof.
                if (result.e != null) {
                    return result.e;
                }
                List<Item> returnVal = null;
                if (result.data != null) {
                    String strResult = new String(result.data);
                    try {
                        JSONObject jsonObj = new JSONObject(strResult);
                        // Without an "array" key returnVal stays null, and the callback gets a
                        // null list with no exception.
                        if (jsonObj.has("array")) {
                            returnVal = ModelListen.makeList(jsonObj.getJSONArray("array"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return e;
                    }
                }
                return returnVal;
            }

            public void onPerformAsyncResult(Object param, Object result) {
                Object[] params = (Object[]) param;
                int offset = ((Integer) params[0]).intValue();
                int limit = ((Integer) params[1]).intValue();
                Exception e = null;
                List<Item> returnVal = null;
                if (result instanceof Exception) {
                    e = (Exception) result;
                } else {
                    returnVal = (List) result;
                }
                if (callback != null) {
                    callback.onQueryAll(returnVal, offset, limit, e);
                }
            }
        });
    }

    /**
     * Only the list key is removed and the expiry key stays, so a later read finds the same past
     * expiry and returns null again.
     */
    private static void clearTopFeedsCache(String feedSharedKey) {
        Helper.removePref(feedSharedKey);
    }

    /**
     * Decodes the whole stored list with Gson, using a TypeToken so the element type Item is kept.
     * Returns null when the key is absent.
     */
    private static List<Item> readTopFeedsCache(String feedSharedKey) {
        String readFeeds = Helper.readString(feedSharedKey, null);
        if (readFeeds != null) {
            Type listType = new TypeToken<List<Item>>() {
            }.getType();
            return (List) new Gson().fromJson(readFeeds, listType);
        }
        return null;
    }

    private static List<Item> readTopFeedsCache(String feedSharedKey, String feedsLastUpdateTsSharedKey, int offset, int limit) {
        // ts is an expiry moment, which writeTopFeedsCache stores as the save time plus the
        // refresh interval. A value of 0 means nothing was ever written, and the method returns
        // null.
        long ts = Helper.readLong(feedsLastUpdateTsSharedKey, 0);
        if (ts != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            Timestamp nowTimestamp = new Timestamp(calendar.getTimeInMillis());
            // Once that moment has passed the stored list is dropped and the caller goes to the
            // network. Example: saved at 10:00 with an interval of 3600000 ms, ts is 11:00, so a
            // read at 11:05 clears the cache.
            if (new Timestamp(ts).before(nowTimestamp)) {
                clearTopFeedsCache(feedSharedKey);
                return null;
            }
            List<Item> readFeeds = ModelListen.readTopFeedsCache(feedSharedKey);
            if (!(readFeeds == null || readFeeds.isEmpty())) {
                int offsetLimit = offset + limit;
                // A page is served only if the stored list covers all of it. Example: with 30
                // stored items, offset 20 and limit 10 give 30 <= 30 and return items 20 to 29,
                // while offset 25 gives 35 > 30 and returns null. The result is a subList view of
                // the freshly decoded list.
                if (offsetLimit <= readFeeds.size()) {
                    return readFeeds.subList(offset, offsetLimit);
                }
            }
        }
        return null;
    }

    /**
     * Merges a freshly fetched page into the stored list and moves the expiry time forward. A null
     * or empty page touches neither the list nor the expiry.
     */
    private static void writeTopFeedsCache(String feedsSharedKey, String feedsLastUpdateTsSharedKey, int refreshTimeResId, List<Item> feeds, int offset) {
        if (feeds != null && !feeds.isEmpty()) {
            List<Item> oldFeeds = ModelListen.readTopFeedsCache(feedsSharedKey);
            Context context = AppMain.getContext();
            SharedPreferences mDioPref = context.getSharedPreferences("MyDioData", 0);
            SharedPreferences.Editor prefEditor = mDioPref.edit();
            Gson gson = new Gson();
            if (oldFeeds == null || oldFeeds.isEmpty()) {
                // A first page fetched at a nonzero offset is not stored, since its items would
                // sit at lower positions than the offset they were fetched for.
                if (offset != 0) {
                    return;
                }
                prefEditor.putString(feedsSharedKey, gson.toJson(feeds));
            } else {
                // When the stored list is shorter than offset, the page is not stored, since its
                // items would sit at lower positions than the offset they were fetched for.
                if (oldFeeds.size() < offset) {
                    return;
                } else {
                    // This overwrites the stored items from offset onward that the page covers
                    // and appends the rest.
                    oldFeeds.subList(offset, Math.min(oldFeeds.size(), offset + feeds.size())).clear();
                    // Clearing before inserting keeps positions aligned with offsets. Example:
                    // with 20 stored items, offset 10 and a page of 15, indexes 10 to 19 are
                    // cleared because min(20, 25) is 20. The 15 new items then go in at 10,
                    // leaving 25. When offset equals the stored size nothing is cleared and the
                    // page is appended.
                    oldFeeds.addAll(offset, feeds);
                }
                prefEditor.putString(feedsSharedKey, gson.toJson(oldFeeds));
            }
            // The interval comes from Firebase Remote Config under the key named by the string
            // resource. It is read as milliseconds and cut to whole seconds for Calendar.add, so
            // 90500 ms becomes 90 s.
            long refreshIntervalMs = FirebaseRemoteConfig.getInstance().getLong(context.getString(refreshTimeResId));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.SECOND, (int) (refreshIntervalMs / 1000));
            Timestamp lastUpdateTs = new Timestamp(calendar.getTimeInMillis());
            // Each successful write stores a new expiry, so fetching any page extends the lifetime
            // of the whole stored list, including older pages.
            prefEditor.putLong(feedsLastUpdateTsSharedKey, lastUpdateTs.getTime());
            // commit applies both edits synchronously before returning, so the list and its expiry
            // are stored together before queryTopFeeds calls its callback.
            prefEditor.commit();
        }
    }

    /**
     * hasVideo selects both the cache keys and the request type. For the keys, 0 gives the
     * karaclip pair, -1 the karafun pair and any other value the karafie pair. For the type, -1
     * gives "karafun", positive values "karafie" and every other value "karaclip".
     */
    public static void queryTopFeeds(final int hasVideo, final int offset, final int limit, final IModelListen callback) {
        String tmpFeedsSharedKey;
        String tmpFeedsLastUpdateTsSharedKey;
        if (hasVideo == 0) {
            tmpFeedsSharedKey = "SHARED_KARACLIP_FEEDS";
            tmpFeedsLastUpdateTsSharedKey = "SHARED_KARACLIP_FEEDS_LAST_UPDATE_TS";
        } else if (hasVideo == -1) {
            tmpFeedsSharedKey = "SHARED_KARAFUN_FEEDS";
            tmpFeedsLastUpdateTsSharedKey = "SHARED_KARAFUN_FEEDS_LAST_UPDATE_TS";
        } else {
            tmpFeedsSharedKey = "SHARED_KARAFIE_FEEDS";
            tmpFeedsLastUpdateTsSharedKey = "SHARED_KARAFIE_FEEDS_LAST_UPDATE_TS";
        }
        // A cache hit skips the network request entirely.
        List<Item> tmpReadFeeds = ModelListen.readTopFeedsCache(tmpFeedsSharedKey, tmpFeedsLastUpdateTsSharedKey, offset, limit);
        if (tmpReadFeeds != null) {
            // The hit is posted through a Handler bound to the calling thread's Looper, so the
            // callback runs after queryTopFeeds returns, just as on the network path. Because new
            // Handler() needs that Looper, this method has to be called from a thread that has
            // one.
            new Handler().post(new Runnable() {
                public void run() {
                    callback.onQueryAll(tmpReadFeeds, offset, limit, null);
                }
            });
            return;
        }
        // Copied into final locals so the anonymous class below can capture them.
        final String feedsSharedKey = tmpFeedsSharedKey;
        final String feedsLastUpdateTsSharedKey = tmpFeedsLastUpdateTsSharedKey;
        PerformAsync.run(new Object[]{Integer.valueOf(offset), Integer.valueOf(limit)}, new PerformAsync.IPerformAsync() {
            public Object onPerformAsyncBackground(Object param) {
                Object[] params = (Object[]) param;
                int offset = ((Integer) params[0]).intValue();
                int limit = ((Integer) params[1]).intValue();
                String sessionId = Global.sessionId;
                String reqTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                String sig = Helper.genSignature(reqTime, Global.salt);
                String type = "karaclip";
                if (hasVideo == -1) {
                    type = "karafun";
                } else if (hasVideo > 0) {
                    type = "karafie";
                }
                HttpRequest.Result result = HttpRequest.get(Uri.parse(ModelListen.APIHOST).buildUpon().appendQueryParameter("type", type).appendQueryParameter("sig", sig).appendQueryParameter("reqTime", reqTime).appendQueryParameter("sessionId", sessionId).appendQueryParameter("offset", "" + offset).appendQueryParameter("limit", "" + limit).appendQueryParameter("productId", Global.getProductId()).build().toString());
                if (result.e != null) {
                    return result.e;
                }
                List<Item> returnVal = null;
                if (result.data != null) {
                    String strResult = new String(result.data);
                    try {
                        JSONObject jsonObj = new JSONObject(strResult);
                        if (jsonObj.has("array")) {
                            returnVal = ModelListen.makeList(jsonObj.getJSONArray("array"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // As in queryAllFeeds, a malformed body is reported as an error here.
                        // This keeps it out of the cache.
                        return e;
                    }
                }
                return returnVal;
            }

            public void onPerformAsyncResult(Object param, Object result) {
                Object[] params = (Object[]) param;
                int offset = ((Integer) params[0]).intValue();
                int limit = ((Integer) params[1]).intValue();
                Exception e = null;
                List<Item> returnVal = null;
                if (result instanceof Exception) {
                    e = (Exception) result;
                } else {
                    returnVal = (List) result;
                }
                // Only results without an error reach the cache. A null returnVal from a response
                // with no "array" also passes this check, but writeTopFeedsCache ignores it. The
                // cache is written before the callback runs, so the callback already sees the
                // merged list.
                if (e == null) {
                    ModelListen.writeTopFeedsCache(feedsSharedKey, feedsLastUpdateTsSharedKey, R.string.top_feeds_refresh_time_ms, returnVal, offset);
                }
                if (callback != null) {
                    callback.onQueryAll(returnVal, offset, limit, e);
                }
            }
        });
    }

    /**
     * Unlike the other queries, this one takes sessionId, reqTime and sig from the caller and
     * sends them as given.
     */
    public static void deleteClips(final String clips, final String sessionId, final String reqTime, final String sig, final OnClipsDeletedListener listener) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {

            public Object onPerformAsyncBackground(Object param) {
                HttpRequest.Result result = HttpRequest.get(Uri.parse(ModelListen.APIHOST).buildUpon().appendQueryParameter("type", "clipsdelete").appendQueryParameter("productId", Global.getProductId()).appendQueryParameter("clips", clips).appendQueryParameter("sessionId", sessionId).appendQueryParameter("reqTime", reqTime).appendQueryParameter("sig", sig).build().toString());
                if (result.e != null) {
                    return result.e;
                }
                List<ItemClips> returnVal = null;
                if (result.data != null) {
                    String strResult = new String(result.data);
                    try {
                        JSONObject jsonObj = new JSONObject(strResult);
                        if (jsonObj.has("array")) {
                            JSONArray array = jsonObj.getJSONArray("array");
                            returnVal = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                ItemClips item = new ItemClips();
                                JSONObject subObj = array.getJSONObject(i);
                                if (subObj.has("clipId")) {
                                    item.clipId = subObj.getString("clipId");
                                }
                                if (subObj.has("urlClip")) {
                                    item.clupUrl = subObj.getString("urlClip");
                                }
                                returnVal.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        // The list is created before the loop, so if parsing fails partway through
                        // the array, the items already added are still returned and no exception
                        // is reported.
                        e.printStackTrace();
                    }
                }
                return returnVal;
            }

            public void onPerformAsyncResult(Object param, Object result) {
                Exception ex = null;
                List<ItemClips> list = null;
                if (result instanceof Exception) {
                    ex = (Exception) result;
                } else {
                    list = (List) result;
                }
                if (listener != null) {
                    listener.OnClipsDeleted(list, ex);
                }
            }
        });
    }


    /**
     * Fetches the clips of one recording, sending recordingId as the "id" parameter.
     */
    public static void getClipsRecording(final String recordingId, final OnGetClipsListener listener) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {

            public Object onPerformAsyncBackground(Object param) {
                String sessionId = Global.sessionId;
                String reqTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                String sig = Helper.genSignature(reqTime, Global.salt);
                HttpRequest.Result result = HttpRequest.get(Uri.parse(ModelListen.APIHOST).buildUpon().appendQueryParameter("type", "clips").appendQueryParameter("sig", sig).appendQueryParameter("reqTime", reqTime).appendQueryParameter("sessionId", sessionId).appendQueryParameter("productId", Global.getProductId()).appendQueryParameter("id", recordingId).build().toString());
                if (result.e != null) {
                    return result.e;
                }
                List<ItemClips> returnVal = null;
                if (result.data != null) {
                    String strResult = new String(result.data);
                    try {
                        JSONObject jsonObj = new JSONObject(strResult);
                        if (jsonObj.has("array")) {
                            returnVal = ModelListen.makeListClips(jsonObj.getJSONArray("array"));
                        }
                    } catch (JSONException e) {
                        // makeListClips builds its own list, so a JSON error leaves returnVal
                        // null. The listener then gets a null list with a null exception, the same
                        // as for a response with no "array".
                        e.printStackTrace();
                    }
                }
                return returnVal;
            }

            public void onPerformAsyncResult(Object param, Object result) {
                Exception ex = null;
                List<ItemClips> list = null;
                if (result instanceof Exception) {
                    ex = (Exception) result;
                } else {
                    list = (List) result;
                }
                if (listener != null) {
                    listener.OnGetClips(list, ex);
                }
            }
        });
    }
    /**
     * Uses the same signed request and parsing as queryAllFeeds, but with "type" set to
     * "recording" and an "id". The IModelPlayListen callback gets no offset or limit back.
     */
    public static void queryByRecordingID(final String id, final int offset, final int limit, final IModelPlayListen callback) {
        PerformAsync.run(new Object[]{id, Integer.valueOf(offset), Integer.valueOf(limit)}, new PerformAsync.IPerformAsync() {
            public Object onPerformAsyncBackground(Object param) {
                Object[] params = (Object[]) param;
                String id = (String) params[0];
                int offset = ((Integer) params[1]).intValue();
                int limit = ((Integer) params[2]).intValue();
                String sessionId = Global.sessionId;
                String reqTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                String sig = Helper.genSignature(reqTime, Global.salt);
                HttpRequest.Result result = HttpRequest.get(Uri.parse(ModelListen.APIHOST).buildUpon().appendQueryParameter("type", "recording").appendQueryParameter("id", id).appendQueryParameter("sig", sig).appendQueryParameter("reqTime", reqTime).appendQueryParameter("sessionId", sessionId).appendQueryParameter("productId", Global.getProductId()).appendQueryParameter("offset", "" + offset).appendQueryParameter("limit", "" + limit).build().toString());
                if (result.e != null) {
                    return result.e;
                }
                List<Item> returnVal = null;
                if (result.data != null) {
                    String strResult = new String(result.data);
                    try {
                        JSONObject jsonObj = new JSONObject(strResult);
                        if (jsonObj.has("array")) {
                            returnVal = ModelListen.makeList(jsonObj.getJSONArray("array"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return e;
                    }
                }
                return returnVal;
            }

            public void onPerformAsyncResult(Object param, Object result) {
                Exception ex = null;
                List<Item> list = null;
                if (result instanceof Exception) {
                    ex = (Exception) result;
                } else {
                    list = (List) result;
                }
                if (callback != null) {
                    callback.onResult(list, ex);
                }
            }
        });
    }

    /**
     * Builds the "song" request with no sig, reqTime or sessionId parameters.
     */
    public static void queryBySongId(final String id, final int offset, final int limit, final IModelPlayListen callback) {
        PerformAsync.run(new Object[]{id, Integer.valueOf(offset), Integer.valueOf(limit)}, new PerformAsync.IPerformAsync() {
            public Object onPerformAsyncBackground(Object param) {
                Object[] params = (Object[]) param;
                String id = (String) params[0];
                int offset = ((Integer) params[1]).intValue();
                int limit = ((Integer) params[2]).intValue();
                HttpRequest.Result result = HttpRequest.get(Uri.parse(ModelListen.APIHOST).buildUpon().appendQueryParameter("type", "song").appendQueryParameter("id", id).appendQueryParameter("productId", Global.getProductId()).appendQueryParameter("offset", "" + offset).appendQueryParameter("limit", "" + limit).build().toString());
                if (result.e != null) {
                    return result.e;
                }
                List<Item> returnVal = null;
                if (result.data != null) {
                    String strResult = new String(result.data);
                    try {
                        JSONObject jsonObj = new JSONObject(strResult);
                        if (jsonObj.has("array")) {
                            returnVal = ModelListen.makeList(jsonObj.getJSONArray("array"));
                        }
                    } catch (JSONException e) {
                        // Here a JSON error is only logged, giving a null list with no exception,
                        // whereas queryByRecordingID reports it as an error.
                        e.printStackTrace();
                    }
                }
                return returnVal;
            }

            public void onPerformAsyncResult(Object param, Object result) {
                Exception ex = null;
                List<Item> list = null;
                if (result instanceof Exception) {
                    ex = (Exception) result;
                } else {
                    list = (List) result;
                }
                if (callback != null) {
                    callback.onResult(list, ex);
                }
            }
        });
    }

    /**
     * Resolves a direct URL for songId through HttpRequestAsync rather than PerformAsync. The body
     * is decoded explicitly as UTF-8, while the other methods use new String(byte[]) with the
     * default charset.
     */
    public static void getDirectUrl(int songId, IModelListenGetDirect callback) {
        HttpRequestAsync.get(Uri.parse(APIHOST).buildUpon().appendQueryParameter("type", "direct").appendQueryParameter("productId", Global.getProductId()).appendQueryParameter("id", "" + songId).build().toString(), null, (param, data, e) -> {
            // Declared outside the try so the value parsed inside it can be delivered after the
            // catch.
            String urlDirect;
            if (e != null) {
                callback.onGetDirect(null, e);
                return;
            }
            String strResult = null;
            try {
                strResult = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException encodingException) {
                encodingException.printStackTrace();
                callback.onGetDirect(null, encodingException);
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(strResult);
                String parsedUrl = null;
                // A response without "urlDirect" is not treated as an error: the callback gets a
                // null URL with a null exception.
                if (jsonObj.has("urlDirect")) {
                    parsedUrl = jsonObj.getString("urlDirect");
                }
                urlDirect = parsedUrl;
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                callback.onGetDirect(null, jsonException);
                return;
            }
            if (callback != null) {
                callback.onGetDirect(urlDirect, null);
            }
        });
    }

    /**
     * Each array element becomes an ItemClips, even when both keys are absent. An element that is
     * not an object throws JSONException, and the caller loses the whole list.
     */
    private static List<ItemClips> makeListClips(JSONArray array) throws JSONException {
        List<ItemClips> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ItemClips item = new ItemClips();
            if (obj.has("clipId")) {
                item.clipId = obj.getString("clipId");
            }
            if (obj.has("urlClip")) {
                item.clupUrl = obj.getString("urlClip");
            }
            list.add(item);
        }
        return list;
    }

    /**
     * name, title, countLike, countListen, recordingId, urlRecording, userId and songId are
     * required. getString and getInt throw JSONException when any of them is missing, so one bad
     * element fails the whole array. urlPP and urlPoster default to an empty string, while urlM3U8
     * and hasVideo stay null.
     */
    private static List<Item> makeList(JSONArray array) throws JSONException {
        List<Item> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            Item item = new Item();
            Date outDate = null;
            // Formatting the current time and parsing it back gives the current time cut to whole
            // seconds, because the pattern carries no milliseconds. This reference time is worked
            // out again for each element.
            String strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ").format(new Date());
            try {
                outDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ").parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Without an upload date the current time is used
            Date inDate = outDate;
            if (obj.has("dtUpload")) {
                inDate = Helper.convertTime(obj.getString("dtUpload"));
            }
            // The span runs from the upload time to the reference time, with one second as its
            // smallest unit, and gives a readable relative string. An item without "dtUpload"
            // compares the reference time with itself.
            String time = String.valueOf(DateUtils.getRelativeTimeSpanString(inDate.getTime(), outDate.getTime(), DateUtils.SECOND_IN_MILLIS, 524288));
            if (obj.has("urlPP")) {
                item.urlProfile = obj.getString("urlPP");
            } else {
                item.urlProfile = "";
            }
            item.name = obj.getString("name");
            item.title = obj.getString("title");
            item.countLike = obj.getInt("countLike");
            item.countListen = obj.getInt("countListen");
            item.time = time;
            item.recordingId = obj.getInt("recordingId");
            item.urlRecording = obj.getString("urlRecording");
            item.nameId = obj.getInt("userId");
            item.songId = obj.getInt("songId");
            if (obj.has("urlPoster")) {
                item.urlPicSong = obj.getString("urlPoster");
            } else {
                item.urlPicSong = "";
            }
            if (obj.has("hasVideo")) {
                // getBoolean also accepts the strings "true" and "false", but any other value
                // throws JSONException and fails the whole list.
                if (obj.getBoolean("hasVideo")) {
                    item.hasVideo = "Yes";
                } else {
                    item.hasVideo = "No";
                }
            }
            if (obj.has("urlM3U8")) {
                item.urlHLS = obj.getString("urlM3U8");
            }
            list.add(item);
        }
        return list;
    }
}
