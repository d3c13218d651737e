/*
 * Fetches pages of friends' recordings from the /QueryRecording endpoint and keeps them in a local
 * cache with an expiry time. queryAllFeeds tries the cache first when asked and, if the cache
 * holds the whole requested page, posts it to the listener. Otherwise PerformAsync runs a signed
 * GET, makeList turns the JSON array into Item objects, and the result step merges the page into
 * the cache before calling the listener. The cache is one JSON list under a preference key plus a
 * second key holding the moment that list expires, set from a remote config value on each write.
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
import com.evromex.library.PerformAsync;
import com.evromex.mydiosingapp.AppMain;
import com.evromex.mydiosingapp.R;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 處理 Feed
 */
public class ModelFeeds{

    private static final String TAG = ModelFeeds.class.getSimpleName();
    private static final String APIHOST = general.apiHost+"/QueryRecording";

    /**
     * 單首熱門曲
     */
    public static class Item {
        public String urlProfile;
        public String name;
        public String title;
        public int countLike;
        public int countListen;
        /**
         * Relative age text, computed once when the list is built, so cached items keep the age
         * they had when fetched.
         */
        public String time;
        public boolean isLike;
        public int recordingId;
        public String urlRecording;
        public String urlPicSong;
        public int nameId;//user id
        public int songId; //song id
    }

