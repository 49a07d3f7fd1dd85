/*
 * Tests the rules the contact screens rest on. These are: ContactsTableHandler queries over a
 * seeded table, ContactUtils ordering and rate matching, import and sync of a book larger than one
 * batch, the no-permission and no-internet panels, a profile's number popups, and the two contact
 * pickers. Tests seed data either straight through the table handler with table(), or through
 * TestContactsProvider followed by importAndSync. They then poll with until while async loads and
 * requests finish.
 */
package com.norrador.ggtalk.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.contact.model.CallRate;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.contact.utility.ContactUtils;
import com.norrador.ggtalk.contact.view.activity.ChooseGGFoneContactActivity;
import com.norrador.ggtalk.contact.view.activity.ChoosePhonebookContactActivity;
import com.norrador.ggtalk.contact.view.activity.DirectorySearchActivity;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.landing.activity.LandingActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the contact jobs rest on: the contact table, sync batches, panels and errors, popups, pickers. */
public class ContactRulesTest extends ContactTestBase {

    /**
     * Builds a device row whose phonebook number also serves as its profile phone; a null name
     * stands for an unnamed entry.
     */
    private static Contact contact(String deviceId, String name, String number) {
        Contact c = new Contact();
        c.setDeviceContactId(deviceId);
        c.setName(name);
        c.setOriginalPhonebookNumber(number);
        c.setProfileFullPhone(number);
        return c;
    }

    /**
     * The sync answer is parsed by Gson from JSON, so it goes through the model's serialized
     * names. An app user gets profile id "p" plus the original number, so synced("01711000302",
     * ..., true) yields "p01711000302"; a non-user gets an empty id.
     */
    private static Contact synced(String original, String profilePhone, boolean user) {
        return new Gson().fromJson("{\"original\":\"" + original + "\",\"profile_phone\":\"" + profilePhone + "\",\"is_user\":" + user
                + ",\"profile_id\":\"" + (user ? "p" + original : "") + "\"}", Contact.class);
    }

    /** A table of three device contacts: Ann (two numbers, the second one an app user), Ben, and "+1 650" with no name. */
    private ContactsTableHandler table() {
        ContactsTableHandler t = ContactsTableHandler.getInstance();
        // Both rows for device id "1" are stored, one per number.
        t.addMultiplePhonebookContactsFirstTime(new ArrayList<>(Arrays.asList(contact("1", "Ann", "01711000301"),
                contact("1", "Ann", "01711000302"), contact("2", "ben", "+8801711000303"), contact("3", null, "+16502530000"))));
        // The sync answer covers only the second number of the first entry and the third entry's
        // number; the first entry's first number and the "+1 650" number stay unsynced.
        t.updateMultipleSyncedContactByPhone(Arrays.asList(synced("01711000302", "8801711000302", true), synced("+8801711000303", "8801711000303", false)));
        return t;
    }

    @Test
    public void tableKeepsUserRowsNumbersAndDeletions() {
        logIn("+8801711000300");
        ContactsTableHandler t = table();
        // Each slot starts null and its own callback fills it, so until waits for both loads in
        // whatever order they finish.
        List<List<Contact>> lists = new ArrayList<>(Arrays.asList(null, null));
        t.getPhonebookContactsAsync(false, l -> lists.set(0, l));
        t.getPhonebookContactsAsync(true, l -> lists.set(1, l));
        until("lists", () -> !lists.contains(null));
        // one row per device contact, its app-user number chosen; the international filter keeps "+1 650" only
        assertEquals("01711000302", lists.get(0).get(1).getOriginalPhonebookNumber());
        assertEquals(3, lists.get(0).size());
        assertEquals("+16502530000", lists.get(1).get(0).getOriginalPhonebookNumber());
        assertEquals(1, lists.get(1).size());
        // The per-number list keeps all four stored numbers.
        assertEquals(4, t.getPhonebookContactsIndividual().size());
        // the server's profile phone is stored with its "+"; a local number is found by its E.164 form
        assertEquals("+8801711000302", t.getAllGGTalkContacts().get(0).getProfileFullPhone());
        assertEquals("Ann", t.getContactByFullPhone("+8801711000301").getName());
        // Of the two numbers the sync answer left out, the first one returned is the unnamed
        // entry.
        assertTrue(t.getContactsNotSynced().get(0).getName() == null);
        // a vanished number is flagged, then deleted
        Contact gone = contact("2", "ben", "+8801711000303");
        gone.setDeletable(true);
        // The row is matched by phone and device id and takes the deletable flag.
        t.updateMultipleContactByPhoneAndDeviceId(new ArrayList<>(Arrays.asList(gone)));
        assertEquals(1, t.getDeletableContacts().size());
        // Set keys join device id, name, a null field and number with ",,," as the literals show;
        // the flagged row drops out while the first entry's first number stays.
        assertFalse(t.getNonDeletableContactsSet().contains("2,,,ben,,,null,,,+8801711000303,,"));
        assertTrue(t.getNonDeletableContactsSet().contains("1,,,Ann,,,null,,,01711000301,,"));
        int before = t.getContactUpdateNo();
        t.deleteAllDeletableContacts();
        assertFalse(t.isContactExists("+8801711000303"));
        // One delete-all call raises the update number by exactly one.
        assertEquals(before + 1, t.getContactUpdateNo());
    }

