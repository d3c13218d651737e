/*
 * Runs a live user search against the QueryUser endpoint and delivers the matches to a callback
 * together with the query text. It follows the song search: an empty query gets an immediate empty
 * answer with no request. Otherwise a background GET runs through PerformAsync, and its result is
 * an exception, a list or null. The request carries only type, product id and query, with no
 * session or signature.
 */
package com.evromex.model;

import android.net.Uri;
import android.os.Handler;

import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelSearchUser {
    private static final String APIHOST = general.apiHost + "/QueryUser";
    private static final String TAG = "ModelUser";

    /**
     * Value to pass as action; it is sent as the type parameter.
     */
    public static String BY_NAME = "lite";

    public static void queryUser(String action, final String query, IModelLiteSearh callback) {
        // Same rules as the song search: query must be non-null, the calling thread needs a
        // Looper, and the callback must not be null on this path.
        if (query.isEmpty()) {
            Runnable runnable = () -> callback.onQuery(new ArrayList<Item>(), null, query);
            new Handler().post(runnable);
            return;
        }

        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object o) {
                List<Item> list = null;

                HttpRequest.Result result = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", action)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("query", query)
                        .build().toString());
                if (result.e != null) {
                    return result.e;
                }

                if (result.data != null) {
                    String string = new String(result.data);

                    try {
                        JSONObject obj = new JSONObject(string);
                        if (obj.has("array")) {
                            list = makeList(obj.getJSONArray("array"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return list;
            }

            @Override
            public void onPerformAsyncResult(Object o, Object object) {
                Exception exception = null;
                List<Item> list = null;
                if (object instanceof Exception) {
                    exception = (Exception) object;
                } else {
                    list = (List<Item>) object;
                }
                if (callback != null)
                    callback.onQuery(list, exception, query);
            }
        });

    }

    /**
     * Every field is optional, so only a non-object element can throw. A missing name stays null
     * and a missing userId stays 0.
     */
    private static List<Item> makeList(JSONArray array) throws JSONException {
        List<Item> list = new ArrayList<>();

        for (int i = 0; i < array.length(); ++i) {
            JSONObject obj = array.getJSONObject(i);
            Item item = new Item();
            if (obj.has("name")) {
                item.name = obj.getString("name");
            }

            if (obj.has("urlPP")) {
                item.urlPP = obj.getString("urlPP");
            } else {
                item.urlPP = null;
            }

            if (obj.has("userId")) {
                item.userId = obj.getInt("userId");
            }
            list.add(item);
        }
        return list;
    }

    public static class Item {
        public String name;
        public String urlPP;
        public int userId;
    }

    public interface IModelLiteSearh {
        void onQuery(List<Item> itemList, Exception e, String query);
    }
}
