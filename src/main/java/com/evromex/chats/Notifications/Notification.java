package com.evromex.chats.Notifications;

/**
 * Notification payload of an FCM message, shown by the system while the app is in the background.
 */
public class Notification {
    private String body;
    private String title;

    public Notification(String body, String title) {
        this.body = body;
        this.title = title;
    }
}
