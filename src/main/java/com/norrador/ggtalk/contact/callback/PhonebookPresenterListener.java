/*
 * A single callback through which an ArrayList of Contact reaches the adapter.
 */
package com.norrador.ggtalk.contact.callback;

import com.norrador.ggtalk.contact.model.Contact;

import java.util.ArrayList;

public interface PhonebookPresenterListener {

    void onSetAdapterData(ArrayList<Contact> contactList);
}
