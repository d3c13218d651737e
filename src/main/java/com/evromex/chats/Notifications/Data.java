package com.evromex.chats.Notifications;

/**
 * Data payload of an FCM message. Gson writes the field names as the keys FCMMessagingService
 * reads: user (the sender's id), body, title, type and productId; sented is the receiver's id.
 */
public class Data {
    private String user;
    private int icon;
    private String body;
    private String title;
    private String sented;
    private String type;
    private String productId;

    public Data(String user, int icon, String body, String title, String sented, String type, String productId) {
        this.user = user;
        this.icon = icon;
        this.body = body;
        this.title = title;
        this.sented = sented;
        this.type = type;
        this.productId = productId;
    }
}
