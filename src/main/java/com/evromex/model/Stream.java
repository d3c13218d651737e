/*
 * Reports song playback to the Stream endpoint and returns the server's reply as a read-only Item.
 * streamCounter sends a type and product id chosen by the caller. startedStreamCounter fixes the
 * type to songStarted and takes the product id from Global. Both add the current Wi-Fi ssid and
 * bssid. Callers supply reqTime and sig already computed, so the signature must match the values
 * passed in. In each call the background step returns an Exception, an Item or null, and the
 * result step passes the Item or the Exception to the listener.
 */
package com.evromex.model;

import android.net.Uri;

import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import org.json.JSONException;
import org.json.JSONObject;

public class Stream {
    private static final String TAG     = Stream.class.getSimpleName();
    private static final String APIHOST = general.apiHost + "/Stream";

    /**
     * Reply holder whose fields are set once in the constructor and exposed only through getters.
     */
    public static class Item {
        private String   elapsedSong;
        private String   songId;        // song Id
        private String   userId;

        public Item(String elapsedSong, String songId, String userId) {
            this.elapsedSong    = elapsedSong;
            this.songId         = songId;
            this.userId         = userId;
        }

        public String getElapsedSong() {
            return this.elapsedSong;
        }

        public String getSongId() {
            return this.songId;
        }

        public String getUserId() {
            return this.userId;
        }
    }

    public interface IStream {
        void    onGetStreamCounter(Item item, Exception e);
    }

    /**
     * All query values come from the arguments except ssid and bssid. The listener gets (null, e)
     * when the request fails. It gets (null, null) when the body is null or is not a JSON object.
     * Otherwise it gets an Item in which missing keys are empty strings.
     */
    public static void  streamCounter(final String type, final String songId, final String sessionId, final String castSessionId, final String reqTime, final String sig, final String agent, final String productId, final IStream listener) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object param) {
                HttpRequest.Result r = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", type)
                        .appendQueryParameter("productId", productId)
                        .appendQueryParameter("agent", agent)
                        .appendQueryParameter("castSessionId", castSessionId)
                        .appendQueryParameter("songId", songId)
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .appendQueryParameter("ssid", Global.connectedSsid)
                        .appendQueryParameter("bssid", Global.connectedBssid)
                        .build().toString());

                if (null != r.e) {
                    return r.e;
                }

                if (null != r.data) {
                    String      json        = new String(r.data);
                    String      elapsedSong;
                    String      resultSongId;
                    String      resultUserId;

                    try {
                        JSONObject obj = new JSONObject(json);

                        // Missing keys become "" rather than null, so an Item built on this path
                        // never returns null from its getters.
                        if (obj.has("elapsedSong")) {
                            elapsedSong = obj.getString("elapsedSong");
                        } else {
                            elapsedSong = "";
                        }

                        if (obj.has("songId")) {
                            resultSongId = obj.getString("songId");
                        } else {
                            resultSongId = "";
                        }

                        if (obj.has("userId")) {
                            resultUserId = obj.getString("userId");
                        } else {
                            resultUserId = "";
                        }

                        return new Item(elapsedSong, resultSongId, resultUserId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Reached for a null body or a parse error; the listener then gets no Item and no
                // Exception.
                return null;
            }

            @Override
            public void onPerformAsyncResult(Object param, Object result) {
                Exception   e   = null;
                Item        obj = null;

                if (result instanceof Exception) {
                    e = (Exception)result;
                } else {
                    obj = (Item)result;
                }

                // The request and parsing still run when listener is null; only the callback is
                // skipped.
                if (null != listener) {
                    listener.onGetStreamCounter(obj, e);
                }
            }
        });
    }

    public interface IStartedStream {
        void    onStartedStream(Item item, Exception e);
    }

    /**
     * Same request shape as streamCounter, with the type fixed to songStarted and the product id
     * taken from Global. The outcomes are (null, e), (null, null) or an Item.
     */
    public static void  startedStreamCounter(final String songId, final String sessionId, final String castSessionId, final String reqTime, final String sig, final String agent, final IStartedStream listener) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object param) {
                HttpRequest.Result r = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("type", "songStarted")
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("agent", agent)
                        .appendQueryParameter("castSessionId", castSessionId)
                        .appendQueryParameter("songId", songId)
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .appendQueryParameter("ssid", Global.connectedSsid)
                        .appendQueryParameter("bssid", Global.connectedBssid)
                        .build().toString());

                if (null != r.e) {
                    return r.e;
                }

                if (null != r.data) {
                    String      json = new String(r.data);
                    String      elapsedSong;
                    String songIdresult;
                    String userIdResult;
                    try {
                        JSONObject obj = new JSONObject(json);

                        if (obj.has("elapsedSong")) {
                            elapsedSong = obj.getString("elapsedSong");
                        } else {
                            elapsedSong = "";
                        }

                        // A missing songId takes the elapsedSong value, and a missing userId takes
                        // the songId value. When all three keys are absent, each ends up as "".
                        if (obj.has("songId")) {
                            songIdresult = obj.getString("songId");
                        } else {
                            songIdresult = elapsedSong;
                        }

                        if (obj.has("userId")) {
                            userIdResult = obj.getString("userId");
                        } else {
                            userIdResult = songIdresult;
                        }

                        return new Item(userIdResult, "", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            public void onPerformAsyncResult(Object param, Object result) {
                Exception   e   = null;
                Item        obj = null;

                if (result instanceof Exception) {
                    e = (Exception)result;
                } else {
                    obj = (Item)result;
                }

                if (null != listener) {
                    listener.onStartedStream(obj, e);
                }
            }
        });
    }
}
