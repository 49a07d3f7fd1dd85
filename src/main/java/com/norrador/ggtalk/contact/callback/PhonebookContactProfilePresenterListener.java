/*
 * Callbacks for a phonebook contact profile. They deliver the Contact with its sync flag, the
 * call-rate result or error, and two contact lists.
 */
package com.norrador.ggtalk.contact.callback;

import com.norrador.ggtalk.contact.model.CallRate;
import com.norrador.ggtalk.contact.model.Contact;

import java.util.ArrayList;
import java.util.List;

public interface PhonebookContactProfilePresenterListener {

    void onSetContactModel(Contact contact, boolean isContactSynced);

    void onSuccessGetCallRate(List<CallRate> callRateList);

    void onErrorGetCallRate(String error);

    /**
     * Unsynced phone contacts and SIM card contacts arrive as two separate lists.
     */
    void onSetAllContacts(ArrayList<Contact> unsyncedPhoneContacts, ArrayList<Contact> allSimCardContacts);
}
