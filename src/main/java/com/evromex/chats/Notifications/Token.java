package com.evromex.chats.Notifications;

/**
 * A user's messaging device token as stored in the Firebase Realtime Database under the user id.
 */
public class Token {
    private String token;

    public Token() {
    }

    public Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
