// Stand-in for the Sinch SDK's PushPair (a parameter type only in the app).
package com.sinch.android.rtc;

public interface PushPair {
}
