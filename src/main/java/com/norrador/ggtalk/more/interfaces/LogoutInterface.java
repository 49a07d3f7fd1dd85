package com.norrador.ggtalk.more.interfaces;

/**
 * Logs the session out on the server.
 */
public interface LogoutInterface {
    void logout(String token, LogoutFinishedListener logoutFinishedListener);

    interface LogoutFinishedListener {
        void onLogoutSuccess(String message);

        void onLogoutError(String message);
    }
}
