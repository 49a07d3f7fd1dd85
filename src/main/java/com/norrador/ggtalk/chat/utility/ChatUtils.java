/*
 * Static helpers for one-to-one chat: they open the chat screen, send a message over the Sinch
 * messaging client, classify incoming packets and confirm a single deletion. Sending takes two
 * steps. First generateWritableMessage creates a WritableMessage and keeps it in a weak map under
 * its own message id, which must also be the stored Message's id. Later, sendMessage looks it up
 * by that id, fills in the recipient and the JSON body built by MessageBuilder, and then either
 * sends it or marks the Message FAILED. In both outcomes the map entry is removed.
 */
package com.norrador.ggtalk.chat.utility;

import static com.norrador.ggtalk.chat.utility.ChatConstants.KEY_BODY;
import static com.norrador.ggtalk.chat.utility.ChatConstants.KEY_CHAT_STATE;
import static com.norrador.ggtalk.chat.utility.ChatConstants.KEY_MESSAGE_STATE;
import static com.norrador.ggtalk.chat.utility.ChatConstants.KEY_THREAD_ID;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.chat.utility.ChatConstants.PacketType;
import com.norrador.ggtalk.chat.view.activity.OneToOneChatScreenActivity;
import com.norrador.ggtalk.database.handler.MessageHandler;
import com.norrador.ggtalk.database.model.Message;
import com.sinch.android.rtc.messaging.WritableMessage;

import java.util.WeakHashMap;

import org.json.JSONObject;

public class ChatUtils {

    /**
     * An entry survives only while its key String is strongly reachable somewhere else. Once the
     * key is collected, sendMessage finds nothing and returns without sending and without changing
     * the message state.
     */
    private static WeakHashMap<String, WritableMessage> writableMessageWeakHashMap = new WeakHashMap<>();

    public static void startOneToOneChat(Context context, String threadId) {
        Intent intent = new Intent(context, OneToOneChatScreenActivity.class);
        // CLEAR_TOP reuses an existing chat screen and drops the activities above it. NEW_TASK
        // lets the start come from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_THREAD_ID, threadId);
        context.startActivity(intent);
    }

    /**
     * The three early returns happen when the message is null, when no pending WritableMessage
     * exists for its id, or when the JSON is empty (for example, a blank thread id). In each case
     * the stored state is left as it was.
     */
    public static void sendMessage(Message message) {
        if (message == null) return;
        WritableMessage writableMessage = getWritableMessage(message.getId());
        if (writableMessage == null) return;
        String json = MessageBuilder.getMessageJSON(message);
        if (TextUtils.isEmpty(json)) return;

        writableMessage.addRecipient(message.getContactId());
        writableMessage.setTextBody(json);

        /*SinchClient not started*/
        if (App.getInstance().getSinchClient() == null ||
                !App.getInstance().getSinchClient().isStarted()) {
            // Nothing is retried here. The message is stored as FAILED, and its pending
            // WritableMessage is discarded.
            App.getInstance().initSinchClient(); //try for Initializing SinchClient
            MessageHandler.updateStateAsync(message.getId(), Message.State.FAILED);
            writableMessageWeakHashMap.remove(message.getId());
            return;
        }

        // The entry is removed only after the hand-off to the message client, so a second call
        // with the same id returns at the lookup.
        App.getInstance().getSinchClient().getMessageClient().send(writableMessage);
        writableMessageWeakHashMap.remove(message.getId());
    }

    public static WritableMessage generateWritableMessage() {
        WritableMessage writableMessage = new WritableMessage();
        writableMessageWeakHashMap.put(writableMessage.getMessageId(), writableMessage);
        return writableMessage;
    }

    private static WritableMessage getWritableMessage(String messageId) {
        return writableMessageWeakHashMap.get(messageId);
    }

    @PacketType
    public static int getPacketType(String packet) {
        try {
            JSONObject jsonObject = new JSONObject(packet);
            if (jsonObject.has(KEY_BODY)) return PacketType.NORMAL;
            if (jsonObject.has(KEY_CHAT_STATE)) return PacketType.CHAT_STATE;
            if (jsonObject.has(KEY_MESSAGE_STATE)) return PacketType.MESSAGE_STATE;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    public static void showDeleteAlert(Context context, Message message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.clear_msg_single_dialog_title)
                .setMessage(R.string.clear_msg_single_dialog_body);
        // The OK handler deletes by the message id. Cancel does nothing beyond the dialog's own
        // dismissal.
        builder.setPositiveButton(context.getString(R.string.msg_ok), (dialog, which) -> MessageHandler.deleteByMessageId(message.getId()));
        builder.setNegativeButton(R.string.msg_cancel, (dialog, which) -> {

        });
        builder.show();
    }
}
