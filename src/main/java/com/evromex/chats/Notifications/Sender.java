package com.evromex.chats.Notifications;

/**
 * Body of the FCM send request: data and notification payloads for the device token in to.
 */
public class Sender {
    private Data data;
    private String to;
    private Notification notification;

    public Sender(Data data, String to, Notification notification) {
        this.data = data;
        this.to = to;
        this.notification = notification;
    }
}
