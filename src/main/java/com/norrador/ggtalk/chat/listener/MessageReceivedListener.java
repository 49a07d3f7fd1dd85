/*
 * Single-method callback that each packet-type listener implements to take one incoming message.
 */
package com.norrador.ggtalk.chat.listener;

import com.sinch.android.rtc.messaging.Message;

public interface MessageReceivedListener {
    void onMessageReceived(Message sinchMessage);
}
