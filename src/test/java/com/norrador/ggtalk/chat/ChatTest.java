/*
 * Drives the chat screens end to end under Robolectric. Each test logs in with its own number and
 * starts the landing screen. It feeds incoming messages through the FCM listener service with push
 * or receive, then polls with until until both the stored thread and the laid-out rows show the
 * outcome. Screens opened by a click are taken in launch order with startNext, so a test follows
 * the path the app itself takes. All tests share the PEER and PEER2 numbers and the helpers of
 * ChatTestBase.
 */
package com.norrador.ggtalk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.norrador.ggtalk.AppTestBase;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.chat.utility.ChatUtils;
import com.norrador.ggtalk.chat.view.activity.ChatBackgroundListActivity;
import com.norrador.ggtalk.chat.view.activity.ChatScreenImagePreviewActivity;
import com.norrador.ggtalk.chat.view.activity.ForwardMessageActivity;
import com.norrador.ggtalk.chat.view.activity.OneToOneChatScreenActivity;
import com.norrador.ggtalk.chat.view.activity.StartNewChatActivity;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.chat.utility.MessageBuilder;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.database.handler.MessageHandler;
import com.norrador.ggtalk.database.model.Message;
import com.norrador.ggtalk.fcm.service.FcmListenerService;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.utility.DirectoryManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

/** The chats, against the Sinch stand-in and the server. */
public class ChatTest extends ChatTestBase {

    /**
     * Checks two things: the messages tab shows a stored thread as one row with its time, and
     * picking an app user in the new-chat picker leads the landing screen to open a chat titled
     * with that contact's name.
     */
    @Test
    public void threadListAndNewChat() {
        LandingActivity landing = landing("+8801711000900");
        // Bob is an app user, stored as the contact sync stores him
        Contact bob = new Contact();
        bob.setName("Bob");
        bob.setOriginalPhonebookNumber(PEER);
        bob.setProfileFullPhone(PEER);
        bob.setUser(true);
        // The phonebook insert comes first and the synced update by phone second, the same two
        // steps that give the contact its app-user flag here.
        ContactsTableHandler.getInstance().addPhonebookContactFirtTime(bob);
        ContactsTableHandler.getInstance().updateMultipleSyncedContactByPhone(Collections.singletonList(bob));
        // The message goes straight into the database with a fixed id, not through a push, and its
        // thread is PEER2, a number with no contact row.
        Message first = MessageBuilder.getTextMessage(1, PEER2, "see you");
        first.setId("m-1");
        MessageHandler.insert(first);
        landing.findViewById(R.id.action_history).performClick();
        ViewPager tabs = landing.findViewById(R.id.viewpager_history);
        tabs.setCurrentItem(1);
        RecyclerView threads = tabs.getChildAt(1).findViewById(R.id.rv_call_and_message_history);
        // The relative time is normalised before comparing. The regex turns forms such as "12 secs
        // ago", "1 second ago" or "Just now" into "now", so "[+8801711000998, 12 secs ago, You: ,
        // see you]" matches this string whatever time has passed.
        String row = "[" + PEER2 + ", now, You: , see you]";
        until(row, () -> threads.getChildCount() > 0
                && row.equals(visibleTexts(threads.getChildAt(0)).toString().replaceAll("\\d+ sec(ond)?s? ago|Just now", "now")));

        shadowOf(landing).clickMenuItem(R.id.action_start_chat);
        // Peeking leaves the started intent queued for startNext; receiveResult needs this
        // original request intent later to route the picker's answer back.
        ShadowActivity.IntentForResult request = shadowOf(landing).peekNextStartedActivityForResult();
        StartNewChatActivity picker = (StartNewChatActivity) startNext(landing);
        RecyclerView list = picker.findViewById(R.id.rv_contact);
        // The list has three rows: the recent PEER2 thread at index 0 and the app user at index 2;
        // index 1 is not asserted.
        until("recent chats and app users", () -> list.getChildCount() == 3);
        assertEquals("[" + PEER2 + "]", visibleTexts(list.getChildAt(0)).toString());
        assertEquals("Bob", ((TextView) list.getChildAt(2).findViewById(R.id.tv_contact_name)).getText().toString());
        // Robolectric does not deliver the picker's result on its own, so the code and intent it
        // finished with are handed to the landing screen, which then starts the chat.
        list.getChildAt(2).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(landing).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        OneToOneChatScreenActivity chat = (OneToOneChatScreenActivity) startNext(landing);
        // The thread id is the contact's profile phone, while the title comes from its name rather
        // than the number.
        assertEquals(PEER, chat.getThreadId());
        assertEquals("Bob", chat.getTitle().toString());
    }

