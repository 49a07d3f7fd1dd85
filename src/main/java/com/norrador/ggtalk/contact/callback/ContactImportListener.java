/*
 * A single-method callback, invoked when a contact import has finished.
 */
package com.norrador.ggtalk.contact.callback;

public interface ContactImportListener {
    void onContactImportFinished();
}
