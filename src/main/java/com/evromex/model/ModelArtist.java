/*
 * Fetches a page of artists from the Artist API with the ref action and hands the parsed list to a
 * callback. getReferral runs the HTTP GET and the JSON parsing in PerformAsync's background step,
 * which returns a list, null or an Exception. The result step then splits that Object back into
 * either a list or an error for IOnGetReferral, with the other argument left null.
 */
package com.evromex.model;

import android.net.Uri;

import com.evromex.config.general;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelArtist {
	static final String TAG = "ModelArtist";

	public static class ArtistItem {
		public int artistId;
		public String artist;
	}

	public static interface IOnGetReferral {
		void onGetReferral(List<ArtistItem> list, Exception e);
	}

	/**
	 * Throws JSONException if any element lacks artistId or artist, so one bad entry fails the
	 * whole page.
	 */
	private static List<ArtistItem> makeList(JSONArray array)
			throws JSONException {
		List<ArtistItem> list = new ArrayList<ArtistItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ArtistItem item = new ArtistItem();
			item.artistId = obj.getInt("artistId");
			item.artist = obj.getString("artist");
			list.add(item);
		}
		return list;
	}

	private static final String APIHOST = general.apiHost+"/Artist";

	public static void getReferral(String keyword, int offset, int limit,
			IOnGetReferral callback) {
		PerformAsync.run(null, new PerformAsync.IPerformAsync() {

			@Override
			public Object onPerformAsyncBackground(Object arg0) {
				// A null keyword is sent as an empty keyword, so the query parameter is still
				// present.
				String kw = keyword;
				if (kw == null)
					kw = "";
				// Offset and limit are sent as decimal text, so offset 20 with limit 10 adds
				// offset=20 and limit=10 to the query.
				Uri uri = Uri.parse(APIHOST).buildUpon()
						.appendQueryParameter("action", "ref")
						.appendQueryParameter("keyword", URLEncoder.encode(kw))
						.appendQueryParameter("offset", String.valueOf(offset))
						.appendQueryParameter("limit", String.valueOf(limit))
						.build();
				HttpRequest.Result result = HttpRequest.get(uri.toString());
				if (result.e != null) {
					return result.e; // exception
				}

				if (result.data == null || result.data.length == 0)
					return new Exception("No thing returns"); // exception

				String res = new String(result.data);
				try {
					JSONObject obj = new JSONObject(res);
					if (obj.has("array")) {
						JSONArray array = obj.getJSONArray("array");
						return makeList(array);
					}
					// A reply without an array key yields null, which reaches the callback as a
					// null list with no error.
					return null;
				} catch (JSONException e1) {
					e1.printStackTrace();
					return e1;
				}
			}

			@Override
			public void onPerformAsyncResult(Object arg0, Object result) {
				boolean isError = result instanceof Exception;
				List<ArtistItem> list = null;
				Exception e = null;
				if (isError) {
					e = (Exception) result;
				} else {
					list = (List<ArtistItem>) result;
				}

				callback.onGetReferral(list, e);
			}

		});
	}

}
