/*
 * Callbacks for a contact profile view. Success and error methods are paired for two requests,
 * profile Data and call rates, next to hooks for connectivity, SSL handshake and authentication
 * failures.
 */
package com.norrador.ggtalk.contact.callback;

import com.norrador.ggtalk.contact.model.CallRate;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.more.entity.profile.Data;

import java.util.List;

public interface GGTalkContactProfilePresenterListener {

    void onSuccessGetProfile(Data profileData);

    void onErrorGetProfile(String errorMessage);

    void onConnectedToInternet();

    void handleNoInternetConnection();

    void handleSSlHandshakeException();

    void handleAuthenticationFailed();

    void onSuccessGetCallRate(List<CallRate> callRateList);

    void onErrorGetCallRate(String error);

    /**
     * Passes the contact and its isGGTalkContactSyncedOnly flag together in one call.
     */
    void onSetContactModel(Contact contact, boolean isGGTalkContactSyncedOnly);

    void onSetCallRate(String message);
}
