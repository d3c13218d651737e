/*
 * Requests one page of songs in a genre from the QuerySong endpoint and turns the response's
 * "array" into Item objects for a callback. queryByGenre sends paging, product and session values
 * along with the stored QR code and the connected SSID and BSSID from Global, and makeList maps
 * the server's short keys onto Item fields. Transport failures reach the callback as an exception,
 * while an unparsable body or one without "array" arrives as a null list with no exception.
 */
package com.evromex.model;

import android.net.Uri;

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

public class ModelRecomended
{
    private static final String TAG = "ModelSinger";
    private static final String APIHOST = general.apiHost+"/QuerySong";

    /**
     * Rows built by makeList fill only songId, title, artist, urnSong, urlPoster, countRec,
     * listen, vocalPos, subscription and progress; the other fields stay 0 or null.
     */
    public static class Item
    {
        public String title;
        public int songId;
        public int userId;
        public int recordingId;
        public String name;
        public String urlRecording;
        public String artist;
        public String urnSong;
        public String urlPoster;
        public String urlPP;
        public String dtUpload;
        public int countLike;
        public int countListen;
        public int countRec;
        public int listen;
        public int vocalPos;
        public int progress;
        public String subscription;
    }

    /**
     * Exactly one of songs and e is set on failure; on success songs may still be null when the
     * body held no usable array.
     */
    public interface IModelSong
    {
        void onQueryAll(List<Item> songs, int offset, int limit, Exception e);
    }

    /**
     * The offset and limit reported back are this method's own arguments, not values read from the
     * response.
     */
    public static void queryByGenre(final String sessionId, final int offset, final int limit, final IModelSong callback)
    {
        PerformAsync.run(null, new PerformAsync.IPerformAsync()
        {
            @Override
            public Object onPerformAsyncBackground(Object prms)
            {
                Object[] inputs = (Object[]) prms;
                String genre = (String) inputs[0];
                int offset = (int) inputs[1];
                int limit = (int) inputs[2];
                // The QR code falls back to an empty string when none is stored; it goes along
                // with the SSID and BSSID on every request.
                String qrcode = Helper.readString("QR_CODE", "");

                HttpRequest.Result result = HttpRequest.get(Uri.parse(APIHOST)
                        .buildUpon()
                        .appendQueryParameter("type","genre")
                        .appendQueryParameter("query",genre)
                        .appendQueryParameter("offset",""+offset)
                        .appendQueryParameter("limit",""+limit)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("qrCode", qrcode)
                        .appendQueryParameter("ssid", Global.connectedSsid)
                        .appendQueryParameter("bssid", Global.connectedBssid)
                        .build()
                        .toString());

                if (null != result.e)
                {
                    return result.e;
                }

                List<Item> list = null;
                if (null != result.data)
                {
                    String strBuffer = new String(result.data);

                    try
                    {
                        JSONObject jsonRoot = new JSONObject(strBuffer);
                        // A body without "array" leaves list null.
                        if (jsonRoot.has("array"))
                        {
                            list = makeList(jsonRoot.getJSONArray("array"));
                        }
                    }
                    catch (JSONException e)
                    {
                        // Parse errors are only logged, so the callback gets a null list and no
                        // exception; callers must treat that pair as an empty or failed page.
                        e.printStackTrace();
                    }
                }
                return list;
            }

            @Override
            public void onPerformAsyncResult(Object prms, Object result)
            {
                List<Item> list = null;
                Exception ex = null;

                if (result instanceof Exception)
                {
                    ex = (Exception)result;
                }
                else
                {
                    list = (List<Item>) result;
                }

                if (null != callback)
                {
                    callback.onQueryAll(list, offset, limit, ex);
                }
            }
        });
    }



    /**
     * Builds one Item per array element; a missing key leaves its field at the Java default.
     */
    private static List<Item> makeList(JSONArray array) throws JSONException
    {
        List<Item> list = new ArrayList<>();
        for (int i=0; i<array.length(); i++)
        {
            JSONObject jsonObj = array.getJSONObject(i);
            Item song = new Item();

            if (jsonObj.has("songId"))
            {
                song.songId = jsonObj.getInt("songId");
            }
            if (jsonObj.has("title"))
            {
                song.title = jsonObj.getString("title");
            }
            if (jsonObj.has("artist"))
            {
                song.artist = jsonObj.getString("artist");
            }
            // Server key "song" fills urnSong and "poster" fills urlPoster.
            if (jsonObj.has("song"))
            {
                song.urnSong = jsonObj.getString("song");
            }
            if (jsonObj.has("poster"))
            {
                song.urlPoster = jsonObj.getString("poster");
            }
            // "rec" fills countRec, and "view" fills listen rather than countListen.
            if (jsonObj.has("rec"))
            {
                song.countRec = jsonObj.getInt("rec");
            }
            if (jsonObj.has("view")) {
                song.listen = jsonObj.getInt("view");
            }
            if (jsonObj.has("vocalPos"))
            {
                song.vocalPos = jsonObj.getInt("vocalPos");
            }
            if (jsonObj.has("subscription"))
            {
                song.subscription = jsonObj.getString("subscription");
            }

            // progress starts at 0 for each new row.
            song.progress = 0;
            list.add(song);
        }
        return list;
    }

}
