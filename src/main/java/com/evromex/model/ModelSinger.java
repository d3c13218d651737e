/*
 * Loads one page of recordings for a given id from the QueryRecording endpoint and turns each
 * entry into an Item ready for display. The GET is signed with the request time and salt, carries
 * the session held in Global, and runs through PerformAsync. The callback gets the list or the
 * exception, plus the offset and limit it asked with. Upload times are converted to text relative
 * to now while the page is parsed.
 */
package com.evromex.model;

import android.net.Uri;
import android.text.format.DateUtils;

import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelSinger {
    private static final String APIHOST = general.apiHost + "/QueryRecording";
    private static final String TAG = "ModelSinger";

    /**
     * offset and limit are sent as text and echoed back to the callback unchanged, so a caller can
     * tell which page an answer belongs to.
     */
    public static void queryAllSinger(String id, int offset, int limit, IModelSinger callback) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object o) {

                List<Item> list = null;
                // The session comes from Global here, not from stored preferences as in the report
                // requests.
                String sessionId = Global.sessionId;
                DateFormat dateFormat = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                String reqTime = dateFormat.format(new Date());
                String sig = Helper.genSignature(reqTime, Global.salt);

                HttpRequest.Result result = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "song")
                        .appendQueryParameter("sig", sig)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("id", id)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("offset", "" + offset)
                        .appendQueryParameter("limit", "" + limit)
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
                        // A parse error, including a missing required key inside makeList, reaches
                        // the callback as its exception.
                        return e;
                    }
                }
                // Null when the body is missing or has no "array"; the callback then gets no list
                // and no exception.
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
                    callback.onQueryAll(list, offset, limit, exception);
            }
        });
    }

    private static List<Item> makeList(JSONArray array) throws JSONException {
        List<Item> list = new ArrayList<>();

        for (int i = 0; i < array.length(); ++i) {
            JSONObject obj = array.getJSONObject(i);
            Item it = new Item();
            // Formatting now and parsing it back gives the current time cut to whole seconds. It
            // is recomputed for each entry and used as that entry's reference point.
            String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ").format(new Date());
            Date d = null;
            try {
                d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ").parse(s);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Date dt = null;
            if (obj.has("dtUpload")) {
                dt = Helper.convertTime(obj.getString("dtUpload"));
            } else {
                // With no dtUpload, the upload time equals now, so the span text describes a zero
                // difference.
                dt = d;
            }

            long m = d.getTime();
            long n = dt.getTime();
            // upload time relative to now, e.g. "5 min. ago"
            String uptodate = String.valueOf(DateUtils.getRelativeTimeSpanString(n, m, 1000, DateUtils.FORMAT_ABBREV_ALL));
            it.dtUpload = uptodate;
            // These keys are required. One missing key throws out of makeList, and the whole page
            // comes back as an error.
            it.countListen = obj.getInt("countListen");
            it.name = obj.getString("name");
            it.countLike = obj.getInt("countLike");
            it.urlPP = obj.getString("urlPP");
            it.recordingId = obj.getInt("recordingId");
            it.title = obj.getString("title");
            it.urlRecording = obj.getString("urlRecording");
            it.userId = obj.getInt("userId");
            it.songId = obj.getInt("songId");
            // A missing urlPoster becomes an empty string rather than null.
            if (obj.has("urlPoster")) {
                String ss = obj.getString("urlPoster");
                it.urlPoster = ss;
            }
            else {
                it.urlPoster = "";
            }

            list.add(it);
        }
        return list;
    }

    public static class Item {
        public int countListen;
        public String name;
        public int countLike;
        public String urlPP;
        public int recordingId;
        public String title;
        public String urlRecording;
        public int userId;
        public int songId;
        public String urlPoster;
        public String dtUpload;
    }

    public interface IModelSinger {
        void onQueryAll(List<Item> itemList, int offset, int limit, Exception e);
    }
}
