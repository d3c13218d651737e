/*
 * Fetches the language list from the /Language endpoint and gives it to a listener as Language
 * objects, each holding a code and a display name. Unlike the other models, the background step
 * returns the raw JSONArray and the conversion happens in the result handler. As a result, the
 * listener always receives a non-null list.
 */
package com.evromex.model;

import android.net.Uri;
import android.os.AsyncTask;

import com.evromex.config.general;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelLanguage {
    private final static String TAG = "ModelLanguage";
    private final static String APIHOST = general.apiHost + "/Language";

    public interface IModelLanguage {
        void onQueryGet(List<Language> data, Exception e);
    }

    public static class Language {
        private String langCode;
        private String name;

        /**
         * Private, so only ModelLanguage creates instances, and only from server rows.
         */
        private Language(String langCode, String name) {
            this.langCode = langCode;
            this.name = name;
        }

        @Override
        public String toString() {
            // Returns the name, so a list widget that displays toString shows the display name
            // rather than the code.
            return this.name;
        }

        public String getLangCode() {
            return this.langCode;
        }

        public void setLangCode(String langCode) {
            this.langCode = langCode;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static AsyncTask queryLanguage(IModelLanguage callback) {
        return PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {

                // Starts as an empty array, so a missing body, a missing array key or a parse
                // error still yields an empty list rather than null.
                JSONArray jsonArray = new JSONArray();
                HttpRequest.Result res = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .build().toString());

                if (res.e != null) {
                    return res.e;
                }

                if (res.data != null) {
                    String response = new String(res.data);
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.has("array")) {
                            jsonArray = json.getJSONArray("array");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                return jsonArray;
            }

            @Override
            public void onPerformAsyncResult(Object param, Object result) {

                // Initialised to an empty list so that data stays non-null even when the request
                // failed.
                List<Language> data = new ArrayList<>();
                Exception e = null;

                if (result instanceof Exception) {
                    e = (Exception) result;
                } else {
                    if (result instanceof JSONArray) {
                        data = makeList((JSONArray) result);
                    }
                }

                if (callback != null) {
                    callback.onQueryGet(data, e);
                }

            }
        });

    }

    private static List<Language> makeList(JSONArray array) {
        List<Language> list = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); i++) {
                // Each row is itself an array such as ["en","English"], which gives langCode en
                // and name English; any extra entries in a row are ignored.
                JSONArray row = array.getJSONArray(i);
                list.add(new Language(row.getString(0), row.getString(1)));
            }
        } catch (JSONException e) {
            // a malformed row ends the list; rows read so far are kept
        }

        return list;
    }

}
