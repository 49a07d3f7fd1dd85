/*
 * Forwards screen-off and screen-on broadcasts to a ScreenStatus callback as false and true. Other
 * actions, and a null callback, are ignored.
 */
package com.norrador.ggtalk.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrador.ggtalk.call.listeners.ScreenStatus;

public class MyBroadCastReceiver extends BroadcastReceiver {

    ScreenStatus mScreenStatus;

    /**
     * The callback may be null; onReceive checks it for each broadcast.
     */
    public MyBroadCastReceiver(ScreenStatus screenStatus){
        mScreenStatus = screenStatus;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            if(mScreenStatus != null){
                mScreenStatus.onScreenOnOff(false);
            }
        }else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
            if(mScreenStatus != null){
                mScreenStatus.onScreenOnOff(true);
            }
        }
    }
}
