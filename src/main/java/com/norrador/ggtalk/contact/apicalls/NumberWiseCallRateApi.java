/*
 * Requests call rates for a list of phone numbers from the server and passes the result to a
 * CallRateResponseListener. getNumberWiseCallRate encodes the list as indexed form keys and
 * enqueues an asynchronous Retrofit call built from ApiClient and ApiCall. A null body, a non-200
 * code, a missing rate list, a network failure or an exception while building the call each end in
 * onErrorGetCallRate with the same generic message. A null or empty list returns without
 * contacting the server or the listener.
 */
package com.norrador.ggtalk.contact.apicalls;

import android.support.annotation.NonNull;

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

public class NumberWiseCallRateApi {
    public CallRateResponseListener callback;

    public NumberWiseCallRateApi(CallRateResponseListener callback) {
        this.callback = callback;
    }

    public void getNumberWiseCallRate(ArrayList<String> numberList) {
        // No request is made and no listener method is called here, so a caller waiting for a
        // callback gets none.
        if (numberList == null || numberList.size() == 0)
            return;

        HashMap<String, String> nums = new HashMap<>();
        for (int i = 0; i < numberList.size(); i++) {
            // Each number gets its position in the key, e.g. ["+15", "+44"] gives number[0]=+15
            // and number[1]=+44, so the HashMap's unordered iteration does not lose the order.
            nums.put("number[" + i + "]", numberList.get(i));
        }
        try {
            ApiClient.getClient().create(ApiCall.class).getNumberWiseCallRate(nums).enqueue(new Callback<CallRateResponse>() {
                @Override
                public void onResponse(@NonNull Call<CallRateResponse> call, @NonNull Response<CallRateResponse> response) {
                    // The null-body check comes first so the later body() calls cannot dereference
                    // null. A non-200 response with a body still counts as an error, and success
                    // also needs a non-null rate list.
                    if (response.body() == null)
                        callback.onErrorGetCallRate(App.getInstance().getBaseContext().getString(R.string.error_something_wrong));
                    else if (response.code() != 200)
                        callback.onErrorGetCallRate(App.getInstance().getBaseContext().getString(R.string.error_something_wrong));
                    else if (response.body().getCallRateList() != null)
                        callback.onSuccessGetCallRate(response.body().getCallRateList());
                    else
                        callback.onErrorGetCallRate(App.getInstance().getBaseContext().getString(R.string.error_something_wrong));
                }

                @Override
                public void onFailure(Call<CallRateResponse> call, Throwable t) {
                    callback.onErrorGetCallRate(App.getInstance().getBaseContext().getString(R.string.error_something_wrong));
                }
            });
        } catch (Exception e) {
            // Reached only if creating or enqueuing the call throws; the listener is then told
            // synchronously, on the caller's thread.
            e.printStackTrace();
            callback.onErrorGetCallRate(App.getInstance().getBaseContext().getString(R.string.error_something_wrong));
        }
    }
}
