/*
 * Sends like, unlike and like-status requests for recordings and songs to the Like endpoint, each
 * through PerformAsync. A background step builds and sends the request, and a result step passes
 * the outcome to a callback. Every method takes the session id, request time and signature from
 * its caller and adds the product id from Global. Background steps return either an Exception or
 * the decoded value, and result steps tell them apart with instanceof. Recording calls hand back
 * the raw JSON or an int status, while song calls turn a server "error" field into an exception
 * and extract countLike.
 */
package com.evromex.model;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelLike {

    private static final String TAG = "ModelLike";

    /**
     * All five requests go to this one path and are told apart by the type and unlike parameters.
     */
    private static final String APIHOST = general.apiHost+"/Like";

    /**
     * Gets the server's JSON reply, or the exception when the request, the body or the parse
     * failed; exactly one of the two is non-null.
     */
    public interface IMOdelLikeRec {
        void onLikeRec(JSONObject result, Exception exception);
    }

    /**
     * Builds the same POST as unLikeRecording, so liking or unliking depends only on the unlike
     * string the caller passes. This variant returns the task, so it can be cancelled.
     */
    public static AsyncTask LikeRecording(final String unlike, final String id, final String sessionId,
                                          final String reqTime, final String sig, IMOdelLikeRec callback) {
        return PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object cookie) {
                // "recording" marks the id as a recording id; the song methods send "song"
                // instead.
                String type = "recording";
                String url = Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", type)
                        .appendQueryParameter("unlike", unlike)
                        .appendQueryParameter("id", id)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .build().toString();

                // Every parameter is in the URL even though the request is a POST.
                HttpRequest.Result result = HttpRequest.post(url);
                if (result.e != null) {
                    return result.e;
                } else if (result.data == null) {
                    return new Exception("Return null from server");
                } else {
                    String rawData = new String(result.data);
                    try {
                        // The reply is returned without checking any status field inside it, so
                        // the callback has to read it.
                        JSONObject jObj = new JSONObject(rawData);
                        return jObj;
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        return ex;
                    }
                }
            }

            @Override
            public void onPerformAsyncResult(Object cookie, Object result) {
                Exception exception = null;
                JSONObject jsonRes = null;
                if (result instanceof Exception) {
                    exception = (Exception) result;
                } else {
                    jsonRes = (JSONObject) result;
                }
                if (callback != null) {
                    callback.onLikeRec(jsonRes, exception);
                }
            }
        });
    }

    public interface IModelUnlikeRec{
        void onUnlikeRec(JSONObject result, Exception exception);
    }

    /**
     * Sends the same request as LikeRecording. It differs only in the callback interface and in
     * not returning the task.
     */
    public static void unLikeRecording(final String unlike, final String id, final String sessionId,
                                          final String reqTime, final String sig, IModelUnlikeRec callback) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object cookie) {
                String type = "recording";
                String url = Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", type)
                        .appendQueryParameter("unlike", unlike)
                        .appendQueryParameter("id", id)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .build().toString();

                HttpRequest.Result result = HttpRequest.post(url);
                if (result.e != null) {
                    return result.e;
                } else if (result.data == null) {
                    return new Exception("Return null from server");
                } else {
                    String rawData = new String(result.data);
                    try {
                        JSONObject jObj = new JSONObject(rawData);
                        return jObj;
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        return ex;
                    }
                }
            }

            @Override
            public void onPerformAsyncResult(Object cookie, Object result) {
                // Exactly one of jsonRes and exception ends up set, because the background step
                // turns an empty body into an exception.
                Exception exception = null;
                JSONObject jsonRes = null;
                if (result instanceof Exception) {
                    exception = (Exception) result;
                } else {
                    jsonRes = (JSONObject) result;
                }
                if (callback != null) {
                    callback.onUnlikeRec(jsonRes, exception);
                }
            }
        });
    }

    /**
     * Gets the server's islike integer; 0 is also passed whenever exception is set.
     */
    public interface IModelIslike{
        void onIslike(int result, Exception exception);
    }

    /**
     * A GET with type "status" and an empty unlike parameter asks for the current state instead of
     * changing it. The id is copied into a final local so the anonymous class can read it.
     */
    public static AsyncTask isLike(String id, final String sessionId,
                                              final String reqTime, final String sig, IModelIslike callback) {
        final String type = "status";
        final String unlike = "";
        final String id_rec = id;
        return PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object cookie) {
                String url = Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", type)
                        .appendQueryParameter("unlike", unlike)
                        .appendQueryParameter("id", id_rec)
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .build().toString();
                HttpRequest.Result result = HttpRequest.get(url);
                // Transport errors, a JSON failure and an empty body each produce an exception,
                // so a 0 without an exception comes from the server and shows the
                // recording is unliked.
                if (result.e != null) {
                    return result.e;
                } else if (result.data != null) {
                    String data = new String(result.data);
                    try {
                        JSONObject jObj = new JSONObject(data);
                        // Throws, and so reports the exception, when "islike" is missing or not a number.
                        return jObj.getInt("islike");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return e;
                    }
                }
                return new Exception("Return null from server");
            }

            @Override
            public void onPerformAsyncResult(Object cookie, Object result) {
                // The int starts at 0 and stays 0 alongside any exception, so check exception
                // before reading the value. On success the Integer from the background step is
                // unboxed by the cast.
                Exception exception=null;
                int List = 0;
                if (result instanceof Exception) {
                    exception = (Exception) result;
                } else {
                    List = (int) result;
                }
                if (callback != null) {
                    callback.onIslike(List, exception);
                }
            }
        });
    }

    /**
     * Gets the like count reported after the request, or 0.
     */
    public interface IModelLikeSong {
        void onAddCountLike(int result, Exception exception);
    }

    /**
     * Likes a song: type "song" with no unlike parameter. The callback is called without a null
     * check, so a non-null callback is required.
     */
    public static AsyncTask addCountLike(final int songId,
            final String sessionId, final String reqTime,
                                         final String sig, final IModelLikeSong callback) {
        return PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object cookie) {
                String url = Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "song")
                        .appendQueryParameter("id", String.valueOf(songId))
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .build().toString();
                // logged without the session id and signature
                Log.d(TAG, "ini link like"+APIHOST);
                HttpRequest.Result result = HttpRequest.post(url);
                if (result.e != null) {
                    return result.e;
                } else if (result.data == null) {
                    return new Exception("Return null from server");
                } else {
                    String rawData = new String(result.data);
                    try {
                        JSONObject jObj = new JSONObject(rawData);
                        // A reply carrying "error" becomes an exception whose message joins
                        // errCode and error, so errCode 401 with error "expired" gives "401:
                        // expired". If errCode is missing, getString throws and the JSONException
                        // is returned instead.
                        if (jObj.has("error")) {
                            return new Exception(jObj.getString("errCode") + ": " + jObj.getString("error"));
                        }
                        return jObj;
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        return ex;
                    }
                }
            }

            @Override
            public void onPerformAsyncResult(Object cookie, Object result) {
                Exception exception = null;
                int countLike = 0;
                if (result instanceof Exception) {
                    exception = (Exception) result;
                } else {
                    JSONObject jObj = (JSONObject) result;
                    // A reply without countLike reports 0 with no exception. A countLike that is
                    // not a number reports 0 with the JSONException.
                    if (jObj.has("countLike")) {
                        try {
                            countLike = jObj.getInt("countLike");
                        } catch (JSONException je) {
                            je.printStackTrace();
                            exception = je;
                        }
                    }
                }
                callback.onAddCountLike(countLike, exception);
            }
        });
    }

    public interface IModelUnlikeSong {
        void onAddCountUnlike(int result, Exception exception);
    }

    /**
     * Same as addCountLike but sends unlike=1. The callback again has no null check, so it must be
     * non-null.
     */
    public static AsyncTask addCountUnlike(final int songId,
                                         final String sessionId, final String reqTime,
                                         final String sig, final IModelUnlikeSong callback) {
        return PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object cookie) {
                String url = Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "song")
                        .appendQueryParameter("id", String.valueOf(songId))
                        .appendQueryParameter("unlike", "1")
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .build().toString();
                // logged without the session id and signature
                Log.d(TAG, "ini link unlike"+APIHOST);
                HttpRequest.Result result = HttpRequest.post(url);
                if (result.e != null) {
                    return result.e;
                } else if (result.data == null) {
                    return new Exception("Return null from server");
                } else {
                    String rawData = new String(result.data);
                    try {
                        JSONObject jObj = new JSONObject(rawData);
                        // Server errors become "errCode: error" exceptions, as in addCountLike.
                        if (jObj.has("error")) {
                            return new Exception(jObj.getString("errCode") + ": " + jObj.getString("error"));
                        }
                        return jObj;
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        return ex;
                    }
                }
            }

            @Override
            public void onPerformAsyncResult(Object cookie, Object result) {
                Exception exception = null;
                int countLike = 0;
                if (result instanceof Exception) {
                    exception = (Exception) result;
                } else {
                    JSONObject jObj = (JSONObject) result;
                    // The count after unliking is read from the countLike key as well; when absent
                    // it stays 0 with no exception.
                    if (jObj.has("countLike")) {
                        try {
                            countLike = jObj.getInt("countLike");
                        } catch (JSONException je) {
                            je.printStackTrace();
                            exception = je;
                        }
                    }
                }
                callback.onAddCountUnlike(countLike, exception);
            }
        });
    }
}
