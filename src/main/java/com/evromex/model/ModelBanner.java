/*
 * Supplies today's banners for the current product, from a time-limited JSON cache in shared
 * preferences when possible and from the Banner API otherwise. getToday first asks
 * readBannerCache, which checks a stored expiry timestamp before decoding the list with Gson. On a
 * miss it fetches over HTTP in a PerformAsync background step and parses the reply with makeList.
 * A successful fetch is written back by writeBannerCache with a fresh expiry taken from Firebase
 * Remote Config, so the cache and network paths share the two preference keys.
 */
package com.evromex.model;

import android.content.Context;
import android.content.SharedPreferences;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelBanner {
    private static final String TAG = "ModelBanner";

    public static class Banner {
        public int bannerId;
        public String title;
        public String url;
        public String urlImage;
    }

    public static interface IOnGetToday {
        void onGetToday(List<Banner> list, Exception e);
    }

    /**
     * bannerId is required and a missing one throws JSONException; title, url and urlImage stay
     * null when absent.
     */
    private static List<Banner> makeList(JSONArray array)
            throws JSONException {
        List<Banner> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            Banner item = new Banner();
            item.bannerId = obj.getInt("bannerId");
            if (obj.has("title"))
                item.title = obj.getString("title");
            if (obj.has("url"))
                item.url = obj.getString("url");
            if (obj.has("urlImage"))
                item.urlImage = obj.getString("urlImage");
            list.add(item);
        }
        return list;
    }

    private static final String APIHOST = general.apiHost + "/Banner";

    private static void clearBannerCache() {
        Helper.removePref(general.SHARED_BANNER);
    }

    /**
     * The stored long is an expiry time, not a fetch time: 0 means nothing was cached, a time
     * before now clears the banner JSON and misses, and a missing or empty list also misses.
     */
    private static List<Banner> readBannerCache() {
        long fetchTS = Helper.readLong(general.SHARED_BANNER_LAST_UPDATE_TS, 0);
        if(fetchTS == 0) return null;

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        Timestamp timestampNow = new Timestamp(cal.getTimeInMillis());

        Timestamp timestampExp = new Timestamp(fetchTS);

        if(timestampExp.before(timestampNow)){
            // Only the banner JSON is removed; the expired timestamp remains and is compared again
            // on the next read.
            clearBannerCache();
            return null;
        }
        String bannerJson = Helper.readString(general.SHARED_BANNER, null);
        if(bannerJson == null) return null;

        Type bannerType = new TypeToken<List<Banner>>(){}.getType();
        Gson gson = new Gson();
        List<Banner> banners = gson.fromJson(bannerJson, bannerType);
        if(banners != null && !banners.isEmpty()){
            return banners;
        }

        return null;
    }

    private static void writeBannerCache(List<Banner> banners){
        // Null or empty lists are not stored, so an empty reply writes nothing and the next
        // getToday goes to the network again.
        if(banners == null || banners.isEmpty()) return;
        Context context = AppMain.getContext();
        SharedPreferences sp = context.getSharedPreferences(
                "MyDioData", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();

        Gson gson = new Gson();
        String bannerString = gson.toJson(banners);
        ed.putString(general.SHARED_BANNER, bannerString);


        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The remote value is read as milliseconds and cut to whole seconds before adding, so
        // 90500 ms becomes 90 seconds and the expiry is now plus 90 s.
        long cacheExpiry = mFirebaseRemoteConfig.getLong(context.getString(R.string.query_banner_refresh_time_ms));
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.SECOND, (int) (cacheExpiry / 1000) );
        Timestamp timestamp = new Timestamp(cal.getTimeInMillis());
        ed.putLong(general.SHARED_BANNER_LAST_UPDATE_TS, timestamp.getTime());

        // commit writes synchronously, so the banner JSON and its expiry are stored in one edit
        // before the method returns.
        ed.commit();
    }

    public static void getToday(IOnGetToday callback) {
        List<Banner> banners = readBannerCache();
        if(banners != null){
            // Even on a cache hit the callback is posted to a Handler on the calling thread's
            // Looper instead of run inline, so getToday returns before the callback fires and the
            // calling thread needs a Looper.
            Handler mainThread = new Handler();
            mainThread.post(() -> {
                callback.onGetToday(banners, null);
            });
            return;
        }
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {

            @Override
            public Object onPerformAsyncBackground(Object arg0) {

                Uri uri = Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("action", "today")
                        .appendQueryParameter("product", Global.getProductId())
                        .build();
                HttpRequest.Result result = HttpRequest.get(uri.toString());
                if (result.e != null) {
                    return result.e; // exception
                }

                List<Banner> list = null;

                // A null body gives a null list with no error, and so does a JSON reply without an
                // array key.
                if (result.data == null)
                    return list;

                String res = new String(result.data);
                try {
                    JSONObject obj = new JSONObject(res);
                    if (obj.has("array")) {
                        JSONArray array = obj.getJSONArray("array");
                        return makeList(array);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return e1;
                }

                return list;
            }

            @Override
            public void onPerformAsyncResult(Object arg0, Object result) {
                List<Banner> list = null;
                Exception e = null;

                if (result instanceof Exception) {
                    e = (Exception) result;
                } else {
                    list = (List<Banner>) result;
                }
                // Only error-free results are cached; writeBannerCache itself ignores null lists.
                if(e == null){
                    writeBannerCache(list);
                }
                callback.onGetToday(list, e);
            }

        });
    }

}
