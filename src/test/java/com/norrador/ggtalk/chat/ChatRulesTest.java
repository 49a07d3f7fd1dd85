/*
 * Checks the chat layer's rules against the running app. A message's wire JSON is pushed back into
 * the app to check that every message type survives the round trip, and raw packets check packet
 * typing and which pushes are dropped. Clustering is checked directly on the view model, and the
 * remaining tests drive the chat screen and the history list through real clicks and popup menus.
 * Stored messages are read back through `thread`, and the screen's rows through `messages`.
 */
package com.norrador.ggtalk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.chat.utility.ChatUtils;
import com.norrador.ggtalk.chat.utility.MessageBuilder;
import com.norrador.ggtalk.chat.view.activity.ForwardMessageActivity;
import com.norrador.ggtalk.chat.view.activity.OneToOneChatScreenActivity;
import com.norrador.ggtalk.chat.view.adapter.CustomMessageAdapter;
import com.norrador.ggtalk.chat.view.cell.Cell;
import com.norrador.ggtalk.chat.view.cell.ImageCell;
import com.norrador.ggtalk.chat.view.cell.TextCell;
import com.norrador.ggtalk.chat.view_model.ChatScreenViewModel;
import com.norrador.ggtalk.database.model.Audio;
import com.norrador.ggtalk.database.model.Contact;
import com.norrador.ggtalk.database.model.Image;
import com.norrador.ggtalk.database.model.Message;
import com.norrador.ggtalk.landing.activity.LandingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Date;
import java.util.List;

/** The rules the chat jobs rest on: wire format, packet types, cell clusters, failed sends and uploads, the message actions. */
public class ChatRulesTest extends ChatTestBase {