    /**
     * Guards the thread list against a reused row holder: once a newer group message takes the top
     * row, "hi" must appear in exactly one row, not in two.
     */
    @Test
    public void groupThreadRowShowsNoOtherThread() throws Exception {
        LandingActivity landing = landing("+8801711000905");
        receive(PEER, "in-1", "body", "hi");
        landing.findViewById(R.id.action_history).performClick();
        ViewPager tabs = landing.findViewById(R.id.viewpager_history);
        tabs.setCurrentItem(1);
        RecyclerView threads = tabs.getChildAt(1).findViewById(R.id.rv_call_and_message_history);
        until("one row", () -> threads.getChildCount() == 1 && visibleTexts(threads).contains("hi"));
        // a newer message of a group thread takes the top row, the holder that showed PEER's thread
        push(PEER2, "in-2", new JSONObject().put("thread_id", "group-1").put("type", 2).put("body", "all").toString(), System.currentTimeMillis() / 1000 + 60);
        // Waiting for no pending adapter updates and no requested layout makes sure the texts read
        // next come from rebound rows, not stale ones.
        until("two rows", () -> threads.getChildCount() == 2 && !threads.hasPendingAdapterUpdates() && !threads.isLayoutRequested());
        assertEquals(1, Collections.frequency(visibleTexts(threads), "hi"));
    }

    /**
     * Sends typed text from the chat screen, waits until the stored message carries a delivery
     * status, then checks its stored state and the row's status icon.
     */
    @Test
    public void sendText() {
        OneToOneChatScreenActivity chat = openChat(landing("+8801711000901"), PEER);
        ((EditText) chat.findViewById(R.id.etMessage)).setText("hello there");
        chat.findViewById(R.id.ivSend).performClick();
        // thread reloads from the database on every poll, so the condition sees the message only
        // after the send path has stored it and then added a status.
        until("delivered", () -> thread(PEER).size() == 1 && !thread(PEER).get(0).getDeliveryStatuses().isEmpty());
        assertEquals(1, thread(PEER).get(0).getState());
        RecyclerView rv = messages(chat);
        assertTrue(visibleTexts(rv).contains("hello there"));
        ImageView status = rv.getChildAt(0).findViewById(R.id.iv_message_status);
        // getCreatedFromResId only reports a resource id when the icon was set from that resource.
        assertEquals(R.drawable.ic_delivered_icon, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    /**
     * Sends an image, an audio clip and a contact card in that order. After each one it waits
     * until the thread has grown by one and the newest message reads state 1, so indexes 0, 1 and
     * 2 follow the send order.
     */
    @Test
    public void sendImageAudioAndContact() throws Exception {
        OneToOneChatScreenActivity chat = openChat(landing("+8801711000902"), PEER);
        // The written bytes give the picked file real content for the upload; the picker result
        // points at it with a file Uri.
        File png = new File(chat.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0));
        }
        chat.findViewById(R.id.ivAttachImage).performClick();
        // The attach click starts an activity for result; the test answers it directly with
        // RESULT_OK instead of running a picker.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        until("image sent", () -> thread(PEER).size() == 1 && thread(PEER).get(0).getState() == 1);

        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.ivRecordAudio).performClick();
        // Robolectric's recorder writes nothing: the clip goes where the app records it
        try (FileOutputStream out = new FileOutputStream((File) ReflectionHelpers.getField(chat, "audioFile"))) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // The clock advances 1500 ms between the start and stop clicks. This gives a duration of
        // at least 1500, which the duration assert and the "00:01s" label depend on.
        idle(1500);
        chat.findViewById(R.id.ivRecordAudio).performClick();
        until("audio sent", () -> thread(PEER).size() == 2 && thread(PEER).get(1).getState() == 1);

