/*
 * Builds call history the way the call screens do and drives the history tab, the details screen,
 * the row menu, the keypad suggestions and the clear-log menu. After each step it checks the rows
 * that the lists lay out. The fragment lists get no real window, so the test measures and lays
 * them out itself at 480×800 before reading their children. Database writes are asynchronous, so
 * each check waits with until, and where the adapter keeps changing it lays the list out again.
 */
package com.norrador.ggtalk.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.call.view.activity.CallHistoryDetailsActivity;
import com.norrador.ggtalk.call.view.fragment.CallHistoryFragment;
import com.norrador.ggtalk.call.view_model.CallHistoryDetailsViewModel;
import com.norrador.ggtalk.database.handler.NewCallHistoryHandler;
import com.norrador.ggtalk.database.model.DBCall;
import com.norrador.ggtalk.database.model.DBCallHistory;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.landing.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/** The call history list groups calls per number; its details show each call and the rate; entries are deleted. */
public class CallHistoryTest extends CallTestBase {

    /** Records a call as the call screens do. */
    private static void record(String phone, int direction, int type, int duration, long ago) {
        // One history entry for the number and direction, holding one call.
        DBCallHistory history = new DBCallHistory(phone, direction);
        DBCall call = new DBCall();
        call.setCallType(type);
        call.setCallDuration(duration);
        call.setCallTime(new Date(System.currentTimeMillis() - ago));
        // The entry's updated time is the call's time, ago milliseconds before now.
        history.setUpdatedAt(call.getCallTime());
        history.addCall(call);
        NewCallHistoryHandler.insertCallHistoryAsync(history);
    }

