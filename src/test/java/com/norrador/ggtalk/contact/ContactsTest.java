package com.norrador.ggtalk.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norrador.ggtalk.AppTestBase;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.contact.view.activity.ChoosePhonebookContactActivity;
import com.norrador.ggtalk.contact.view.activity.DirectorySearchActivity;
import com.norrador.ggtalk.contact.view.activity.DirectorySearchDetailsActivity;
import com.norrador.ggtalk.contact.view.activity.GGTalkContactProfileActivity;
import com.norrador.ggtalk.contact.view.activity.PhonebookContactProfileActivity;
import com.norrador.ggtalk.contact.view.fragment.ContactFragment;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.landing.activity.LandingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * J6-J13 from the app's start: the device's contacts are imported, listed and synced; address-book changes are
 * picked up; profiles, directory search, delete and the phonebook picker. Bob (+8801711000101) has an account.
 */
public class ContactsTest extends AppTestBase {

    private LandingActivity landing;
    private ActivityController<LandingActivity> first;

    @Before
    public void device() {
        Robolectric.buildContentProvider(TestContactsProvider.class).create(ContactsContract.AUTHORITY);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // the app runs in its default process, on a validated network (WorkManager's CONNECTED constraint)
        app().getApplicationInfo().processName = app().getPackageName();
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void closeFirst() {
        if (first != null) first.pause().stop().destroy();
        first = null;
    }

    /** First start with three device contacts: the import, then the async sync that the app fetches back 20 s later. */
    private void importAndSync() throws Exception {
        logIn("+8801711000101");
        TestContactsProvider.add("Bob", "+8801711000101");
        TestContactsProvider.add("alice", "01711-000102");
        TestContactsProvider.add("007", "+1 650-253-0000");
        logIn("+8801711000100");
        first = Robolectric.buildActivity(LandingActivity.class).setup();
        landing = first.get();
        landing.findViewById(R.id.action_contact).performClick();
        until("import", () -> prefs().getABoolean("pk10", false));
        idle(21_000);
        until("sync", () -> prefs().getABoolean("pk11", false));
        idle(300);
    }

    /** Closes the app and starts it again on the contacts page: now it observes the address book. */
    private void restart() throws InterruptedException {
        closeFirst();
        landing = start(LandingActivity.class);
        landing.findViewById(R.id.action_contact).performClick();
        idle(1_000);
        Thread.sleep(5_100); // the observer takes one change per 5 s of the device clock
    }

    private RecyclerView tab(int i) {
        for (Fragment f : landing.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactFragment) return f.getChildFragmentManager().getFragments().get(i).getView().findViewById(R.id.rv_contact);
        }
        throw new AssertionError("no contacts page");
    }

