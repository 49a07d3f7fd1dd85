/*
 * Drives the profile screen of a device phonebook contact. The contact either comes from the
 * "contact" intent extra or is reloaded from the table by its device contact id.
 * getContactsWithSameDeviceContactId gathers every stored entry sharing that id, plus the subset
 * whose isUser() is true. Call rates for all of a contact's numbers go out in one
 * NumberWiseCallRateApi request, and its results are relayed to the listener unchanged.
 */
package com.norrador.ggtalk.contact.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.contact.apicalls.NumberWiseCallRateApi;
import com.norrador.ggtalk.contact.callback.CallRateResponseListener;
import com.norrador.ggtalk.contact.callback.PhonebookContactProfilePresenterListener;
import com.norrador.ggtalk.contact.model.CallRate;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.keypad.model.Country;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class PhonebookContactProfilePresenter implements CallRateResponseListener {

    private PhonebookContactProfilePresenterListener presenterListener;

    public void setPresenterListener(PhonebookContactProfilePresenterListener presenterListener) {
        this.presenterListener = presenterListener;
    }

    public void getBundleData(Intent intent) {
        Contact phonebookContact = (Contact) intent.getSerializableExtra("contact");
        boolean isContactBasic = false;

        if (presenterListener != null) {
            presenterListener.onSetContactModel(phonebookContact, isContactBasic);
        }
    }

    /**
     * Reloads by getDeviceContactId rather than by number, so the listener receives the table's
     * copy, or null if none matches. The true flag marks the contact as reloaded, as opposed to
     * the false flag used for the intent extra.
     */
    public void getContactFromDb(Contact contact) {
        Contact phonebookContact = ContactsTableHandler.getInstance().getSinglePhonebookContactByDeviceContactId(contact.getDeviceContactId());
        boolean isContactBasic = true;

        if (presenterListener != null) {
            presenterListener.onSetContactModel(phonebookContact, isContactBasic);
        }
    }

    /**
     * The full list is passed on as returned, even when null. The second list holds only entries
     * with isUser() true, and it is empty, never null, when none qualify.
     */
    public void getContactsWithSameDeviceContactId(String deviceContactId) {
        ArrayList<Contact> contactsWithSameDeviceContactId = ContactsTableHandler.getInstance().getPhonebookContactsByDeviceContactId(deviceContactId);

        ArrayList<Contact> ggTalkContacts = new ArrayList<>();

        if (contactsWithSameDeviceContactId != null && contactsWithSameDeviceContactId.size() > 0) {
            for (Contact c : contactsWithSameDeviceContactId) {
                if (c.isUser()) {
                    ggTalkContacts.add(c);
                }
            }
        }

        if (presenterListener != null) {
            presenterListener.onSetAllContacts(contactsWithSameDeviceContactId, ggTalkContacts);
        }
    }

    /**
     * A null list returns at once with no callback. Otherwise each contact's original phonebook
     * number is normalized against the saved or default country, and numbers that normalize to
     * empty are skipped. For example, three contacts where one yields an empty string produce a
     * request with two numbers. If no number survives, the listener gets the generic error instead
     * of a request.
     */
    public void callNumberWiseCallRateApi(ArrayList<Contact> contactList) {
        if (contactList == null) {
            return;
        }

        ArrayList<String> phoneNumbers = new ArrayList<>();
        Country country = (Country) PrefManager.getSharePref().getAnObject("key_user_country", Country.class);
        country = country != null ? country : Utils.getDefaultCountryBySaving();

        for (Contact c : contactList) {

            String phoneNumberWithCountryCode = Utils.validateMobile(c.getOriginalPhonebookNumber(), country.getIso());

            if (!TextUtils.isEmpty(phoneNumberWithCountryCode)) {
                phoneNumbers.add(phoneNumberWithCountryCode);
            }
        }

        if (phoneNumbers.size() > 0) {
            NumberWiseCallRateApi callRateApi = new NumberWiseCallRateApi(this);
            callRateApi.getNumberWiseCallRate(phoneNumbers);
        } else {
            if (presenterListener != null) {
                String error = App.getInstance().getBaseContext().getString(R.string.error_something_wrong);
                presenterListener.onErrorGetCallRate(error);
            }
        }
    }

    @Override
    public void onSuccessGetCallRate(List<CallRate> callRateList) {
        if (presenterListener != null) {
            presenterListener.onSuccessGetCallRate(callRateList);
        }
    }

    @Override
    public void onErrorGetCallRate(String errorInfo) {
        if (presenterListener != null) {
            presenterListener.onErrorGetCallRate(errorInfo);
        }
    }
}
