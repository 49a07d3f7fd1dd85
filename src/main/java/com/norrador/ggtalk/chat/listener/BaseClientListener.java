/*
 * Receives every messaging client callback in one shared instance and turns it into local database
 * updates. Incoming messages are routed by packet type to the other listener singletons. Sent,
 * failed and delivered callbacks for messages already stored are applied on the main looper after
 * a delay. countOfState counts the updates still waiting, and each new one waits countOfState
 * times TIME_INTERVAL milliseconds, so a burst is spread out in arrival order.
 */
package com.norrador.ggtalk.chat.listener;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norrador.ggtalk.chat.utility.ChatConstants;
import com.norrador.ggtalk.chat.utility.ChatUtils;
import com.norrador.ggtalk.database.handler.MessageHandler;
import com.norrador.ggtalk.database.model.SeenDeliveryStatus;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.messaging.Message;
import com.sinch.android.rtc.messaging.MessageClient;
import com.sinch.android.rtc.messaging.MessageClientListener;
import com.sinch.android.rtc.messaging.MessageDeliveryInfo;
import com.sinch.android.rtc.messaging.MessageFailureInfo;

import java.util.List;

public class BaseClientListener implements MessageClientListener {
    private static final String TAG = "BaseClientListener";
    /**
     * Milliseconds between queued state updates.
     */
    private static final int TIME_INTERVAL = 300;
    /**
     * The volatile field with double-checked locking in getListener lets other threads see a fully
     * built instance.
     */
    private static volatile BaseClientListener listener;
    /**
     * Number of scheduled updates that have not run yet; it goes up when one is queued and down
     * when it runs.
     */
    private int countOfState;

    public static BaseClientListener getListener() {
        if (listener == null) {
            synchronized (BaseClientListener.class){
                if (listener == null) {
                    listener = new BaseClientListener();
                }
            }
        }
        return listener;
    }

    @Override
    public void onIncomingMessage(MessageClient messageClient, Message message) {
        Log.i(TAG, "onIncomingMessage: " + message.getTextBody());
        // NORMAL, CHAT_STATE and MESSAGE_STATE packets go to the one-to-one, chat-state and
        // message-state listeners, and any other type is dropped.
        switch (ChatUtils.getPacketType(message.getTextBody())) {
            case ChatConstants.PacketType.NORMAL:
                OneToOneMessageListener.getListener().onMessageReceived(message);
                break;
            case ChatConstants.PacketType.CHAT_STATE:
                ChatStateListener.getListener().onMessageReceived(message);
                break;
            case ChatConstants.PacketType.MESSAGE_STATE:
                MessageStateListener.getListener().onMessageReceived(message);
                break;
            default:
                break;
        }
    }

    /**
     * No push data is sent from this callback.
     */
    @Override
    public void onShouldSendPushData(
            MessageClient messageClient, Message message, List<PushPair> list) {

    }

    @Override
    public void onMessageSent(MessageClient messageClient, Message message, String s) {
        // Callbacks for ids absent from the local store are dropped, so no state is written for
        // unknown messages.
        if(!MessageHandler.hasThisMessage(message.getMessageId())){
            return;
        }
        final String messageId = message.getMessageId();
        // If three callbacks arrive together, they get delays of 1, 2 and 3 times 300, so they run
        // at 300, 600 and 900 ms.
        countOfState++;
        Log.d(TAG, "onMessageSent: " + countOfState);
        // Stagger state updates so queued callbacks are applied one after another
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            MessageHandler.updateStateAsync(messageId, com.norrador.ggtalk.database.model.Message.State.SEND);
            countOfState--;
            Log.w(TAG, "run: onMessageDelivered=" + countOfState);
        }, countOfState * TIME_INTERVAL);
    }

    @Override
    public void onMessageFailed(
            MessageClient messageClient, Message message, MessageFailureInfo messageFailureInfo) {
        // Failed sends use the same store check and staggered delay as sent ones.
        if(!MessageHandler.hasThisMessage(message.getMessageId())){
            return;
        }
        final String messageId = message.getMessageId();
        countOfState++;
        Log.e(TAG, "onMessageFailed: " + countOfState);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // FAILED is written here, while a sent message gets SEND.
            MessageHandler.updateStateAsync(messageId, com.norrador.ggtalk.database.model.Message.State.FAILED);
            countOfState--;
            Log.w(TAG, "run: onMessageDelivered=" + countOfState);
        }, countOfState * TIME_INTERVAL);
    }

    @Override
    public void onMessageDelivered(
            MessageClient messageClient, MessageDeliveryInfo messageDeliveryInfo) {
        if(!MessageHandler.hasThisMessage(messageDeliveryInfo.getMessageId())){
            return;
        }

        countOfState++;
        Log.w(TAG, "onMessageDelivered: " + countOfState);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The id and recipient are read inside the delayed task, from the delivery info
            // captured by the lambda.
            final String messageId = messageDeliveryInfo.getMessageId();
            final String recipientId = messageDeliveryInfo.getRecipientId();

            // The delivery record holds the recipient, DELIVERED and the delivery timestamp
            // reported by the messaging client.
            SeenDeliveryStatus status = new SeenDeliveryStatus();
            status.setContactId(recipientId);
            status.setState(SeenDeliveryStatus.State.DELIVERED);
            status.setUpdatedAt(messageDeliveryInfo.getTimestamp());

            // A delivery writes a per-recipient status record, while sent and failed callbacks
            // write a Message.State value.
            MessageHandler.updateDeliveryStateAsync(messageId, status);
            countOfState--;
            Log.i(TAG, "run: onMessageDelivered=" + countOfState);
        }, countOfState * TIME_INTERVAL);
    }
}