    /**
     * Opens the history tab and finds the HomeFragment among the activity's fragments to reach its
     * CallHistoryFragment list.
     */
    private RecyclerView historyList(LandingActivity landing) {
        landing.findViewById(R.id.action_history).performClick();
        idle(300);
        HomeFragment home = null;
        for (android.support.v4.app.Fragment f : landing.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        CallHistoryFragment calls = home.mCallHistoryFragment;
        RecyclerView list = calls.getView().findViewById(R.id.rv_call_and_message_history);
        // EXACTLY 480×800, so the RecyclerView creates child views that getChildAt can return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Waits 200 ms for adapter updates, then measures and lays out again, so the child count
     * reflects the current data.
     */
    private void relayout(RecyclerView list) {
        idle(200);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void listDetailsAndDelete() {
        LandingActivity landing = landing("+8801711000401");
        // Two calls to the number ending 402, at 60 s and 30 s ago, and one missed call from the
        // number ending 403, 45 s ago.
        record("+8801711000402", DBCallHistory.CallDirection.OUTGOING, DBCall.CallType.PAID_AUDIO_CALL, 0, 60_000);
        record("+8801711000402", DBCallHistory.CallDirection.OUTGOING, DBCall.CallType.FREE_AUDIO_CALL, 65, 30_000);
        record("+8801711000403", DBCallHistory.CallDirection.MISSED, DBCall.CallType.FREE_AUDIO_CALL, 0, 45_000);
        RecyclerView list = historyList(landing);
        // Waits until the names are bound too, not only until the rows exist.
        until("two rows", () -> list.getChildCount() == 2 && text(list.getChildAt(0), R.id.tvName).length() > 0);
        // Both calls to 402 fall into one row, so the name carries the count (2). Its latest call,
        // 30 s ago, is newer than 403's, so it comes first.
        assertEquals("+8801711000402 (2)", text(list.getChildAt(0), R.id.tvName));
        assertTrue(text(list.getChildAt(0), R.id.tvDetails).startsWith("Outgoing, "));
        assertTrue(text(list.getChildAt(1), R.id.tvDetails).startsWith("Missed, "));

        list.getChildAt(0).performClick();
        // Tapping the row asks the landing screen to start the details screen, and startNext runs
        // it.
        CallHistoryDetailsActivity details = (CallHistoryDetailsActivity) startNext(landing);
        until("rate", () -> details.findViewById(R.id.tvRate).getVisibility() == View.VISIBLE);
        assertEquals("+8801711000402", text(details.getWindow().getDecorView(), R.id.tvNumber));
        // The rate view only becomes visible once the rate has loaded, so the test waits for it
        // before reading the text.
        assertEquals("1¢/min", text(details.getWindow().getDecorView(), R.id.tvRate));
        assertEquals(details.getString(R.string.text_phonebook_contact), text(details.getWindow().getDecorView(), R.id.tv_subtitle));
        RecyclerView calls = details.findViewById(R.id.recyclerViewCallDetails);
        // 0 is the measure spec for UNSPECIFIED with size 0 in both directions.
        calls.measure(0, 0);
        calls.layout(0, 0, 480, 800);
        assertEquals(2, calls.getChildCount());
        // Newest call first: the free call from 30 s ago comes before the paid one.
        assertEquals(details.getString(R.string.item_free_audio_call), text(calls.getChildAt(0), R.id.tvCallType));
        // 65 s of duration shows as 01:05s.
        assertEquals("01:05s", text(calls.getChildAt(0), R.id.tvCallDuration));
        assertEquals(details.getString(R.string.item_paid_audio_call), text(calls.getChildAt(1), R.id.tvCallType));

        // the row's menu (long press) with its delete item chosen
        View row = list.getChildAt(0);
        // True means a long-click listener took the press.
        assertTrue(row.performLongClick());
        // The menu is inflated here only to get a real MenuItem with the delete id. The row's view
        // holder gets that item through its own menu-click method.
        PopupMenu menu = new PopupMenu(landing, row);
        menu.inflate(R.menu.menu_history_gg_user);
        ((PopupMenu.OnMenuItemClickListener) list.getChildViewHolder(row)).onMenuItemClick(menu.getMenu().findItem(R.id.action_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete asks for confirmation first. Once the dialog's positive button is pressed,
        // only the entry for 403 should remain.
        until("deleted", () -> history().size() == 1);
        relayout(list);
        assertEquals(1, list.getChildCount());
        CallHistoryDetailsViewModel vm = ViewModelProviders.of(details).get(CallHistoryDetailsViewModel.class);
        // The details screen is still open, and its view model's load state must turn to DELETED
        // for the removed number.
        until("details told of the deletion", () -> vm.getLoadStateMutableLiveData().getValue() == CallHistoryDetailsViewModel.LoadState.DELETED);
    }

    /** With an empty field the keypad lists the history as frequent contacts; clearing the log empties the history page. */
    @Test
    public void frequentContactsAndClearLog() {
        // One incoming call 5 s ago, so the keypad has one frequent contact.
        LandingActivity landing = landing("+8801711000411");
        record("+8801711000412", DBCallHistory.CallDirection.INCOMING, DBCall.CallType.FREE_AUDIO_CALL, 10, 5_000);
        idle(200);
        // Long-pressing backspace leaves the number field empty, which the keypad needs before it
        // lists frequent contacts.
        landing.findViewById(R.id.iv_back_space).performLongClick();
        RecyclerView suggestions = landing.findViewById(R.id.recycler_view_contact);
        until("frequent contacts", () -> {
            relayout(suggestions);
            // Two children: the title row and the one contact.
            return suggestions.getChildCount() == 2;
        });
        assertEquals(landing.getString(R.string.frequent_contacts), text(suggestions.getChildAt(0), R.id.tvTitle));
        assertEquals("+8801711000412", text(suggestions.getChildAt(1), R.id.tvName));
        suggestions.getChildAt(1).performClick();
        idle();
        // Picking the suggestion fills the field with the number in national format.
        assertEquals("+880 1711-000412", text(landing.getWindow().getDecorView(), R.id.edit_text_input_number));

        RecyclerView list = historyList(landing);
        until("history row", () -> {
            relayout(list);
            return list.getChildCount() == 1;
        });
        // Clearing the log also asks for confirmation, which the positive button then accepts.
        shadowOf(landing).clickMenuItem(R.id.action_clear_call_log);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("log cleared", () -> history().isEmpty());
        idle(200);
        View empty = ((View) list.getParent()).findViewById(R.id.ll_empty_calls_or_messages);
        // Once the history is empty, the fragment shows its empty view and hides the list.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
