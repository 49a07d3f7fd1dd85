/*
 * Reconciles the device phonebook with the local contacts table on a background thread, then
 * starts a sync of unsynced contacts. Each phone row becomes the string
 * "id,,,name,,,uri,,,number,,". Set differences against the stored non-deletable set find rows
 * that were added and rows that were removed. Removed rows are marked deletable. New rows are
 * inserted, or updated and flagged unsynced when their id and number already exist. Both sets are
 * compared as whole strings, so the stored set must use the same encoding.
 */
package com.norrador.ggtalk.contact.asynctask;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;

import java.util.HashSet;
import java.util.Set;

public class AddressbookObserverTask extends AsyncTask {
    private String TAG = "AddressbookObserverTask";

    public AddressbookObserverTask() {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The new-contacts set starts as every current phonebook row; the delete set starts as
        // every stored row.
        Set<String> newDataSet = new HashSet<>();
        Set<String> deleteDataSet = new HashSet<>();

        newDataSet.addAll(getPhonebookNumbers());
        deleteDataSet.addAll(ContactsTableHandler.getInstance().getNonDeletableContactsSet());

        Log.i(TAG, "onChange() UPDATE!");

        //new contacts
        Set<String> newDataSetCopy = new HashSet<>();
        // The copy keeps the full phonebook, because newDataSet is shrunk next but the delete
        // difference still needs all of it.
        newDataSetCopy.addAll(newDataSet);
        newDataSet.removeAll(deleteDataSet);
        // Joining shows why id is trimmed later: {"1,,,Ann,,,null,,,555,,",
        // "2,,,Bob,,,null,,,777,,"} becomes "1,,,Ann,,,null,,,555,,, 2,,,Bob,,,null,,,777,," once
        // the brackets go, and the record-ending ",," plus ", " forms a ",,," that leaves " 2"
        // with a leading space.
        String newData = newDataSet.toString();
        // toString joins records with ", " inside brackets. This strips only those outer brackets,
        // keeping any ( ) [ ] { } inside names or URIs.
        newData = newData.substring(1, newData.length() - 1);

        //delete contacts
        deleteDataSet.removeAll(newDataSetCopy);
        String deleteData = deleteDataSet.toString();
        deleteData = deleteData.substring(1, deleteData.length() - 1);

        // ",," removing from last;
        if (!TextUtils.isEmpty(deleteData) && deleteData.endsWith(",,")) {
            // The trailing ",," of the last record is not followed by ",,,", so it would otherwise
            // stay glued to the last number.
            deleteData = deleteData.substring(0, deleteData.length() - 2);
        }
        if (!TextUtils.isEmpty(newData) && newData.endsWith(",,")) {
            newData = newData.substring(0, newData.length() - 2);
        }

        // Tokenizing the contacts
        if (!newData.equals(deleteData)) {
            tokenizeContacts(deleteData, false);
            tokenizeContacts(newData, true);

        } else {
            Log.i(TAG, "onChange() Nothing to update!");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        // Runs on the main thread after every pass, even when nothing changed, and syncs only
        // unsynced contacts without the async option.
        new SyncContactTask(true, false).execute();
    }

    /**
     * Each number is stripped of whitespace, hyphens and parentheses, so "(555) 123-4567" becomes
     * "5551234567". Rows with no number are skipped. A null name or photo URI is concatenated as
     * the text "null". Identical rows collapse in the set. An exception stops the scan and returns
     * what was collected so far.
     */
    private Set<String> getPhonebookNumbers() {
        Log.d(TAG, "getPhonebookNumbers()");
        Set<String> stringList = new HashSet<>();
        Uri uriContacts = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Cursor cursor;
        try {
            cursor = App.getInstance().getApplicationContext().getContentResolver().query(uriContacts, null, null, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " ASC");
            if (cursor != null) {

                while (cursor.moveToNext()) {
                    String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (contactNumber != null) {
                        contactNumber = contactNumber.replaceAll("[\\s\\-()]", "");
                    }
                    if (TextUtils.isEmpty(contactNumber))
                        continue;
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String contactImageUri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    stringList.add(contactId + ",,," + contactName + ",,," + contactImageUri + ",,," + contactNumber + ",,");
                }

                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringList;
    }

    private void tokenizeContacts(String phonebookData, boolean isContactType) {
        // An empty input splits to a single empty token, which only sets id, so no database call
        // is made. Fields are read in groups of four, and a trailing incomplete group is ignored.
        String tokens[] = phonebookData.split(",,,");
        String id = "";
        String name = "";
        String imageUri = "";
        for (int i = 0; i < tokens.length; i++) {
            switch (i % 4) {
                case 0:
                    id = tokens[i].trim();
                    break;
                case 1:
                    name = tokens[i];
                    break;
                case 2:
                    imageUri = tokens[i];
                    break;
                case 3:
                    String number = tokens[i];
                    Log.d(TAG, "tokenizeContacts: id: " + id + " name: " + name + " uri: " + imageUri + " number: " + number);
                    if (isContactType)
                        insertDbOperation(id, name, imageUri, number);
                    else
                        deleteDbOperation(id, name, imageUri, number);
                    break;
            }

        }
    }

    /**
     * A known id and number pair is updated with synced=false so the following sync sends it
     * again. An unknown pair is added as a first-time phonebook contact.
     */
    private void insertDbOperation(String deviceId, String name, String imageUri, String number) {
        final Contact contact = new Contact();
        contact.setDeviceContactId(deviceId);
        contact.setName(name);
        contact.setProfileFullPhone(number);
        contact.setProfileImageUri(imageUri);
        contact.setOriginalPhonebookNumber(number);
        boolean contactExists = ContactsTableHandler.getInstance().isContactExists(deviceId, number);
        Log.i(TAG, "dbOperation() id: " + deviceId + " number: " + number + " does exist? " + contactExists);
        if (!contactExists) {
            ContactsTableHandler.getInstance().addPhonebookContactFirtTime(contact);
        } else {
            contact.setSynced(false);
            contact.setDeletable(false);//Used for removing contacts from sqlite db which was removed from phonebook;
            ContactsTableHandler.getInstance().updateContactByPhoneAndDeviceId(contact);
        }
    }

    /**
     * The row is only flagged deletable here, not removed.
     */
    private void deleteDbOperation(String id, String name, String imageUri, String number) {
        final Contact contact = new Contact();
        contact.setDeviceContactId(id);
        contact.setName(name);
        contact.setProfileFullPhone(number);
        contact.setProfileImageUri(imageUri);
        contact.setOriginalPhonebookNumber(number);
        contact.setDeletable(true);//Used for removing contacts from sqlite db which was removed from phonebook;
        ContactsTableHandler.getInstance().updateContactByPhoneAndDeviceId(contact);
    }
}
