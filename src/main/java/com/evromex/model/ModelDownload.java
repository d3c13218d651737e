/*
 * Wraps PerformDownloadAsync, which takes the target path before the URL, to fetch a URL into a
 * file. It relays the three stages of the download to an IModelDownload listener: start,
 * percentage progress and finish.
 */
package com.evromex.model;

import com.evromex.library.PerformDownloadAsync;

public class ModelDownload
{
    private static final String TAG = ModelDownload.class.getSimpleName();

    public static void Download(String url, String path, final IModelDownload callback)
    {
        PerformDownloadAsync.task(path, url,  new PerformDownloadAsync.IPerform() {
            @Override
            public void preExc() {
                callback.onPre();
            }

            @Override
            public void progressExc(int i) {
                callback.onProgress(i);
            }

            // The finished task's output is split by type: an Exception goes to e, and anything
            // else is cast to the saved path string.
            @Override
            public void postExc(Object output) {

                String path = null;
                Exception e = null;

                if (output instanceof Exception)
                    e = (Exception) output;
                else
                    path = (String) output;

                if (callback != null)
                    callback.onPost(e, path);
            }
        });
    }

    public interface IModelDownload
    {
        void onPre();
        void onProgress(int percent);
        void onPost(Exception e, String savedPath);
    }
}
