/*
 * Sends the app's analytics events and user properties to Firebase Analytics through one lazily
 * created shared client. Every method builds an optional Bundle of parameters and passes it with
 * an event name to getInstance(), which creates the client from AppMain's context on first use.
 * Callers just invoke the static method for the action that happened; there is no other setup or
 * order to follow. Event names mix Firebase's predefined constants with custom strings such as
 * "open_info", "new_message" and "new_comment".
 */
package com.evromex.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evromex.mydiosingapp.AppMain;

public class FirebaseAnalyticsUtil {

    /**
     * Cached client shared by every logging method; it stays null until the first getInstance()
     * call.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Creates the client on the first call and returns the same object afterwards, so
     * AppMain.getContext() must already return a usable context by the time any event is logged.
     */
    public static FirebaseAnalytics getInstance() {
        if(mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppMain.getContext());
        }

        return mFirebaseAnalytics;
    }


    /**
     * Sets a user property rather than an event, so the value is stored under the "artist" key for
     * this user instead of being tied to one action.
     */
    public static void setPropertyArtist(String artist) {
        getInstance().setUserProperty("artist", artist);
    }

    public static void logEventLogin() {
        // Logs the predefined login event with a null Bundle, so no parameters are attached.
        getInstance().logEvent(FirebaseAnalytics.Event.LOGIN, null);
    }

    /**
     * Records how the user signed up under the standard METHOD parameter of the SIGN_UP event.
     */
    public static void logEventSignup(String signup_method) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, signup_method);
        getInstance().logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }


    /**
     * The brand passed in is overwritten by "CODAPAY" before the event is logged.
     */
    public static void logEventBeginCodaCheckout(String checkout_id, String item_name, int item_id, int location_id, int coda_currency, int coda_total) {
        // Builds the BEGIN_CHECKOUT parameters: item name and brand as strings, and item id,
        // location id, currency and total as ints under the standard Firebase keys.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, checkout_id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, item_id);
        bundle.putInt(FirebaseAnalytics.Param.LOCATION_ID, location_id);
        bundle.putInt(FirebaseAnalytics.Param.CURRENCY, coda_currency);
        // Writing ITEM_BRAND a second time replaces the checkout_id stored above, so only
        // "CODAPAY" reaches the event.
        bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "CODAPAY");
        bundle.putInt(FirebaseAnalytics.Param.PRICE, coda_total);

        getInstance().logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }


    /**
     * Sends the payment transaction id as a long under TRANSACTION_ID, using the event name
     * "view_search_results".
     */
    public static void logEventCodaTxnId(long coda_transaction_id) {
        Bundle bundle = new Bundle();
        bundle.putLong(FirebaseAnalytics.Param.TRANSACTION_ID, coda_transaction_id);

        getInstance().logEvent("view_search_results", bundle);
    }


    /**
     * The result is passed as a string under the custom key "success", not as a boolean, and is
     * logged with the PURCHASE event.
     */
    public static void logEventFinishCodaCheckout(String success) {
        Bundle bundle = new Bundle();
        bundle.putString("success", success);

        getInstance().logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
    }


    public static void logEventOpenInfo() {
        getInstance().logEvent("open_info", null);
    }


    public static void logEventOpenHelp() {
        getInstance().logEvent("open_help", null);
    }


    /**
     * App shares use CONTENT_TYPE "app" and put the target network in ITEM_NAME, so one SHARE
     * event covers every channel.
     */
    public static void logShareAppOnFacebook() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "app");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Facebook");

        getInstance().logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }


    public static void logShareAppOnWhatsapp() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "app");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Whatsapp");

        getInstance().logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }


    /**
     * Recording shares use CONTENT_TYPE "recording" and add the recording id as ITEM_ID, so shares
     * can be counted per recording as well as per channel.
     */
    public static void logShareRecordingOnFacebook(String recordingId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "recording");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Facebook");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, recordingId);

        getInstance().logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }


    public static void logShareRecordingOnWhatsApp(String recordingId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "recording");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "WhatsApp");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, recordingId);

        getInstance().logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }


    public static void logShareRecordingOnMydioMessenger(String recordingId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "recording");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "MydioMessenger");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, recordingId);

        getInstance().logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }


    /**
     * Custom event name with the same CONTENT_TYPE/ITEM_NAME pair that the share events use, here
     * "message" and "MydioMessenger".
     */
    public static void logNewMessageMydioMessenger() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "message");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "MydioMessenger");

        getInstance().logEvent("new_message", bundle);
    }

    /**
     * Logs "new_comment" with content type "comment" on a "Recording"; it carries no id for the
     * recording itself.
     */
    public static void logNewCommentRecording() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "comment");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Recording");

        getInstance().logEvent("new_comment", bundle);
    }
}
