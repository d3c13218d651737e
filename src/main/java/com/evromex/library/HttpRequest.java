/*
 * Blocking HTTP helpers that report every outcome in a Result instead of throwing. get and the
 * one-argument post go through open, and post with a body goes through openWithBody, which sends
 * the string as JSON. Both read the whole response into memory with join and fill respCode, data
 * and contentType. upload sends form fields and one file through HttpMultipart and copies its
 * status, content type and body into a Result. Each call blocks the calling thread until the
 * response has been read.
 */
package com.evromex.library;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.evromex.mydiosingapp.AppMain;
import com.evromex.mydiosingapp.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

public class HttpRequest {
    /**
     * e is non-null exactly when the request failed. Fields that were filled before the failure,
     * such as respCode, may still hold values.
     */
    public static class Result {
        public String contentType;
        public byte[] data;
        public Exception e;
        public int respCode;
    }
    private static final String TAG = "HttpRequest";
    /**
     * Size of each read chunk; one read appends at most this many bytes to the collected body.
     */
    private static final int BUFFER_SIZE = 10240;

    public static Result get(String url) {
        return open("GET", url);
    }
    public static Result post(String url) {
        return open("POST", url);
    }

    public static Result post(String url, String data) {
        return openWithBody("POST", url, data);
    }

    // post json
    public static Result openWithBody(String method, String url, String data){
        // Sends data as a UTF-8 JSON body with the given method, then reads the reply. The body
        // has to be written after connect and before getResponseCode, because reading the response
        // code completes the request. A null data makes write throw, and that becomes the generic
        // connection error.
        Result result = new Result();
        HttpURLConnection conn = null;
        try {
            URL urlApi = new URL(url);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlApi.openConnection());
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestMethod(method);
            conn.setDoInput(true);
            // setDoOutput is what allows getOutputStream below; without it that call throws.
            conn.setDoOutput(true);
            // Limits only the connection attempt to 5000 ms.
            conn.setConnectTimeout(5000);
            conn.connect();

            OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            out.write(data);
            out.close();

            result.respCode = conn.getResponseCode();

            InputStream is;
            // Codes of 400 and above carry their body on the error stream; lower codes use the
            // normal input stream.
            if (result.respCode >= 400) {
                is = new BufferedInputStream(conn.getErrorStream());
            } else {
                is = new BufferedInputStream(conn.getInputStream());
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            int c;
            byte[] results = new byte[0];
            // read returns -1 at end of stream, which ends the loop. Each chunk of c bytes is
            // appended by copying the whole body so far.
            while ((c = is.read(buffer)) > 0) {
                results = join(results, buffer, c);
            }
            result.data = results;
            result.contentType = conn.getContentType();
            is.close();

        } catch (Exception e) {
            // Every exception, from a bad URL to a timeout, is replaced by one localized message.
            // The original is only printed, so callers cannot tell the causes apart.
            result.e = new Exception(AppMain.getContext().getString(R.string.unabletoconnect));
            e.printStackTrace();
        }finally {
            // Runs on success and on failure; conn is still null if the URL could not be parsed or
            // opened.
            if (conn != null)
                conn.disconnect();
        }
        return result;
    }

    /**
     * Same flow as openWithBody, but with no body and no Content-Type. getResponseCode connects
     * and sends the request implicitly, so no explicit connect call is needed.
     */
    public static Result open(String method, String url) {
        Result result = new Result();
        HttpURLConnection conn = null;
        try {
            URL urlApi = new URL(url);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlApi.openConnection());
            conn.setRequestMethod(method);
            conn.setConnectTimeout(5000);

            result.respCode = conn.getResponseCode();

            InputStream is;
            if (result.respCode >= 400) {
                is = new BufferedInputStream(conn.getErrorStream());
            } else {
                is = new BufferedInputStream(conn.getInputStream());
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            int c;
            byte[] results = new byte[0];
            while ((c = is.read(buffer)) > 0) {
                results = join(results, buffer, c);
            }
            result.data = results;
            result.contentType = conn.getContentType();
            is.close();

        } catch (Exception e) {
            result.e = new Exception(AppMain.getContext().getString(R.string.unabletoconnect));
            e.printStackTrace();
        }finally {
            if (conn != null)
                conn.disconnect();
        }
        return result;
    }

    /**
     * Returns a Result with "File not found" and makes no network call when the path is missing or
     * is a directory. Fields come from a HashMap, so they are sent in its iteration order, not
     * insertion order. Only IOException is caught and stored unchanged; other exceptions reach the
     * caller.
     */
    public static Result upload(String url, String pathFilename, HashMap<String,String> fields){
        File newFilePath = new File(pathFilename);
        if(newFilePath.exists() && newFilePath.isFile()) {
            Result result = null;
            try {
                HttpMultipart http = new HttpMultipart(url);

                if(fields != null) {
                    for (HashMap.Entry<String, String> entry : fields.entrySet()) {
                        http.addFormField(entry.getKey(), entry.getValue());
                    }
                }
                // upload file
                http.addFilePart(pathFilename);
                byte[] results = http.finish();

                result = new Result();
                result.data = results;
                result.contentType = http.contentType;
                result.respCode = http.responseCode;
            } catch (IOException e) {
                e.printStackTrace();
                result = new Result();
                result.e = e;
            }
            return result;
        }
        Result result = new Result();
        result.e = new Exception("File not found");
        return result;
    }

    /**
     * Returns a new array holding a1 followed by the first length bytes of a2. For a1 of 10240
     * bytes and length 300, the result has 10540 bytes, with a2 copied from index 10240.
     */
    private static byte[] join(byte[] a1, byte[] a2, int length){
        int n1 = a1.length;
        byte[] ja = Arrays.copyOf(a1, a1.length + length);
        System.arraycopy(a2, 0, ja, n1, length);
        return ja;
    }
}
