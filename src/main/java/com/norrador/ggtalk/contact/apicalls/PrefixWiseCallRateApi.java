/*
 * Requests call rates for a list of number prefixes from the server and reports the result to a
 * CallRateResponseListener. getPrefixWiseCallRate encodes the prefixes as indexed form keys,
 * enqueues an asynchronous Retrofit call, and logs each outcome under the "response_call_rate"
 * tag. A 200 response with a body is passed to onSuccessGetCallRate. A non-200 code, a missing
 * body, a network failure or an exception while building the call goes to onErrorGetCallRate with
 * a generic message. A null or empty list returns without any request or callback.
 */
package com.norrador.ggtalk.contact.apicalls;

import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.contact.callback.CallRateResponseListener;
import com.norrador.ggtalk.contact.model.CallRateResponse;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrefixWiseCallRateApi {
    public CallRateResponseListener callback;

    public PrefixWiseCallRateApi(CallRateResponseListener callback) {
        this.callback = callback;
    }

    public void getPrefixWiseCallRate(ArrayList<String> numbers) {
        // Returns silently, so the listener hears nothing for a null or empty list.
        if (numbers == null || numbers.size() == 0)
            return;

        HashMap<String, String> nums = new HashMap<>();
        for (int i = 0; i < numbers.size(); i++) {
            // Keys carry the index, e.g. ["880", "91"] becomes prefix[0]=880 and prefix[1]=91,
            // keeping order despite HashMap iteration.
            nums.put("prefix[" + i + "]", numbers.get(i));
        }
        try {
            ApiClient.getClient().create(ApiCall.class).getPrefixWiseCallRate(nums).enqueue(new Callback<CallRateResponse>() {
                @Override
                public void onResponse(Call<CallRateResponse> call, Response<CallRateResponse> response) {
                    // A response with no body takes the else branch and is logged as "response is
                    // null", even when its code is not 200.
                    if (response != null && response.body() != null) {
                        if (response.code() != 200) {
                            Log.e("response_call_rate", "Error: response code is not 200");
                            callback.onErrorGetCallRate(App.getInstance().getBaseContext().getString(R.string.error_something_wrong));
                        } else {
                            Log.e("response_call_rate", "Successfull");
                            // The rate list is passed on as it is, without the null check that the
                            // number-wise request applies.
                            callback.onSuccessGetCallRate(response.body().getCallRateList());
                        }
                    } else {
                        Log.e("response_call_rate", "Error: response is null");
                        callback.onErrorGetCallRate(App.getInstance().getBaseContext().getString(R.string.error_something_wrong));
                    }
                }

                @Override
                public void onFailure(Call<CallRateResponse> call, Throwable t) {
                    Log.e("response_call_rate", "Error: " + t.getMessage());
                    callback.onErrorGetCallRate(App.getInstance().getBaseContext().getString(R.string.error_something_wrong));
                }
            });
        } catch (Exception e) {
            // Covers failures while creating or enqueuing the call; the error callback then runs
            // synchronously on the caller's thread.
            e.printStackTrace();
            callback.onErrorGetCallRate(App.getInstance().getBaseContext().getString(R.string.error_something_wrong));
        }
    }
}
