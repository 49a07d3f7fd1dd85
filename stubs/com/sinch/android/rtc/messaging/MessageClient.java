// Stand-in for the Sinch SDK's MessageClient: a sent message reports sent, then delivered, per recipient
// (there is no second device); incoming messages come from relayed push payloads.
package com.sinch.android.rtc.messaging;

import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.SinchClient;

import org.json.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageClient {
    private final SinchClient client;
    private final List<MessageClientListener> listeners = new CopyOnWriteArrayList<>();

    public MessageClient(SinchClient client) {
        this.client = client;
    }

    private static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    public void addMessageClientListener(MessageClientListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void removeMessageClientListener(MessageClientListener l) {
        listeners.remove(l);
    }

    public void send(WritableMessage w) {
        Message m = new Message(w.getMessageId(), client.getLocalUserId(), w.text, new Date());
        boolean started = client.isStarted();
        for (String to : w.recipients) {
            if (!started) {
                post(() -> {
                    for (MessageClientListener l : listeners) l.onMessageFailed(this, m, new MessageFailureInfo(m.getMessageId(), to));
                }, 0);
                continue;
            }
            // Sent after 200 ms and delivered after 800 ms come from timers with no network,
            // whereas the SDK reports delivery only once the recipient's device has the message.
            post(() -> {
                for (MessageClientListener l : listeners) l.onMessageSent(this, m, to);
            }, 200);
            post(() -> {
                for (MessageClientListener l : listeners) l.onMessageDelivered(this, new MessageDeliveryInfo(m.getMessageId(), to, new Date()));
            }, 800);
        }
    }

    /** An incoming message from a relayed push. */
    public void relay(JSONObject push) {
        Message m = new Message(push.optString("id", UUID.randomUUID().toString()), push.optString("from"),
                push.optString("text"), new Date(push.optLong("timestamp", System.currentTimeMillis() / 1000) * 1000));
        for (MessageClientListener l : listeners) l.onIncomingMessage(this, m);
    }
}
