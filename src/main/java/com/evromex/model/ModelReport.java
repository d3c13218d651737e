/*
 * Talks to the Report endpoint of the API with two signed GET requests: one fetches the categories
 * a recording can be reported under, the other files a report against one recording. Each request
 * is built and parsed in a PerformAsync background step, which reduces the outcome to a single
 * Object. The result step then hands that Object to a callback. An Exception instance means
 * failure, and anything else is the parsed value. Session id, product id and the salted signature
 * are read from shared app state at the moment each request is made.
 */
package com.evromex.model;

import android.net.Uri;
import android.util.Log;

import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelReport {
    private static final String APIHOST = general.apiHost + "/Report";

    /**
     * Fetches every report category. The callback gets the parsed list with a null exception, or
     * an empty list with the network exception.
     */
    public static void getReportCategories(IModelReportCategory callback) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object o) {
                List<ReportCategory> list = new ArrayList<>();

                // Falls back to an empty session id when none has been stored, so the request is
                // still sent.
                String sessionId = Helper.readString("SESSIONID", "");
                DateFormat dateFormat = new SimpleDateFormat(
                        "yyyyMMdd HHmmss");
                // reqTime and sig are derived from the same instant, so the signature always
                // matches the time sent beside it. The pattern gives eight date digits, a space,
                // then six time digits.
                String reqTime = dateFormat.format(new Date());
                String sig = Helper.genSignature(reqTime, Global.salt);

                HttpRequest.Result result = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("action", "getReportRecordingCategories")
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .build().toString());

                // A transport failure is returned as the result itself, and the result step tells
                // it apart with instanceof.
                if (result.e != null) {
                    return result.e;
                }

                if (result.data != null) {
                    String string = new String(result.data);
                    // On a parse error, categories added before the failing element stay in the
                    // list, and no exception reaches the callback.
                    try {
                        JSONArray array = new JSONArray(string);
                        for (int i = 0; i < array.length(); i += 1) {
                            JSONObject obj = array.getJSONObject(i);
                            ReportCategory rc = new ReportCategory();
                            // Each element needs both keys. A missing one throws JSONException and
                            // stops the loop at that element.
                            rc.reportCategoryId = obj.getInt("reportCategoryId");
                            rc.description = obj.getString("description");
                            list.add(rc);
                        }
                        Log.i("CATEGORYREPORT", " === " + array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Never null: a missing body gives an empty list.
                return list;
            }

            @Override
            public void onPerformAsyncResult(Object object, Object o1) {
                // Stays empty only when the background step returned an Exception; otherwise it is
                // replaced by that step's list.
                List<ReportCategory> list = Collections.emptyList();
                Exception exception = null;
                if (o1 instanceof  Exception)
                    exception = (Exception) o1;
                else
                    list = (List<ReportCategory>) o1;

                if (callback != null)
                    callback.onGetReportCategory(list, exception);
            }
        });
    }

    /**
     * Sends one report and tells the callback whether the server accepted it, based on the boolean
     * "result" field of the reply.
     */
    public static void sendReport(int recordingId, int categoryId, String reportDetail, IModelSendReport callback) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object o) {
                List<ReportCategory> list = new ArrayList<>();

                String sessionId = Helper.readString("SESSIONID", "");
                DateFormat dateFormat = new SimpleDateFormat(
                        "yyyyMMdd HHmmss");
                String reqTime = dateFormat.format(new Date());
                String sig = Helper.genSignature(reqTime, Global.salt);

                // appendQueryParameter percent-encodes each value, so free text in reportDetail
                // travels as a single parameter.
                HttpRequest.Result result = HttpRequest.get(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("action", "reportRecording")
                        .appendQueryParameter("productId", Global.getProductId())
                        .appendQueryParameter("sessionId", sessionId)
                        .appendQueryParameter("reqTime", reqTime)
                        .appendQueryParameter("sig", sig)
                        .appendQueryParameter("recordingId", String.valueOf(recordingId))
                        .appendQueryParameter("reportCategoryId", String.valueOf(categoryId))
                        .appendQueryParameter("details", reportDetail)
                        .build().toString());

                if (result.e != null) {
                    return result.e;
                }

                if (result.data != null) {
                    String string = new String(result.data);
                    try {
                        JSONObject obj = new JSONObject(string);
                        // The reply counts as success only when it has a "result" key holding
                        // true. org.json's getBoolean also accepts the strings "true" and "false".
                        if (obj.has("result")) {
                            return obj.getBoolean("result");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A missing body, a missing key and unparseable JSON all collapse into false with
                // no exception.
                return false;
            }

            @Override
            public void onPerformAsyncResult(Object object, Object o1) {
                Exception exception = null;
                boolean reportResult = false;
                if (o1 instanceof  Exception)
                    exception = (Exception) o1;
                else
                    reportResult = (boolean) o1;

                if (callback != null)
                    callback.onSendReport(reportResult, exception);
            }
        });
    }

    public interface IModelReportCategory {
        void onGetReportCategory(List<ReportCategory> list, Exception e);
    }

    public interface IModelSendReport {
        void onSendReport(boolean result, Exception e);
    }

    /**
     * Plain holder filled from one element of the categories array.
     */
    public static class ReportCategory {
        public int      reportCategoryId;
        public String   description;
    }
}
