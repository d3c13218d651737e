/*
 * Posts one file as a multipart part named filename with the Apache HTTP client, reporting
 * progress and outcome through IPerform. task stores the arguments and starts the task.
 * onPreExecute, onProgressUpdate and onPostExecute forward to the listener on the main thread.
 * postExc receives either the response text or an Exception, so the listener has to check the
 * type.
 */
package com.evromex.library;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PerformUploadRecordingAsync extends AsyncTask<Void, Integer, Object> {
    String TAG = "PerformploadRec";

    public static void task(String url, String filename, IPerform listener)
    {
        PerformUploadRecordingAsync task1 = new PerformUploadRecordingAsync();
        task1.urlThis = url;
        task1.filenameThis = filename;
        task1.listenerThis = listener;
        task1.execute();
    }

    String urlThis;
    String filenameThis;
    IPerform listenerThis;
    long totalSize = 0;

    @Override
    protected void onPreExecute()
    {
        listenerThis.preExc();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        listenerThis.progressExc(progress[0]);
    }

    @Override
    protected Object doInBackground(Void... urls)
    {
        return uploadFile();
    }

    private Object uploadFile(){
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(urlThis);

        try {
            // Progress is the share of totalSize written so far; for example, 250000 of 1000000
            // bytes gives 25. The lambda reads totalSize only while bytes are written, which
            // happens after it is set below.
            AndroidMultiPartEntity entity = new AndroidMultiPartEntity(num ->
                    publishProgress((int) ((num / (float) totalSize) * 100)));

            File sourceFile = new File(filenameThis);

            FileBody fileBody = new FileBody(sourceFile);

            entity.addPart("filename", fileBody);
            // Has to be set before the request executes, because the progress lambda divides by
            // it.
            totalSize = entity.getContentLength();

            httppost.setEntity(entity);
            // Making server call
            HttpResponse response = FirebasePerfHttpClient.execute(httpclient, httppost);
            HttpEntity r_entity = response.getEntity();

            int statusCode = response.getStatusLine().getStatusCode();
            // Only status 200 counts as success. Any other code returns an Exception naming the
            // code, and the response body is not read.
            if (statusCode == 200) {
                // Server response
                String responseString = EntityUtils.toString(r_entity);
                return responseString;
            } else {
                return new Exception("Error occurred! Http Status Code: " + statusCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Failures are returned rather than thrown, so they reach postExc like a normal
            // result.
            return e;
        } finally {
            // Shutting down the connection manager releases the client's connections on every
            // path.
            httpclient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(Object result)
    {
        listenerThis.postExc(result);
        super.onPostExecute(result);
    }

    public interface IPerform
    {
        void preExc();
        void postExc(Object result);
        void progressExc(int progress);
    }
}
