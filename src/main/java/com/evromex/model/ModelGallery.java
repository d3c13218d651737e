/*
 * Uploads a clip file to the /Upload endpoint with progress reporting, and fetches the user's clip
 * list from /QueryUser. Upload passes the built URL and file name to PerformUploadRecordingAsync,
 * which drives the listener through onPre, onProgress and onUpload. getAllGallery runs a GET
 * through PerformAsync and parses clipId and urlClip rows. It also stores the server's total in
 * the static count field, which the result handler passes to the listener alongside the list.
 */
package com.evromex.model;

import android.net.Uri;

import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;
import com.evromex.library.PerformUploadRecordingAsync;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelGallery {
    private final static String TAG = "ModelGallery";
    private final static String APIHOST = general.apiHost + "/Upload";
    private final static String APIHOST_USER = general.apiHost + "/QueryUser";

    /**
     * Shared by every call and updated only when a reply has a count key, so a reply without one
     * leaves the previous total in place to be reported again.
     */
    public static int count = 0;

    public interface IModelUploadGallery {
        void onPre();

        void onProgress(int percent);

        void onUpload(Exception e, String response);
    }

    public interface IModelGallery {
        void onGetGallery(List<Item> data, Exception e, int count);
    }

    public static void Upload(String filename, String sessionId, String reqTime, String sig, IModelUploadGallery callback) {
        // filename is used twice: as a query parameter and as the file handed to the uploader.
        String url = Uri.parse(APIHOST).buildUpon()
                .appendQueryParameter("type", "clip")
                .appendQueryParameter("productId", Global.getProductId())
                .appendQueryParameter("filename", filename)
                .appendQueryParameter("sessionId", sessionId)
                .appendQueryParameter("reqTime", reqTime)
                .appendQueryParameter("sig", sig)
                .build().toString();

        PerformUploadRecordingAsync.task(url, filename, new PerformUploadRecordingAsync.IPerform() {
            @Override
            public void preExc() {
                callback.onPre();
            }

            @Override
            public void progressExc(int percent) {
                callback.onProgress(percent);
            }

            @Override
            public void postExc(Object result) {
                Exception e = null;
                String response = null;

                if (result instanceof Exception) {
                    e = (Exception) result;
                } else {
                    // The server reply is passed on as raw text; no JSON is parsed here.
                    response = (String) result;
                }

                if (callback != null) {
                    callback.onUpload(e, response);
                }
            }
        });

    }

    public static void getAllGallery(String sessionId, String reqTime, String sig, IModelGallery callback) {
        // No inputs are passed because the anonymous class captures sessionId, reqTime and sig
        // directly.
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object params) {
                HttpRequest.Result res = HttpRequest.get(Uri.parse(APIHOST_USER).buildUpon()
                        .appendQueryParameter("type", "clips")
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .build().toString());

                if (res.e != null) {
                    return res.e;
                }

                List<Item> list = null;
                if (res.data != null) {
                    String response = new String(res.data);
                    try {
                        JSONObject json = new JSONObject(response);
                        // Read before the array, so a malformed array still leaves the new count
                        // stored while list stays null.
                        if (json.has("count")) count = json.getInt("count");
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

                List<Item> data = null;
                Exception e = null;

                if (result instanceof Exception) {
                    e = (Exception) result;
                } else {
                    data = (List<Item>) result;
                }

                if (callback != null) {
                    // count is read from the static field at this moment, not taken from this
                    // call's own reply.
                    callback.onGetGallery(data, e, count);
                }

            }
        });
    }

    /**
     * Two items are equal when their clipId values match, including when both are null. urlClip
     * plays no part, so sets and contains checks treat clips with the same id as one.
     */
    public static class Item {
        public String clipId;
        /**
         * Declared as Object, but makeList only ever stores a String here.
         */
        public Object urlClip;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Item)) return false;
            Item item = (Item) obj;
            return clipId == null ? item.clipId == null : clipId.equals(item.clipId);
        }

        @Override
        public int hashCode() {
            return clipId == null ? 0 : clipId.hashCode();
        }
    }

    /**
     * A missing key leaves that field null. An element that is not an object throws, and
     * getAllGallery then reports a null list.
     */
    private static List<Item> makeList(JSONArray array) throws JSONException {
        List<Item> list = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);

            Item item = new Item();

            if (obj.has("clipId")) item.clipId = obj.getString("clipId");
            if (obj.has("urlClip")) item.urlClip = obj.getString("urlClip");

            list.add(item);
        }

        return list;
    }


}
