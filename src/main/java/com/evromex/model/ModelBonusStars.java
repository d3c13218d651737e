/*
 * Notifies the Product API of a bonus action for the current product and passes back a share URL
 * from the reply. notify sends the session, time and signature parameters in a GET from
 * PerformAsync's background step, which returns an Exception, a parsed JSONObject or null. The
 * result step reduces each of these to a string for ModelBonusStarsCallback, using an empty string
 * whenever no URL can be read.
 */
package com.evromex.model;

import android.net.Uri;
import android.util.Log;

import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelBonusStars {
    private static final String TAG = ModelBonusStars.class.getSimpleName();

    private static final String APIHOST = general.apiHost + "/Product";

    public interface ModelBonusStarsCallback {
        void onNotifyCompleted(String shareAppUrl);
    }

    public static void notify(String action, String sessionId, String reqTime, String sig, String type, ModelBonusStarsCallback modelBonusStarsCallback) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {

            @Override
            public Object onPerformAsyncBackground(Object arg0) {

                // All five arguments are sent unchanged as query parameters, alongside the
                // productId from Global.
                Uri uri = Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("action", action)
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .appendQueryParameter("type", type)
                        .appendQueryParameter("productId", Global.getProductId())
                        .build();
                HttpRequest.Result result = HttpRequest.get(uri.toString());
                JSONObject resultObj = null;
                if (result.e != null) {
                    return result.e;
                }

                // A null body or a reply that is not JSON leaves resultObj null; the parse error
                // is only printed, not returned.
                if (result.data != null) {
                    String res = new String(result.data);
                    try {
                        JSONObject obj = new JSONObject(res);
                        resultObj = obj;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return resultObj;
            }

            @Override
            public void onPerformAsyncResult(Object arg0, Object result) {
                Exception e = null;
                // Transport errors reach the callback as an empty string, so the caller cannot
                // tell them from a reply without shareAppUrl.
                if (result instanceof Exception) {
                    e = (Exception) result;
                    modelBonusStarsCallback.onNotifyCompleted("");
                } else {
                    if (result instanceof JSONObject) {
                        try {
                            JSONObject resultJson = (JSONObject) result;
                            Log.i("JSONSHARE", " === " + resultJson);
                            if (resultJson.has("shareAppUrl")) {
                                String shareAppUrl = resultJson.getString("shareAppUrl");
                                modelBonusStarsCallback.onNotifyCompleted(shareAppUrl);
                            } else {
                                modelBonusStarsCallback.onNotifyCompleted("");
                            }
                            // Returning here skips the fallback below; if reading shareAppUrl
                            // throws, the catch falls through to it and the caller gets an empty
                            // string.
                            return;
                        } catch (Exception ex) {

                        }
                    }
                    modelBonusStarsCallback.onNotifyCompleted("");
                }

            }
        });
    }
}
