/*
 * Listener for the Sinch client lifecycle. When the client fails, it logs the error and terminates
 * the client. When the client starts, it posts a BusCallStarted on the default EventBus for any
 * subscriber. Sinch log messages are forwarded to the Android log under the sender's area tag.
 */
package com.norrador.ggtalk.call.presenter;

import android.util.Log;

import com.norrador.ggtalk.call.busmodel.BusCallStarted;
import com.sinch.android.rtc.ClientRegistration;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;

import org.greenrobot.eventbus.EventBus;

public class MySinchClientListener implements SinchClientListener {

    private static final String TAG = "MySinchClientListener";

    @Override
    public void onClientFailed(SinchClient sinchClient, SinchError sinchError) {
        Log.e(TAG, "onClientFailed() called with: client = [" + sinchClient + "], error = [" + sinchError + "]");
        sinchClient.terminate();
    }

    @Override
    public void onClientStarted(SinchClient sinchClient) {
        Log.d(TAG, "SinchClient started");
        EventBus.getDefault().post(new BusCallStarted());
    }

    @Override
    public void onClientStopped(SinchClient sinchClient) {
        Log.d(TAG, "SinchClient stopped");
    }

    @Override
    public void onLogMessage(int level, String area, String message) {
        // Levels are matched against the Android Log constants. A level outside these five is
        // dropped without logging.
        switch (level) {
            case Log.DEBUG:
                Log.d(area, message);
                break;
            case Log.ERROR:
                Log.e(area, message);
                break;
            case Log.INFO:
                Log.i(area, message);
                break;
            case Log.VERBOSE:
                Log.v(area, message);
                break;
            case Log.WARN:
                Log.w(area, message);
                break;
        }
    }

    @Override
    public void onRegistrationCredentialsRequired(SinchClient sinchClient, ClientRegistration clientRegistration) {
        // Only logs. No credentials are supplied to the registration object.
        Log.d(TAG, "onRegistrationCredentialsRequired() called with: client = [" + sinchClient + "], clientRegistration = [" + clientRegistration + "]");
    }
}
