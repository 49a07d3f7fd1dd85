/*
 * Callbacks for the own-profile screen: connectivity, token state, a missing profile id, and the
 * fetched profile or its error.
 */
package com.norrador.ggtalk.more.interfaces;

import com.norrador.ggtalk.more.entity.profile.Data;

/**
 * View side of the own-profile screen.
 */
public interface GetProfileViewInterface {
    void onNoInternet(String action);

    void onConnectedToInternet();

    void onShowProgress(String message);

    void onHideProgress();

    void onValidAccessToken(String action);

    void onAuthenticationFailed();

    void onAuthenticationError();

    void onSSlHandshakeException();

    void onInvalidProfileId();

    void onGetProfileError(String message);

    void onGetProfileSuccess(Data data);
}
