/*
 * Turns incoming normal-chat packets into stored messages and notifications. Each message passes
 * two duplicate checks, one against the database and one against receivedIds in memory. It is then
 * inserted on the main looper after a delay of countReceived times TIME_INTERVAL, which spreads a
 * burst 100 ms apart. A notification is shown unless the chat screen for the same thread is in
 * front.
 */
package com.norrador.ggtalk.chat.listener;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.chat.view.activity.BaseChatScreenActivity;
import com.norrador.ggtalk.database.handler.MessageHandler;
import com.norrador.ggtalk.fcm.util.NotificationUtils;
import com.sinch.android.rtc.messaging.Message;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class OneToOneMessageListener implements MessageReceivedListener {
    private static final int TIME_INTERVAL = 100;
    private static volatile OneToOneMessageListener listener;
    /**
     * Number of inserts scheduled but not yet run; it sets each new insert's delay.
     */
    private int countReceived;
    /**
     * Ids are never removed, so this also catches repeats that arrive while the first copy is
     * still waiting and not yet in the database.
     */
    private final Set<String> receivedIds = Collections.synchronizedSet(new HashSet<>());

    public static OneToOneMessageListener getListener() {
        if (listener == null) {
            synchronized (OneToOneMessageListener.class){
                if (listener == null) {
                    listener = new OneToOneMessageListener();
                }
            }
        }
        return listener;
    }

    @Override
    public void onMessageReceived(Message sinchMessage) {
        // A message whose id is already stored or already received is skipped, so repeated deliveries are not inserted
        // twice.
        if(MessageHandler.hasThisMessage(sinchMessage.getMessageId())){
            return;
        }
        com.norrador.ggtalk.database.model.Message message =
                com.norrador.ggtalk.database.model.Message.getFrom(sinchMessage);
        // A packet that Message.getFrom cannot convert gives null and is dropped before its id is
        // recorded.
        if (message == null) {
            return;
        }
        // add returns false when the id is already present.
        if (!receivedIds.add(sinchMessage.getMessageId())) {
            return;
        }
        // With one insert still pending, the count becomes 2 and this insert runs after 200 ms.
        countReceived++;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            MessageHandler.insertAsync(message);
            if (shouldShowNotification(message)) {
                NotificationUtils.showOne2OneMessageNotification(message);
            }
            countReceived--;
        }, countReceived * TIME_INTERVAL);
    }

    private boolean shouldShowNotification(com.norrador.ggtalk.database.model.Message message) {
        // True when no activity is current, when it is not a chat screen, or when its thread id
        // differs from the message's; an open chat on thread A still notifies for a message on
        // thread B.
        return App.getInstance().getCurrentActivity() == null
                || !(App.getInstance().getCurrentActivity() instanceof BaseChatScreenActivity)
                || !TextUtils.equals(
                message.getThreadId(), ((BaseChatScreenActivity) (App.getInstance().getCurrentActivity())).getThreadId());
    }
}