        Contact bob = new Contact();
        bob.setName("Bob");
        bob.setOriginalPhonebookNumber("01711000777");
        chat.findViewById(R.id.ivAttachContact).performClick();
        // The contact is never stored; it travels only as the "contact" extra, so its number must
        // come back from the sent message.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("contact", bob));
        until("contact sent", () -> thread(PEER).size() == 3 && thread(PEER).get(2).getState() == 1);

        Message image = thread(PEER).get(0), audio = thread(PEER).get(1), card = thread(PEER).get(2);
        // The large image URL must point into the server's files path once the upload has
        // completed with status 2.
        assertTrue(image.getImage().getLarge().startsWith("http://api.service.example/files/"));
        assertEquals(2, image.getImage().getUploadStatus());
        assertTrue(audio.getAudio().getUrl().endsWith(".m4a"));
        assertTrue(audio.getAudio().getDuration() >= 1500);
        assertEquals("01711000777", card.getContact().getPhone());
        RecyclerView rv = messages(chat);
        // All three rows are looked up by the own-side view ids because this user sent every
        // message.
        assertNotNull(rv.getChildAt(0).findViewById(R.id.draweeImageOwn));
        assertEquals("00:01s", ((TextView) rv.getChildAt(1).findViewById(R.id.tvPlayTimeOwn)).getText().toString());
        assertEquals("Bob", ((TextView) rv.getChildAt(2).findViewById(R.id.tvContactTitleOwn)).getText().toString());
    }

    /**
     * Receives a push while no chat is open and checks the stored message, the notification and
     * its tap intent. It then opens the chat and checks the read state and that the notification
     * is cleared. Finally, only a message for another thread may notify.
     */
    @Test
    public void receiveByPush() throws Exception {
        LandingActivity landing = landing("+8801711000903");
        receive(PEER, "in-1", "body", "are you there?");
        until("stored", () -> thread(PEER).size() == 1);
        Message in = thread(PEER).get(0);
        assertFalse(in.isMine());
        assertEquals(3, in.getState());
        Notification n = notifications().get(0);
        // The title is the raw number because PEER has no contact row.
        assertEquals(PEER, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("are you there?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Class name and thread id are joined into one string, so a failure shows both at once.
        assertEquals(OneToOneChatScreenActivity.class.getName() + " " + PEER, tap.getComponent().getClassName() + " " + tap.getStringExtra("thread_id"));

        OneToOneChatScreenActivity chat = openChat(landing, PEER);
        assertTrue(visibleTexts(messages(chat)).contains("are you there?"));
        // Opening the thread moves the stored message from state 3 to 4 and clears its
        // notification.
        until("read", () -> thread(PEER).get(0).getState() == 4);
        assertTrue(notifications().isEmpty());
        // the open thread gets no notification; another thread does
        receive(PEER, "in-2", "body", "hello?");
        // An image message notifies with the received_image string instead of a body text.
        receive(PEER2, "in-3", "image", image("chatbg-a.png", 1.5));
        until("both stored", () -> thread(PEER).size() == 2 && thread(PEER2).size() == 1);
        assertEquals(1, notifications().size());
        assertEquals(chat.getString(R.string.received_image), notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The open chat already shows both PEER messages, and the newer one is stored at state 4
        // at once because its thread is open.
        assertEquals(2, messages(chat).getAdapter().getItemCount());
        assertEquals(4, thread(PEER).get(1).getState());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryForwardAndBackground() throws Exception {
        LandingActivity landing = landing("+8801711000904");
        receive(PEER2, "in-1", "body", "hi");
        receive(PEER, "in-2", "image", image("chatbg-b.png", 1.0));
        until("stored", () -> thread(PEER).size() == 1 && thread(PEER2).size() == 1);
        OneToOneChatScreenActivity chat = openChat(landing, PEER);
        View image = messages(chat).getChildAt(0).findViewById(R.id.draweeImageOther);
        long t = SystemClock.uptimeMillis();
        // A down and up pair 50 ms apart is dispatched instead of performClick so the image view's
        // touch handling runs; idle(500) lets the gallery start.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(500);
        ChatScreenImagePreviewActivity gallery = (ChatScreenImagePreviewActivity) startNext(chat);
        // The counter reads "1/1" because PEER's thread holds a single image.
        until("gallery", () -> ((TextView) gallery.findViewById(R.id.tvImageCounter)).getText().toString().equals("1/1"));
        assertEquals(PEER, ((TextView) gallery.findViewById(R.id.tvTitle)).getText().toString());

        gallery.findViewById(R.id.btnForward).performClick();
        ForwardMessageActivity forward = (ForwardMessageActivity) startNext(gallery);
        RecyclerView list = forward.findViewById(R.id.rvForwardContacts);
        until("recent chats", () -> list.getChildCount() == 2);
        // The first of the two rows is the header with the top_contacts text.
        assertEquals(forward.getString(R.string.top_contacts), ((TextView) list.getChildAt(0).findViewById(R.id.tvHeader)).getText().toString());
        ((EditText) forward.findViewById(R.id.etSearchContact)).setText("998");
        until("found", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals(PEER2, ((TextView) row.findViewById(R.id.tvContactTitle)).getText().toString());
        row.findViewById(R.id.tvContactTitle).performClick();
        idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ivSelected).getVisibility());
        assertEquals(PEER2, ((TextView) forward.findViewById(R.id.tvSelectedContact)).getText().toString());
        forward.findViewById(R.id.btnSendForward).performClick();
        assertTrue(forward.isFinishing());
        // The forwarded copy is second in PEER2's thread, after the received "hi".
        until("forwarded and sent", () -> thread(PEER2).size() == 2 && thread(PEER2).get(1).getState() == 1);
        Message copy = thread(PEER2).get(1);
        assertTrue(copy.isMine());
        assertEquals(3, copy.getMessageType());
        // The copy reuses the received image's URL unchanged.
        assertEquals("http://api.service.example/files/chatbg-b.png", copy.getImage().getLarge());
        // After sending, the forward screen opens the chat of the chosen thread.
        assertEquals(PEER2, ((OneToOneChatScreenActivity) startNext(forward)).getThreadId());

        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        landing.findViewById(R.id.action_more).performClick();
        until("more tab", () -> landing.findViewById(R.id.tv_chat_background) != null);
        landing.findViewById(R.id.tv_chat_background).performClick();
        ChatBackgroundListActivity backgrounds = (ChatBackgroundListActivity) startNext(landing);
        RecyclerView grid = backgrounds.findViewById(R.id.rvChatBackgrounds);
        until("backgrounds", () -> grid.getChildCount() > 1);
        grid.getChildAt(1).performClick();
        // Position 1 is the second grid item, which is saved under the file name "Background 2".
        until("background saved", () -> prefs().getAInt("chat_bg_position", 0) == 1);
        assertTrue(DirectoryManager.getChatBackgroundFile("Background 2").length() > 0);
        ImageView shown = openChat(landing, PEER).findViewById(R.id.ivChatBackground);
        // A reopened chat must show the saved file, not the default background resource.
        assertNotEquals(R.drawable.ic_chat_background, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }
}
