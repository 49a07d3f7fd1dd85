// Stand-in for the Sinch SDK's MessageFailureInfo (a parameter type only in the app).
package com.sinch.android.rtc.messaging;

public class MessageFailureInfo {
    private final String messageId, recipientId;

    MessageFailureInfo(String messageId, String recipientId) {
        this.messageId = messageId;
        this.recipientId = recipientId;
    }

    @Override
    public String toString() {
        return "MessageFailureInfo{" + messageId + " to " + recipientId + ": client not started}";
    }
}
