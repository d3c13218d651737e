package com.evromex.chats;

/**
 * Entry of a user's chat list in the Firebase Realtime Database: the id of the other user.
 */
public class Chatlist {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
