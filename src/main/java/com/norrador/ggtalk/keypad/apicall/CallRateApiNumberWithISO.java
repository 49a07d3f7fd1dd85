/*
 * Sends one asynchronous rate request through a Retrofit service built from ApiClient and turns
 * the outcome into a listener call. A non-empty data list goes to onSuccessGetCallRate. An HTTP
 * code other than 200, a missing body or list, a network failure or an exception while building
 * the request goes to onErrorGetCallRate with one generic message.
 */
package com.norrador.ggtalk.keypad.apicall;

import android.support.annotation.NonNull;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.keypad.interfaces.NumberWithISOWiseCallRateListener;
import com.norrador.ggtalk.keypad.model.NumberWithISOWiseCallRateResponse;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server for the rate of one number in a given country and reports it only through the
 * listener passed in.
 */
public class CallRateApiNumberWithISO {
    /**
     * Must be non-null, as every path calls it without a check.
     */
    private NumberWithISOWiseCallRateListener callback;

    public CallRateApiNumberWithISO(NumberWithISOWiseCallRateListener callback) {
        this.callback = callback;
    }

    /**
     * Returns at once; the result comes later through the listener, and the three values go into
     * the request as given.
     */
    public void getNumberWiseCallRate(String number, String callingCode, String iso) {
        try {
            ApiClient.getClient().create(ApiCall.class).getNumberWithISOWiseCallRate(number, callingCode, iso).enqueue(new Callback<NumberWithISOWiseCallRateResponse>() {
                @Override
                public void onResponse(@NonNull Call<NumberWithISOWiseCallRateResponse> call, @NonNull Response<NumberWithISOWiseCallRateResponse> response) {
                    // Listeners read the first rate, so an empty list counts as an error.
                    if (response.code() == 200 && response.body() != null && response.body().getData() != null
                            && !response.body().getData().isEmpty())
                        callback.onSuccessGetCallRate(response.body().getData());
                    else
                        onError();
                }

                // Network errors and a cancelled request land here.
                @Override
                public void onFailure(@NonNull Call<NumberWithISOWiseCallRateResponse> call, @NonNull Throwable t) {
                    onError();
                }
            });
        } catch (Exception e) {
            // Thrown while creating the client or queueing the call; the listener is told of the
            // error in this case too.
            e.printStackTrace();
            onError();
        }
    }

    private void onError() {
        // Uses the application's context, so the message needs no screen.
        callback.onErrorGetCallRate(App.getInstance().getBaseContext().getString(R.string.error_something_wrong));
    }
}
