package com.evromex.chats;

/**
 * A user's record in the Firebase Realtime Database, with the keys the chat and comment screens
 * write: id, username and imageUrl.
 */
public class User {
    private String id;
    private String username;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