    private static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            if (t != null && t.isShown()) out.add(t.getText().toString());
        }
        return out;
    }

    private Activity openRow(Activity from, RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.tv_contact_name);
            if (t != null && t.getText().toString().equals(name)) rv.getChildAt(i).performClick();
        }
        return startNext(from);
    }

    private List<String> deviceNumbers() {
        List<String> out = new ArrayList<>();
        try (Cursor c = app().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) out.add(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
        }
        return out;
    }

    @Test
    public void phonebookTabListsDeviceContacts() throws Exception {
        importAndSync();
        assertEquals(List.of("alice", "Bob", "007"), texts(tab(0), R.id.tv_contact_name));
        assertEquals(List.of("A", "B", "#"), texts(tab(0), R.id.tv_alphabet_contact));
        shadowOf(landing).clickMenuItem(R.id.action_int_filter);
        until("international only", () -> texts(tab(0), R.id.tv_contact_name).equals(List.of("007")));
    }

    @Test
    public void syncFillsAppUsersTab() throws Exception {
        importAndSync();
        ((TabLayout) landing.findViewById(R.id.tab_contact)).getTabAt(1).select();
        until("app users", () -> texts(tab(1), R.id.tv_contact_name).equals(List.of("Bob")));
    }

    @Test
    public void changedNumberIsSyncedAgain() throws Exception {
        importAndSync();
        logIn("+8801711000103");
        logIn("+8801711000100");
        restart();
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.DATA1, "+8801711000103");
        app().getContentResolver().update(ContactsContract.Data.CONTENT_URI, v, "data1 = ?", new String[]{"01711-000102"});
        ((TabLayout) landing.findViewById(R.id.tab_contact)).getTabAt(1).select();
        until("alice is a user", () -> texts(tab(1), R.id.tv_contact_name).equals(List.of("alice", "Bob")));
        assertFalse(ContactsTableHandler.getInstance().isContactExists("01711000102"));
    }

    @Test
    public void appUserProfileShowsRateAndOpensChat() throws Exception {
        importAndSync();
        ((TabLayout) landing.findViewById(R.id.tab_contact)).getTabAt(1).select();
        until("app users", () -> texts(tab(1), R.id.tv_contact_name).size() == 1);
        Activity profile = openRow(landing, tab(1), "Bob");
        assertTrue(profile instanceof GGTalkContactProfileActivity);
        until("profile", () -> profile.findViewById(R.id.view_profile).isShown());
        assertEquals("Bob", ((TextView) profile.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("+8801711000101", ((TextView) profile.findViewById(R.id.text_phone)).getText().toString());
        assertEquals("1¢/min", ((TextView) profile.findViewById(R.id.tv_call_rate)).getText().toString());
        profile.findViewById(R.id.tv_message).performClick();
        assertEquals("+8801711000101", shadowOf(profile).getNextStartedActivity().getStringExtra("thread_id"));
    }

    @Test
    public void phonebookProfileInvitesBySms() throws Exception {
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
        assertEquals(List.of("01711000102"), texts(numbers, R.id.tv_mobile_no));
        assertEquals(List.of("1¢/min"), texts(numbers, R.id.tv_call_rate));
        profile.findViewById(R.id.btn_invite_ggtalk).performClick();
        until("sms", () -> shadowOf(profile).peekNextStartedActivity() != null && Intent.ACTION_SENDTO.equals(shadowOf(profile).peekNextStartedActivity().getAction()));
        Intent invite = shadowOf(profile).getNextStartedActivity();
        assertEquals("smsto:01711000102", invite.getDataString());
        assertTrue(invite.getStringExtra("sms_body").matches(".*referral code \\w{4} .*"));
    }

    @Test
    public void directorySearchFindsAndAddsAccount() throws Exception {
        long talkId = logIn("+8801711000105").getData().getTalkId();
        importAndSync();
        landing.findViewById(R.id.iv_search_contact).performClick();
        Activity search = startNext(landing);
        assertTrue(search instanceof DirectorySearchActivity);
        EditText field = search.findViewById(R.id.edt_search);
        field.setText(String.valueOf(talkId));
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("result", () -> search.findViewById(R.id.ll_container).isShown());
        assertEquals("Talk ID: " + talkId, ((TextView) search.findViewById(R.id.tv_label)).getText().toString());
        search.findViewById(R.id.iv_add_contact).performClick();
        until("added", () -> !search.findViewById(R.id.iv_add_contact).isEnabled());
        assertTrue(deviceNumbers().contains("+8801711000105"));
        search.findViewById(R.id.rl_profile).performClick();
        Activity details = startNext(search);
        assertTrue(details instanceof DirectorySearchDetailsActivity);
        until("details", () -> details.findViewById(R.id.view_profile).isShown());
        assertEquals(List.of("+8801711000105", "Talk ID: " + talkId), visibleTexts(details.findViewById(R.id.toolbar)).subList(0, 2));
        assertEquals("1¢/min", ((TextView) details.findViewById(R.id.tv_call_rate)).getText().toString());
        assertFalse(details.findViewById(R.id.btn_add_contact).isEnabled());
    }

    @Test
    public void deletedContactLeavesPhoneAndApp() throws Exception {
        importAndSync();
        restart();
        Activity profile = openRow(landing, tab(0), "alice");
        until("numbers", () -> profile.findViewById(R.id.rv_phonebook_numbers).isShown());
        shadowOf(profile).clickMenuItem(R.id.action_remove_contact);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until("profile closed", profile::isFinishing);
        assertEquals("The contact was removed", ShadowToast.getTextOfLatestToast());
        assertFalse(deviceNumbers().contains("01711-000102"));
        until("list", () -> texts(tab(0), R.id.tv_contact_name).equals(List.of("Bob", "007")));
    }

    @Test
    public void phonebookPickerReturnsNumberToKeypad() throws Exception {
        importAndSync();
        landing.findViewById(R.id.action_keypad).performClick();
        idle(300);
        shadowOf(landing).clickMenuItem(R.id.action_contact);
        Intent request = shadowOf(landing).peekNextStartedActivityForResult().intent;
        Activity picker = startNext(landing);
        assertTrue(picker instanceof ChoosePhonebookContactActivity);
        RecyclerView rv = picker.findViewById(R.id.rv_contact);
        until("rows", () -> rv.getChildCount() > 0);
        assertEquals(List.of("alice", "Bob", "007"), texts(rv, R.id.tv_contact_name));
        rv.getChildAt(2).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(landing).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(300);
        assertEquals("+880 1711-000101", ((TextView) landing.findViewById(R.id.edit_text_input_number)).getText().toString());
    }
}
