package com.norrador.ggtalk.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.norrador.ggtalk.AppTestBase;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.chat.utility.ChatUtils;
import com.norrador.ggtalk.chat.view.activity.OneToOneChatScreenActivity;
import com.norrador.ggtalk.database.handler.MessageHandler;
import com.norrador.ggtalk.database.model.Message;
import com.norrador.ggtalk.fcm.service.FcmListenerService;
import com.norrador.ggtalk.landing.activity.LandingActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.List;

/** What the chat tests share: a logged-in app with Sinch started, chats opened as the app opens them, pushes of Sinch messages. */
abstract class ChatTestBase extends AppTestBase {

    static final String PEER = "+8801711000999", PEER2 = "+8801711000998";

    LandingActivity landing(String phone) {
        logIn(phone);
        LandingActivity landing = start(LandingActivity.class);
        until("Sinch started", () -> app().isSinchStarted());
        return landing;
    }

    OneToOneChatScreenActivity openChat(Activity from, String peer) {
        ChatUtils.startOneToOneChat(from, peer);
        return (OneToOneChatScreenActivity) startNext(from);
    }

    static List<Message> thread(String id) {
        return MessageHandler.loadMessagesByThreadIdAsync(id);
    }

    /** A message from the peer in MessageBuilder's wire format; content is one key besides the body. */
    static void receive(String from, String id, String key, Object value) throws Exception {
        push(from, id, new JSONObject().put("thread_id", from).put("type", 1).put("body", "").put(key, value).toString(), System.currentTimeMillis() / 1000);
    }

    /** A Sinch message push as FCM hands it to the app: the payload under "sinch", sent at the given second. */
    static void push(String from, String id, String text, long seconds) throws Exception {
        JSONObject sinch = new JSONObject().put("type", "message").put("id", id).put("from", from).put("text", text).put("timestamp", seconds);
        Robolectric.buildService(FcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("sinch", sinch.toString()).build());
    }

    static JSONObject image(String name, double aspectRatio) throws Exception {
        return new JSONObject().put("url", "http://api.service.example/files/" + name).put("thumb_url", "").put("aspect_ratio", aspectRatio);
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The chat screen's rows, once they hold the stored thread's messages and are laid out. */
    RecyclerView messages(OneToOneChatScreenActivity chat) {
        RecyclerView rv = chat.findViewById(R.id.rvMessages);
        until("rows shown", () -> rv.getAdapter().getItemCount() == thread(chat.getThreadId()).size()
                && (rv.getAdapter().getItemCount() == 0 || rv.getChildCount() > 0) && !rv.hasPendingAdapterUpdates() && !rv.isLayoutRequested());
        return rv;
    }
}
