/*
 * Matches a typed phone number against device contacts and reports suggestions to a listener.
 * getInstanceFor gives one handler per listener. refreshSuggestionList runs through Async.go: an
 * empty query goes to the listener's call-history path, and a non-empty one is filtered against a
 * cached, normalised contact list. That list is reloaded only when the contacts table's update
 * counter changes. Each result is compared with the previous one so the listener learns whether
 * anything changed.
 */
package com.norrador.ggtalk.utility;

import android.text.TextUtils;

import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.keypad.model.Country;
import com.norrador.ggtalk.store.PrefManager;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class ContactSuggestionHandler {


    private static final WeakHashMap<SuggestionListRefreshedListener, ContactSuggestionHandler> INSTANCES = new WeakHashMap<>();
    private ArrayList<Contact> mContactList;
    private SuggestionListRefreshedListener listener;

    /**
     * Last contacts-table update counter seen; -1 means nothing is loaded yet, so the next
     * non-empty query reloads.
     */
    private int contactUpdateNo;
    private ArrayList<Contact> mOldSuggestionList;

    private ContactSuggestionHandler(SuggestionListRefreshedListener listener) {
        this.listener = listener;
        contactUpdateNo = -1;
    }

    /**
     * The second lookup inside the lock stops two threads that both missed the first lookup from
     * each creating and storing a separate handler for the same listener.
     */
    public static ContactSuggestionHandler getInstanceFor(SuggestionListRefreshedListener listener) {
        ContactSuggestionHandler instance;
        synchronized (INSTANCES) {
            instance = INSTANCES.get(listener);
        }
        if (instance == null) {
            synchronized (INSTANCES) {
                instance = INSTANCES.get(listener);
                if (instance == null) {
                    instance = new ContactSuggestionHandler(listener);
                    INSTANCES.put(listener, instance);
                }
            }
        }
        return instance;
    }

    /**
     * Nulling listener stops callbacks from refreshes still running; the map entry removed is the
     * one for the argument, which need not be this handler's own listener.
     */
    public void reset(SuggestionListRefreshedListener listener) {
        contactUpdateNo = -1;
        this.listener = null;
        clearReference(listener);
    }

    private static void clearReference(SuggestionListRefreshedListener listener) {
        synchronized (INSTANCES) {
            INSTANCES.remove(listener);
        }
    }

    /**
     * Rewrites each number through Utils.validateMobile with the saved country, or the default
     * country when none is saved; an empty validation result keeps the original text. Returns null
     * when the table returns null.
     */
    private ArrayList<Contact> getContactList() {
        ArrayList<Contact> contactList = ContactsTableHandler.getInstance().getAllContactsNumberWise();
        if (contactList != null) {

            Country country = (Country) PrefManager.getSharePref().getAnObject("key_user_country", Country.class);
            if (country == null) {
                country = Utils.getDefaultCountryBySaving();
            }

            for (Contact item : contactList) {
                String tempNumber = Utils.validateMobile(item.getOriginalPhonebookNumber(), country.getIso());
                if (!TextUtils.isEmpty(tempNumber)) {
                    item.setOriginalPhonebookNumber(tempNumber);
                }
            }
        }
        return contactList;
    }

    public void refreshSuggestionList(final String phoneNumber) {
        Async.go(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(phoneNumber)) {
                    if (listener != null) {
                        listener.updateFromCallHistory();
                    }
                } else {
                    makeSuggestionFromContact();
                }
            }

            private void makeSuggestionFromContact() {

                if (contactUpdateNo != ContactsTableHandler.getInstance().getContactUpdateNo()) {
                    contactUpdateNo = ContactsTableHandler.getInstance().getContactUpdateNo();
                    mContactList = getContactList();
                }

                ArrayList<Contact> suggestedContactList = new ArrayList<>();

                if (mContactList != null && !mContactList.isEmpty()) {
                    for (Contact contact : mContactList) {
                        if (!TextUtils.isEmpty(contact.getOriginalPhonebookNumber())) {
                            // Plain substring match on the normalised number: "555" matches both
                            // "+15551234567" and "0555".
                            if (contact.getOriginalPhonebookNumber().contains(phoneNumber)) {
                                suggestedContactList.add(contact);
                            }
                        }
                    }
                } else {
                    // null means no contacts exist, while an empty list means none matched; the
                    // change check treats these two differently.
                    suggestedContactList = null;
                }

                boolean haveChanges = haveChangesInContactSuggestion(mOldSuggestionList, suggestedContactList);
                mOldSuggestionList = suggestedContactList;

                if (listener != null) {
                    listener.updateFromContactList(suggestedContactList, haveChanges);
                }
            }
        });
    }

    /**
     * Compares by position on device id, number and name. Two nulls give false, exactly one null
     * gives true, and a size mismatch gives true. So null followed by an empty list counts as a
     * change, and so do the same contacts in a new order.
     */
    private boolean haveChangesInContactSuggestion(ArrayList<Contact> mOldSuggestionList, ArrayList<Contact> mNewSuggestionList) {
        if (mOldSuggestionList == null && mNewSuggestionList == null) {
            return false;
        }
        if (mOldSuggestionList == null || mNewSuggestionList == null) {
            return true;
        }
        if (mOldSuggestionList.size() != mNewSuggestionList.size()) {
            return true;
        }

        for (int i = 0; i < mOldSuggestionList.size(); i++) {
            if (!TextUtils.equals(mOldSuggestionList.get(i).getDeviceContactId(), mNewSuggestionList.get(i).getDeviceContactId()) ||
                    !TextUtils.equals(mOldSuggestionList.get(i).getOriginalPhonebookNumber(), mNewSuggestionList.get(i).getOriginalPhonebookNumber()) ||
                    !TextUtils.equals(mOldSuggestionList.get(i).getName(), mNewSuggestionList.get(i).getName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * updateFromContactList may receive null; needRefresh says whether the list differs from the
     * last one sent.
     */
    public interface SuggestionListRefreshedListener {
        void updateFromContactList(ArrayList<Contact> mContactList, boolean needRefresh);

        void updateFromCallHistory();
    }
}
