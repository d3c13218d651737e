/*
 * Uploads the recorded file at path to the /Upload endpoint. Recording metadata and the signed
 * session travel in the query string, and PerformUploadRecordingAsync.task performs the transfer.
 * Its start, percentage and end callbacks are forwarded to IModelUploadRec. The end result is
 * either the server's String reply or an Exception.
 */
package com.evromex.model;

import android.net.Uri;

import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.PerformUploadRecordingAsync;

public class ModelUploadRecording   {
    private static final String TAG = "ModelUploadRec";
    private static final String APIHOST = general.apiHost + "/Upload";


    /**
     * Listener for one upload. onUpload receives a non-null exception on failure, and otherwise a
     * null exception with the text reply.
     */
    public interface IModelUploadRec {
        void onPre();
        void onProgress(int percent);
        void onUpload(Exception e, String result);
    }

    public static void Upload( final String path, final String songId, final String contentOffset, final String clips,
                               final String sessionId, final int trimPos, boolean useFaceFilter,
                               final String reqTime, final String sig, final String tempo, final String pitch,
                               final boolean noMux, boolean karaFun,
                               final IModelUploadRec callback) {
        // Starts as "karafun" or "default" according to the karaFun flag, and may be replaced by
        // the face-filter case below.
        String recordingType;
        if(karaFun) {
            recordingType = "karafun";
        } else{
            recordingType = "default";
        }
        // The face-filter type overrides either earlier choice, but only when one of the two
        // Global checks is true; otherwise useFaceFilter has no effect.
        if((Global.isMydiosingBooth() || Global.isB2B()) && useFaceFilter) {
            recordingType = "karafunFaceFilter";
        }

        final Uri uriAPI = Uri.parse(APIHOST);
        final Uri uri = uriAPI.buildUpon()
                .appendQueryParameter("type", "upload")
                .appendQueryParameter("recordingType", recordingType)
                .appendQueryParameter("productId", Global.getProductId())
                .appendQueryParameter("songId", songId)
                .appendQueryParameter("Content-Offset", contentOffset)
                .appendQueryParameter("clips", clips)
                .appendQueryParameter("sessionId", sessionId)
                .appendQueryParameter("trimPos", "" + trimPos)
                .appendQueryParameter("reqTime", reqTime)
                .appendQueryParameter("sig", sig)
                .appendQueryParameter("tempo", tempo)
                .appendQueryParameter("pitch", pitch)
                .appendQueryParameter("noMux", "" + noMux)
                .build();

        PerformUploadRecordingAsync.task( uri.toString(), path, new PerformUploadRecordingAsync.IPerform() {
            @Override
            public void preExc() {
                // callback is used here without a null check, so it must be non-null, even though
                // postExc tests it.
                callback.onPre();
            }

            @Override
            public void progressExc(int percent) {
                callback.onProgress(percent);
            }

            @Override
            public void postExc(Object result) {
                final Exception err;
                final String s;

                if( result instanceof Exception) {
                    err = (Exception) result;
                    s = null;
                } else {
                    err =null;
                    s = (String) result;
                }

                if( callback != null)
                    callback.onUpload(err, s);
            }
        });
    }
}