    @Test
    public void wireFormatRoundTrip() throws Exception {
        String me = "+8801711000920";
        // Logging in fixes the own number, which names the thread that the played-back messages
        // land in.
        landing(me);
        Audio audio = new Audio();
        audio.setUrl("http://a/1.m4a");
        audio.setDuration(12345);
        Image image = new Image();
        image.setLarge("http://a/l.jpg");
        image.setThumb("http://a/t.jpg");
        image.setAspectRatio(1.5);
        Contact card = new Contact();
        card.setName("Ann");
        card.setPhone("+8801711000777");
        // One message of each kind is built: text, audio, image and contact card.
        Message[] sent = {MessageBuilder.getTextMessage(1, PEER, "hi"), MessageBuilder.getAudioMessage(1, PEER, audio),
                MessageBuilder.getImageMessage(1, PEER, image), MessageBuilder.getContactMessage(1, PEER, PEER, card)};
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < sent.length; i++) {
            // `getMessageJSON` is private, so it is called through reflection with its parameter
            // type given.
            String json = ReflectionHelpers.callStaticMethod(MessageBuilder.class, "getMessageJSON", ReflectionHelpers.ClassParameter.from(Message.class, sent[i]));
            // Every message's JSON is a packet of type 0.
            assertEquals(0, ChatUtils.getPacketType(json));
            // the JSON names the sender's own number as the thread: played back to the sender, it lands in that thread
            push(PEER, "w" + i, json, now + i);
        }
        until("all four", () -> thread(me).size() == 4);
        List<Message> got = thread(me);
        // The types come back in the order they were pushed.
        for (int i = 0; i < sent.length; i++) assertEquals(sent[i].getMessageType(), got.get(i).getMessageType());
        assertEquals("hi", got.get(0).getBody());
        assertEquals(12345, got.get(1).getAudio().getDuration());
        assertEquals("http://a/1.m4a", got.get(1).getAudio().getUrl());
        // Large URL, thumb URL and aspect ratio are joined so that one comparison checks all
        // three.
        assertEquals("http://a/l.jpg|http://a/t.jpg|1.5", got.get(2).getImage().getLarge() + "|" + got.get(2).getImage().getThumb() + "|" + got.get(2).getImage().getAspectRatio());
        assertEquals("Ann +8801711000777", got.get(3).getContact().getName() + " " + got.get(3).getContact().getPhone());
        // JSON with `chat_state` is packet type 1 and JSON with `message_state` is type 2; text
        // that does not parse as JSON gives -1.
        assertEquals(1, ChatUtils.getPacketType("{\"chat_state\":1}"));
        assertEquals(2, ChatUtils.getPacketType("{\"message_state\":1}"));
        assertEquals(-1, ChatUtils.getPacketType("not json"));
        // a packet without a thread is dropped
        push(PEER, "w9", "{\"type\":1,\"body\":\"no thread\"}", now);
        // A second of clock time passes so that a packet that was going to be stored would have
        // been.
        idle(1000);
        assertEquals(4, thread(me).size());
    }

    static Message at(String contact, long time, int type) {
        // Type 3 builds an image message; any other type builds a text message.
        Message m = type == 3 ? MessageBuilder.getImageMessage(1, contact, new Image()) : MessageBuilder.getTextMessage(1, contact, "x");
        m.setTime(new Date(time));
        return m;
    }

    @Test
    public void clustersAndTimeHeaders() {
        ChatScreenViewModel vm = new ChatScreenViewModel();
        // A fixed local time keeps the gaps between cells exact.
        long t = new java.util.GregorianCalendar(2024, 0, 15, 12, 0).getTimeInMillis();
        Cell[] cells = {new TextCell(at(PEER, t, 1)), new TextCell(at(PEER, t + 60_000, 1)), new TextCell(at(PEER, t + 120_001, 1)),
                new ImageCell(at(PEER, t + 130_000, 3)), new TextCell(at(PEER, t + 140_000, 1)), new TextCell(at(PEER, t + 3_800_000, 1))};
        // Each cell is updated against the cell before it; the first is updated against `null`.
        for (int i = 0; i < cells.length; i++) vm.updateCellValues(cells[i], i == 0 ? null : cells[i - 1]);
        // a minute apart keeps the cluster, a minute and a ms starts one; over an hour shows the time
        int[] heads = {0, 0, 2, 2, 2, 5};
        // Worked through: cell 1 is 60 000 ms after cell 0 and stays in cluster 0; cell 2 is 60
        // 001 ms after cell 1 and heads cluster 2; cell 5 is 3 660 000 ms after cell 4, so it
        // heads cluster 5 and gets a time header.
        boolean[] tails = {false, true, false, false, true, true};
        boolean[] headers = {true, false, false, false, false, true};
        for (int i = 0; i < cells.length; i++) {
            assertEquals(i, cells[i].clusterItemId);
            assertEquals(heads[i], cells[i].clusterHeadItemId);
            assertEquals(tails[i], cells[i].clusterTail);
            assertEquals(headers[i], cells[i].timeHeader);
        }
        // Cell 2, which comes just before the image, rounds its bottom, and cell 4, just after it,
        // rounds its top.
        assertTrue(((TextCell) cells[2]).roundBottom);
        assertTrue(((TextCell) cells[4]).roundTop);
    }

    @Test
    public void failedSendsAndUploads() throws Exception {
        OneToOneChatScreenActivity chat = openChat(landing("+8801711000921"), PEER);
        // without a started Sinch client a message fails at once, and the client is started again
        app().getSinchClient().terminate();
        ((EditText) chat.findViewById(R.id.etMessage)).setText("lost");
        chat.findViewById(R.id.ivSend).performClick();
        // State 2 is the state the wait labels failed; it is reached without any network attempt.
        until("failed", () -> thread(PEER).size() == 1 && thread(PEER).get(0).getState() == 2);
        until("Sinch started again", () -> app().isSinchStarted());
        // an upload the server refuses removes its message
        prefs().saveAString("pk4", "refused");
        File png = new File(chat.getCacheDir(), "p.png");
        // Three arbitrary bytes are enough for a file that is picked and uploaded.
        java.nio.file.Files.write(png.toPath(), new byte[]{1, 2, 3});
        chat.findViewById(R.id.ivAttachImage).performClick();
        // The picked file comes back as the result of the attach request.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The image message is stored as soon as it is picked, before the upload answer arrives.
        assertEquals(2, thread(PEER).size());
        until("upload refused", () -> thread(PEER).size() == 1);
        // The screen's rows follow the store, so only the failed text message remains.
        assertEquals(1, messages(chat).getAdapter().getItemCount());
    }

    @Test
    public void messageActions() throws Exception {
        OneToOneChatScreenActivity chat = openChat(landing("+8801711000922"), PEER);
        ((EditText) chat.findViewById(R.id.etMessage)).setText("copy me");
        chat.findViewById(R.id.ivSend).performClick();
        // State 1 is the state the wait labels sent.
        until("sent", () -> thread(PEER).size() == 1 && thread(PEER).get(0).getState() == 1);
        Message sent = thread(PEER).get(0);
        for (int action : new int[]{R.id.action_copy, R.id.action_forward, R.id.action_delete}) {
            // The popup is opened again for each action by long-pressing the own text cell.
            messages(chat).getChildAt(0).findViewById(R.id.inflatedIdCellTextLayoutOwn).performLongClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            // Copy is offered on an own text message.
            assertTrue(popup.getMenu().findItem(R.id.action_copy).isVisible());
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(action));
        }
        assertEquals("copy me", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        // Forward opens the forward screen with the message id as an extra.
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals(ForwardMessageActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(sent.getId(), forward.getStringExtra("message_id"));
        // Delete asks for confirmation before removing the message.
        AlertDialog confirm = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("deleted", () -> thread(PEER).isEmpty() && messages(chat).getAdapter().getItemCount() == 0);
        // Once confirmed, the message leaves both the store and the list.
        assertFalse(thread(PEER).contains(sent));
    }

    @Test
    public void threadDeletedFromList() throws Exception {
        LandingActivity landing = landing("+8801711000924");
        receive(PEER, "in-1", "body", "one");
        receive(PEER, "in-2", "body", "two");
        until("stored", () -> thread(PEER).size() == 2);
        landing.findViewById(R.id.action_history).performClick();
        ViewPager tabs = landing.findViewById(R.id.viewpager_history);
        // Tab 1 holds the message threads.
        tabs.setCurrentItem(1);
        RecyclerView list = tabs.getChildAt(1).findViewById(R.id.rv_call_and_message_history);
        until("thread row", () -> list.getChildCount() == 1);
        // A short wait lets the row's text style be applied before it is read.
        idle(300);
        // unread: an incoming message not yet opened is shown bold
        assertEquals(Typeface.BOLD, ((TextView) list.getChildAt(0).findViewById(R.id.tvThreadMessage)).getTypeface().getStyle());
        list.getChildAt(0).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The first two menu items are hidden on a thread row.
        assertFalse(popup.getMenu().getItem(0).isVisible() || popup.getMenu().getItem(1).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_delete));
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("thread gone", () -> thread(PEER).isEmpty() && list.getAdapter().getItemCount() == 0);
        // With the last thread gone, the tab shows its empty view.
        assertEquals(View.VISIBLE, tabs.getChildAt(1).findViewById(R.id.ll_empty_calls_or_messages).getVisibility());
    }

    @Test
    public void pushTimes() throws Exception {
        OneToOneChatScreenActivity chat = openChat(landing("+8801711000923"), PEER);
        // The template sets the thread to the peer's number, type 1 and the given body.
        String text = "{\"thread_id\":\"" + PEER + "\",\"type\":1,\"body\":\"%s\"}";
        long now = System.currentTimeMillis() / 1000;
        // a push 40 s old or more is dropped
        push(PEER, "old", String.format(text, "too late"), now - 60);
        // A push 20 s old is kept.
        push(PEER, "new", String.format(text, "in time"), now - 20);
        until("one", () -> thread(PEER).size() == 1 && messages(chat).getAdapter().getItemCount() == 1);
        // an earlier message arriving later takes its place by time, and the rows are built again in order
        push(PEER, "earlier", String.format(text, "earlier"), now - 30);
        // The earlier push adds a second row rather than being dropped, since it is only 30 s old.
        until("two", () -> messages(chat).getAdapter().getItemCount() == 2);
        CustomMessageAdapter adapter = (CustomMessageAdapter) messages(chat).getAdapter();
        for (int i = 0; i < 2; i++) {
            // Cluster ids are renumbered 0 and 1 in time order, so "earlier" is row 0.
            assertEquals(i, ((Cell) adapter.getItem(i)).clusterItemId);
            assertEquals(i == 0 ? "earlier" : "in time", ((Cell) adapter.getItem(i)).messagePart.getBody());
        }
    }
}
