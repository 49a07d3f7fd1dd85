/*
 * Ends a user's Sinch session off the main thread. It builds a new client for the given user and
 * application credentials, removes that client's managed push registration, and then shuts it down
 * gracefully. The context is held only weakly, so a queued task does not keep it alive.
 */
package com.norrador.ggtalk.call.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;

import java.lang.ref.WeakReference;

public class LogoutFromSinch extends AsyncTask<Void,Void,Void> {

    private String userId;
    private String SINCH_API_KEY;
    private String SINCH_API_SECRET;
    private WeakReference<Context> weakReference;

    public LogoutFromSinch (String userId, String SINCH_API_KEY, String SINCH_API_SECRET, Context context){
        this.userId = userId;
        this.SINCH_API_KEY = SINCH_API_KEY;
        this.SINCH_API_SECRET = SINCH_API_SECRET;
        weakReference = new WeakReference<>(context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Builds a separate client rather than reusing one, so this task owns the instance from
        // creation to termination.
        SinchClient sinchClient = Sinch.getSinchClientBuilder()
                .context(weakReference.get())
                .userId(userId)
                .applicationKey(SINCH_API_KEY)
                .applicationSecret(SINCH_API_SECRET)
                .environmentHost("sandbox.sinch.com")
                .build();
        sinchClient.unregisterManagedPush();
        sinchClient.terminateGracefully();
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
