/*
 * Callback pair signalling reset success or failure; neither passes any data.
 */
package com.norrador.ggtalk.credit.callback;

public interface ResetTimerListener {
    void onResetSuccess();
    void onResetFailed();
}
