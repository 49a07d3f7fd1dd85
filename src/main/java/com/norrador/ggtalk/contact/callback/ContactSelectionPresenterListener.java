/*
 * A single callback that delivers an ArrayList of Contact as adapter data.
 */
package com.norrador.ggtalk.contact.callback;

import com.norrador.ggtalk.contact.model.Contact;

import java.util.ArrayList;

public interface ContactSelectionPresenterListener {

    void onSetAdapterData(ArrayList<Contact> contactList);
}
