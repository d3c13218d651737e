/*
 * Runs one HTTP request on an AsyncTask and hands the body or an error back through
 * IHttpRequestAsync. get stores the caller's reference and callback, then starts the task with the
 * URL and method as params. doInBackground reads the whole body into memory and returns a Result.
 * onPostExecute calls back on the main thread with the same reference and either the bytes or the
 * exception.
 */
package com.evromex.library;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.evromex.mydiosingapp.AppMain;
import com.evromex.mydiosingapp.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class HttpRequestAsync extends AsyncTask<Object, Integer, Object> {
    public static final String TAG = "HttpRequestAsync";
    IHttpRequestAsync callback;
    final int BUFFER_SIZE = 10240;
    Object ref;

    public interface IHttpRequestAsync {
        void onHttpRequest(Object reference, byte[] result, Exception e);
    }

    /**
     * The reference plays no part in the request; it comes back unchanged, so one callback can
     * serve several requests. callback must be non-null, because onPostExecute calls it
     * unconditionally.
     */
    public static HttpRequestAsync get(String urlString, Object reference, IHttpRequestAsync callback){
        HttpRequestAsync task = new HttpRequestAsync();
        task.ref = reference;
        task.callback = callback;
        task.execute(urlString, "GET");
        return task;
    }

    class Result{
        Exception e;
        byte[] result;
    }

    @Override
    protected Object doInBackground(Object... params) {
        Result http = new Result();

        HttpURLConnection c = null;
        try {
            // The index order matches the execute call in get: URL first, method second.
            String urlString = (String) params[0];
            String method = (String) params[1];

            URL url = new URL(urlString);
            c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            InputStream is;
            // Any 2xx code reads the normal stream. Any other code reads the error body, if there is
            // one, and reaches the callback as an error carrying the status code.
            int code = c.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            if (ok) {
                is = new BufferedInputStream(c.getInputStream());
            } else {
                InputStream es = c.getErrorStream();
                is = new BufferedInputStream(es != null ? es : new ByteArrayInputStream(new byte[0]));
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            int c1;
            byte[] temp = new byte[0];
            while ((c1 = is.read(buffer)) > 0) {
                temp = join(temp, buffer, c1);
            }
            is.close();
            if (ok) {
                http.result = temp;
            } else {
                http.e = new Exception("HTTP " + code);
            }
        } catch (IOException e) {
            // Every I/O failure reaches the callback with one localized message instead of the
            // original. This includes a malformed URL, because MalformedURLException is an
            // IOException.
            e.printStackTrace();
            String msg = AppMain.getContext().getResources().getString(R.string.unabletoconnect);
            http.e = new IOException(msg);
        } catch (Exception e) {
            // Any other exception, such as a failed cast of params, is passed on unchanged.
            e.printStackTrace();
            http.e = e;
        } finally {
            if (c != null){
                c.disconnect();
            }
        }
        return http;
    }

    byte[] join(byte[] a1, byte[] a2, int length){
        int n1 = a1.length;
        byte[] ja = Arrays.copyOf(a1, a1.length + length);
        System.arraycopy(a2, 0, ja, n1, length);
        return ja;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Object result1) {
        Result result = (Result) result1;
        // Exactly one callback argument is non-null: the bytes on a 2xx reply, otherwise the
        // exception.
        if(result.e != null){
            callback.onHttpRequest(ref, null, result.e);
        }else{
            callback.onHttpRequest(ref, result.result, null);
        }
    }
}
