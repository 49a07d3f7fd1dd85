/*
 * Imports device phonebook rows into the local contacts table on a background thread, then tells a
 * ContactImportListener in onPostExecute. On a first-time import, getPhonebookContacts
 * bulk-inserts every distinct row and no comparison follows. Otherwise rows are encoded as
 * "id,,,name,,,uri,,,number,," strings and diffed against the stored non-deletable set. Removed
 * rows are flagged deletable in one batch update, and new rows are inserted or updated one at a
 * time. isRunning reports the running flag, which is set inside doInBackground and cleared after
 * the listener returns.
 */
package com.norrador.ggtalk.contact.asynctask;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.contact.callback.ContactImportListener;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ImportContactTask extends AsyncTask {
    private String TAG = "ImportContactTask";
    private ContactImportListener callback;
    private boolean isFirstTimeImport;
    /**
     * True from the start of doInBackground until onPostExecute finishes; before the background
     * step starts, isRunning still returns false.
     */
    private boolean running;

    public ImportContactTask(ContactImportListener callback, boolean isFirstTimeImport) {
        this.callback = callback;
        this.isFirstTimeImport = isFirstTimeImport;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        running = true;
        Set<String> phonebookdataSet = new HashSet<>();

        // On a first-time import this call also writes the contacts to the database.
        phonebookdataSet.addAll(getPhonebookContacts());

        if (!isFirstTimeImport) {
            Set<String> deletableSet = new HashSet<>();
            // Starts as every stored row; after removing current phonebook rows, only contacts
            // gone from the phonebook remain.
            deletableSet.addAll(ContactsTableHandler.getInstance().getNonDeletableContactsSet());

            //new contacts
            Set<String> newDataSetCopy = new HashSet<>();
            // Keeps the full phonebook, because phonebookdataSet is reduced next but the delete
            // difference needs all of it.
            newDataSetCopy.addAll(phonebookdataSet);
            phonebookdataSet.removeAll(deletableSet);
            // Records join with ", " after their own ",,", e.g. "1,,,Ann,,,null,,,555,,,
            // 2,,,Bob,,,null,,,777,,", so each later id except the first carries a leading space
            // that the tokenizers trim.
            String newData = phonebookdataSet.toString();
            // Set.toString gives "[a,,, b,,]". This drops only those outer brackets, keeping any
            // ( ) [ ] { } inside names or URIs.
            newData = newData.substring(1, newData.length() - 1);

            //delete contacts
            deletableSet.removeAll(newDataSetCopy);
            String deleteData = deletableSet.toString();
            deleteData = deleteData.substring(1, deleteData.length() - 1);

            // ",," removing from last;
            if (!TextUtils.isEmpty(deleteData)) {
                if (deleteData.endsWith(",,")) {
                    deleteData = deleteData.substring(0, deleteData.length() - 2);
                }
                ArrayList<Contact> deletableContactList = tokenizeDeletableContacts(deleteData);
                ContactsTableHandler.getInstance().updateMultipleContactByPhoneAndDeviceId(deletableContactList);
            }
            // Runs after the delete batch, so a contact whose name or photo changed, which appears
            // in both sets with the same id and number, ends with deletable=false.
            if (!TextUtils.isEmpty(newData)) {
                if (newData.endsWith(",,")) {
                    newData = newData.substring(0, newData.length() - 2);
                }
                tokenizeNewContacts(newData);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        callback.onContactImportFinished();
        running = false;
    }

    /**
     * Numbers lose whitespace, hyphens and parentheses; rows without a number are skipped. A null
     * name or URI becomes the text "null" in the key. An exception leaves the set partly filled
     * and skips the bulk insert.
     */
    private Set<String> getPhonebookContacts() {
        Set<String> stringList = new HashSet<>();
        Uri uriContacts = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Cursor cursor;
        try {
            ArrayList<Contact> phonebookContactList = new ArrayList<>();
            cursor = App.getInstance().getBaseContext().getContentResolver().query(uriContacts, null, null, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " ASC");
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
                    // Set.add returns false for a repeated string, so identical rows, e.g.
                    // "555-1234" and "5551234" under one contact, yield a single Contact.
                    if (stringList.add(contactId + ",,," + contactName + ",,," + contactImageUri + ",,," + contactNumber + ",,")) {
                        final Contact contact = new Contact();
                        contact.setDeviceContactId(contactId);
                        contact.setName(contactName);
                        contact.setProfileFullPhone(contactNumber);
                        contact.setProfileImageUri(contactImageUri);
                        contact.setOriginalPhonebookNumber(contactNumber);
                        phonebookContactList.add(contact);
                    }
                }

                cursor.close();
                // Runs only after a non-null cursor has been fully read, so the first import
                // writes all rows in one call.
                if (isFirstTimeImport) {
                    ContactsTableHandler.getInstance().addMultiplePhonebookContactsFirstTime(phonebookContactList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringList;
    }

    private void tokenizeNewContacts(String phonebookData) {
        // Fields come in groups of four. The fourth field triggers the insert and reuses the id,
        // name and URI already read, and a trailing partial group is dropped.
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
                    Log.d(TAG, "tokenizeNewContacts: id: " + id + " name: " + name + " uri: " + imageUri + " number: " + number);
                    insertDbOperation(id, name, imageUri, number);
                    break;
            }

        }
    }

    /**
     * Builds deletable Contacts for one batch update instead of a database call per record. An
     * empty string splits into one token and yields an empty list.
     */
    private ArrayList<Contact> tokenizeDeletableContacts(String phonebookData) {
        ArrayList<Contact> deletableContactList = new ArrayList<>();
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
                    Log.d(TAG, "tokenizeDeleteContacts: id: " + id + " name: " + name + " uri: " + imageUri + " number: " + number);
                    Contact contact = new Contact();
                    contact.setDeviceContactId(id);
                    contact.setName(name);
                    contact.setProfileFullPhone(number);
                    contact.setProfileImageUri(imageUri);
                    contact.setOriginalPhonebookNumber(number);
                    contact.setDeletable(true);
                    deletableContactList.add(contact);
                    break;
            }

        }
        return deletableContactList;
    }

    /**
     * A known id and number pair is updated with synced=false so a later sync resends it. An
     * unknown pair is added as a first-time phonebook contact.
     */
    private void insertDbOperation(String id, String name, String imageUri, String number) {
        final Contact contact = new Contact();
        contact.setDeviceContactId(id);
        contact.setName(name);
        contact.setProfileFullPhone(number);
        contact.setProfileImageUri(imageUri);
        contact.setOriginalPhonebookNumber(number);
        boolean contactExists = ContactsTableHandler.getInstance().isContactExists(id, number);
        Log.i(TAG, "dbOperation() id: " + id + " number: " + number + " does exist? " + contactExists);
        if (!contactExists) {
            ContactsTableHandler.getInstance().addPhonebookContactFirtTime(contact);
        } else {
            contact.setSynced(false);
            contact.setDeletable(false);//Used for removing contacts from sqlite db which was removed from phonebook;
            ContactsTableHandler.getInstance().updateContactByPhoneAndDeviceId(contact);
        }
    }

    public boolean isRunning() {
        return running;
    }
}
