/*
 * Loads one page of a user's recordings from the QueryRecording endpoint, parses them into Items
 * and hands them to a callback. The request is signed from Global's session id and salt.
 * PerformAsync carries id, offset and limit as a cookie array into a background step that fetches
 * and parses. A result step then separates an Exception from the list. Items here keep recordingId
 * as an int and define no equality of their own.
 */
package com.evromex.model;

import android.net.Uri;
import android.text.format.DateUtils;

import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelLibraryPeople {

    private static final String TAG = "ModelLibrary";

    private static final String APIHOST = general.apiHost+"/QueryRecording";

    public interface IModelLibrary {
        void onQueryAll(List<Item> result, final int offset, final int limit, Exception exception);
    }

    /**
     * Returns nothing, so the request cannot be cancelled through this method. Transport errors
     * and JSON parse failures reach the callback as an exception; an empty body and a body without
     * "array" end as a null list with a null exception.
     */
    public static void queryAllLibrary(String id, int offset, int limit, IModelLibrary callback) {
        PerformAsync.run(new Object[]{id, offset, limit}, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object cookie) {
                Object[] arr = (Object[]) cookie;
                String id = (String) arr[0];
                int offset = (int) arr[1];
                int limit = (int) arr[2];
                String sessionId = Global.sessionId;
                // Fourteen digits, year to second on a 24-hour clock, kept as ASCII digits by
                // Locale.US; the signature is computed from this same string, so both must be sent
                // together.
                String reqTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                String sig = Helper.genSignature(reqTime, Global.salt);
                // type "userid" selects listing by id; appendQueryParameter encodes each value, so
                // ids with reserved characters stay intact.
                String url = Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "userid")
                        .appendQueryParameter("sig", sig)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("id", id)
                        .appendQueryParameter("offset", offset + "")
                        .appendQueryParameter("limit", limit + "")
                        .build().toString();
                HttpRequest.Result result = HttpRequest.get(url);
                if (result.e != null) {
                    return result.e;
                } else if (result.data != null) {
                    String data = new String(result.data);
                    try {
                        JSONObject jObj = new JSONObject(data);
                        if (jObj.has("array")) {
                            JSONArray jArray = jObj.getJSONArray("array");
                            // A single entry lacking a required key throws inside makeList, so the
                            // page fails as a whole instead of arriving partly filled.
                            return makeList(jArray);
                        }
                    } catch (JSONException e) {
                        // The parse error is passed on to the callback as the exception.
                        e.printStackTrace();
                        return e;
                    }
                }
                return null;
            }

            @Override
            public void onPerformAsyncResult(Object cookie, Object result) {
                Object[] arr = (Object[]) cookie;
                String id = (String) arr[0];
                int offset = (int) arr[1];
                int limit = (int) arr[2];

                Exception exception = null;
                List<Item> list = null;
                // A null result falls into the list branch, giving the callback a null list and a
                // null exception. An empty array gives an empty, non-null list.
                if (result instanceof Exception) {
                    exception = (Exception) result;
                } else {
                    list = (List<Item>) result;
                }
                if (callback != null) {
                    callback.onQueryAll(list, offset, limit, exception);
                }
            }
        });
    }

    /**
     * Without equals or hashCode overrides, two Items for the same recording are distinct to
     * collections; match them by comparing recordingId.
     */
    public static class Item {
        public String urlPP, name, title, localFile;
        public int countLike, countListen;
        public String dtUpload;
        public String urlRecording;
        public int recordingId;
        public int userId;
        public int songId;
        public String urlPoster;
        public int status;
    }

    /**
     * name, title, countLike, countListen, recordingId, urlRecording, userId and songId must be
     * present or getString/getInt throws. urlPP and urlPoster default to an empty string when
     * absent.
     */
    private static List<Item> makeList(JSONArray jArray) throws JSONException {
        List<Item> list = new ArrayList<>();

        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jObj = jArray.getJSONObject(i);
            Item it = new Item();
            if (jObj.has("urlPP")) {
                it.urlPP = jObj.getString("urlPP");
            } else {
                it.urlPP = "";
            }
            it.name = jObj.getString("name");
            it.title = jObj.getString("title");
            it.countLike = jObj.getInt("countLike");
            it.countListen = jObj.getInt("countListen");
            Date d = null;
            if (jObj.has("dtUpload")) {
                String svrDate = jObj.getString("dtUpload");
                d = Helper.convertTime(svrDate);
            } else {
                d = new Date();
            }
            // Relative to now at second resolution, so an upload three hours old reads "3 hours
            // ago". With no dtUpload the current time is used, so the entry reads as just
            // uploaded.
            it.dtUpload = String.valueOf(DateUtils.getRelativeTimeSpanString(d.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH));
            it.recordingId = jObj.getInt("recordingId");
            it.urlRecording = jObj.getString("urlRecording");
            it.userId = jObj.getInt("userId");
            it.songId = jObj.getInt("songId");
            if (jObj.has("urlPoster")) {
                it.urlPoster = jObj.getString("urlPoster");
            } else {
                it.urlPoster = "";
            }

            // status and localFile are set locally and are not taken from the server.
            it.status = 1;
            it.localFile = "";
            list.add(it);
        }
        return list;
    }
}
