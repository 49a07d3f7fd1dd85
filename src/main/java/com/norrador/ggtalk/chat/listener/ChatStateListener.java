/*
 * Lazily created shared receiver for chat-state packets routed from BaseClientListener; its
 * onMessageReceived body is empty, so these packets cause no change.
 */
package com.norrador.ggtalk.chat.listener;

import com.sinch.android.rtc.messaging.Message;

public class ChatStateListener implements MessageReceivedListener {

    private static volatile ChatStateListener listener;

    public static ChatStateListener getListener() {
        if (listener == null) {
            synchronized (ChatStateListener.class){
                if (listener == null) {
                    listener = new ChatStateListener();
                }
            }
        }
        return listener;
    }

    @Override
    public void onMessageReceived(Message sinchMessage) {
    }
}
