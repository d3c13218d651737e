/*
 * Registers the device's FCM token with the API host's Messaging endpoint and caches the server's
 * reply in preferences for a period set in Firebase Remote Config. register picks a token (the
 * argument or the current FirebaseInstanceId token). It skips the network when the backend already
 * holds that token, a fresh cached reply exists, and Global.isGlamz() is false; otherwise it sends
 * the request from a PerformAsync background task. A parsed reply records the token under
 * BACKEND_FCM_TOKEN and goes through writeRegistrationObj, which sets the expiry that
 * readRegistrationCache later checks.
 */
package com.evromex.model;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;
import com.evromex.mydiosingapp.AppMain;
import com.evromex.mydiosingapp.R;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelMessaging {
    static final String TAG = "ModelMessaging";

    /**
     * Built once, when the class loads, from general.apiHost.
     */
    private static final String APIMESSAGING = general.apiHost + "/Messaging";
    private static String newToken;

    private static void clearRegistrationCache() {
        Helper.removePref("SHARED_REGISTRATION_OBJ");
    }

    /**
     * The stored timestamp is an expiry (write time plus refresh period), so the cache is returned
     * only while that time lies in the future; after it passes, the entry is removed and the next
     * register goes to the network. A missing timestamp reads as 0, always in the past, so the
     * entry is cleared. Unparsable JSON returns null but stays stored.
     */
    private static JSONObject readRegistrationCache() {
        long now;
        long timestamp;

        String registrationData = Helper.readString("SHARED_REGISTRATION_OBJ", null);
        if (registrationData == null) {
            return null;
        }

        timestamp = Helper.readLong("SHARED_REGISTRATION_OBJ_LAST_UPDATE_TS", 0);

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        now = new Timestamp(cal.getTimeInMillis()).getTime();

        Timestamp lastUpdate = new Timestamp(timestamp);
        Timestamp currentTs = new Timestamp(now);

        if (lastUpdate.before(currentTs)) {
            clearRegistrationCache();
            return null;
        }

        JSONObject jobj;
        try {
            jobj = new JSONObject(registrationData);
        } catch (JSONException e) {
            return null;
        }

        return jobj;
    }

    /**
     * Null or empty replies are not cached. The period is cut to whole seconds: 90500 ms becomes
     * 90 s, so the expiry is now plus 90 s; the int cast limits the period to Integer.MAX_VALUE
     * seconds.
     */
    private static void writeRegistrationObj(JSONObject obj) {
        if (obj == null || obj.length() == 0) {
            return;
        }

        Helper.writeString("SHARED_REGISTRATION_OBJ", obj.toString());

        long updatePeriodMilliSec = FirebaseRemoteConfig.getInstance().getLong(AppMain.getContext().getString(R.string.registration_refresh_time_ms));

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.SECOND, (int) (updatePeriodMilliSec / 1000L));

        Timestamp t2 = new Timestamp(cal.getTimeInMillis());
        Helper.writeLong("SHARED_REGISTRATION_OBJ_LAST_UPDATE_TS", t2.getTime());
    }

    /**
     * sessionId, reqTime and sig are passed through to the request unchanged, and callback may be
     * null. The early exits post through new Handler(), which needs a Looper on the calling
     * thread, so register must be called from a thread such as the main thread.
     */
    public static void register(final String token, String sessionId, String reqTime, String sig, boolean forceRegister, IModelMessaging callback) {
        if (token == null || token.isEmpty()) {
            // newToken is static and shared by every call in progress, so each call copies it
            // into a local before its background task starts.
            newToken = FirebaseInstanceId.getInstance().getToken();
            // With no token available, no request is made and the callback gets (null, null).
            if (newToken == null || newToken.isEmpty()) {
                if (callback != null) {
                    new Handler().post(() -> callback.onMessagingRegister(null, null));
                }
                return;
            } else {
                Helper.writeString("APP_FCM_TOKEN", newToken);
            }
        } else {
            newToken = token;
        }

        // check backend token
        String backendToken = Helper.readString("BACKEND_FCM_TOKEN", "");
        // Example: if the backend token is "abc", newToken is "abc" and forceRegister is false,
        // this is true; forceRegister or a different token sends a new request.
        boolean recentlyRegistered = !forceRegister && !backendToken.isEmpty() && backendToken.equals(newToken);

        JSONObject cached = readRegistrationCache();
        if (!Global.isGlamz() && recentlyRegistered && cached != null) {
            JSONObject obj = cached;
            if (callback != null) {
                new Handler().post(() -> callback.onMessagingRegister(obj, null));
            }
            return;
        }

        final String callToken = newToken;
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object o) {
                // send register data
                JSONObject metaData = new JSONObject();
                try {
                    metaData.put("MANUFACTURER", Build.MANUFACTURER);
                    metaData.put("MODEL", Build.MODEL);
                    metaData.put("BOARD", Build.BOARD);
                    metaData.put("RELEASE", Build.VERSION.RELEASE);
                    metaData.put("SDK_INT", Build.VERSION.SDK_INT);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Produces text such as "MANUFACTURER MODEL (BOARD) RELEASE (SDK_INT)", sending
                // the same device facts as metaData but in readable form.
                String osVersion = Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.BOARD + ") " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";

                String registeringToken = token;
                // When no token was passed, callToken is non-null here, because the empty case
                // returned above.
                if ((registeringToken == null || registeringToken.isEmpty()) && !callToken.isEmpty()) {
                    registeringToken = callToken;
                }

                Uri.Builder builder = Uri.parse(APIMESSAGING).buildUpon();
                builder.appendQueryParameter("action", "register");
                builder.appendQueryParameter("token", registeringToken);
                builder.appendQueryParameter("platform", "android");
                builder.appendQueryParameter("type", "fcm");
                builder.appendQueryParameter("osVersion", osVersion);
                builder.appendQueryParameter("metaData", metaData.toString());
                builder.appendQueryParameter("productId", Global.getProductId());
                builder.appendQueryParameter("sessionId", sessionId);
                builder.appendQueryParameter("reqTime", reqTime);
                builder.appendQueryParameter("sig", sig);
                builder.appendQueryParameter("appId", "YOUR_APP_ID");

                // A blocking call, made here because this method runs as the background half of
                // PerformAsync.
                HttpRequest.Result result = HttpRequest.get(builder.build().toString());
                if (result.e != null) {
                    return result.e;
                }

                JSONObject obj = null;
                // An empty response with no error yields null with no exception, so nothing is
                // cached and the callback gets (null, null).
                if (result.data != null) {
                    String jsStr = new String(result.data);

                    try {
                        obj = new JSONObject(jsStr);

                        // The token is recorded only after the reply parses, so a failed
                        // registration is retried on the next call.
                        Helper.writeString("BACKEND_FCM_TOKEN", callToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return e;
                    }
                }

                return obj;
            }

            @Override
            public void onPerformAsyncResult(Object o, Object o2) {
                JSONObject obj = null;
                Exception e = null;
                // The background step returns either an Exception or a JSONObject (possibly null),
                // and this splits it into the callback's two arguments.
                if (o2 instanceof Exception) {
                    e = (Exception) o2;
                } else {
                    obj = (JSONObject) o2;
                }

                if (e == null && obj != null) {
                    // Only successful replies reset the cache and its expiry.
                    writeRegistrationObj(obj);
                }

                if (callback != null) {
                    callback.onMessagingRegister(obj, e);
                }
            }
        });
    }

    public interface IModelMessaging {
        void onMessagingRegister(JSONObject object, Exception e);
    }
}
