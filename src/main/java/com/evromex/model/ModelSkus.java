/*
 * Fetches the list of Google subscription products from the Subscription endpoint and passes it to
 * a callback. The reply is mapped with Gson into GoogleSubscriptionInfo, and only its subscription
 * list is handed on. The request runs through PerformAsync, and the AsyncTask that call returns is
 * given back to the caller.
 */
package com.evromex.model;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.GsonBuilder;
import com.evromex.config.general;
import com.evromex.googlepay.GoogleSubscriptionInfo;
import com.evromex.googlepay.Subscription;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import java.util.List;

public class ModelSkus {
    private static final String APIHOST = general.apiHost + "/Subscription";
    private static final String TAG = "ModelSkus";

    public static class Item {
        public String sku;
    }

    /**
     * The callback gets one of three outcomes: the list with a null exception, the network
     * exception with a null list, or both null.
     */
    public static AsyncTask SkusInfoRequest(OnSkusInfoRequest callback) {
        AsyncTask task = PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object o) {
                HttpRequest.Result result = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("action", "google")
                        .build().toString());

                if (result.e != null) {
                    return result.e;
                }

                if (result.data != null) {
                    String string = new String(result.data);
                    // Gson returns null for an empty body, which leads to the both-null answer
                    // below.
                    GoogleSubscriptionInfo info = new GsonBuilder().create().fromJson(string, GoogleSubscriptionInfo.class);
                    if (info != null) {
                        return info.getSubscriptionList();
                    }
                }
                return null;
            }

            @Override
            public void onPerformAsyncResult(Object o, Object object) {
                List<Subscription> list = null;
                Exception exception = null;
                if (object instanceof Exception)
                    exception = (Exception)object;
                else {
                    list = (List<Subscription>) object;
                }

                if (callback != null)
                    callback.onSkusInfoRequested(list, exception);
            }
        });

        // Returned so that the caller holds the running task.
        return task;
    }

    public interface OnSkusInfoRequest {
        void onSkusInfoRequested(List<Subscription> list, Exception e);
    }
}
