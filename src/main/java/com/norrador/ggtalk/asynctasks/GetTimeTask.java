/*
 * Runs off the main thread: it clears TrueTime's cached time in the application context, then
 * builds and initializes TrueTime again. It logs on success; any exception is caught and only its
 * stack trace is printed.
 */
package com.norrador.ggtalk.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.norrador.ggtalk.base.App;
import com.instacart.library.truetime.TrueTime;

public class GetTimeTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        try {

        TrueTime.clearCachedInfo(App.getInstance().getApplicationContext());
        TrueTime.build().initialize();
            Log.d("SntpTime","Initialized");
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
