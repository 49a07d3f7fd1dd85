/*
 * A callback pair that takes a call-rate list on success or an error string on failure.
 */
package com.norrador.ggtalk.contact.callback;

import com.norrador.ggtalk.contact.model.CallRate;

import java.util.List;

public interface CallRateResponseListener {

    void onSuccessGetCallRate(List<CallRate> callRateList);

    void onErrorGetCallRate(String error);
}
