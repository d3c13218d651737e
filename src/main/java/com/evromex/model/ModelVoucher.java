/*
 * Talks to the package endpoint for the user's vouchers. One call downloads the voucher list and
 * the other marks a voucher as generated. Each call builds a signed URL from the request time,
 * Global.salt, Global.sessionId and the product id, then runs a GET or POST through PerformAsync.
 * The response is turned into plain objects in the background step. The result step then separates
 * an Exception from a normal value and passes both to the listener, with at most one of them set.
 * Neither call throws to its caller: network and parse problems arrive through the listener or as
 * default values.
 */
package com.evromex.model;

import android.net.Uri;

import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelVoucher {
    private static final String TAG = ModelVoucher.class.getSimpleName();
    private static final String APIHOST = general.apiHost + "/Package";

    /**
     * Plain holder for one voucher from the server. A field whose key is missing from the JSON
     * keeps its Java default of null, false or 0.
     */
    public static class VoucherItem {
        public String   code;
        public boolean  isGenerated;
        public String   voucherName;
        public String   voucherProvider;
        public String   createdDate;
        public int      voucherId;
        public long     voucherNominal;
        public String   expiredDate;
        public String   voucherBrand;
    }

    public interface IFetchMyVoucher {
        void onGetMyVoucher(List<VoucherItem> result, Exception e);
    }

    /**
     * The listener receives (null, e) when the request itself fails. Otherwise it gets a non-null
     * list, which is empty when the body is null or is not a JSON array. A null listener does not
     * stop the request; its result is simply dropped.
     */
    public static void fetchMyVoucher(IFetchMyVoucher listener) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object param) {
                List<VoucherItem>   result  = new ArrayList<>();
                // reqTime is the current local time as 14 digits, from the year down to the
                // seconds. Locale.US keeps the digits ASCII whatever the device language is. The
                // next line signs this same string, so the time and the signature must come from
                // this one value.
                String              time    = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                String              sig     = Helper.genSignature(time, Global.salt);

                HttpRequest.Result r = HttpRequest.get(
                        Uri.parse(APIHOST).buildUpon()
                                .appendQueryParameter("action", "getUserMusictainmentVouchers")
                                .appendQueryParameter("sessionId", Global.sessionId)
                                .appendQueryParameter("productId", Global.getProductId())
                                .appendQueryParameter("reqTime", time)
                                .appendQueryParameter("sig", sig)
                                .build().toString());

                // Returning the Exception object is how a failure reaches onPerformAsyncResult,
                // which tells it apart from a list with instanceof.
                if (null != r.e) {
                    return r.e;
                }

                if (null != r.data) {
                    String          json = new String(r.data);
                    JSONArray       array;
                    JSONObject      o;
                    VoucherItem     item;

                    try {
                        array = new JSONArray(json);
                        for (int i = 0; i < array.length(); ++i) {
                            // Each element is parsed in its own try. One bad element, such as a
                            // non-object or a field of the wrong type, is logged and skipped while
                            // the rest are kept. For example, a three-element array with a bad
                            // second entry gives two items.
                            try {
                            item    = new VoucherItem();
                            o       = array.getJSONObject(i);

                            if (o.has("code")) {
                                item.code = o.getString("code");
                            }

                            if (o.has("isGenerated")) {
                                item.isGenerated = o.getBoolean("isGenerated");
                            }

                            if (o.has("voucherName")) {
                                item.voucherName = o.getString("voucherName");
                            }

                            if (o.has("voucherProvider")) {
                                item.voucherProvider = o.getString("voucherProvider");
                            }

                            if (o.has("createdDate")) {
                                item.createdDate = o.getString("createdDate");
                            }

                            if (o.has("voucherId")) {
                                item.voucherId = o.getInt("voucherId");
                            }

                            if (o.has("voucherNominal")) {
                                item.voucherNominal = o.getLong("voucherNominal");
                            }

                            if (o.has("expiredDate")) {
                                item.expiredDate = o.getString("expiredDate");
                            }

                            if (o.has("voucherBrand")) {
                                item.voucherBrand = o.getString("voucherBrand");
                            }

                            result.add(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not a JSON array is only logged. The empty list is still
                        // returned, so the listener sees no error.
                        e.printStackTrace();
                    }
                }

                return result;
            }

            @Override
            public void onPerformAsyncResult(Object param, Object result) {
                if (null != listener) {
                    Exception       e = null;
                    List<VoucherItem> list = null;

                    if (result instanceof Exception) {
                        e = (Exception)result;
                    } else {
                        // This unchecked cast holds because the background step returns either an
                        // Exception or the ArrayList built above.
                        list = (List<VoucherItem>)result;
                    }

                    listener.onGetMyVoucher(list, e);
                }
            }
        });
    }

    public interface IUpdateVoucher {
        void onUpdatevoucher(boolean result, Exception e);
    }

    /**
     * The listener gets true only when the server answers with a JSON object that maps voucherCode
     * to true. A failed request gives (false, e). A missing key, a null body or an unparsable body
     * gives (false, null).
     */
    public static void updateVoucher(final String voucherCode, IUpdateVoucher listener) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object param) {
                String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                String sig  = Helper.genSignature(time, Global.salt);
                // The body is a one-element array with the code between single quotes. It is built
                // by plain concatenation, so the code is inserted exactly as given.
                String data = "['" + voucherCode + "']";

                HttpRequest.Result r = HttpRequest.post(
                        Uri.parse(APIHOST).buildUpon()
                                .appendQueryParameter("action", "updateUserMusictainmentVouchers")
                                .appendQueryParameter("field", "generated")
                                .appendQueryParameter("productId", Global.getProductId())
                                .appendQueryParameter("sessionId", Global.sessionId)
                                .appendQueryParameter("reqTime", time)
                                .appendQueryParameter("sig", sig)
                                .build().toString(), data);

                if (null != r.e) {
                    return r.e;
                }

                if (null != r.data) {
                    String      json    = new String(r.data);
                    JSONObject  obj;

                    try {
                        obj = new JSONObject(json);

                        // server will return [voucherCode]:[boolean]
                        if (obj.has(voucherCode)) {
                            // The response object is keyed by the voucher code itself, so the code
                            // sent must match the key the server returns.
                            return obj.getBoolean(voucherCode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return false;
            }

            @Override
            public void onPerformAsyncResult(Object param, Object result) {
                if (null != listener) {
                    Exception   e       = null;
                    Boolean     flag    = null;

                    if (result instanceof Exception) {
                        e = (Exception)result;
                    } else {
                        flag = (Boolean)result;
                    }

                    // flag is null only in the Exception branch, so the null check keeps the
                    // unboxing from throwing there.
                    listener.onUpdatevoucher(null != flag && flag, e);
                }
            }
        });
    }
}
