/*
 * Records a listen of a song or of a recording at the Listen endpoint, with no listener. Both
 * methods build the same signed GET with a fixed type and the given id. They use the caller's
 * reqTime and sig and Global's product id. The background step returns the parsed JSON object or
 * an Exception, including an Exception when the body is null. The result step ignores the outcome,
 * so callers get no feedback.
 */
package com.evromex.model;

import android.net.Uri;

import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import org.json.JSONException;
import org.json.JSONObject;

public class _Listen {
    private static final String TAG     = "_Listen";
    private static final String APIHOST = general.apiHost + "/Listen";

    /**
     * Returns at once and reports neither success nor failure. reqTime and sig must already match
     * each other, since they are sent unchanged.
     */
    public static void addListenSong(final String songId, final String sessionId, final String reqTime, final String sig) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object param) {
                HttpRequest.Result r = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "song")
                        .appendQueryParameter("id", songId)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .build().toString());

                if (null != r.e) {
                    return r.e;
                }

                if (null != r.data) {
                    String json = new String(r.data);
                    try {
                        return new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON is returned as an exception, which is treated the same as
                        // a failed request.
                        return e;
                    }
                }

                // A null body is turned into an Exception, so the result step treats it like a
                // failed request.
                return new Exception("Return null from server");
            }

            @Override
            public void onPerformAsyncResult(Object param, Object result) {
                // Failures end here without being reported anywhere beyond the stack trace printed
                // for parse errors.
                if (result instanceof Exception) {
                    return;
                }

                JSONObject listen = (JSONObject) result;
            }
        });
    }

    /**
     * Same as addListenSong, but with type recording and recordingId sent as id.
     */
    public static void  addListenRecording(final String recordingId, final String sessionId, final String reqTime, final String sig) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object param) {
                HttpRequest.Result r = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "recording")
                        .appendQueryParameter("id", recordingId)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .build().toString());

                if (null != r.e) {
                    return r.e;
                }

                if (null != r.data) {
                    String json = new String(r.data);
                    try {
                        return new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return e;
                    }
                }

                return new Exception("Return null from server");
            }

            @Override
            public void onPerformAsyncResult(Object param, Object result) {
                if (result instanceof Exception) {
                    return;
                }

                JSONObject listen = (JSONObject) result;
            }
        });
    }
}
