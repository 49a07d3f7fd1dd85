// Stand-in for the Sinch SDK's CallClient: places calls to a user id or phone number and announces incoming ones.
package com.sinch.android.rtc.calling;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.MissingPermissionException;
import com.sinch.android.rtc.SinchClient;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallClient {
    private final SinchClient client;
    private final Context context;
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    private final List<CallClientListener> listeners = new CopyOnWriteArrayList<>();

    public CallClient(SinchClient client, Context context) {
        this.client = client;
        this.context = context;
    }

    static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    void checkPermissions(boolean video) {
        for (String p : video ? new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.RECORD_AUDIO}) {
            if (context.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
                throw new MissingPermissionException(p);
        }
    }

    /**
     * The flag is ignored here, whereas the Sinch SDK uses it to decide how Sinch calls behave
     * while a native phone call is in progress.
     */
    public void setRespectNativeCalls(boolean respect) {
    }

    public void addCallClientListener(CallClientListener l) {
        listeners.add(l);
    }

    public Call getCall(String callId) {
        return callId == null ? null : calls.get(callId);
    }

    public Call callUser(String userId) {
        return place(userId, false);
    }

    public Call callUserVideo(String userId) {
        return place(userId, true);
    }

    public Call callPhoneNumber(String phoneNumber) {
        return place(phoneNumber, false);
    }

    private Call place(String to, boolean video) {
        if (!client.isStarted()) throw new IllegalStateException("SinchClient not started");
        checkPermissions(video);
        Call call = new Call(this, UUID.randomUUID().toString(), to, video, false);
        calls.put(call.getCallId(), call);
        // No remote party exists: timers alone make the call progress after 500 ms and establish
        // after 2500 ms, whereas the SDK establishes it only when the callee answers.
        post(call::progressing, 500);
        post(call::established, 2500);
        return call;
    }

    void remove(Call call) {
        calls.remove(call.getCallId());
    }

    /** An incoming call from a relayed push; unanswered, it ends after 45 s. */
    public void relay(JSONObject push) {
        String id = push.optString("id", UUID.randomUUID().toString());
        if (calls.containsKey(id)) return;
        Call call = new Call(this, id, push.optString("from"), push.optBoolean("video"), true);
        calls.put(id, call);
        for (CallClientListener l : listeners) l.onIncomingCall(this, call);
        post(call::unanswered, 45000);
    }
}
