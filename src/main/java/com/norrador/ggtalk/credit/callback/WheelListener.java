/*
 * Four wheel callbacks: rotate to an index, failure, a WheelData response, and timer progress as
 * remaining time, total time and percentage.
 */
package com.norrador.ggtalk.credit.callback;

import com.norrador.ggtalk.credit.model.WheelData;

public interface WheelListener {
    void onRotate(int index);
    void onWheelFailure();
    void onWheelResponse(WheelData wheelData);
    void onShowTimer(long timeLeft, long totalTime, double percentage);
}
