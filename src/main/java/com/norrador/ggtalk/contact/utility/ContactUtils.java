/*
 * Helpers for the contact screens: find a call rate for a phonebook number, confirm and delete a
 * device contact, save a profile as a new device contact, check contact write permission, and
 * reorder a contact list so entries starting with a letter come first. Deleting goes dialog, then
 * permission check, then one of two delete paths, each sending a batch of
 * ContentProviderOperations to the ContactsContract authority. Inserting builds one batch whose
 * data rows back-reference the new raw contact, and announces success over EventBus. The only
 * field is a constant request code, so callers can create an instance wherever they need one.
 */
package com.norrador.ggtalk.contact.utility;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.contact.busmodel.ContactInsertBus;
import com.norrador.ggtalk.contact.model.CallRate;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.contact.model.Profile;
import com.norrador.ggtalk.keypad.model.Country;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ContactUtils {

    /**
     * Sent with the app-settings intent so the calling activity can recognise the return in
     * onActivityResult.
     */
    private final int REQUEST_CODE_SETTINGS_CONTACT_PERMISSION = 101;

    /**
     * Returns an empty string when no rate matches or the number cannot be normalised.
     */
    public String getCallRate(List<CallRate> callRateForPhoneContacts, String rawPhoneNumber){
        String callRate = "";
        // Uses the user's saved country, or the default from Utils when none is stored, because
        // the raw number is parsed relative to that country's ISO code.
        Country country = (Country) PrefManager.getSharePref().getAnObject("key_user_country", Country.class);
        if(country == null){
            country = Utils.getDefaultCountryBySaving();
        }
        String parsedContactNumber = Utils.validateMobile(rawPhoneNumber, country.getIso());
        if(!TextUtils.isEmpty(parsedContactNumber)) {
            // Linear scan that stops at the first match, so if the list has duplicate numbers the
            // earliest entry's rate wins.
            for (CallRate rate : callRateForPhoneContacts) {
                if (TextUtils.equals(rate.getNumber(), parsedContactNumber)) {
                    callRate = rate.getRate();
                    break;
                }
            }
        }
        return callRate;
    }

    public void showDeleteContactAlert(Activity context, Contact contact, boolean isByDeviceContactId){
        String tempName;
        // Falls back to the phonebook number so the dialog always names something, even for
        // contacts saved without a name.
        if(!TextUtils.isEmpty(contact.getName())){
            tempName = contact.getName();
        }else {
            tempName = contact.getOriginalPhonebookNumber();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.text_remove_user_question));
        // The format string takes the same name twice.
        builder.setMessage(String.format(context.getString(R.string.msg_delete_contact), tempName, tempName));
        builder.setNegativeButton(context.getText(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(context.getString(R.string.text_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Permission is checked only when Delete is tapped, not when the dialog opens, and
                // nothing here requests it.
                if (hasContactWritePermission()) {
                    // When false, only this contact's data rows whose number matches are deleted;
                    // when true, every raw contact of the contact is removed.
                    if (!isByDeviceContactId)
                        deleteContactByNameAndPhone(context, contact.getDeviceContactId(), contact.getOriginalPhonebookNumber());
                    else
                        deleteContactById(context, contact.getDeviceContactId());
                } else {
                    // The rationale flag decides between a snackbar that opens app settings and a
                    // plain denial toast.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_CONTACTS)) {
                        showContactPermissionSettingsSnackbar(context, context.getResources().getString(R.string.msg_permission_contact));
                    }else {
                        Toast.makeText(context, context.getString(R.string.msg_contact_permission_denied), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Deletes every RawContacts row whose CONTACT_ID equals the id, which removes the whole
     * aggregated contact. Errors are printed and swallowed, so the caller gets no failure signal.
     */
    private void deleteContactById(Activity activity, String contactId) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(
                ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                        .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{contactId})
                        .build());
        // Apply deletion
        try
        {
            activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            ops.clear();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Queries the data rows of the given contact, keeps the _ID of each row whose DATA1 matches
     * the phone, then deletes those Data rows in one batch.
     */
    private void deleteContactByNameAndPhone(Activity activity, String id, String phone) {
        try {
            ContentResolver cr = activity.getContentResolver();
            Cursor cursor = cr.query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{
                            ContactsContract.RawContacts._ID,
                            ContactsContract.Data.DATA1},
                    ContactsContract.RawContacts.CONTACT_ID + " = ?",
                    new String[]{id}, null);
            ArrayList<Integer> rawIds = new ArrayList<>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Against Data.CONTENT_URI the _ID column is the data row's id, and the
                        // delete further down selects on that same Data._ID.
                        int rawId = cursor.getInt(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
                        String number = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                        if(!TextUtils.isEmpty(number)){
                            // Only the stored value is stripped of whitespace, hyphens and
                            // parentheses, so "+1 (555) 123-4567" becomes "+15551234567" and
                            // matches only if the phone argument is already in that form.
                            number = number.replaceAll("[\\s\\-()]", "");
                        }
                        if(!TextUtils.isEmpty(number)) {
                            if (TextUtils.equals(phone, number)) {
                                rawIds.add(rawId);
                                Log.e("matched", "number:" + number + ", id:" + rawId);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // Returns without applying any batch when nothing matched.
            if(rawIds.size() == 0) {
                return;
            }
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            for(int i =0; i<rawIds.size(); i++) {
                ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                        .withSelection(ContactsContract.Data._ID + " = ?",
                                new String[]{String.valueOf(rawIds.get(i))}).build());
            }
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
            ops.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The phone from getPhone() must be non-null, because startsWith is called outside the try.
     */
    public void insertContact(Profile profile) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // Index 0 is where the raw-contact insert sits in the batch, and the data inserts
        // back-reference it to get the new RAW_CONTACT_ID.
        int rawContactInsertIndex = ops.size();
        String displayName = "";
        // The trimmed display name is preferred, then the trimmed full name; whitespace-only
        // values count as missing, and with neither the contact is saved without a name row.
        if(!TextUtils.isEmpty(profile.getProfileDisplayName()) && !TextUtils.isEmpty(profile.getProfileDisplayName().trim())) {
            displayName = profile.getProfileDisplayName().trim();
        } else if(!TextUtils.isEmpty(profile.getFullName()) && !TextUtils.isEmpty(profile.getFullName().trim())) {
            displayName = profile.getFullName().trim();
        }

        // Null account type and name create a raw contact not tied to any sync account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        if(!TextUtils.isEmpty(displayName)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
                    .build());
        }

        String phone = profile.getPhone();
        // Adds a leading plus when it is missing, so "6591234567" is stored as "+6591234567".
        String mobile = phone.startsWith("+")? phone: "+" + phone;
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());

        try {
            App.getInstance().getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            // Posted only after applyBatch returns, so listeners never hear about a failed insert.
            EventBus.getDefault().post(new ContactInsertBus(profile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasContactWritePermission(){
        // Uses the application context, so this works without an Activity.
        return ContextCompat.checkSelfPermission(App.getInstance().getApplicationContext(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;

    }

    private void showContactPermissionSettingsSnackbar(final Activity context, String message){
        // The snackbar is anchored to the activity's content view.
        Snackbar.make(context.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setAction(context.getString(R.string.msg_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The package URI opens this app's own details page, where the user can
                        // grant contact access.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivityForResult(intent, REQUEST_CODE_SETTINGS_CONTACT_PERMISSION);
                    }
                })
                .setActionTextColor(ContextCompat.getColor(context, R.color.colorPrimary)).show();
    }

    /**
     * Changes the given list in place and returns it. Entries that have neither name nor number
     * are dropped, and the rest keep their relative order within each group.
     */
    public ArrayList<Contact> reOrganizeContacts(ArrayList<Contact> sourceContacts){
        ArrayList<Contact> otherDataContacts = new ArrayList<>();
        Iterator<Contact> sourceIterator = sourceContacts.iterator();
        while (sourceIterator.hasNext()) {
            Contact item = sourceIterator.next();
            String firstChar="";
            // Holds the whole name or number, not just its first character; only charAt(0) is
            // tested.
            if(!TextUtils.isEmpty(item.getName())){
                firstChar = item.getName();
            }else {
                firstChar = item.getOriginalPhonebookNumber();
            }
            if(!TextUtils.isEmpty(firstChar)) {
                // Entries not starting with a letter (a-z) are moved to the end
                if ((Character.getNumericValue(firstChar.charAt(0)) < 10) || (Character.getNumericValue(firstChar.charAt(0)) > 35)) {
                    // For example "Anna" ('A' gives 10) stays put, while "+6591…" ('+' gives -1)
                    // and "5pm" ('5' gives 5) move to the end in their original order.
                    otherDataContacts.add(item);
                    sourceIterator.remove();
                }
            }else {
                sourceIterator.remove();
            }
        }
        sourceContacts.addAll(otherDataContacts);
        return sourceContacts;
    }
}
