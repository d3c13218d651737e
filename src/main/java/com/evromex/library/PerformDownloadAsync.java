package com.evromex.library;

import android.os.AsyncTask;

import com.evromex.utils.FileUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class PerformDownloadAsync extends AsyncTask<Void, Integer, Object> {
    String TAG = "PerformDownloadAsync";

    /**
     * Saves the download to the internal path as filename plus ".mp4". The listener gets preExc,
     * then progressExc calls, then postExc, all on the UI thread.
     */
    public static void task(String url, String filename, IPerform listener)
    {
        PerformDownloadAsync task1 = new PerformDownloadAsync();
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
    protected String doInBackground(Void... urls)
    {
        return downloadFile();
    }

    private String downloadFile(){

        InputStream input = null;
        OutputStream output = null;
        try {
            // Set up the URL connection
            URL url = new URL(urlThis);
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // This connection is used only for the content length. The bytes come from a separate
            // request opened by openStream below.
            connection.connect();

            // this is the total size of the file
            int fileLength = connection.getContentLength();

            // this will be used in reading the data from the internet
            input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url), 8192);

            // this will be used to write the downloaded data into the file
            output = new FileOutputStream( Helper.getPathInternal() + "/" + filenameThis + ".mp4");

            // bytes downloaded so far
            long total = 0;

            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                // Progress is percent of the reported length. For example, 512 of 2048 bytes gives
                // 25. An unknown length is reported as -1, and then no progress is published.
                total += count;
                // publishing the progress....
                if (fileLength > 0) {
                    publishProgress((int) (total * 100 / fileLength));
                }
                // writing data to file
                output.write(data, 0, count);
            }

            output.flush();

            // Same path as the stream opened above; it is returned to postExc on success.
            String filename = Helper.getPathInternal() + "/" + filenameThis + ".mp4";

            // closing streams
            output.close();
            input.close();

            return filename;
        } catch (IOException e) {
            // Failure also yields a String, the exception text, so postExc cannot tell the cases
            // apart by type.
            return e.toString();
        } finally {
            FileUtils.closeQuietly(output);
            FileUtils.closeQuietly(input);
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
