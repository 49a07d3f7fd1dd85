// Stand-in for the Sinch SDK's CallDetails: video offered, duration in seconds, end cause.
package com.sinch.android.rtc.calling;

public class CallDetails {
    private final Call call;

    CallDetails(Call call) {
        this.call = call;
    }

    public boolean isVideoOffered() {
        return call.video;
    }

    public int getDuration() {
        return call.duration();
    }

    public CallEndCause getEndCause() {
        return call.endCause;
    }
}
