/*
 * Callback for screen on/off changes; SinchService implements it and stops the ringtone when it
 * receives false.
 */
package com.norrador.ggtalk.call.listeners;

public interface ScreenStatus {
    void onScreenOnOff(boolean status);
}
