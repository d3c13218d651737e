/*
 * Fetches genre names from the /Genre endpoint through PerformAsync and gives them to a listener
 * as a string array. It returns the AsyncTask that PerformAsync.run gives back.
 */
package com.evromex.model;

import android.net.Uri;
import android.os.AsyncTask;

import com.evromex.config.general;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelGenre {
    private final static String TAG = "ModelGenre";
    private final static String APIHOST = general.apiHost + "/Genre";

    public interface IModelGenre {
        void onQueryGet(String[] data, Exception e);
    }

    public static AsyncTask queryGenre(IModelGenre callback) {
        return PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {

                HttpRequest.Result res = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .build().toString());

                if (res.e != null) {
                    return res.e;
                }

                // Stays null when the body is missing, unparsable or has no array key; e is null
                // in those cases too, so the listener must check data itself.
                String[] list = null;
                if (res.data != null) {
                    String response = new String(res.data);
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.has("array")) {
                            JSONArray array = json.getJSONArray("array");
                            list = makeList(array);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                return list;
            }

            @Override
            public void onPerformAsyncResult(Object param, Object result) {

                String[] data = null;
                Exception e = null;

                if (result instanceof Exception) {
                    e = (Exception) result;
                } else {
                    data = (String[]) result;
                }

                if (callback != null) {
                    callback.onQueryGet(data, e);
                }

            }
        });

    }

    /**
     * Converts each element with toString, so a string stays as it is, the number 3 becomes "3",
     * and a nested object becomes its JSON text. The result always has exactly array.length()
     * entries, and an empty array gives a zero-length array.
     */
    private static String[] makeList(JSONArray array) throws JSONException {
        String[] list = new String[array.length()];

        for (int i = 0; i < array.length(); i++) {
            list[i] = array.get(i).toString();
        }

        return list;
    }
}
