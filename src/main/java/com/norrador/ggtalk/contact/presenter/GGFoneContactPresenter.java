/*
 * Loads all GGTalk contacts from the local contacts table asynchronously and hands the list to the
 * listener when ContactsTableHandler reports it loaded. Each call starts a new load, the presenter
 * keeps no copy, and with no listener set the loaded list is discarded.
 */
package com.norrador.ggtalk.contact.presenter;

import com.norrador.ggtalk.contact.callback.GGFoneContactPresenterListener;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;

import java.util.ArrayList;

public class GGFoneContactPresenter {

    private GGFoneContactPresenterListener ggTalkPresenterListener;

    public void setGgTalkPresenterListener(GGFoneContactPresenterListener ggTalkPresenterListener) {
        this.ggTalkPresenterListener = ggTalkPresenterListener;
    }

    public void updateAdapterWithGGTalkContacts() {
        ContactsTableHandler.getInstance().getAllGGTalkContactsAsync(new ContactsTableHandler.OnContactsLoadedListener() {
            @Override
            public void onContactLoaded(ArrayList<Contact> contacts) {
                if (ggTalkPresenterListener != null) {
                    ggTalkPresenterListener.onSetAdapterData(contacts);
                }
            }
        });
    }
}
