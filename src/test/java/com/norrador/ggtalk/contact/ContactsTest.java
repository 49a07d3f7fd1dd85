/*
 * Drives the contacts pages end to end on the test device. Each test seeds the provider with three
 * device contacts, logs in, and runs the first import and sync before checking what the phonebook
 * tab and the app-user tab show. Tests that need address-book edits to reach the lists call
 * restart after the import, so the second start is the one observing the provider when it changes.
 * Profiles, directory search and the phonebook picker are reached by clicking a row or icon and
 * starting the activity that click asked for. Background results are awaited with until on a
 * visible condition rather than by fixed waits.
 */
package com.norrador.ggtalk.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.contact.view.activity.ChoosePhonebookContactActivity;
import com.norrador.ggtalk.contact.view.activity.DirectorySearchActivity;
import com.norrador.ggtalk.contact.view.activity.DirectorySearchDetailsActivity;
import com.norrador.ggtalk.contact.view.activity.GGTalkContactProfileActivity;
import com.norrador.ggtalk.contact.view.activity.PhonebookContactProfileActivity;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * From the app's start: the device's contacts are imported, listed and synced; address-book changes are
 * picked up; profiles, directory search, delete and the phonebook picker.
 */
public class ContactsTest extends ContactTestBase {

    /** Bob (+8801711000101) has an account; the device has Bob, alice and 007; the own account is +8801711000100. */
    private void importAndSync() throws Exception {
        // Logging in with the first contact's number first creates an account for it, so the later
        // sync finds exactly one device number among app users. The own account is then logged in
        // by importAndSync(self).
        logIn("+8801711000101");
        TestContactsProvider.add("Bob", "+8801711000101");
        // The dashed local number and the +1 number have no account. Later assertions expect the
        // local one shown as digits only (01711000102) in profiles.
        TestContactsProvider.add("alice", "01711-000102");
        TestContactsProvider.add("007", "+1 650-253-0000");
        importAndSync("+8801711000100");
    }

    @Test
    public void phonebookTabListsDeviceContacts() throws Exception {
        importAndSync();
        // The expected order puts lowercase alice before Bob and the digit-led 007 last. The
        // section headers A, B and # follow the same rows.
        assertEquals(List.of("alice", "Bob", "007"), texts(tab(0), R.id.tv_contact_name));
        assertEquals(List.of("A", "B", "#"), texts(tab(0), R.id.tv_alphabet_contact));
        // The international filter is a toggle. The first click must leave only 007, and the
        // second click must bring back all three rows.
        shadowOf(landing).clickMenuItem(R.id.action_int_filter);
        until("international only", () -> texts(tab(0), R.id.tv_contact_name).equals(List.of("007")));
        shadowOf(landing).clickMenuItem(R.id.action_int_filter);
        until("all again", () -> texts(tab(0), R.id.tv_contact_name).size() == 3);
        MenuItem searchItem = ((Toolbar) landing.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The query "bo" is set without submitting, so filtering happens as the text changes.
        // Checking the number column first shows that the single match is the account holder's
        // row.
        searchItem.expandActionView();
        ((SearchView) searchItem.getActionView()).setQuery("bo", false);
        until("search", () -> texts(tab(0), R.id.tv_mobile_no).equals(List.of("+8801711000101")));
        assertEquals(List.of("Bob"), texts(tab(0), R.id.tv_contact_name));
    }

    @Test
    public void syncFillsAppUsersTab() throws Exception {
        // Tab 1 holds only contacts the sync matched to accounts, and only one device number has
        // an account.
        importAndSync();
        ((TabLayout) landing.findViewById(R.id.tab_contact)).getTabAt(1).select();
        until("app users", () -> texts(tab(1), R.id.tv_contact_name).equals(List.of("Bob")));
    }

    @Test
    public void changedNumberIsSyncedAgain() throws Exception {
        importAndSync();
        // Logging in the new number creates its account, then the own account is logged in again
        // before the restart.
        logIn("+8801711000103");
        logIn("+8801711000100");
        restart();
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.DATA1, "+8801711000103");
        // The selection matches the raw stored value with its dash. Because restart left the app
        // observing, this provider update is what triggers the re-sync.
        app().getContentResolver().update(ContactsContract.Data.CONTENT_URI, v, "data1 = ?", new String[]{"01711-000102"});
        ((TabLayout) landing.findViewById(R.id.tab_contact)).getTabAt(1).select();
        // After the edit, alice's number belongs to an account, so she joins the app-user tab. The
        // next assertion checks that her old normalised number left the app's contacts table.
        until("alice is a user", () -> texts(tab(1), R.id.tv_contact_name).equals(List.of("alice", "Bob")));
        assertFalse(ContactsTableHandler.getInstance().isContactExists("01711000102"));
    }