    // 得到熱門金曲資料，即好友的錄音列表
    public static void queryAllFeeds(boolean fromCache, final String id, final int offset, final int limit,
                                                        final IModelFeed callback)
    {
        // A cache hit still calls back later: the Handler posts to the calling thread's Looper, so
        // the listener runs after queryAllFeeds returns, and that thread must have a Looper.
        if (fromCache) {
            List<ModelFeeds.Item> ret = readFriendsRecordingCache(general.SHARED_FRIENDS_RECORDING,
                                                            general.SHARED_FRIENDS_RECORDING_LAST_UPDATE_TS,
                                                            offset, limit);
            if (ret != null) {
                final List<ModelFeeds.Item> r = ret;

                Runnable runnable = () -> {
                    callback.onQueryAll(r, offset, limit, null);
                };

                Handler handler = new Handler();

                handler.post(runnable);

                return;
            }
        }

        // id, offset and limit travel as an Object[] and are unpacked by position in both steps,
        // so the order must stay the same.
        PerformAsync.run(new Object[] {id, offset, limit}, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object objects) {
                Object[] objs = (Object[]) objects;
                String id = (String) objs[0];
                int offset = (int) objs[1];
                int limit = (int) objs[2];
                String sessionId = Global.sessionId;
                // reqTime uses a fixed US locale so its digits are ASCII, and it is signed with
                // the shared salt into sig.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                String reqTime = dateFormat.format(new Date());
                String sig = Helper.genSignature(reqTime, Global.salt);

                Uri u = Uri.parse(APIHOST).buildUpon().
                        appendQueryParameter("type", "myfriends").
                        appendQueryParameter("id", id).
                        appendQueryParameter("sig", sig).
                        appendQueryParameter("reqTime", reqTime).
                        appendQueryParameter("sessionId", sessionId).
                        appendQueryParameter("productId", Global.getProductId()).
                        appendQueryParameter("offset", offset+"").
                        appendQueryParameter("limit", limit+"").build();

                HttpRequest.Result result = HttpRequest.get(u.toString());

                // Possible outcomes: a transport Exception; a JSONException from bad JSON or from
                // an entry missing a required key; a list; null when the reply has no array key;
                // null when the body is empty.
                if (result.e != null)
                    return result.e;

                if (result.data != null)
                {
                    String str = new String(result.data);
                    List<Item> list = null;

                    try {
                        JSONObject jsonObject = new JSONObject(str);

                        if (jsonObject.has("array")) {
                            list = makeList(jsonObject.getJSONArray("array"));
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        return ex;
                    }

                    return list;

                }

                return null;
            }

            @Override
            public void onPerformAsyncResult(Object objects, Object output) {
                Object[] objs = (Object[]) objects;
                String id = (String) objs[0];
                int offset = (int) objs[1];
                int limit = (int) objs[2];
                Exception e = null;
                List<Item> retList = null;

                if (output instanceof Exception)
                    e = (Exception)output;
                else
                    retList = (List<Item>) output;

                // Only error-free results are cached. writeFriendsRecordingCache ignores a null or
                // empty list, so an empty page neither clears nor extends the cache.
                if (e == null) {
                    writeFriendsRecordingCache(general.SHARED_FRIENDS_RECORDING,
                            general.SHARED_FRIENDS_RECORDING_LAST_UPDATE_TS,
                            R.string.friends_recording_refresh_time_ms, retList, offset);
                }

                if (callback != null)
                    callback.onQueryAll(retList, offset, limit, e);
            }
        });

    }

    private static void clearFriendsRecordingCache(String cacheKey) {
        Helper.removePref(cacheKey);
    }

    /**
     * Returns the whole cached list, or null when the key is unset; this overload does no expiry
     * check.
     */
    private static List<Item> readFriendsRecordingCache(String key) {
        String jsonString = Helper.readString(key, null);

        if (jsonString != null) {
            Type listType = new TypeToken<List<Item>>(){}.getType();
            List<ModelFeeds.Item> i = new Gson().fromJson(jsonString, listType);
            return i;
        }

        return null;
    }

    /**
     * keyTS holds the expiry moment, not the last fetch time, and 0 means it was never written.
     * Once the expiry has passed, the list is removed and null is returned, while keyTS stays
     * until the next write.
     */
    private static List<Item> readFriendsRecordingCache(String key, String keyTS,
                                                                int offset, int limit) {
        long ts = Helper.readLong(keyTS, 0);

        if (ts == 0)
            return null;

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        Timestamp nowTS = new Timestamp(cal.getTimeInMillis());
        Timestamp targetTS = new Timestamp(ts);

        if (targetTS.before(nowTS)) {
            clearFriendsRecordingCache(key);

            return null;
        }

        List<ModelFeeds.Item> commentList = readFriendsRecordingCache(key);

        // Serves only a fully cached page: with 25 cached items, offset 20 and limit 10 need 30,
        // so null is returned and the caller goes to the network. The page is a subList view of
        // the deserialized list.
        if (commentList != null && !commentList.isEmpty() && limit + offset <= commentList.size())
            return commentList.subList(offset, limit + offset);

        return null;
    }

    /**
     * New items replace the cached items from offset on. A page that would leave a gap, e.g.
     * offset 20 with 10 cached items, is not stored. A page of 10 fetched again at offset 0
     * replaces the old 10.
     */
    private static void writeFriendsRecordingCache(String key, String keyTS, int resourcesId,
                                                            List<ModelFeeds.Item> comment,
                                                            int offset) {
        if (comment != null && !comment.isEmpty()) {
            // The existing list is read without the expiry check, and the new page is merged into
            // it.
            List<ModelFeeds.Item> readCommentList = readFriendsRecordingCache(key);
            Context context = AppMain.getContext();
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("MyDioData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Gson gson = new Gson();

            if (readCommentList == null || readCommentList.isEmpty()) {
                if (offset != 0)
                    return;
                editor.putString(key, gson.toJson(comment));
            } else {
                if (readCommentList.size() < offset)
                    return;
                // Example: with 30 cached, offset 10 and 10 new items, items 10 to 19 are removed
                // and the new 10 are inserted there, keeping 20 to 29. At offset 25 with 10 new,
                // only 25 to 29 are removed, leaving 35 items.
                readCommentList.subList(offset,
                        Math.min(readCommentList.size(), offset + comment.size())).clear();
                readCommentList.addAll(offset, comment);

                editor.putString(key, gson.toJson(readCommentList));
            }

            FirebaseRemoteConfig f = FirebaseRemoteConfig.getInstance();
            // The remote config value is in milliseconds and is added as whole seconds, dropping
            // any remainder; e.g. 300000 puts the expiry five minutes from now.
            long milliSeconds = f.getLong(context.getString(resourcesId));

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.SECOND, (int) (milliSeconds / 1000));
            Timestamp toTS = new Timestamp(cal.getTimeInMillis());
            editor.putLong(keyTS, toTS.getTime());

            // commit stores the list and its expiry together, synchronously.
            editor.commit();
        }
    }

    // 製造列表
    private static List<Item> makeList(JSONArray jsonArray) throws JSONException {
        List<Item> returnList = new ArrayList<>();

        for (int i=0; i<jsonArray.length(); i++)
        {
           JSONObject jsonObject = jsonArray.getJSONObject(i);

           Item item = new Item();
           Date now = new Date();
           // Without dtUpload the upload time is taken as now, which gives a zero span.
           Date dt = jsonObject.has("dtUpload")?
                                         Helper.convertTime(jsonObject.getString("dtUpload")):now;
           // Both times share one now, and DateUtils formats their difference to the second in
           // abbreviated form.
           long ts = dt.getTime();
           long ts2 = now.getTime();
           //如: 3 hours ago, 3 days ago
           String time = DateUtils.getRelativeTimeSpanString(ts, ts2, DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();

           // JSON keys differ from field names here and below: urlPP fills urlProfile, userId
           // fills nameId, and urlPoster fills urlPicSong.
           item.urlProfile = jsonObject.has("urlPP")?jsonObject.getString("urlPP"):"";
           // These fields are read with get*. One missing field in any entry throws and discards
           // the whole list, and the caller then returns the exception. Only urlPP and urlPoster are
           // optional and default to "".
           item.name = jsonObject.getString("name");
           item.title = jsonObject.getString("title");
           item.countLike = jsonObject.getInt("countLike");
           item.countListen = jsonObject.getInt("countListen");
           item.time = time;
           item.recordingId = jsonObject.getInt("recordingId");
           item.urlRecording = jsonObject.getString("urlRecording");
           item.nameId = jsonObject.getInt("userId");
           item.songId = jsonObject.getInt("songId");
           item.urlPicSong = jsonObject.has("urlPoster")?jsonObject.getString("urlPoster"):"";

           returnList.add(item);
        }

        return returnList;
    }

    public interface IModelFeed
    {
        /**
         * Receives the list (null if nothing came back), the requested offset and limit, and e set
         * only on failure.
         */
        void onQueryAll(List<Item> list, int offset, int limit, Exception e);
    }
}
