/*
 * Loads the phonebook contacts from the local contacts table asynchronously and passes the list to
 * the listener once ContactsTableHandler reports it loaded. The boolean is forwarded as-is to
 * getPhonebookContactsAsync, which decides the ordering. The presenter itself neither sorts nor
 * keeps the list.
 */
package com.norrador.ggtalk.contact.presenter;

import com.norrador.ggtalk.contact.callback.PhonebookPresenterListener;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;

import java.util.ArrayList;

public class PhonebookPresenter {

    private PhonebookPresenterListener phonebookPresenterListener;

    public void setPhonebookPresenterListener(PhonebookPresenterListener phonebookPresenterListener) {
        this.phonebookPresenterListener = phonebookPresenterListener;
    }

    public void updateAdapterWithDbContacts(boolean isSortedByGGContactAtTop) {
        ContactsTableHandler.getInstance().getPhonebookContactsAsync(isSortedByGGContactAtTop, new ContactsTableHandler.OnContactsLoadedListener() {
            @Override
            public void onContactLoaded(ArrayList<Contact> contacts) {
                if (phonebookPresenterListener != null) {
                    phonebookPresenterListener.onSetAdapterData(contacts);
                }
            }
        });
    }
}
