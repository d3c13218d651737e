package com.evromex.chats;

/**
 * Row placed before the first message of each day in the message list; it only carries the date
 * label.
 */
public class ChatDateSeparator extends Chat {
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
