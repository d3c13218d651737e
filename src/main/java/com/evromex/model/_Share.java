/*
 * Fetches share data for a recording from the Share endpoint and hands the parsed JSON object or
 * an Exception to the listener. The request carries only the recording id and the product id, with
 * no session or signature.
 */
package com.evromex.model;

import android.net.Uri;

import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import org.json.JSONException;
import org.json.JSONObject;

public class _Share {
    private static final String TAG     = "_Share";
    private static final String APIHOST = general.apiHost + "/Share";

    public interface IModelShare {
        void onShare(JSONObject call, Exception error);
    }
    public static void queryShare(final String recordingId, final IModelShare listener) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object param) {
                HttpRequest.Result r = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("recordingId", recordingId)
                        .appendQueryParameter("productId", Global.getProductId())
                        .build().toString());

                if (null != r.e) {
                    return r.e;
                }
                if (null != r.data) {
                    String  json = new String(r.data);
                    try {
                        JSONObject obj = new JSONObject(json);
                        return obj;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return e;
                    }
                }
                // A null body is reported as an Exception. The listener therefore always gets
                // exactly one non-null argument, either the object or the error.
                return new Exception("Return null from server");
            }

            @Override
            public void onPerformAsyncResult(Object param, Object result) {
                Exception   e   = null;
                JSONObject  obj = null;
                if (result instanceof Exception) {
                    e = (Exception)result;
                } else {
                    obj = (JSONObject)result;
                }
                // A null listener does not stop the request; its result is simply dropped.
                if (null != listener) {
                    listener.onShare(obj, e);
                }
            }
        });
    }
}
