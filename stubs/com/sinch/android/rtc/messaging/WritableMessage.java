// Stand-in for the Sinch SDK's WritableMessage: its id is fixed when it is created.
package com.sinch.android.rtc.messaging;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WritableMessage {
    private final String id = UUID.randomUUID().toString();
    final List<String> recipients = new ArrayList<>();
    String text = "";

    public String getMessageId() {
        return id;
    }

    public void addRecipient(String recipientId) {
        recipients.add(recipientId);
    }

    public void setTextBody(String text) {
        this.text = text;
    }
}
