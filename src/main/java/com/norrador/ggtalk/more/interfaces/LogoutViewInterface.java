/*
 * Callbacks for the logout flow: connectivity, progress and token checks, then the server's logout
 * message or an error.
 */
package com.norrador.ggtalk.more.interfaces;

/**
 * View side of the logout flow.
 */
public interface LogoutViewInterface {
    void onNoInternet(String action);

    void onConnectedToInternet();

    void onShowProgress(String message);

    void onHideProgress();

    void onValidAccessToken(String action);

    void onAuthenticationFailed();

    void onAuthenticationError();

    void onSSlHandshakeException();

    void onLogoutError(String message);

    void onLogoutSuccess(String message);
}
