/*
 * Wraps the package endpoints of a remote API. Each static method builds a GET URL on APIHOST with
 * an action query parameter and runs it through PerformAsync. The background step parses the JSON
 * reply, and the result step hands a typed value, an error item or the request exception to a
 * callback the caller supplies. Most calls sign the request: they format the current time as
 * yyyyMMddHHmmss, pass it with Global.salt to Helper.genSignature, and send both along with
 * Global.sessionId. Several parsers also store quota and expiry flags through Helper, so later
 * readers of those preferences see values from the latest reply.
 */
package com.evromex.model;

import android.net.Uri;
import android.util.Log;

import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.Helper;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle package API
 */
public class ModelPackage {

    /**
     * Every request starts from this base and differs only in the query parameters appended to it,
     * with action choosing the server operation.
     */
    private static final String APIHOST = general.apiHost + "/Package";

    //========================Fetch Remaining Info======================//

    public interface IGetRemainingInfo {
        /**
         * item is null when the reply had no body or the request failed; ex is the HttpRequest
         * error passed back from the background step.
         */
        void OnGetRemainingInfo(RemainingItem item, Exception ex);
    }

    /**
     * Both counts stay 0 when the matching key is missing from the reply, so a zero can mean
     * either an empty quota or an absent field.
     */
    public static class RemainingItem {
        public int remainingRating;
        public int remainingMins;
    }

