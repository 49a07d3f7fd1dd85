/*
 * Callback interface with two selection hooks: one receives a chosen Contact, the other a chosen
 * DBCallHistory record.
 */
package com.norrador.ggtalk.call.listeners;

import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.model.DBCallHistory;

public interface KeypadContractListener {
    void onAContactSelect(Contact contact);
    void onAFrequentCallSelect(DBCallHistory callHistory);
}
