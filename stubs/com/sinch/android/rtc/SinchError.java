// Stand-in for the Sinch SDK's SinchError (only passed along and printed by the app).
package com.sinch.android.rtc;

public interface SinchError {
}
