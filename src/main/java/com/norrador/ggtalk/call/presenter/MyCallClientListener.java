/*
 * Receives incoming calls from the Sinch call client. When a forced update is pending it hangs up
 * at once. Otherwise it opens IncomingCallScreenActivity and passes the call id and the remote
 * user id as extras.
 */
package com.norrador.ggtalk.call.presenter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norrador.ggtalk.call.view.activity.IncomingCallScreenActivity;
import com.norrador.ggtalk.utility.AppConfig;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;

public class MyCallClientListener implements CallClientListener {

    private static final String TAG = "MyCallClientListener";
    private Context context;

    public MyCallClientListener(Context context) {
        this.context = context;
    }

    @Override
    public void onIncomingCall(CallClient callClient, Call incomingCall) {
        Log.d(TAG, "Incoming call coming, Call Id: " + incomingCall.getCallId());
        Log.d(TAG, "Incoming call coming, RemoteUserId: " + incomingCall.getRemoteUserId());
        // While the app needs a forced update, incoming calls are refused, and no screen opens.
        if(AppConfig.IS_FORCE_UPDATE_NEEDED){
            incomingCall.hangup();
            return;
        }
        Intent intent = new Intent(context, IncomingCallScreenActivity.class);
        intent.putExtra("call_id", incomingCall.getCallId());
        intent.putExtra("remote_user_id", incomingCall.getRemoteUserId());
        // NEW_TASK is needed because the stored context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
