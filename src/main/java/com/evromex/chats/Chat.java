package com.evromex.chats;

/**
 * One chat message as stored in the Firebase Realtime Database. The database maps it through the
 * public no-argument constructor and the bean accessors, so the property names are the keys
 * MessageActivity.sendMessage writes. isSeen keeps its key through getIsSeen/setIsSeen. Equality
 * is identity: the adapter keys messages by object.
 */
public class Chat {
    /**
     * Message text (the Milky Way emoji) of image and GIF messages, which carry no text of their
     * own.
     */
    public static final String EMOTICON_MILKY_WAY = "🌌";

    private String sender;
    private String receiver;
    private boolean deletedBySender;
    private boolean deletedByReceiver;
    private String type;
    private String message;
    private String imageUrl;
    private boolean isSeen;
    private String senderLocalFileName;
    private String receiverLocalFileName;
    private Long timestamp;
    private String storageRefKey;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public boolean isDeletedBySender() {
        return deletedBySender;
    }

    public void setDeletedBySender(boolean deletedBySender) {
        this.deletedBySender = deletedBySender;
    }

    public boolean isDeletedByReceiver() {
        return deletedByReceiver;
    }

    public void setDeletedByReceiver(boolean deletedByReceiver) {
        this.deletedByReceiver = deletedByReceiver;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean getIsSeen() {
        return isSeen;
    }

    public void setIsSeen(boolean isSeen) {
        this.isSeen = isSeen;
    }

    public String getSenderLocalFileName() {
        return senderLocalFileName;
    }

    public void setSenderLocalFileName(String senderLocalFileName) {
        this.senderLocalFileName = senderLocalFileName;
    }

    public String getReceiverLocalFileName() {
        return receiverLocalFileName;
    }

    public void setReceiverLocalFileName(String receiverLocalFileName) {
        this.receiverLocalFileName = receiverLocalFileName;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getStorageRefKey() {
        return storageRefKey;
    }

    public void setStorageRefKey(String storageRefKey) {
        this.storageRefKey = storageRefKey;
    }
}
