/*
 * Feeds a contact-selection list from the local contacts table. One entry point hands over all
 * GGTalk contacts. The other hands over individual phonebook contacts, optionally narrowed to
 * numbers that Utils treats as international for the user's country. Both read synchronously and
 * push the result to the single registered listener, and do nothing more when no listener is set.
 */
package com.norrador.ggtalk.contact.presenter;

import com.norrador.ggtalk.contact.callback.ContactSelectionPresenterListener;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.keypad.model.Country;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Utils;

import java.util.ArrayList;

public class ContactSelectionPresenter {

    /**
     * Package-private and may stay null; each update checks it before calling back, so the table
     * is still queried without a listener.
     */
    ContactSelectionPresenterListener contactSelectionPresenterListener;

    public void setContactSelectionPresenterListener(ContactSelectionPresenterListener contactSelectionPresenterListener) {
        this.contactSelectionPresenterListener = contactSelectionPresenterListener;
    }

    public void updateAdapterWithGGFoneContacts() {
        ArrayList<Contact> contacts = ContactsTableHandler.getInstance().getAllGGTalkContacts();

        if (contactSelectionPresenterListener != null) {
            contactSelectionPresenterListener.onSetAdapterData(contacts);
        }
    }

    /**
     * When the flag is false the filtered list stays empty and the full phonebook list is
     * delivered; when true only the filtered list is delivered, and it can be empty.
     */
    public void updateAdapterWithPhonebookContacts(boolean internationalContactsOnly) {
        ArrayList<Contact> phonebookContacts = ContactsTableHandler.getInstance().getPhonebookContactsIndividual();

        ArrayList<Contact> contactsWithInternationNumber = new ArrayList<>();

        if (internationalContactsOnly) {
            // The country is the object saved under key_user_country, falling back to
            // Utils.getDefaultCountryBySaving(). Its ISO code and a calling code built as "+" plus
            // the phone code both go to Utils.isInternationalNumber; for example, phone code 44
            // gives "+44".
            Country country = (Country) PrefManager.getSharePref().getAnObject("key_user_country", Country.class);
            country = country != null ? country : Utils.getDefaultCountryBySaving();
            String countryCode = country.getIso();
            String countryCallingCode = "+" + country.getPhonecode();

            for (Contact c : phonebookContacts) {

                if (Utils.isInternationalNumber(c.getOriginalPhonebookNumber(), countryCode, countryCallingCode)) {
                    contactsWithInternationNumber.add(c);
                }
            }
        }

        if (contactSelectionPresenterListener != null) {
            if (!internationalContactsOnly) {
                contactSelectionPresenterListener.onSetAdapterData(phonebookContacts);
            } else {
                contactSelectionPresenterListener.onSetAdapterData(contactsWithInternationNumber);
            }
        }
    }
}
