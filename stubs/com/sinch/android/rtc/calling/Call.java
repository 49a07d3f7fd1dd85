// Stand-in for the Sinch SDK's Call: there is no second device, so the remote side answers an outgoing
// call by itself (progressing, then established); hang-up ends a call and tells its listeners.
package com.sinch.android.rtc.calling;

import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Call {
    private final CallClient client;
    private final String id, remoteUserId;
    final boolean video;
    private final boolean incoming;
    private final List<CallListener> listeners = new CopyOnWriteArrayList<>();
    private long establishedAt = -1, endedAt = -1;
    CallEndCause endCause = CallEndCause.NONE;

    Call(CallClient client, String id, String remoteUserId, boolean video, boolean incoming) {
        this.client = client;
        this.id = id;
        this.remoteUserId = remoteUserId;
        this.video = video;
        this.incoming = incoming;
    }

    public String getCallId() {
        return id;
    }

    public String getRemoteUserId() {
        return remoteUserId;
    }

    public CallDetails getDetails() {
        return new CallDetails(this);
    }

    public void addCallListener(CallListener l) {
        listeners.add(l);
    }

    public void answer() {
        client.checkPermissions(video);
        // Answering an incoming call establishes it 300 ms later without any media connection.
        if (incoming && establishedAt < 0 && endedAt < 0) CallClient.post(this::established, 300);
    }

    /** Keypad tones for the remote side; there is none here, so they are only checked. */
    public void sendDTMF(String keys) {
        if (keys == null || !keys.matches("[0-9*#]+")) throw new IllegalArgumentException("Invalid DTMF keys: " + keys);
    }

    public void hangup() {
        end(CallEndCause.HUNG_UP);
    }

    synchronized int duration() {
        if (establishedAt < 0) return 0;
        return (int) (((endedAt < 0 ? SystemClock.elapsedRealtime() : endedAt) - establishedAt) / 1000);
    }

    void progressing() {
        if (endedAt >= 0) return;
        for (CallListener l : listeners) l.onCallProgressing(this);
    }

    void established() {
        synchronized (this) {
            if (endedAt >= 0 || establishedAt >= 0) return;
            establishedAt = SystemClock.elapsedRealtime();
        }
        for (CallListener l : listeners) l.onCallEstablished(this);
    }

    void unanswered() {
        if (establishedAt < 0) end(CallEndCause.NO_ANSWER);
    }

    void end(CallEndCause cause) {
        synchronized (this) {
            if (endedAt >= 0) return;
            endedAt = SystemClock.elapsedRealtime();
            endCause = cause;
        }
        client.remove(this);
        CallClient.post(() -> {
            for (CallListener l : listeners) l.onCallEnded(this);
        }, 0);
    }
}
