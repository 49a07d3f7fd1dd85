/*
 * Callbacks for a directory search. They report a found Profile or a failure message, with
 * separate hooks for connectivity, SSL handshake and authentication problems.
 */
package com.norrador.ggtalk.contact.callback;

import com.norrador.ggtalk.contact.model.Profile;

public interface DirectorySearchPresenterListener {

    void onDirectorySearchSuccess(Profile profile);

    void onDirectorySearchFailed(String message);

    void onConnectedToInternet();

    void handleNoInternetConnection();

    void handleSSlHandshakeException();

    void handleAuthenticationFailed();
}