    /**
     * Signed read of both quotas; it parses remainingRating and remainingMins and also writes each
     * one present to preferences before the callback sees it.
     */
    public static void fetchRemainingInfo(final IGetRemainingInfo callback) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object arg) {
                //generate sig
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                // Locale.US keeps the digits ASCII, and the same 14-digit string is sent as
                // reqTime, so the value that was signed and the value sent match.
                String strTimeStamp = dateFormat.format(new Date());
                // The signature depends only on this timestamp and Global.salt, so it has to be
                // computed again for each request rather than reused.
                String strSig = Helper.genSignature(strTimeStamp, Global.salt);
                Uri.Builder uriBuilder = Uri.parse(APIHOST)
                .buildUpon()
                .appendQueryParameter("action", "infoQuotaMusictainment")
                .appendQueryParameter("productId", Global.getProductId())
                .appendQueryParameter("sessionId", Global.sessionId)
                .appendQueryParameter("reqTime", strTimeStamp)
                .appendQueryParameter("sig", strSig);
                // The result carries either an exception in e or the response bytes in data; the
                // exception is returned as the background result so the handler can tell failure
                // apart by type.
                HttpRequest.Result r = HttpRequest.get(uriBuilder.build().toString());
                //failed
                if (r.e != null)
                return r.e;
                // Stays null when the body is empty, which reaches the callback as (null, null).
                RemainingItem res = null;
                if (r.data != null) {
                String data = new String(r.data);
                try {
                // Built before parsing, so a malformed body still yields an item with zero counts
                // instead of null.
                res = new RemainingItem();
                JSONObject obj = new JSONObject(data);
                if (obj.has("remainingRating")) {
                res.remainingRating = obj.getInt("remainingRating");
                // Written only when the key is present, so a reply without it leaves the stored
                // QUOTA_STAR_USER value unchanged.
                Helper.writeInt("QUOTA_STAR_USER", res.remainingRating);
                }
                if (obj.has("remainingMins")) {
                res.remainingMins = obj.getInt("remainingMins");
                // Same rule for the minutes quota under its own preference key.
                Helper.writeInt("QUOTA_TIME_MYDIOSING_BOOTH", res.remainingMins);
                }
                } catch (JSONException e) {
                e.printStackTrace();
                }
                }
                return res;
            }

            @Override
            public void onPerformAsyncResult(Object arg, Object obj) {
                // The background result is an Exception, a RemainingItem or null; only an
                // Exception fills ex, and the other two are passed through as the item.
                RemainingItem res = null;
                Exception ex = null;
                //failed
                if (obj instanceof Exception)
                ex = (Exception) obj;
                else
                res = (RemainingItem) obj;
                if (callback != null)
                callback.OnGetRemainingInfo(res, ex);
            }
        });
    }

    //========================Fetch Free Trial Package ======================//
    public interface IGetFreeTrialPackage {
        /**
         * voucher is the empty string, never null, when the request fails, the body is empty or
         * the reply lacks a voucher key.
         */
        void onGetFreeTrialVoucher(String voucher, Exception ex);
    }

    /**
     * Unsigned request: it sends only the trial package id and product id, with no session,
     * timestamp or signature.
     */
    public static void getFreeTrialPackage(final String packageId, final IGetFreeTrialPackage callback) {
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object arg) {
                //no necessary to generate sig
                Uri.Builder uriBuilder = Uri.parse(APIHOST)
                .buildUpon()
                .appendQueryParameter("action", "musictainmentFreeTrial")
                .appendQueryParameter("freeTrialPackageId", packageId)
                .appendQueryParameter("productId", Global.getProductId());
                HttpRequest.Result r = HttpRequest.get(uriBuilder.build().toString());
                //failed
                if (r.e != null)
                return r.e;
                // The empty default is what the caller receives when no voucher can be read,
                // including after a JSONException.
                String voucherCode = "";
                if (r.data != null) {
                String data = new String(r.data);
                // The raw response body is logged at info level before parsing.
                Log.i("ModelPackage", "onPerformAsyncBackground: data: " + data);
                try {
                JSONObject obj = new JSONObject(data);
                if (obj.has("voucher")) {
                voucherCode = obj.getString("voucher");
                }
                } catch (JSONException e) {
                e.printStackTrace();
                }
                }
                return voucherCode;
            }

            @Override
            public void onPerformAsyncResult(Object arg, Object obj) {
                // Starts empty so that on failure the callback gets "" together with the
                // exception.
                String res = "";
                Exception ex = null;
                //failed
                if (obj instanceof Exception)
                ex = (Exception) obj;
                else
                res = (String) obj;
                if (callback != null)
                callback.onGetFreeTrialVoucher(res, ex);
            }
        });
    }

    //========================Update Rating===========================//

    public interface IUpdateRating {
        /**
         * At most one argument is non-null; all three are null when the reply had no body.
         */
        void OnUpdateRating(RemainingItem res, PackageErrorItem errItem, Exception ex);
    }

    /**
     * Filled from errCode and the optional error text; errorMessage stays null when the reply has
     * no error key.
     */
    public static class PackageErrorItem {
        public int errorCode;
        public String errorMessage;
    }

    //=====================================================================================//
    /*
    -- @summary: Update Remaining Rating API
    -- @return: remainingRating, or {errCode, error}
    -- %params bundle include: action, productId, sessionId, reqTime, sig, usedRating, recordingId
    */
    public static void updateRating(final String rating, final String recordingId, final IUpdateRating callback) {
        // Signed call that reports the rating used for a recording and returns the new
        // remainingRating, or an error item when the reply contains errCode.
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object arg) {
                //generate sig
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                String strTimeStamp = dateFormat.format(new Date());
                String strSig = Helper.genSignature(strTimeStamp, Global.salt);
                //Bundle
                Uri.Builder uriBuilder = Uri.parse(APIHOST)
                .buildUpon()
                .appendQueryParameter("action", "useRatingMusictainment")
                .appendQueryParameter("productId", Global.getProductId())
                .appendQueryParameter("sessionId", Global.sessionId)
                .appendQueryParameter("reqTime", strTimeStamp)
                .appendQueryParameter("sig", strSig)
                .appendQueryParameter("usedRating", rating)
                .appendQueryParameter("recordingId", recordingId);
                HttpRequest.Result r = HttpRequest.get(uriBuilder.build().toString());
                //failed
                if (r.e != null)
                return r.e;
                // Declared as Object because it ends up as either a RemainingItem or a
                // PackageErrorItem, and the handler tells them apart with instanceof.
                Object res = null;
                if (r.data != null) {
                String data = new String(r.data);
                try {
                // res points at this item before parsing, so a JSONException leaves whatever
                // fields were already filled and still returns the item.
                RemainingItem remaining = new RemainingItem();
                res = remaining;
                JSONObject obj = new JSONObject(data);
                if (obj.has("remainingRating")) {
                remaining.remainingRating = obj.getInt("remainingRating");
                // Written only when remainingRating is present. It runs before the errCode check,
                // so an error reply that carries remainingRating still updates the stored quota.
                Helper.writeInt("QUOTA_STAR_USER", remaining.remainingRating);
                }
                //some bad things happend
                if (obj.has("errCode")) {
                // A reply with both remainingRating and errCode returns only this error item, so
                // the caller gets a null RemainingItem even though the quota preference was
                // updated.
                PackageErrorItem errorItem = new PackageErrorItem();
                // getInt throws when errCode is not numeric; the catch then leaves res as the
                // RemainingItem.
                errorItem.errorCode = obj.getInt("errCode");
                if (obj.has("error"))
                errorItem.errorMessage = obj.getString("error");
                res = errorItem;
                }
                } catch (JSONException e) {
                e.printStackTrace();
                }
                }
                return res;
            }

            @Override
            public void onPerformAsyncResult(Object arg, Object obj) {
                // A null background result falls into the last branch and casts to a null
                // RemainingItem.
                RemainingItem res = null;
                PackageErrorItem errorItem = null;
                Exception ex = null;
                //failed
                if (obj instanceof Exception)
                ex = (Exception) obj;
                else if (obj instanceof  PackageErrorItem) {
                errorItem = (PackageErrorItem) obj;
                } else
                res = (RemainingItem) obj;
                if (callback != null)
                callback.OnUpdateRating(res, errorItem, ex);
            }
        });
    }

    //========================Update Remaining Time===========================//

    public interface IUpdateRemainingTime {
        /**
         * At most one argument is non-null, as with the rating update.
         */
        void OnUpdateRemainingTime(RemainingItem res, PackageErrorItem errItem, Exception ex);
    }

    /*
    -- @summary: Update Remaining Time API
    -- @return: remainingMins, or {errCode, error}
    -- %params bundle include: action, productId, sessionId, reqTime, sig, usedMins
    */
    public static void updateRemainingTime(final IUpdateRemainingTime callback) {
        // Signed call that always reports the fixed value 30 as usedMins and returns the new
        // remainingMins, or an error item on errCode.
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object arg) {
                //generate sig
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                String strTimeStamp = dateFormat.format(new Date());
                String strSig = Helper.genSignature(strTimeStamp, Global.salt);
                //Bundle
                Uri.Builder uriBuilder = Uri.parse(APIHOST)
                .buildUpon()
                .appendQueryParameter("action", "useMinsMusictainment")
                .appendQueryParameter("productId", Global.getProductId())
                .appendQueryParameter("sessionId", Global.sessionId)
                .appendQueryParameter("reqTime", strTimeStamp)
                .appendQueryParameter("sig", strSig)
                .appendQueryParameter("usedMins", String.valueOf(30));
                HttpRequest.Result r = HttpRequest.get(uriBuilder.build().toString());
                //failed
                if (r.e != null)
                return r.e;
                // Holds either the RemainingItem or the PackageErrorItem, the same shape the
                // rating update returns.
                Object res = null;
                if (r.data != null) {
                String data = new String(r.data);
                try {
                RemainingItem remaining = new RemainingItem();
                res = remaining;
                JSONObject obj = new JSONObject(data);
                if (obj.has("remainingMins")) {
                // The minutes quota is stored before the errCode check, so an error reply that
                // carries remainingMins still updates QUOTA_TIME_MYDIOSING_BOOTH.
                remaining.remainingMins = obj.getInt("remainingMins");
                Helper.writeInt("QUOTA_TIME_MYDIOSING_BOOTH", remaining.remainingMins);
                }
                //some bad things happend
                if (obj.has("errCode")) {
                PackageErrorItem errorItem = new PackageErrorItem();
                errorItem.errorCode = obj.getInt("errCode");
                if (obj.has("error"))
                errorItem.errorMessage = obj.getString("error");
                // The error item replaces the remaining item, so the caller sees only the error.
                res = errorItem;
                }
                } catch (JSONException e) {
                e.printStackTrace();
                }
                }
                return res;
            }

            @Override
            public void onPerformAsyncResult(Object arg, Object obj) {
                // Sorted by runtime type: Exception fills ex, PackageErrorItem fills errItem,
                // anything else, including null, is cast to RemainingItem.
                RemainingItem res = null;
                PackageErrorItem errorItem = null;
                Exception ex = null;
                //failed
                if (obj instanceof Exception)
                ex = (Exception) obj;
                else if (obj instanceof  PackageErrorItem) {
                errorItem = (PackageErrorItem) obj;
                } else
                res = (RemainingItem) obj;
                if (callback != null)
                callback.OnUpdateRemainingTime(res, errorItem, ex);
            }
        });
    }

    //========================Send Email Renewal===========================//

    public interface ISendEmailRenewal {
        /**
         * ex is null whenever HttpRequest reports no error; the response content plays no part.
         */
        void OnSendEmailRenewal(Exception ex);
    }

    /*
    --@summary: Send email remind to user to renew their subscription
    --@return: (none)
    --%params bundle include: action, userId, productId
    */
    public static void sendEmailRenewal(final ISendEmailRenewal callback)
    {
    // Unsigned request keyed by user id and product id; the body is never read, so only the
    // transport result reaches the caller.
    PerformAsync.run(null, new PerformAsync.IPerformAsync() {
                @Override
                public Object onPerformAsyncBackground(Object arg)
                {
                    Uri.Builder uriBuilder= Uri.parse(APIHOST)
                            .buildUpon()
                            .appendQueryParameter("action","mailBuyPackage")
                            .appendQueryParameter("userId", Global.getUserId())
                            .appendQueryParameter("productId", Global.getProductId());
                    HttpRequest.Result r=HttpRequest.get(uriBuilder.build().toString());

                    if(r.e!=null)
                    {
                    return r.e;
                    }
                    // null is the success result, and the handler turns it into a null exception.
                    return null;
                }
                @Override
                public void onPerformAsyncResult(Object arg, Object obj) {
                    Exception ex=null;
                    //failed
                    if(obj instanceof Exception)
                        ex=(Exception) obj;

                    if(callback!=null)
                        callback.OnSendEmailRenewal(ex);

                }
            });
    }

    //========================Get all Musictainment package===========================//

    public interface IFetchAllMusictainmentPackage {
        /**
         * packages is null only when the request failed; otherwise it is a list, possibly empty.
         */
        void onFetAllMusictainmentPackage(List<MusictainmentPackage> packages, Exception ex);
    }

    /**
     * One purchasable package; fields missing from the reply keep their defaults of 0 or null.
     */
    public static class MusictainmentPackage {
        public int packageId;
        public long price;
        public int durationMins;
        public String picUrl;

        /**
         * Formats durationMins as whole hours plus one truncated tenth digit. For example 90 gives
         * hours 1 and minute 30, so h_m is 5.0 and the result is "1,5 Hours"; 100 gives h_m 6.66,
         * printed as "1,6 Hours".
         */
        public String durationInHours() {
        int hours = durationMins / 60;
        int minute = durationMins % 60;
        // The remaining minutes become tenths of an hour; the int cast on output drops any
        // fraction.
        float h_m = (minute / 60.f)*10; //tenths of an hour
        // Whole-hour durations use the plural only above one, so 60 gives "1 Hour", 120 gives "2
        // Hours" and 0 gives "0 Hour".
        if (h_m == 0)
        return  (hours > 1)? String.format(Locale.getDefault(), "%d Hours", hours):String.format(Locale.getDefault(), "%d Hour", hours);
        // Uses a comma before the tenth digit and the default locale for the numbers.
        return String.format(Locale.getDefault(), "%d,%d Hours", hours, (int) h_m);
        }
    }

    /*
    --@summary: Get all Musictainment Packages
    --@return: packageId: id of package
        price: price
        durationMins: number of minutes
        picUrl: picture of package
    --%params bundle include: action, productId
    */
    public static void fetchAllMusictainmentPackage(final IFetchAllMusictainmentPackage callback)
    {
    // Unsigned request that lists every package for the product and parses each entry into a
    // MusictainmentPackage.
    PerformAsync.run(null, new PerformAsync.IPerformAsync() {
                @Override
                public Object onPerformAsyncBackground(Object arg)
                {
                    Uri.Builder uriBuilder= Uri.parse(APIHOST)
                            .buildUpon()
                            .appendQueryParameter("action","musictainmentPackages")
                            .appendQueryParameter("productId", Global.getProductId());
                    HttpRequest.Result r=HttpRequest.get(uriBuilder.build().toString());
                    if(r.e!=null)
                        return  r.e;
                    // Created before the body check, so an empty body or a parse failure still
                    // returns a list, never null.
                    List<MusictainmentPackage> packages = new ArrayList<>();
                    if(r.data!=null)
                    {
                    String data= new String(r.data);
                    try {
                    JSONObject object = new JSONObject(data);
                    // getJSONArray throws when packages is missing; the catch then returns the
                    // list as it stands, keeping items added before the failure.
                    JSONArray array = object.getJSONArray("packages");
                    for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    MusictainmentPackage item = new MusictainmentPackage();
                    // Only packageId and price are set explicitly; durationMins stays 0 and picUrl
                    // stays null when their keys are absent.
                    item.packageId = 0;
                    item.price = 0;
                    if (jsonObject.has("packageId"))
                        item.packageId = jsonObject.getInt("packageId");
                    if (jsonObject.has("price"))
                        item.price = jsonObject.getLong("price");
                    if (jsonObject.has("durationMins"))
                        item.durationMins = jsonObject.getInt("durationMins");
                    if (jsonObject.has("picUrl"))
                        item.picUrl = jsonObject.getString("picUrl");
                    packages.add(item);
                    }
                    } catch (JSONException e) {
                    e.printStackTrace();
                    }
                    }
                    return packages;
                }

            @Override
            public void onPerformAsyncResult(Object arg, Object obj) {
                // Unchecked cast: the background step only returns an Exception or this list type.
                List<MusictainmentPackage> res = null;
                Exception ex = null;
                //failed
                if (obj instanceof Exception)
                ex = (Exception) obj;
                else
                res = (List<MusictainmentPackage>) obj;
                if (callback != null)
                callback.onFetAllMusictainmentPackage(res, ex);
                }
            });
    }

    //========================Fetch My Current Package ===========================//

    public interface IFetchMyPackage {
        /**
         * item is null when the body is empty or the request failed.
         */
        void OnGetMyPackage(InfoPackageItem item, Exception ex);
    }

    /**
     * Holds the current package; the paid fields or the trial fields are filled depending on which
     * branch the reply entry took.
     */
    public static class InfoPackageItem {
        public int packageId;
        public int userId;
        //------------------
        public String packageName;
        //------------------
        public Calendar paidPackageExpDate;
        //------------------
        public Calendar freeTrialExpDate;
        /**
         * Boxed so it stays null for paid entries and is set only by a trial entry.
         */
        public Boolean freeTrialExpired;
    }

    /*
    -- @summary: My MusicTainment Package Detail API
    -- @return: userId: id of user
        packageId: id of the paid package
        orderDetails: details of the paid order
        freeTrialExpired: during trial account or not
        expDate: expired date of package
    -- %params bundle include: action, productId, sessionId, reqTime, sig
    */
    public static void fetchMyPackage(final IFetchMyPackage callback) {
        // Signed call that reads the user's package entries, fills one InfoPackageItem and updates
        // the trial and package expiry flags in preferences.
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object arg) {
                //generate sig
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                String strTimeStamp = dateFormat.format(new Date());
                String strSig = Helper.genSignature(strTimeStamp, Global.salt);
                Uri.Builder uriBuilder = Uri.parse(APIHOST)
                .buildUpon()
                .appendQueryParameter("action", "infoPackageMusictainment")
                .appendQueryParameter("productId", Global.getProductId())
                .appendQueryParameter("sessionId", Global.sessionId)
                .appendQueryParameter("reqTime", strTimeStamp)
                .appendQueryParameter("sig", strSig);
                HttpRequest.Result r = HttpRequest.get(uriBuilder.build().toString());
                //failed
                if (r.e != null)
                return r.e;
                InfoPackageItem myPackage = null;
                if (r.data != null) {
                String data = new String(r.data);
                try {
                // Created before parsing, so a parse failure returns the partly filled item rather
                // than null.
                myPackage = new InfoPackageItem();
                myPackage.packageId = 0;
                myPackage.userId = 0;
                // The reply is a JSON array; each entry writes into the same item, so later
                // entries overwrite values from earlier ones.
                JSONArray object = new JSONArray(data);
                for (int i = 0; i < object.length(); i++) {
                    JSONObject jsonObject = object.getJSONObject(i);
                    if (jsonObject.has("packageId"))
                        myPackage.packageId = jsonObject.getInt("packageId");
                    // Without a userId in the entry, the id comes from Global.getUserId() parsed
                    // as an int.
                    if (jsonObject.has("userId"))
                        myPackage.userId = jsonObject.getInt("userId");
                    else
                        myPackage.userId = Integer.parseInt(Global.getUserId());
                    // An entry with orderDetails is treated as a paid package, and this branch
                    // takes priority over the trial check.
                    if (jsonObject.has("orderDetails")) {       //paid user version
                        Calendar calendar = Calendar.getInstance();
                        // getString throws when expDate is missing, which ends parsing through the
                        // JSONException catch.
                        Date date = Helper.convertTime(jsonObject.getString("expDate"));
                        calendar.setTime(date);
                        myPackage.paidPackageExpDate = calendar;
                        // orderDetails is itself a JSON string inside the entry, so it is parsed a
                        // second time.
                        JSONObject orderDetails = new JSONObject(jsonObject.getString("orderDetails"));
                        // A non-null error_message stops parsing and returns this message string
                        // instead of the item, skipping the PACKAGE_ACCOUNT_EXPIRED write.
                        if (orderDetails.has("error_message") && !orderDetails.isNull("error_message")) //check if any error happened
                            return "Something went wrong.";
                        if (orderDetails.has("items")) {
                            JSONArray items = orderDetails.getJSONArray("items");
                            // Each item with a name overwrites packageName, so the last named item
                            // wins.
                            for (int b = 0; b < items.length(); b++) {
                                JSONObject item = items.getJSONObject(b);
                                if (item.has("name"))
                                    myPackage.packageName = item.getString("name");
                            }
                        }
                    } else if (jsonObject.has("freeTrialExpired")) {
                        // Trial entries get a fixed display name and store their expired flag in
                        // TRIAL_ACCOUNT_EXPIRED.
                        myPackage.packageName = "Trial Account";
                        myPackage.freeTrialExpired = jsonObject.getBoolean("freeTrialExpired");
                        Helper.writeBoolean("TRIAL_ACCOUNT_EXPIRED", myPackage.freeTrialExpired);
                        Calendar calendar = Calendar.getInstance();
                        Date date = Helper.convertTime(jsonObject.getString("expDate"));
                        calendar.setTime(date);
                        myPackage.freeTrialExpDate = calendar;
                    }
                    // Entries without freeTrialExpired clear the stored trial flag, so with
                    // several entries the last one decides whether it remains.
                    if (!jsonObject.has("freeTrialExpired"))
                        Helper.removePref("TRIAL_ACCOUNT_EXPIRED");
                }
                // True only when the array is empty; it is written after the loop, so a
                // JSONException skips it.
                Helper.writeBoolean("PACKAGE_ACCOUNT_EXPIRED", (object.length() == 0));
                } catch (JSONException e) {
                e.printStackTrace();
                }
                }
                return myPackage;
            }

            @Override
            public void onPerformAsyncResult(Object arg, Object obj) {
                InfoPackageItem item = null;
                Exception ex = null;
                //failed
                if (obj instanceof Exception)
                ex = (Exception) obj;
                else
                item = (InfoPackageItem) obj;
                if (callback != null)
                callback.OnGetMyPackage(item, ex);

            }
        });
    }

    //-------------------------------------------------------------------------------//

    public interface IUnlockSong {
        /**
         * success is false on request failure, an empty body, a missing success key or malformed
         * JSON.
         */
        void onUnlockSong(boolean success, Exception ex);
    }

    /*
        Unlock Song QR Code
        -%params bundle include: action, productId, sessionId, reqTime, sig, qrCode
    */
    public static void unlockSong(final String qrCode, final IUnlockSong callback) {
    // Signed call that redeems a QR code and reports the server's success flag.
    PerformAsync.run(null, new PerformAsync.IPerformAsync() {
     @Override
     public Object onPerformAsyncBackground(Object arg) {
     //generate sig
     SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
     String strTimeStamp = dateFormat.format(new Date());
     String strSig = Helper.genSignature(strTimeStamp, Global.salt);
     Uri.Builder uriBuilder = Uri.parse(APIHOST)
     .buildUpon()
     .appendQueryParameter("action", "redeemUnlockSongsQrCode")
     .appendQueryParameter("productId", Global.getProductId())
     .appendQueryParameter("sessionId", Global.sessionId)
     .appendQueryParameter("reqTime", strTimeStamp)
     .appendQueryParameter("sig", strSig)
     .appendQueryParameter("qrCode", qrCode);
     HttpRequest.Result r = HttpRequest.get(uriBuilder.build().toString());
     //failed
     if (r.e != null)
     return r.e;
     // false is the default for every case where no success value can be read.
     boolean isSuccess = false;
     if (r.data != null) {
     String data = new String(r.data);
     try {
     JSONObject responseBody = new JSONObject(data);
     if (responseBody.has("success"))
     isSuccess = responseBody.getBoolean("success");
     } catch (JSONException e) {
     e.printStackTrace();
     }
     }
     return isSuccess;
     }

     @Override
     public void onPerformAsyncResult(Object arg, Object obj) {
     // The boxed Boolean from the background step is unboxed here.
     Exception ex = null;
     boolean isSuccess = false;
     //failed
     if (obj instanceof Exception)
     ex = (Exception) obj;
     else
     isSuccess = (boolean) obj;
     if (callback != null)
     callback.onUnlockSong(isSuccess, ex);
     }
     });
     }

    //-------------------------------------------------------------------------------//

    public interface IReservationDetail {
        /**
         * reservationDetail is null when the body is empty or the request failed.
         */
        void onReservationDetail(ReservationDetail reservationDetail, Exception e);
    }

    /**
     * Both ids use -1 when the reply leaves them out or sends them empty.
     */
    public static class ReservationDetail {
        public int roomId;
        public int karaokeId;
    }

    /*
        Unlock Song Reservation Detail
        -%params bundle include: action, productId, sessionId, reqTime, sig
    */
    public static void getReservationDetail(final IReservationDetail callback) {
    // Signed call with no extra parameters that reads the room and karaoke ids of the current
    // reservation.
    PerformAsync.run(null, new PerformAsync.IPerformAsync() {
     @Override
     public Object onPerformAsyncBackground(Object arg) {
     //generate sig
     SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
     String strTimeStamp = dateFormat.format(new Date());
     String strSig = Helper.genSignature(strTimeStamp, Global.salt);
     Uri.Builder uriBuilder = Uri.parse(APIHOST)
     .buildUpon()
     .appendQueryParameter("action", "getReservationDetails")
     .appendQueryParameter("productId", Global.getProductId())
     .appendQueryParameter("sessionId", Global.sessionId)
     .appendQueryParameter("reqTime", strTimeStamp)
     .appendQueryParameter("sig", strSig);
     HttpRequest.Result r = HttpRequest.get(uriBuilder.build().toString());
     //failed
     if (r.e != null)
     return r.e;
     ReservationDetail res = null;
     if (r.data != null) {
     String data = new String(r.data);
     try {
     res = new ReservationDetail();
     // -1 marks an id the reply did not supply.
     res.roomId = -1;
     res.karaokeId = -1;
     JSONObject object = new JSONObject(data);
     if (object.has("roomId")) {
     // getString also accepts a numeric JSON value and returns its text, so both "12" and 12 parse
     // to 12.
     String roomId = object.getString("roomId");
     // An empty string keeps -1 instead of reaching parseInt.
     if (!roomId.isEmpty())
     res.roomId = Integer.parseInt(roomId);
     }
     if (object.has("karaokeId")) {
     String karaokeId = object.getString("karaokeId");
     if (!karaokeId.isEmpty())
     res.karaokeId = Integer.parseInt(karaokeId);
     }
     } catch (JSONException e) {
     e.printStackTrace();
     }
     }
     return res;
     }

     @Override
     public void onPerformAsyncResult(Object arg, Object obj) {
     Exception ex = null;
     ReservationDetail res = null;
     //failed
     if (obj instanceof Exception)
     ex = (Exception) obj;
     else
     res = (ReservationDetail) obj;
     if (callback != null)
     callback.onReservationDetail(res, ex);
     }
     });
     }

    //-------------------------------------------------------------------------------//

    public interface IInvalidUnlockSong {
        /**
         * success is false on failure or when the reply has no readable success flag.
         */
        void onInvalidUnlockSong(boolean success, Exception ex);
    }

    /*
        Invalid Unlock Song QR Code
        -%params bundle include: action, productId, sessionId, reqTime, sig, qrCode
    */
    public static void invalidUnlockSong(final String qrCode, final IInvalidUnlockSong callback) {
        // Signed call that invalidates a QR code; it has the same request shape as unlockSong
        // apart from the action.
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object arg) {
                //generate sig
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                String strTimeStamp = dateFormat.format(new Date());
                String strSig = Helper.genSignature(strTimeStamp, Global.salt);
                Uri.Builder uriBuilder = Uri.parse(APIHOST)
                .buildUpon()
                .appendQueryParameter("action", "invalidateUnlockSongsQrCode")
                .appendQueryParameter("productId", Global.getProductId())
                .appendQueryParameter("sessionId", Global.sessionId)
                .appendQueryParameter("reqTime", strTimeStamp)
                .appendQueryParameter("sig", strSig)
                .appendQueryParameter("qrCode", qrCode);
                HttpRequest.Result r = HttpRequest.get(uriBuilder.build().toString());
                //failed
                if (r.e != null)
                return r.e;
                // Defaults to false, so the caller cannot tell a refused code from an unreadable
                // reply.
                boolean isSuccess = false;
                if (r.data != null) {
                String data = new String(r.data);
                try {
                JSONObject responseBody = new JSONObject(data);
                if (responseBody.has("success"))
                isSuccess = responseBody.getBoolean("success");
                } catch (JSONException e) {
                e.printStackTrace();
                }
                }
                return isSuccess;
            }

            @Override
            public void onPerformAsyncResult(Object arg, Object obj) {
                Exception ex = null;
                boolean isSuccess = false;
                //failed
                if (obj instanceof Exception)
                ex = (Exception) obj;
                else
                isSuccess = (boolean) obj;
                if (callback != null)
                callback.onInvalidUnlockSong(isSuccess, ex);

            }
        });
    }

    //-------------------------------------------------------------------------------//

    public interface ICheckUnlockSongIsValid {
        /**
         * success here means the code is valid, taken from the reply's success key.
         */
        void onUnlockSongIsValid(boolean success, Exception ex);
    }

    /*
        Check Unlock Song Code Is Valid or not
        -%params bundle include: action, productId, sessionId, reqTime, sig, qrCode
    */
    public static void checkUnlockSongisValid(final String qrCode, final ICheckUnlockSongIsValid callback) {
        // Signed check of a QR code; it parses the reply the same way as unlockSong and
        // invalidUnlockSong.
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object arg) {
                //generate sig
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                String strTimeStamp = dateFormat.format(new Date());
                String strSig = Helper.genSignature(strTimeStamp, Global.salt);
                Uri.Builder uriBuilder = Uri.parse(APIHOST)
                .buildUpon()
                .appendQueryParameter("action", "checkUnlockSongsQrCode")
                .appendQueryParameter("productId", Global.getProductId())
                .appendQueryParameter("sessionId", Global.sessionId)
                .appendQueryParameter("reqTime", strTimeStamp)
                .appendQueryParameter("sig", strSig)
                .appendQueryParameter("qrCode", qrCode);
                HttpRequest.Result r = HttpRequest.get(uriBuilder.build().toString());
                //failed
                if (r.e != null)
                return r.e;
                // Stays false when the body is empty, the key is missing or the JSON is malformed.
                boolean isValid = false;
                if (r.data != null) {
                String data = new String(r.data);
                try {
                JSONObject responseBody = new JSONObject(data);
                if (responseBody.has("success"))
                isValid = responseBody.getBoolean("success");
                } catch (JSONException e) {
                e.printStackTrace();
                }
                }
                return isValid;
            }

            @Override
            public void onPerformAsyncResult(Object arg, Object obj) {
                Exception ex = null;
                boolean isValid = false;
                //failed
                if (obj instanceof Exception)
                ex = (Exception) obj;
                else
                isValid = (boolean) obj;
                if (callback != null)
                callback.onUnlockSongIsValid(isValid, ex);

            }
        });
    }

