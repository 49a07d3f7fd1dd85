/*
 * Serves the contacts authority from an in-memory SQLite database: two tables hold raw contacts
 * and data rows, and views reshape them for the reads. A URI is routed by its path prefix. Inserts
 * and deletes go to raw_contacts or data, while every update goes to data whatever the URI. Each
 * write ends in changed, which stays silent during applyBatch; the batch then sends one
 * notification when it ends, even if it fails.
 */
package com.norrador.ggtalk.contact;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The device's contacts provider for the tests (Robolectric has none): raw contacts (each its own contact) and their
 * data rows, queried through the phone view the import reads and the data view the delete reads. Each change, or
 * batch of changes, is notified once on Contacts.CONTENT_URI, where the app observes the address book.
 */
public class TestContactsProvider extends ContentProvider {
    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private SQLiteDatabase db;
    /**
     * True only while applyBatch runs, so the single writes inside a batch do not each notify.
     */
    private boolean inBatch;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each provider instance starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
        db.execSQL("CREATE VIEW data_v AS SELECT d.*, r.contact_id FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id");
        // The phones view takes display_name from the name row of the same raw contact, or NULL if
        // there is none. photo_uri is always NULL.
        db.execSQL("CREATE VIEW phones AS SELECT d._id, d.data1, d.data2, d.contact_id, NULL AS photo_uri, (SELECT n.data1 FROM data n"
                + " WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = '" + NAME + "') AS display_name FROM data_v d WHERE d.mimetype = '" + PHONE + "'");
        return true;
    }

    /** Adds a device contact with a name and numbers, in one batch as a contacts app does; returns its contact id. */
    public static long add(String name, String... numbers) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The raw contact insert must stay at index 0. Each data insert takes its raw_contact_id
        // by back reference to result 0. Because insert copies _id into contact_id, the id parsed
        // from that result is also the contact id.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).build());
        ops.add(data(NAME, name));
        for (String n : numbers) ops.add(data(PHONE, n));
        ContentProviderResult[] r = RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        return Long.parseLong(r[0].uri.getLastPathSegment());
    }

    private static ContentProviderOperation data(String mimetype, String value) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimetype).withValue(ContactsContract.Data.DATA1, value).build();
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops) throws android.content.OperationApplicationException {
        inBatch = true;
        try {
            return super.applyBatch(ops);
        } finally {
            inBatch = false;
            // This runs in finally, so observers hear of a partly applied batch too.
            changed();
        }
    }

    private static String table(Uri uri) {
        // The phones prefix is tested first because it also begins with /data. Any other path,
        // /data included, reads the data_v view.
        if (uri.getPath().startsWith("/data/phones")) return "phones";
        return uri.getPath().startsWith("/raw_contacts") ? "raw_contacts" : "data_v";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        if (table(uri).equals("raw_contacts")) {
            // The null-column hack lets an insert with empty values, like the one add sends, still
            // create a row.
            id = db.insert("raw_contacts", "account_type", values);
            // Copying _id into contact_id makes each raw contact its own contact.
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = " + id);
        } else {
            id = db.insert("data", null, values);
        }
        changed();
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n;
        if (table(uri).equals("raw_contacts")) {
            n = db.delete("raw_contacts", selection, args);
            // Deleting raw contacts also drops the data rows left without a raw contact.
            db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
        } else {
            n = db.delete("data", selection, args);
        }
        changed();
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // The URI is not consulted, so the selection must name data columns, such as data1.
        int n = db.update("data", values, selection, args);
        changed();
        return n;
    }

    private void changed() {
        if (!inBatch) getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
