/*
 * Lazily created shared receiver for message-state packets routed from BaseClientListener;
 * getListener uses double-checked locking on a volatile field, and onMessageReceived has an empty
 * body.
 */
package com.norrador.ggtalk.chat.listener;

import com.sinch.android.rtc.messaging.Message;

public class MessageStateListener implements MessageReceivedListener {

    private static volatile MessageStateListener listener;

    public static MessageStateListener getListener() {
        if (listener == null) {
            synchronized (MessageStateListener.class){
                if (listener == null) {
                    listener = new MessageStateListener();
                }
            }
        }
        return listener;
    }

    @Override
    public void onMessageReceived(Message sinchMessage) {

    }

}
