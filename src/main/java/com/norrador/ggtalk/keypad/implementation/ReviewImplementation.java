/*
 * Sends a set of written reviews for a call to the server and reports the outcome to a
 * ReviewListener, in the same way as the rating flow. review enqueues submitReview through a new
 * ApiCall and returns. The Callback then decides success from the body's status field rather than
 * from the HTTP code, passing the trimmed server message to onReviewSuccess or a fixed localized
 * error to onReviewError.
 */
package com.norrador.ggtalk.keypad.implementation;

import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.keypad.interfaces.ReviewInterface;
import com.norrador.ggtalk.keypad.model.rating.RatingReview;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.utility.Utils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReviewImplementation implements ReviewInterface {
    private String TAG= ReviewImplementation.class.getSimpleName();
    @Override
    public void review(String accessToken,
            String callId,
            String userProfileId,
            HashMap<String, String> reviews,
                       final ReviewListener listener) {
        ApiCall apiCall= ApiClient.getClient().create(ApiCall.class);
        // reviews goes to submitReview unchanged. enqueue returns at once and the listener fires
        // later.
        apiCall.submitReview(accessToken,callId,userProfileId,reviews).enqueue(new Callback<RatingReview>() {
            @Override
            public void onResponse(Call<RatingReview> call, Response<RatingReview> response) {
                Log.e(TAG, "_log : response : "+response.code()+" || "+response.toString());
                // Unlike the rating path, the HTTP code is not compared to 200; any response whose
                // body Retrofit parsed, which it does for 2xx codes, is judged by its status
                // alone.
                if (response.body()!=null){
                    Log.e(TAG, "_log : response : "+response.body().toString());
                    if (Utils.isValidString(response.body().getStatus())){
                        // Case is ignored here too: a status of "Error" takes the error branch,
                        // and "success" or "SUCCESS" takes the success branch.
                        if (response.body().getStatus().equalsIgnoreCase("success")){
                            //do sucess action

                            listener.onReviewSuccess(response.body().getData().getMessage().toString().trim());
                        }else if (response.body().getStatus().equalsIgnoreCase("error")){
                            listener.onReviewError(App.getInstance().getString(R.string.error_something_wrong));
                        }
                    }else {
                        listener.onReviewError(App.getInstance().getString(R.string.error_something_wrong));
                    }
                }else {
                    // error responses carry no parsed body
                    listener.onReviewError(App.getInstance().getString(R.string.error_something_wrong));
                }
            }

            @Override
            public void onFailure(Call<RatingReview> call, Throwable t) {
                // Network and conversion failures land here; t is discarded and the listener gets
                // the same generic text as for an error status.
                listener.onReviewError(App.getInstance().getString(R.string.error_something_wrong));
            }
        });
    }
}
