/*
 * Fetches a user's recordings page by page and deletes a recording through the QueryRecording
 * endpoint. Each call runs its HTTP request through PerformAsync and reports back through a small
 * callback interface. The background step builds a query-string URL, sends it and returns either
 * an Exception or the parsed value; the result step sorts these with instanceof before calling the
 * callback. Listing turns the JSON "array" into Item objects through makeList and signs its own
 * request from Global's session id and salt. deleteRecording sends the session id, request time
 * and signature its caller passes and returns the JSON reply as is.
 */
package com.evromex.model;

import android.net.Uri;
import android.os.AsyncTask;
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

public class ModelLibrary {

    private static final String TAG = "ModelLibrary";

    private static final String APIHOST = general.apiHost+"/QueryRecording";

    /**
     * Gets a page of items along with the offset and limit it was requested with, so the caller
     * can place the page without keeping its own record of the request.
     */
    public interface IModelLibrary {
        void onQueryAll(List<Item> result, final int offset, final int limit, Exception exception);
    }

    /**
     * Returns the task from PerformAsync.run, so the caller can hold or cancel it. The id, offset
     * and limit travel as the cookie array, which both steps unpack by position; the ints are
     * boxed into Integer there and unboxed by the (int) casts.
     */
    public static AsyncTask queryAllLibrary(String id, int offset, int limit, IModelLibrary callback) {
        return PerformAsync.run(new Object[]{id, offset, limit}, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object cookie) {
                Object[] arr = (Object[]) cookie;
                String id = (String) arr[0];
                int offset = (int) arr[1];
                int limit = (int) arr[2];
                String sessionId = Global.sessionId;
                // Request time is 14 digits, year through second on a 24-hour clock, and Locale.US
                // keeps the digits ASCII whatever the device locale. The signature is derived from
                // this exact string, so both must come from the same call.
                String reqTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                String sig = Helper.genSignature(reqTime, Global.salt);
                // appendQueryParameter encodes each value, so an id containing spaces or & stays a
                // single parameter.
                String url = Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "userid")
                        .appendQueryParameter("sig", sig)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("id", id)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("offset", offset + "")
                        .appendQueryParameter("limit", limit + "")
                        .build().toString();
                HttpRequest.Result result = HttpRequest.get(url);
                // Four outcomes: a transport error returns that exception; a body with "array"
                // returns the item list; a body without it returns null, which reaches the
                // callback as a null list and a null exception; no body and no error returns the
                // "nothing return" exception.
                if (result.e != null) {
                    return result.e;
                } else if (result.data != null) {
                    String data = new String(result.data);
                    try {
                        JSONObject jObj = new JSONObject(data);
                        if (jObj.has("array")) {
                            JSONArray jArray = jObj.getJSONArray("array");
                            // One malformed entry makes makeList throw, so the whole page fails
                            // with that JSONException rather than returning the entries parsed so
                            // far.
                            return makeList(jArray);
                        }
                        return null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return e;
                    }
                }
                return new Exception("nothing return");
            }

            @Override
            public void onPerformAsyncResult(Object cookie, Object result) {
                Object[] arr = (Object[]) cookie;
                String id = (String) arr[0];
                int offset = (int) arr[1];
                int limit = (int) arr[2];

                Exception exception = null;
                List<Item> list = null;
                // Anything that is not an Exception is taken as the list, including null, so the
                // callback can receive both arguments null.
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

    public interface IModelDelete {
        void onDelete(JSONObject result, Exception exception);
    }

    /**
     * Nothing is signed here: session id, request time and signature arrive already worked out.
     * The task from PerformAsync.run is not returned.
     */
    public static void deleteRecording(final String recordingId,
                                       final String sessionId,
                                       final String reqTime,
                                       final String sig,
                                       IModelDelete callback) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object cookie) {
                String url = Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "delete")
                        .appendQueryParameter("id", recordingId)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .build().toString();
                HttpRequest.Result result = HttpRequest.get(url);
                // An empty body is turned into an exception, so onDelete gets exactly one of json
                // and exception non-null. The JSON is handed over unread, and any status it
                // carries is for the caller to check.
                if (result.e != null) {
                    return result.e;
                } else if (result.data == null) {
                    return new Exception("Return null from server");
                } else {
                    String data = new String(result.data);
                    try {
                        return new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return e;
                    }
                }
            }

            @Override
            public void onPerformAsyncResult(Object cookie, Object result) {
                Exception exception = null;
                JSONObject json = null;
                if (result instanceof Exception) {
                    exception = (Exception) result;
                } else {
                    json = (JSONObject) result;
                }
                if (callback != null) {
                    callback.onDelete(json, exception);
                }
            }
        });
    }

    /**
     * Items are equal when their recordingId strings match, and hashCode follows the same string,
     * so copies of one recording collapse in a HashSet and List.contains finds them by id.
     */
    public static class Item {
        public String urlPP, name, title, isRead, localFile;
        public int countLike, countListen;
        public String dtUpload;
        public String urlRecording;
        public String recordingId;
        public int userId;
        public int songId;
        public String urlPoster;
        public int status;

        @Override
        public boolean equals(Object o) {
            if (o instanceof Item) {
                Item it = (Item) o;
                return it.recordingId.equals(recordingId);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return recordingId == null ? 0 : recordingId.hashCode();
        }
    }

    /**
     * Builds one Item per array entry, in order. name, title, countLike, countListen, recordingId,
     * urlRecording, userId and songId are required: getString or getInt throws JSONException when
     * one is missing, ending the whole call. urlPP and urlPoster fall back to an empty string.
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
            // Turns the upload time into text relative to now at second resolution, so an entry
            // three hours old gives "3 hours ago". Spans of a week or more become a date with an
            // abbreviated month. A missing dtUpload uses the current time and reads as just
            // uploaded.
            it.dtUpload = String.valueOf(DateUtils.getRelativeTimeSpanString(d.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH));
            // The server's integer id is kept as text, so 42 becomes "42", the value equals and
            // hashCode compare.
            it.recordingId = String.valueOf(jObj.getInt("recordingId"));
            it.urlRecording = jObj.getString("urlRecording");
            it.userId = jObj.getInt("userId");
            it.songId = jObj.getInt("songId");
            if (jObj.has("urlPoster")) {
                it.urlPoster = jObj.getString("urlPoster");
            } else {
                it.urlPoster = "";
            }

            // These three are not read from the server: every new Item starts with status 1,
            // "unread" and no local file.
            it.status = 1;
            it.isRead = "unread";
            it.localFile = "";
            list.add(it);
        }
        return list;
    }
}
