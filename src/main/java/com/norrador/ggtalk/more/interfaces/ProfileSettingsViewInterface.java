/*
 * Callbacks for the settings screens, which split a failed save into one callback per setting so
 * each toggle can show its own message.
 */
package com.norrador.ggtalk.more.interfaces;

/**
 * View side of the notification and privacy settings screens.
 */
public interface ProfileSettingsViewInterface {
    void onNoInternet(String action);

    void onConnectedToInternet();

    void onShowProgress(String message);

    void onHideProgress();

    void onValidAccessToken(String action);

    void onAuthenticationFailed();

    void onAuthenticationError();

    void onSSlHandshakeException();

    void onProfileSettingsSuccess(String message);

    void onSoundSettingsError(String message);

    void onVibrationSettingsError(String message);

    void onSearchableSettingsError(String message);

    void onCliSettingsError(String message);
}