    /**
     * Checks how ContactUtils orders a list for display and how it matches a dialled number to a
     * call rate.
     */
    @Test
    public void contactUtilsOrderAndMatchRates() {
        logIn("+8801711000300");
        ArrayList<Contact> list = new ArrayList<>(Arrays.asList(contact("1", "007", "1"), contact("2", null, null), contact("3", "Zed", "2"),
                contact("4", null, "+1"), contact("5", "amy", "3")));
        List<String> names = new ArrayList<>();
        for (Contact c : new ContactUtils().reOrganizeContacts(list)) names.add(c.getName() != null ? c.getName() : c.getOriginalPhonebookNumber());
        // The entry with neither name nor number is dropped, so five go in and four come out.
        // "Zed" comes before "amy", so the order is not case-folded, and the digit-led name and
        // the unnamed number come last.
        assertEquals(Arrays.asList("Zed", "amy", "007", "+1"), names);
        // The first rate is a JSON string and the second a number; both are read back as strings.
        List<CallRate> rates = Arrays.asList(new Gson().fromJson("{\"number\":\"+8801711000301\",\"rate\":\"1\"}", CallRate.class),
                new Gson().fromJson("{\"number\":\"+16502530000\",\"rate\":2}", CallRate.class));
        // The local "01711000301" matches "+8801711000301", "16502530000" matches without its "+",
        // and "12" matches nothing, so the result is empty.
        assertEquals("1", new ContactUtils().getCallRate(rates, "01711-000301".replace("-", "")));
        assertEquals("2", new ContactUtils().getCallRate(rates, "16502530000"));
        assertEquals("", new ContactUtils().getCallRate(rates, "12"));
    }

    @Test
    public void largeBookSyncsInBatchesOfHundred() throws Exception {
        logIn("+8801711010000");
        // The format gives numbers "01711010000" to "01711010149", so 150 entries need more than
        // one batch of 100.
        for (int i = 0; i < 150; i++) TestContactsProvider.add("P" + i, String.format("0171101%04d", i));
        // The first login registered +8801711010000, which is entry P0's number in E.164 form, so
        // exactly one of the 150 becomes an app user.
        importAndSync("+8801711000400");
        ContactsTableHandler t = ContactsTableHandler.getInstance();
        assertEquals(150, t.getAllContactsNumberWise().size());
        assertTrue(t.getContactsNotSynced().isEmpty());
        assertEquals(1, t.getAllGGTalkContacts().size());
    }

