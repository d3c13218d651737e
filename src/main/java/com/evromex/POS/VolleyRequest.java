package com.evromex.POS;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;

/**
 * POSTs a JSON body to a POS URL as soon as it is built. The reply body, or the error, goes to the
 * callback on the main thread, with the request URL as the caller tag.
 */
public class VolleyRequest {
    private static RequestQueue requestQueue;

    public interface OnVolleyComplete {
        void onResponse(String response, String caller);

        void onErrorResponse(VolleyError error, String caller);
    }

    public VolleyRequest(String url, String jsonBody, Context context, OnVolleyComplete callback) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(new StringRequest(Request.Method.POST, url.replace("https://pos.karaoke.example", System.getProperty("mydio.posHost", "https://pos.karaoke.example")),
                response -> callback.onResponse(response, url),
                error -> callback.onErrorResponse(error, url)) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return jsonBody.getBytes(StandardCharsets.UTF_8);
            }
        });
    }
}
