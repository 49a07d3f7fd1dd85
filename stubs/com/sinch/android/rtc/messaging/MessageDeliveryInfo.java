// Stand-in for the Sinch SDK's MessageDeliveryInfo.
package com.sinch.android.rtc.messaging;

import java.util.Date;

public class MessageDeliveryInfo {
    private final String messageId, recipientId;
    private final Date timestamp;

    MessageDeliveryInfo(String messageId, String recipientId, Date timestamp) {
        this.messageId = messageId;
        this.recipientId = recipientId;
        this.timestamp = timestamp;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
