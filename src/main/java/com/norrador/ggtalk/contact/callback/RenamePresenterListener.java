/*
 * Rename callbacks: success or an error string, hooks for no internet, SSL handshake and
 * authentication failure, and a Contact model setter.
 */
package com.norrador.ggtalk.contact.callback;

import com.norrador.ggtalk.contact.model.Contact;

public interface RenamePresenterListener {

    void onSuccessContactRename();

    void onErrorContactRename(String error);

    void handleNoInternetConnection();

    void handleSSlHandshakeException();

    void handleAuthenticationFailed();

    void onSetContactModel(Contact contact);
}