    @Test
    public void withoutPermissionThePageOffersSettingsThenImports() throws Exception {
        shadowOf(app()).denyPermissions(Manifest.permission.READ_CONTACTS);
        TestContactsProvider.add("Kim", "01711000501");
        logIn("+8801711000500");
        // The activity is built only after the permission is denied, so its first setup already
        // shows the not-synced panel.
        first = Robolectric.buildActivity(LandingActivity.class).setup();
        landing = first.get();
        landing.findViewById(R.id.action_contact).performClick();
        idle(300);
        assertTrue(landing.findViewById(R.id.layout_not_synced).isShown());
        assertFalse(landing.findViewById(R.id.tab_contact).isShown());
        landing.findViewById(R.id.btn_settings).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(landing).getNextStartedActivity().getAction());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Pausing and resuming lets the screen see the permission granted meanwhile and start the
        // import.
        first.pause().resume();
        until("imported", () -> landing.findViewById(R.id.tab_contact).isShown() && texts(tab(0), R.id.tv_contact_name).equals(List.of("Kim")));
        assertFalse(landing.findViewById(R.id.layout_not_synced).isShown());
    }

    @Test
    public void directorySearchShowsNotFoundAndNoInternetThenRetries() {
        // A second user is registered first only to get a talk id the search can find later.
        long talkId = logIn("+8801711000601").getData().getTalkId();
        logIn("+8801711000600");
        DirectorySearchActivity search = start(DirectorySearchActivity.class);
        EditText field = search.findViewById(R.id.edt_search);
        field.setText("999999999");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("not found", () -> search.findViewById(R.id.layout_no_item).isShown());
        assertEquals("No contact found", ((TextView) search.findViewById(R.id.tvTitle)).getText().toString());
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the next search take the no-internet path; the saved network
        // is restored before the retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        field.setText(String.valueOf(talkId));
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("no internet", () -> search.findViewById(R.id.layout_no_internet).isShown());
        assertFalse(search.findViewById(R.id.layout_no_item).isShown());
        shadowOf(cm).setActiveNetworkInfo(online);
        search.findViewById(R.id.btn_try_again).performClick();
        until("found on retry", () -> search.findViewById(R.id.ll_container).isShown());
        assertEquals("Talk ID: " + talkId, ((TextView) search.findViewById(R.id.tv_label)).getText().toString());
        assertTrue(search.findViewById(R.id.iv_add_contact).isEnabled());
    }

    /** The numbers of the popup that the profile shows last. */
    private static RecyclerView popup() {
        // The list comes from the newest dialog, so each earlier popup must be dismissed before
        // the next one is read.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.rv_popup_numbers);
    }

    @Test
    public void twoNumberContactOffersPopupsAndLosesOneNumber() throws Exception {
        // Both numbers are registered as users before the import, so the sync marks each one an
        // app user.
        logIn("+8801711000701");
        logIn("+8801711000702");
        TestContactsProvider.add("Eve", "+8801711000701", "+8801711000702");
        importAndSync("+8801711000700");
        Activity profile = openRow(landing, tab(0), "Eve");
        until("numbers", () -> profile.findViewById(R.id.rv_phonebook_numbers).isShown());
        RecyclerView numbers = profile.findViewById(R.id.rv_phonebook_numbers);
        assertEquals(List.of("+8801711000701", "+8801711000702"), texts(numbers, R.id.tv_mobile_no));
        assertEquals(2, numbers.getAdapter().getItemCount()); // both are users: no invite row
        // paid call: a popup of both numbers with their rates and the call icon
        profile.findViewById(R.id.tv_paid_call).performClick();
        RecyclerView popup = popup();
        idle();
        // Both numbers show a rate because both were registered as users.
        assertEquals(List.of("1¢/min", "1¢/min"), texts(popup, R.id.tv_call_rate));
        assertEquals(R.drawable.ggcall_icon, shadowOf(((ImageView) popup.getChildAt(0).findViewById(R.id.tv_call)).getDrawable()).getCreatedFromResId());
        ShadowDialog.getLatestDialog().dismiss();
        // message: the users' numbers with the message icon and no rate; the chosen one opens its chat
        profile.findViewById(R.id.tv_message).performClick();
        RecyclerView messages = popup();
        idle();
        assertEquals(List.of(), texts(messages, R.id.tv_call_rate));
        assertEquals(R.drawable.message_icon, shadowOf(((ImageView) messages.getChildAt(1).findViewById(R.id.tv_call)).getDrawable()).getCreatedFromResId());
        // Child 1 is the second number, so the started chat's thread id must be that number.
        messages.getChildAt(1).performClick();
        assertEquals("+8801711000702", shadowOf(profile).getNextStartedActivity().getStringExtra("thread_id"));
        // removing one app user deletes that number only; the device contact keeps the other
        ((TabLayout) landing.findViewById(R.id.tab_contact)).getTabAt(1).select();
        // The users tab shows two rows named like the device contact, one per app-user number.
        until("users", () -> texts(tab(1), R.id.tv_contact_name).size() == 2);
        Activity user = openRow(landing, tab(1), "Eve");
        until("user profile", () -> user.findViewById(R.id.view_profile).isShown());
        shadowOf(user).clickMenuItem(R.id.action_remove_user);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("+8801711000701"), deviceNumbers());
    }

    /**
     * Checks the app-user picker (header, search, empty state, returned contact) and the phonebook
     * picker (every number, then the international filter) over the table() seed.
     */
    @Test
    public void pickersListSearchFilterAndReturn() {
        logIn("+8801711000300");
        table();
        ChooseGGFoneContactActivity users = start(ChooseGGFoneContactActivity.class);
        RecyclerView rv = users.findViewById(R.id.rv_contact);
        until("rows", () -> rv.getChildCount() > 0);
        // Position 0 is the header; the only app user in the seed is the first entry's second
        // number.
        assertEquals("App contacts", ((TextView) rv.getChildAt(0)).getText().toString());
        assertEquals(List.of("Ann"), texts(rv, R.id.tv_contact_name));
        SearchView search = (SearchView) ((Toolbar) users.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("zz", false);
        assertTrue(users.findViewById(R.id.layout_no_item).isShown());
        // The query "000302" matches by number, so the row is found and the header switches to
        // "Search results".
        search.setQuery("000302", false);
        idle();
        assertEquals("Search results", ((TextView) rv.getChildAt(0)).getText().toString());
        // Child 1 is the first result below the header; clicking it sets the result intent with
        // the contact extra.
        rv.getChildAt(1).performClick();
        Intent result = shadowOf(users).getResultIntent();
        assertEquals("+8801711000302", ((Contact) result.getSerializableExtra("contact")).getProfileFullPhone());

        ChoosePhonebookContactActivity phonebook = start(ChoosePhonebookContactActivity.class);
        RecyclerView all = phonebook.findViewById(R.id.rv_contact);
        until("rows", () -> all.getChildCount() > 0);
        // The phonebook picker lists every stored number: the first entry twice, "ben" as stored,
        // and the unnamed entry by its number.
        assertEquals(List.of("Ann", "Ann", "ben", "+16502530000"), texts(all, R.id.tv_contact_name));
        shadowOf(phonebook).clickMenuItem(R.id.action_int_filter);
        idle();
        // The international filter keeps only the "+1" number.
        assertEquals(List.of("+16502530000"), texts(all, R.id.tv_contact_name));
    }
}
