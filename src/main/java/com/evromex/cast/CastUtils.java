/*
 * Wraps the Google Cast framework for the app. It looks up the shared cast context and current
 * session, attaches a custom message channel to the first connected session it finds, and sends
 * product names to the receiver as JSON on that channel. It also reports cast session events to
 * the app's API server in a background task and passes the outcome back through
 * INotifySessionToServer. Lookups return null instead of throwing and send failures are swallowed,
 * so callers must check for null and cannot learn whether a message arrived.
 */
package com.evromex.cast;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CastUtils {
    private static final String TAG = CastUtils.class.getSimpleName();

    /**
     * Returns the shared cast context, or null when obtaining it throws; the exception is
     * discarded.
     */
    public static CastContext getCastContext(Context c) {
        CastContext castContext = null;
        try {
            castContext = CastContext.getSharedInstance(c);
        } catch (Exception e) {}
        return castContext;
    }

    /**
     * Created once per process, on the first call that finds a connected session, and it stays set
     * after that session ends.
     */
    private static MydioCastChannel mydioCastChannel;

    public static CastSession getCastSession(Context context) {
        try {
            CastContext castContext = getCastContext(context);
            // Returns null when there is no context, session manager or current session; a session
            // that exists but is not connected is still returned.
            if (castContext == null || castContext.getSessionManager() == null
                    || castContext.getSessionManager().getCurrentCastSession() == null) {
                return null;
            }
            CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
            // The channel registers only while it is unset, so later calls and later sessions
            // reuse the existing channel without registering it again.
            if (mydioCastChannel == null && castSession != null && castSession.isConnected()) {
                try {
                    mydioCastChannel = new MydioCastChannel();
                    castSession.setMessageReceivedCallbacks(mydioCastChannel.getNamespace(), mydioCastChannel);
                } catch (IOException e) {}
            }
            return castSession;
        } catch (NullPointerException e) {
            // A null pointer hit while reading the session is logged and reported as null.
            e.printStackTrace();
        }
        return null;
    }

    public static void setProduct(String product, Context context) {
        CastSession castSession = getCastSession(context);
        // Nothing is sent until a connected session has created the channel; this call can create
        // it, since it runs getCastSession first.
        if (mydioCastChannel != null && castSession != null) {
            try {
                String namespace = mydioCastChannel.getNamespace();
                CustomMessage customMessage = new CustomMessage();
                customMessage.setProduct(product);
                Gson gson = new GsonBuilder().create();
                // The product travels inside a CustomMessage serialized with Gson, on the
                // channel's custom namespace.
                String json = gson.toJson(customMessage);
                PendingResult<Status> statusPendingResult =
                        castSession.sendMessage(namespace, json);
                // The send status is not passed back to the caller.
                statusPendingResult.setResultCallback(status -> status.isSuccess());

            } catch (Exception e) {/* Ignore */}
        }
    }

    /**
     * Interface to communicate with server on start of sessionId
     */
    public interface INotifySessionToServer {
        void notifySessionStartResult(String status, Exception e);
    }

    /**
     * Built once from the configured API host when the class loads.
     */
    private static final String APIHOST = general.apiHost + "/Cast";

    /**
     * notify the API server of the session
     * @param action action of the session
     * @param castSessionId sessionId for the casting
     * @param receiverLabel label of the cast device
     * @param receiverFriendlyName Friendly name of the cast device
     * @param callback callback interface to communicate with server on start of sessionId
     */
    public static void notifyCastSession(String action, String castSessionId, String receiverLabel,
                                         String receiverFriendlyName, INotifySessionToServer callback) {

        //exclude B2B, GLAMZ and Booths from casting
        if (Global.isGlamz() || Global.isMydiosingBooth() || Global.isB2B())
            return;
        // The excluded modes above return before this point, so their callback is never invoked.
        // Otherwise the request runs in PerformAsync's background step and its result goes to
        // onPerformAsyncResult.
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object param) {
                // The timestamp and signature are made when the background step runs, not when the
                // method was called.
                String reqTime = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
                String sig = Helper.genSignature(reqTime, Global.salt);
                // Uri.Builder percent-encodes each query value; the product id and session id are
                // read from Global at send time.
                HttpRequest.Result getResult = HttpRequest.get(Uri.parse(APIHOST)
                        .buildUpon()
                        .appendQueryParameter("action", action)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("agent", "android")
                        .appendQueryParameter("castSessionId", castSessionId)
                        .appendQueryParameter("receiverLabel", receiverLabel)
                        .appendQueryParameter("receiverFriendlyName", receiverFriendlyName)
                        .appendQueryParameter("sessionId", Global.sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .build()
                        .toString());

                // The background result is one of three things: the request or parse exception,
                // the "success" field as a string, or "" when there is no body or no such field.
                if (getResult.e != null) {
                    return getResult.e;
                }
                if (getResult.data != null) {
                    // Body bytes are decoded with the platform default charset.
                    String strResponse = new String(getResult.data);
                    try {
                        JSONObject jObj = new JSONObject(strResponse);
                        String success = "";
                        if(jObj.has("success")) {
                            success = jObj.getString("success");
                        }
                        return success;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not a JSON object yields the JSONException as the result.
                        return e;
                    }
                }
                return "";
            }


            @Override
            public void onPerformAsyncResult(Object param, Object result) {
                Exception e = null;
                // Any exception result, from the request or from parsing, becomes e; a String
                // result leaves e null.
                if(result instanceof Exception) {
                    e = (Exception) result;
                }
                if (callback != null) {
                    // The status argument is the "success" value, or empty when there was none; a
                    // non-null exception tells the caller the request failed.
                    callback.notifySessionStartResult(result instanceof String ? (String) result : "", e);
                }
            }
        });

    }
}
