/*
 * Single callback that hands its implementer one long time value.
 */
package com.norrador.ggtalk.credit.callback;

public interface WheelTimeListener {
    void getTime(long time);
}