//=====================Redeem Voucher Completed=================================//

    public interface IRedeemVoucherCompleted {
        /**
         * error is empty unless the reply had an error key, in which case success is false; obj
         * carries the request exception.
         */
        void onCompleted(boolean success, String error, Exception obj);
    }

    /*
    -- @summary: Redeem a Partner Voucher Code
    -- @return: success, or error message
    -- %params bundle include: action, sessionId, reqTime, sig, agent, productId, voucherCode
    */
    public static void redeemVoucherPartner(final String voucherCode, final IRedeemVoucherCompleted callback) {
        // Signed call that redeems a partner voucher, also sending agent=app and the voucher code.
        PerformAsync.run(null, new PerformAsync.IPerformAsync() {
            @Override
            public Object onPerformAsyncBackground(Object arg) {
                String sessionId = Global.sessionId;
                // Uses the same timestamp pattern as the other signed calls, sent as reqTime and
                // passed to the signature.
                String strTimeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                String strSig = Helper.genSignature(strTimeStamp, Global.salt);
                Uri.Builder uriBuilder = Uri.parse(APIHOST)
                .buildUpon()
                .appendQueryParameter("action", "redeemVoucherPartner")
                .appendQueryParameter("sessionId", sessionId)
                .appendQueryParameter("reqTime", strTimeStamp)
                .appendQueryParameter("sig", strSig)
                .appendQueryParameter("agent", "app")
                .appendQueryParameter("productId", Global.getProductId())
                .appendQueryParameter("voucherCode", voucherCode);
                HttpRequest.Result r = HttpRequest.get(uriBuilder.build().toString());
                //failed
                if (r.e != null) {
                return r.e;
                }
                // Defaults to false when the body is empty or cannot be parsed.
                boolean isSuccess = false;
                if (r.data != null) {
                String data = new String(r.data);
                try {
                JSONObject dataJson = new JSONObject(data);
                if (dataJson.has("success"))
                isSuccess = dataJson.getBoolean("success");
                // The error key is checked after success and returns at once, so a reply carrying
                // both reports the error with success false.
                if (dataJson.has("error"))
                return dataJson.getString("error");
                } catch (JSONException e) {
                e.printStackTrace();
                }
                }
                return isSuccess;
            }

            @Override
            public void onPerformAsyncResult(Object arg, Object obj) {
                Exception ex = null;
                String error = "";
                boolean success = false;
                // A String result is the server error text and a Boolean is the success flag; the
                // handler tells them apart by type.
                if (obj instanceof Exception) {
                ex = (Exception) obj;
                } else if (obj instanceof String) {
                error = (String) obj;
                } else {
                success = (boolean) obj;
                }
                if (callback != null)
                callback.onCompleted(success, error, ex);

            }
        });

    }

}
