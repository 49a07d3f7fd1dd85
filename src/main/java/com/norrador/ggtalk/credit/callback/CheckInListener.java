/*
 * Callback pair: one delivers a DailyCheckIn update, the other a failure message.
 */
package com.norrador.ggtalk.credit.callback;

import com.norrador.ggtalk.credit.model.DailyCheckIn;

public interface CheckInListener {
    void onUpdate(DailyCheckIn checkIn);
    void onFailed(String message);
}
