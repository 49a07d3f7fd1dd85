/*
 * Runs MessageHandler and NewCallHistoryHandler against Realm under Robolectric. Async writes, and
 * the listener calls they trigger, happen only when the main looper is idled. Collection change
 * sets are written as "deletions/insertions/changes", each range as start+length, so one string
 * states a whole change. The tests check thread filtering and ordering, single rows per id, merged
 * call histories, and unmanaged copies.
 */
package com.norrador.ggtalk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norrador.ggtalk.database.config.RealmDBHandler;
import com.norrador.ggtalk.database.handler.MessageHandler;
import com.norrador.ggtalk.database.handler.NewCallHistoryHandler;
import com.norrador.ggtalk.database.model.DBCall;
import com.norrador.ggtalk.database.model.DBCallHistory;
import com.norrador.ggtalk.database.model.Message;
import com.norrador.ggtalk.database.model.SeenDeliveryStatus;

import io.realm.ObjectChangeSet;
import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedCollectionChangeSet.Range;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Realm handlers on the Realm that App sets up: live results, their change sets, and the handlers' merge rules. */
@RunWith(RobolectricTestRunner.class)
public class RealmHandlersTest {

    /**
     * The first delivery is the initial load, so its change set has no ranges: "[]/[]/[]".
     */
    @Test
    public void storedMessageReachesTheLiveThreadWithItsChangeSets() {
        RealmResults<Message> thread = MessageHandler.loadMessagesByThreadIdAsync("t1");
        List<OrderedCollectionChangeSet> sets = new ArrayList<>();
        thread.addChangeListener((results, changeSet) -> sets.add(changeSet));
        idle();
        assertEquals("[]/[]/[]", text(sets.get(0)));

        MessageHandler.insertAsync(message("m2", "t1", 2000));
        MessageHandler.insertAsync(message("m9", "t9", 1000));
        // Both inserts run in one idle, so they produce one change set. m9 belongs to thread t9
        // and is not in it, and m2 is inserted at 0 with length 1.
        idle();
        assertEquals("[]/[0+1]/[]", text(sets.get(1)));
        MessageHandler.insertAsync(message("m1", "t1", 1000));
        idle();
        assertEquals("[]/[0+1]/[]", text(sets.get(2)));
        // m1 (time 1000) lands at index 0, ahead of m2 (time 2000), so the thread is ordered by
        // time ascending.
        assertEquals("m1", thread.get(0).getId());

        MessageHandler.updateStateAsync("m2", Message.State.READ);
        idle();
        // Only m2's state changed, and m2 now sits at index 1, hence the change range 1+1.
        assertEquals("[]/[]/[1+1]", text(sets.get(3)));
        assertEquals(Message.State.READ, thread.get(1).getState());

        MessageHandler.deleteByMessageId("m1");
        idle();
        assertEquals("[0+1]/[]/[]", text(sets.get(4)));
        assertEquals(1, thread.size());
        // Five sets in all: the initial load plus one for each idle that touched the thread.
        assertEquals(5, sets.size());
    }

    @Test
    public void callHistoryMergesNewCallsAndTellsTheDetailsScreen() {
        // Stores one outgoing call to +100 at time 1000.
        NewCallHistoryHandler.insertCallHistoryAsync(history("+100", 1000));
        idle();
        DBCallHistory stored = NewCallHistoryHandler.loadCallHistoryByIdAsync("+1001");
        List<ObjectChangeSet> sets = new ArrayList<>();
        stored.addChangeListener((history, changeSet) -> sets.add(changeSet));
        idle();
        // The initial delivery of an object listener carries a null change set.
        assertNull(sets.get(0));

        // Re-inserting the same history with calls at 1000 and 3000 merges into the stored row.
        // Only updated_at and call_list change, the call at 1000 is not stored twice, and there is
        // still one history in total.
        NewCallHistoryHandler.insertCallHistoryAsync(history("+100", 1000, 3000));
        idle();
        assertEquals(Arrays.asList("updated_at", "call_list"), Arrays.asList(sets.get(1).getChangedFields()));
        assertEquals(2, stored.getCallList().size());
        assertEquals(new Date(3000), stored.getCallList().sort("call_time", io.realm.Sort.DESCENDING).get(0).getCallTime());
        assertEquals(1, NewCallHistoryHandler.loadAllCallHistorySync().size());

        NewCallHistoryHandler.deleteCallHistoryById("+1001");
        idle();
        // Deleting the history is reported to the listener as a deleted object.
        assertEquals(true, sets.get(2).isDeleted());
    }

    /**
     * Re-inserting m1 keeps one row with the later body. A repeated status from the same contact
     * is stored once. loadAllDistinctHistory gives the latest message of each thread, newest
     * first: m2 (3000) from t1, then m3 (2000) from t2. The copies are unmanaged but keep their
     * delivery statuses.
     */
    @Test
    public void messageRulesKeepOneRowPerIdStatusAndThread() {
        Message first = message("m1", "t1", 1000);
        MessageHandler.insertAsync(first);
        first.setBody("edited");
        MessageHandler.insertAsync(first);
        MessageHandler.insertAsync(message("m2", "t1", 3000));
        MessageHandler.insertAsync(message("m3", "t2", 2000));
        SeenDeliveryStatus seen = new SeenDeliveryStatus();
        seen.setContactId("c1");
        seen.setState(SeenDeliveryStatus.State.SEEN);
        MessageHandler.updateDeliveryStateAsync("m1", seen);
        MessageHandler.updateDeliveryStateAsync("m1", seen);
        idle();

        Message stored = MessageHandler.getMessageById("m1");
        assertEquals("edited", stored.getBody());
        assertEquals(1, stored.getDeliveryStatuses().size());
        List<String> threads = new ArrayList<>();
        for (Message latest : MessageHandler.loadAllDistinctHistory()) threads.add(latest.getId());
        assertEquals(Arrays.asList("m2", "m3"), threads);
        List<Message> copies = RealmDBHandler.getCopiedCollection(MessageHandler.loadMessagesByThreadIdAsync("t1"));
        assertEquals(false, copies.get(0).isManaged());
        assertEquals(1, copies.get(0).getDeliveryStatuses().size());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Message message(String id, String threadId, long time) {
        Message message = new Message();
        message.setId(id);
        message.setThreadId(threadId);
        message.setTime(new Date(time));
        message.setBody("hello");
        return message;
    }

    /**
     * Adds one call per time given, and sets updatedAt to the last of those times.
     */
    private static DBCallHistory history(String phone, long... callTimes) {
        DBCallHistory history = new DBCallHistory(phone, DBCallHistory.CallDirection.OUTGOING);
        for (long time : callTimes) {
            DBCall call = new DBCall();
            call.setCallTime(new Date(time));
            history.addCall(call);
            history.setUpdatedAt(new Date(time));
        }
        return history;
    }

    /**
     * For example, one insertion at index 0 with no deletions or changes gives "[]/[0+1]/[]".
     */
    private static String text(OrderedCollectionChangeSet changeSet) {
        return ranges(changeSet.getDeletionRanges()) + "/" + ranges(changeSet.getInsertionRanges()) + "/" + ranges(changeSet.getChangeRanges());
    }

    private static String ranges(Range[] ranges) {
        StringBuilder text = new StringBuilder("[");
        // The comma goes in only once something follows the opening bracket, so two ranges give
        // "[0+1,2+1]".
        for (Range range : ranges) text.append(text.length() > 1 ? "," : "").append(range.startIndex).append('+').append(range.length);
        return text.append(']').toString();
    }
}
