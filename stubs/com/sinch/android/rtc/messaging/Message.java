// Stand-in for the Sinch SDK's Message.
package com.sinch.android.rtc.messaging;

import java.util.Date;

public class Message {
    private final String id, senderId, text;
    private final Date timestamp;

    Message(String id, String senderId, String text, Date timestamp) {
        this.id = id;
        this.senderId = senderId;
        this.text = text;
        this.timestamp = timestamp;
    }

    public String getMessageId() {
        return id;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getTextBody() {
        return text;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
