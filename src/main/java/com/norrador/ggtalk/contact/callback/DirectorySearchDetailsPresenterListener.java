/*
 * Callbacks for directory search details. They report call-rate success or error, pass a call-rate
 * message string, and pass the Profile to show.
 */
package com.norrador.ggtalk.contact.callback;

import com.norrador.ggtalk.contact.model.CallRate;
import com.norrador.ggtalk.contact.model.Profile;

import java.util.List;

public interface DirectorySearchDetailsPresenterListener {

    void onSuccessGetCallRate(List<CallRate> callRateList);

    void onErrorGetCallRate(String error);

    void onSetCallRate(String message);

    void onSetProfileModel(Profile profile);
}
