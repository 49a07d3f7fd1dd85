/*
 * Reads the advertiser id through IronSource on a background thread, using the application
 * instance as context. The resulting string then goes to the listener on the main thread, so the
 * constructor's listener must not be null.
 */
package com.norrador.ggtalk.credit.task;

import android.os.AsyncTask;

import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.credit.callback.OfferWallInitListener;
import com.ironsource.mediationsdk.IronSource;

public class IronSourceInitTask extends AsyncTask<Void, Void, String> {
    private OfferWallInitListener listener;

    public IronSourceInitTask(OfferWallInitListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return IronSource.getAdvertiserId(App.getInstance());
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        listener.onSuccess(result);
    }
}
