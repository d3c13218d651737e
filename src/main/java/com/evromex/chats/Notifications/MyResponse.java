/*
 * Holds the success field read back from a notification send response.
 */
package com.evromex.chats.Notifications;

public class MyResponse {
    public int success;
}
