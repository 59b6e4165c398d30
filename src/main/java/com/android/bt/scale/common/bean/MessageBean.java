/*
 * Holds one message text and its int type, with no logic; messageType is 0 until set.
 */
package com.android.bt.scale.common.bean;

/**
 * A message of the shop's message list. messageType 1 is a server notice.
 */
public class MessageBean {

    private int messageType;
    /**
     * message may be null; nothing here checks it.
     */
    private String message;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
