/*
 * Uploads a file with optional form fields on an AsyncTask and reports the status code and
 * response text to IHttpUploadAsync. run checks the file, copies its arguments into fields and
 * starts the task. doInBackground calls upload, which drives HttpMultipart and stores the status
 * in respCode. onPostExecute passes both values to the callback on the main thread.
 */
package com.evromex.library;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class HttpUploadAsync extends AsyncTask<Object, Integer, Object> {

    final String TAG = "HttpUploadAsync";
    private String _url, _pathFile;
    private long _offset;
    private IHttpUploadAsync _callback;
    private HashMap<String,String> _params;
    private int respCode;

    public interface IHttpUploadAsync{
        void onHttpUpload(int responseCode, String response);
    }

    /**
     * Returns null and starts nothing when pathFile is missing or is not a regular file, so the
     * callback is never called in that case.
     */
    public static HttpUploadAsync run(String url, String pathFile, long offset, HashMap<String,String> params, IHttpUploadAsync callback){
        File newFilePath = new File(pathFile);
        if(newFilePath.exists() && newFilePath.isFile()) {
            HttpUploadAsync task = new HttpUploadAsync();
            task._url = url;
            task._pathFile = pathFile;
            task._callback = callback;
            task._offset = offset;
            task._params = params;
            // The URL passed to execute is not read; upload uses the fields set above.
            task.execute(url);
            return task;
        }

        return null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        String response = upload();
        return response;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(Object o) {
        if(_callback != null) {
            String response = (String) o;
            _callback.onHttpUpload(respCode, response);
        }
    }

    private String upload(){
        try {
            HttpMultipart http = new HttpMultipart(_url);

            if(_params != null) {
                for (HashMap.Entry<String, String> item : _params.entrySet()) {
                    http.addFormField(item.getKey(), item.getValue());
                }
            }
            // upload file
            http.addFilePart(_pathFile, _offset);
            byte[] results = http.finish();
            // Set on the background thread and read in onPostExecute. If an IOException comes
            // earlier, it stays 0 and the response is null.
            respCode = http.responseCode;
            // Decodes with the platform default charset.
            String response = new String(results);
            return response;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
