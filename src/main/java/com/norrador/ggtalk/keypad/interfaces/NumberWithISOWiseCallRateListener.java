/*
 * Callback pair for a call-rate lookup: a list of NumberWithISOWiseCallRate entries on success, or
 * a message string on error.
 */
package com.norrador.ggtalk.keypad.interfaces;

import com.norrador.ggtalk.keypad.model.NumberWithISOWiseCallRate;

import java.util.List;

public interface NumberWithISOWiseCallRateListener {
    void onSuccessGetCallRate(List<NumberWithISOWiseCallRate> numberWithISOWiseCallRateList);
    void onErrorGetCallRate(String message);
}
