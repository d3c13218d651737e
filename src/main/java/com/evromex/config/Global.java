/*
 * Keeps process-wide mutable state in static fields: session and profile strings, menu selections,
 * Wi-Fi connection details, counters and a remaining duration. A private flavor-name field drives
 * the is... checks and the referrer and product id lookups through string comparisons. Setting a
 * non-empty user id also reads the Firebase Realtime Database node Tokens/<userId> once and, if
 * that node is missing, creates it with an empty string.
 */
package com.evromex.config;

import android.net.Uri;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.evromex.database.firebase.RealTimeDb;

public final class Global {

    /**
     * It is private and only read through getFlavorName. With its current value, every is... check
     * returns false and both switch lookups take their default branch.
     */
    private static String flavorName = "mydiosing";

    public static String getFlavorName() {
        return flavorName;
    }

    /**
     * The is... checks ignore case, but the switches below match exactly, so the two can disagree
     * on a flavor spelled in capitals.
     */
    public static boolean isGlamz() {
        return getFlavorName().equalsIgnoreCase("glamz");
    }

    public static boolean isMydiosingBooth() { return getFlavorName().equalsIgnoreCase("mydiosingbooth"); }

    public static boolean isDewaresto() {
        return getFlavorName().equalsIgnoreCase("dewaresto");
    }

    public static boolean isGrammy() {
        return getFlavorName().equalsIgnoreCase("grammy");
    }

    public static boolean isAyuTingKtv() {
        return getFlavorName().equalsIgnoreCase("ayutingktv");
    }

    public static boolean isTalutala() {
        return getFlavorName().equalsIgnoreCase("talutala");
    }

    /**
     * Exactly four flavors count here; any flavor without one of these four checks returns false.
     */
    public static boolean isB2B() {
        return isDewaresto() || isGrammy() || isAyuTingKtv() || isTalutala();
    }

    public static String getReferrerId() {
        // A flavor spelled in capitals passes its is... check but misses its case here and gets
        // the default "1".
        switch (getFlavorName()) {
            case "grammy":
                return "30";
            case "ayutingktv":
                return "29";
            case "talutala":
                return "32";
            case "dewaresto":
                return "27";
            case "mydiosingbooth":
                return "7";
            // These three cases fall through to one return, so all three share the referrer "0".
            case "kfc":
            case "glamz":
            case "indihome":
                return "0";
            default:
                return "1";
        }
    }

    public static String getProductId() {
        switch (getFlavorName()) {
            case "grammy":
                return "grammy";
            case "ayutingktv":
                return "ayutingktv";
            case "talutala":
                return "talutala";
            case "dewaresto":
                return "dewaresto";
            case "mydiosingbooth":
                return "mydiosingbooth";
            // This is the only case whose product id differs from the flavor string it matches.
            case "glamz":
                return "glamzktv";
            case "kfc":
                return "kfc";
            case "indihome":
                return "indihome";
            default:
                return "mydiosing";
        }
    }

    /**
     * A boxed Boolean rather than a primitive, initialised to false, so it is never null unless
     * something assigns null.
     */
    public static Boolean timerIsRunning = false;

    public static String userId;
    public static String sessionId;
    public static String salt;
    public static String name;
    public static String mediaServer;

    public static String LOGINBY;

    public static boolean isFirstly;

    public static Uri uriProfil;

    public static int menu;

    public static String timeline;

    public static String followersCount;
    public static String followingCount;
    public static String postCount;
    public static String gender;

    public static int googlePlayStatus = 0 ;

    public static boolean isFollow = false;

    public static int isLike;

    public static int checkBackendPost;


    public static int submenu_profile = 0;

    public static int submenu_recording;

    public static int submenu_explore;

    public static int submenu_feeds_explore_notif_profile;

    public static boolean connectionToWifi;

    /**
     * Both start as empty strings rather than null, so reading them before any assignment gives
     * "".
     */
    public static String connectedSsid = "";

    public static String connectedBssid = "";

    /**
     * Returns the constant 4 on every call.
     */
    public static int getAverageSongMinutes() {
        int averageSongMinutes = 4;

        return averageSongMinutes;
    }

    public static final int REDUCE_TIME_IN_MINUTE = 30;

    /**
     * Defaults to 0 until setRemainingDuration is called.
     */
    private static int remainingDuration;

    public static int getRemainingDuration() {
        return remainingDuration;
    }

    public static void setRemainingDuration(int remainingDuration) {
        Global.remainingDuration = remainingDuration;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * The id is stored first. Only a non-null, non-empty id triggers the database check, so null
     * or "" is stored without touching the database.
     */
    public static void setUserId(String userId) {
        Global.userId = userId;

        if (Global.userId != null && !Global.userId.isEmpty()) {
            final DatabaseReference tokens = RealTimeDb.getRef().child("Tokens");
            // addListenerForSingleValueEvent reads once and then detaches. The callback runs
            // asynchronously after setUserId has returned.
            tokens.child(Global.userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!dataSnapshot.exists()) {
                        // Writes through the snapshot's own reference, Tokens/<id>. An existing
                        // value, empty or not, is left untouched.
                        dataSnapshot.getRef().setValue("");
                    }
                }

                // A cancelled read, such as one denied by database rules, is ignored, so the node
                // stays absent.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

}
