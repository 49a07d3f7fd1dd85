/*
 * A single callback that passes an ArrayList of Contact on as adapter data.
 */
package com.norrador.ggtalk.contact.callback;

import com.norrador.ggtalk.contact.model.Contact;

import java.util.ArrayList;

public interface GGFoneContactPresenterListener {

    void onSetAdapterData(ArrayList<Contact> contactList);
}
