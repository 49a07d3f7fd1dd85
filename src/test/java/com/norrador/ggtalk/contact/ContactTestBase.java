package com.norrador.ggtalk.contact;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norrador.ggtalk.AppTestBase;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.contact.view.fragment.ContactFragment;
import com.norrador.ggtalk.landing.activity.LandingActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A device with a contacts provider and contacts permission; the app started on its contacts page. */
public abstract class ContactTestBase extends AppTestBase {

    protected LandingActivity landing;
    protected ActivityController<LandingActivity> first;

    @Before
    public void device() {
        Robolectric.buildContentProvider(TestContactsProvider.class).create(ContactsContract.AUTHORITY);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    @After
    public void closeFirst() {
        if (first != null) first.pause().stop().destroy();
        first = null;
    }

    /** First start of the app, logged in: the import, then the async sync that the app fetches back 20 s later. */
    protected void importAndSync(String self) {
        logIn(self);
        first = Robolectric.buildActivity(LandingActivity.class).setup();
        landing = first.get();
        landing.findViewById(R.id.action_contact).performClick();
        until("import", () -> prefs().getABoolean("pk10", false));
        idle(21_000);
        until("sync", () -> prefs().getABoolean("pk11", false));
        idle(300);
    }

    /** Closes the app and starts it again on the contacts page: now it observes the address book. */
    protected void restart() throws InterruptedException {
        closeFirst();
        landing = start(LandingActivity.class);
        landing.findViewById(R.id.action_contact).performClick();
        idle(1_000);
        Thread.sleep(5_100); // the observer takes one change per 5 s of the device clock
    }

    /** The list of the contacts page's tab (0 phonebook, 1 app users). */
    protected RecyclerView tab(int i) {
        for (Fragment f : landing.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactFragment) return f.getChildFragmentManager().getFragments().get(i).getView().findViewById(R.id.rv_contact);
        }
        throw new AssertionError("no contacts page");
    }

    protected static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            if (t != null && t.isShown()) out.add(t.getText().toString());
        }
        return out;
    }

    /** Taps the row of the name and starts the screen it opens. */
    protected Activity openRow(Activity from, RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.tv_contact_name);
            if (t != null && t.getText().toString().equals(name)) rv.getChildAt(i).performClick();
        }
        return startNext(from);
    }

    protected List<String> deviceNumbers() {
        List<String> out = new ArrayList<>();
        try (Cursor c = app().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) out.add(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
        }
        return out;
    }
}
