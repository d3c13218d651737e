/*
 * Runs a live song search against the QuerySong endpoint, by title or by artist, and reports the
 * matches to a callback. The callback also receives the query text, which lets a caller tell which
 * query an answer belongs to. An empty query is answered at once with an empty list and no
 * request. Otherwise the GET runs through PerformAsync, and the outcome comes back as a list, an
 * exception, or a null list with no exception.
 */
package com.evromex.model;

import android.net.Uri;
import android.os.Handler;

import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelSearchSong {
    private static final String APIHOST = general.apiHost + "/QuerySong";
    private static final String TAG = "ModelSearchSong";

    /**
     * Values for the type parameter; the caller picks one and it is sent unchanged.
     */
    public static String BY_TITLE = "litetitle";
    public static String BY_ARTIST = "liteartist";

    public static void queryTitle(String sessionId, String type, final String query, IModelLiteSearh callback) {
        // query must not be null. new Handler() binds to the calling thread's Looper, so this
        // method must run on a thread that has one, and on this path the callback is called
        // without a null check.
        if (query.isEmpty()) {
            Runnable runnable = () -> callback.onQuery(new ArrayList<Item>(), null, query);
            // Posting delays the empty answer until after queryTitle returns, the same order as
            // the network path.
            new Handler().post(runnable);
            return;
        }

        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object o) {
                List<Item> list = null;

                // Defaults to an empty QR code when none has been stored.
                String qrCode = Helper.readString("QR_CODE", "");
                HttpRequest.Result result = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", type)
                        .appendQueryParameter("query", query)
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("qrCode", qrCode)
                        .appendQueryParameter("ssid", Global.connectedSsid)
                        .appendQueryParameter("bssid", Global.connectedBssid)
                        .build().toString());
                if (result.e != null) {
                    return result.e;
                }

                if (result.data != null) {
                    String string = new String(result.data);

                    try {
                        JSONObject obj = new JSONObject(string);
                        // A reply without "array" leaves list null, so the callback then sees
                        // neither a list nor an exception.
                        if (obj.has("array")) {
                            list = makeList(obj.getJSONArray("array"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors, including a missing required key inside makeList, reach
                        // the callback as its exception.
                        return e;
                    }
                }
                return list;
            }

            @Override
            public void onPerformAsyncResult(Object o, Object object) {
                Exception exception = null;
                List<Item> list = null;
                try {
                    if (object instanceof Exception) {
                        exception = (Exception) object;
                    } else {
                        list = (List<Item>) object;
                    }
                } catch (Exception e) {

                }
                if (callback != null)
                    callback.onQuery(list, exception, query);
            }
        });
    }

    private static List<Item> makeList(JSONArray array) throws JSONException {
        List<Item> list = new ArrayList<>();

        for (int i=0; i<array.length(); ++i) {
            JSONObject obj = array.getJSONObject(i);
            Item item = new Item();
            // artist, title and songId are required. One missing key throws out of makeList, and
            // the whole result becomes that exception.
            item.artist = obj.getString("artist");
            item.title = obj.getString("title");
            item.songId = obj.getInt("songId");

            // Optional fields keep their defaults when absent: vocalPos stays 0 and subscription
            // stays null.
            if (obj.has("vocalPos"))
                item.vocalPos = obj.getInt("vocalPos");

            if (obj.has("subscription"))
                item.subscription = obj.getString("subscription");

            list.add(item);
        }
        return list;
    }

    public static class Item {
        public String artist;
        public String title;
        public int songId;
        public int vocalPos;
        public String subscription;
    }

    public interface IModelLiteSearh {
        void onQuery(List<Item> itemList, Exception e, String query);
    }
}
