// Stand-in for the Sinch SDK's SinchHelpers: a Sinch push is a data payload holding the key "sinch".
package com.sinch.android.rtc;

import java.util.Map;

public class SinchHelpers {
    public static boolean isSinchPushPayload(Map<String, String> payload) {
        return payload != null && payload.containsKey("sinch");
    }
}