    @Test
    public void addedContactKeepsBracketsInItsName() throws Exception {
        importAndSync();
        restart();
        // The contact is added only after restart, so it can appear only through the observer. Its
        // bracketed name must be listed unchanged.
        TestContactsProvider.add("Ann (work)", "01711-000104");
        until("Ann listed", () -> texts(tab(0), R.id.tv_contact_name).contains("Ann (work)"));
    }

    @Test
    public void appUserProfileShowsRateAndOpensChat() throws Exception {
        importAndSync();
        ((TabLayout) landing.findViewById(R.id.tab_contact)).getTabAt(1).select();
        until("app users", () -> texts(tab(1), R.id.tv_contact_name).size() == 1);
        // openRow clicks the matching row and starts the screen it requested. For an app user that
        // screen must be the account profile.
        Activity profile = openRow(landing, tab(1), "Bob");
        assertTrue(profile instanceof GGTalkContactProfileActivity);
        until("profile", () -> profile.findViewById(R.id.view_profile).isShown());
        assertEquals("Bob", ((TextView) profile.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("+8801711000101", ((TextView) profile.findViewById(R.id.text_phone)).getText().toString());
        assertEquals("1¢/min", ((TextView) profile.findViewById(R.id.tv_call_rate)).getText().toString());
        profile.findViewById(R.id.tv_message).performClick();
        // The message button opens a chat whose thread_id extra is the contact's full number.
        assertEquals("+8801711000101", shadowOf(profile).getNextStartedActivity().getStringExtra("thread_id"));
    }

    @Test
    public void phonebookProfileInvitesBySms() throws Exception {
        // Registers an activity that answers ACTION_SENDTO with the default category on smsto
        // URIs. Without it, the invite button would have no SMS app to start.
        ComponentName sms = new ComponentName("org.example.sms", "org.example.sms.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("smsto");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(sms);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(sms, filter);
        importAndSync();
        Activity profile = openRow(landing, tab(0), "alice");
        assertTrue(profile instanceof PhonebookContactProfileActivity);
        until("numbers", () -> profile.findViewById(R.id.rv_phonebook_numbers).isShown());
        RecyclerView numbers = profile.findViewById(R.id.rv_phonebook_numbers);
        // The dashed device number is shown as bare digits, with one call rate per number.
        assertEquals(List.of("01711000102"), texts(numbers, R.id.tv_mobile_no));
        assertEquals(List.of("1¢/min"), texts(numbers, R.id.tv_call_rate));
        profile.findViewById(R.id.btn_invite_ggtalk).performClick();
        // The invite may start other activities first, so the test waits until the next started
        // one is the SENDTO intent.
        until("sms", () -> shadowOf(profile).peekNextStartedActivity() != null && Intent.ACTION_SENDTO.equals(shadowOf(profile).peekNextStartedActivity().getAction()));
        Intent invite = shadowOf(profile).getNextStartedActivity();
        assertEquals("smsto:01711000102", invite.getDataString());
        // The SMS body must contain "referral code" followed by four word characters.
        assertTrue(invite.getStringExtra("sms_body").matches(".*referral code \\w{4} .*"));
    }

    @Test
    public void directorySearchFindsAndAddsAccount() throws Exception {
        // This login creates the account to be found, and its talk id is kept to type into the
        // search field.
        long talkId = logIn("+8801711000105").getData().getTalkId();
        importAndSync();
        landing.findViewById(R.id.iv_search_contact).performClick();
        Activity search = startNext(landing);
        assertTrue(search instanceof DirectorySearchActivity);
        EditText field = search.findViewById(R.id.edt_search);
        field.setText(String.valueOf(talkId));
        // Sending IME_ACTION_SEARCH acts as pressing the keyboard's search key, which runs the
        // lookup.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("result", () -> search.findViewById(R.id.ll_container).isShown());
        assertEquals("Talk ID: " + talkId, ((TextView) search.findViewById(R.id.tv_label)).getText().toString());
        search.findViewById(R.id.iv_add_contact).performClick();
        // A successful add disables the add icon. The account's number must then exist in the
        // device provider.
        until("added", () -> !search.findViewById(R.id.iv_add_contact).isEnabled());
        assertTrue(deviceNumbers().contains("+8801711000105"));
        search.findViewById(R.id.rl_profile).performClick();
        Activity details = startNext(search);
        assertTrue(details instanceof DirectorySearchDetailsActivity);
        until("details", () -> details.findViewById(R.id.view_profile).isShown());
        // The details toolbar shows the number and then the talk id. The add button there stays
        // disabled because the contact was already added.
        assertEquals(List.of("+8801711000105", "Talk ID: " + talkId), visibleTexts(details.findViewById(R.id.toolbar)));
        assertEquals("1¢/min", ((TextView) details.findViewById(R.id.tv_call_rate)).getText().toString());
        assertFalse(details.findViewById(R.id.btn_add_contact).isEnabled());
    }

    @Test
    public void deletedContactLeavesPhoneAndApp() throws Exception {
        importAndSync();
        // The restart makes the list observe the provider, so the deletion below also refreshes
        // tab 0.
        restart();
        Activity profile = openRow(landing, tab(0), "alice");
        until("numbers", () -> profile.findViewById(R.id.rv_phonebook_numbers).isShown());
        shadowOf(profile).clickMenuItem(R.id.action_remove_contact);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until("profile closed", profile::isFinishing);
        assertEquals("The contact was removed", ShadowToast.getTextOfLatestToast());
        // The provider is queried directly, so this checks that the device contact was removed and
        // not just hidden in the app.
        assertFalse(deviceNumbers().contains("01711-000102"));
        until("list", () -> texts(tab(0), R.id.tv_contact_name).equals(List.of("Bob", "007")));
    }

    @Test
    public void phonebookPickerReturnsNumberToKeypad() throws Exception {
        importAndSync();
        // Switching to the keypad page changes the toolbar menu. There, the contact item starts
        // the phonebook picker for a result.
        landing.findViewById(R.id.action_keypad).performClick();
        idle(300);
        shadowOf(landing).clickMenuItem(R.id.action_contact);
        // The request is peeked before startNext consumes it, because receiveResult needs that
        // same intent to route the result back.
        Intent request = shadowOf(landing).peekNextStartedActivityForResult().intent;
        Activity picker = startNext(landing);
        assertTrue(picker instanceof ChoosePhonebookContactActivity);
        RecyclerView rv = picker.findViewById(R.id.rv_contact);
        until("rows", () -> rv.getChildCount() > 0);
        assertEquals(List.of("alice", "Bob", "007"), texts(rv, R.id.tv_contact_name));
        rv.getChildAt(2).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not pass a finished activity's result to its caller by itself, so the
        // picker's code and intent are handed to the landing activity here.
        shadowOf(landing).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(300);
        // The keypad field shows the picked number formatted with spaces and a dash.
        assertEquals("+880 1711-000101", ((TextView) landing.findViewById(R.id.edit_text_input_number)).getText().toString());
    }
}
