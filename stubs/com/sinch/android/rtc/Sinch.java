// Stand-in for the Sinch SDK's entry point (com.sinch.android.rtc.Sinch).
package com.sinch.android.rtc;

public class Sinch {
    public static SinchClientBuilder getSinchClientBuilder() {
        return new SinchClientBuilder();
    }
}
