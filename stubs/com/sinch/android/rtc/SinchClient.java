// Stand-in for the Sinch SDK's SinchClient: starts locally, reports to its listeners on the main looper,
// and takes incoming calls and messages from relayed push payloads ({"sinch": JSON}, see relayRemotePushNotificationPayload).
package com.sinch.android.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.messaging.MessageClient;
import com.sinch.android.rtc.video.VideoController;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SinchClient {
    private final Context context;
    private final String userId;
    private final List<SinchClientListener> listeners = new CopyOnWriteArrayList<>();
    private final List<JSONObject> pending = new ArrayList<>();
    private final CallClient callClient;
    private final MessageClient messageClient;
    private final VideoController videoController;
    private boolean calling, messaging, starting;
    private volatile boolean started;

    SinchClient(Context context, String userId) {
        this.context = context;
        this.userId = userId;
        callClient = new CallClient(this, context);
        messageClient = new MessageClient(this);
        videoController = new VideoController(context);
    }

    static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    public String getLocalUserId() {
        return userId;
    }

    public void setSupportCalling(boolean b) {
        calling = b;
    }

    public void setSupportMessaging(boolean b) {
        messaging = b;
    }

    /**
     * Managed push, listening on the active connection and push unregistration do nothing here;
     * incoming calls and messages arrive only through relayRemotePushNotificationPayload.
     */
    public void setSupportManagedPush(boolean b) {
    }

    public void startListeningOnActiveConnection() {
    }

    public void unregisterManagedPush() {
    }

    public void addSinchClientListener(SinchClientListener l) {
        listeners.add(l);
    }

    public CallClient getCallClient() {
        if (!calling) throw new IllegalStateException("SinchClient not configured for calling");
        return callClient;
    }

    public MessageClient getMessageClient() {
        if (!messaging) throw new IllegalStateException("SinchClient not configured for messaging");
        return messageClient;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public AudioController getAudioController() {
        return new AudioController(context);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Starting makes no connection: 200 ms later the client is marked started, listeners get
     * onClientStarted and pushes queued before then are delivered in arrival order.
     */
    public synchronized void start() {
        if (started || starting) return;
        starting = true;
        post(() -> {
            synchronized (this) {
                starting = false;
                started = true;
            }
            for (SinchClientListener l : listeners) l.onClientStarted(this);
            List<JSONObject> queued;
            synchronized (this) {
                queued = new ArrayList<>(pending);
                pending.clear();
            }
            for (JSONObject p : queued) deliver(p);
        }, 200);
    }

    /**
     * Takes a push whose "sinch" value is JSON: {"timestamp": seconds, "type": "call" or "message", "id",
     * "from" (sender's user id), "video" (calls), "text" (messages)}. Delivered once the client has started.
     */
    public void relayRemotePushNotificationPayload(Map payload) {
        try {
            JSONObject p = new JSONObject(String.valueOf(payload.get("sinch")));
            synchronized (this) {
                if (!started) {
                    pending.add(p);
                    return;
                }
            }
            post(() -> deliver(p), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deliver(JSONObject p) {
        if ("message".equals(p.optString("type"))) messageClient.relay(p);
        else callClient.relay(p);
    }

    public void terminate() {
        boolean was = started;
        started = false;
        if (was) post(() -> {
            for (SinchClientListener l : listeners) l.onClientStopped(this);
        }, 0);
    }

    /**
     * Graceful termination is the same as terminate in this stub.
     */
    public void terminateGracefully() {
        terminate();
    }
}
