/*
 * Gives static access to the Firebase Realtime Database default instance and to references for its
 * top-level nodes. Chat nodes are addressed by a key built from two numeric user ids in ascending
 * order, so both participants reach the same child whichever order they pass their ids in.
 */
package com.evromex.database.firebase;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class RealTimeDb {

    @SuppressWarnings("unused")
    private static final String TAG = RealTimeDb.class.getSimpleName();

    /** name of top level tree */
    private static final String CHATS = "Chats";
    private static final String USERID = "UserId";
    private static final String TOKENS = "Tokens";
    private static final String CHATLIST = "Chatlist";
    private static final String COMMENTS = "Comments";

    public static FirebaseDatabase getInstance() {
        return FirebaseDatabase.getInstance();
    }

    public static DatabaseReference getRef() {
        return FirebaseDatabase.getInstance().getReference();
    }

    public static DatabaseReference getRefChats() {
        return getInstance().getReference(CHATS);
    }

    /**
     * Orders the ids numerically, not as strings: ("12","3") and ("3","12") both give "3-12", and
     * equal ids give "5-5". Returns null when either id does not parse as an int.
     */
    public static String getChatKey(String userIDOne, String userIdTwo) {
        String one = userIDOne;
        String two = userIdTwo;

        try {
            if (Integer.valueOf(one) < Integer.valueOf(two)) {
                // keep the natural order
            } else {
                String swap = one;
                one = two;
                two = swap;
            }

            return one + "-" + two;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Returns null when getChatKey cannot build a key, so callers must check the result before
     * using it.
     */
    public static DatabaseReference getRefChats(String userIDOne, String userIdTwo) {
        String key = getChatKey(userIDOne, userIdTwo);
        if (key != null) {
            return getInstance().getReference(CHATS).child(key);
        }
        return null;
    }

    public static DatabaseReference getRefUserId() {
        return getInstance().getReference(USERID);
    }

    /**
     * Points at the child named by userId under the UserId node.
     */
    public static DatabaseReference getRefUserId(String userId) {
        return getInstance().getReference(USERID).child(userId);
    }

    public static DatabaseReference getRefTokens() {
        return getInstance().getReference(TOKENS);
    }

    public static DatabaseReference getRefChatlist() {
        return getInstance().getReference(CHATLIST);
    }

    public static DatabaseReference getRefComments() {
        return getInstance().getReference(COMMENTS);
    }
}
