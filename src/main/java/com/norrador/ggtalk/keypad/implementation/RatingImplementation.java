/*
 * Sends a call rating to the server through Retrofit and reports the result to a RatingListener.
 * rating builds an ApiCall from ApiClient, enqueues submitRating with its four arguments as given,
 * and returns before the reply arrives. The anonymous Callback then calls onRatingSuccess with the
 * server's message or onRatingError with one fixed localized text.
 */
package com.norrador.ggtalk.keypad.implementation;

import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.keypad.interfaces.RatingInterface;
import com.norrador.ggtalk.keypad.model.rating.RatingReview;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RatingImplementation implements RatingInterface {

    private String TAG= RatingImplementation.class.getSimpleName();
    @Override
    public void rating(String accessToken,
                       String callId,
                       int rating,
                       String userProfileId,
                       final RatingListener listener) {

        // A fresh ApiCall proxy is created on every rating call; none is kept in a field.
        ApiCall apiCall= ApiClient.getClient().create(ApiCall.class);

        apiCall.submitRating(accessToken,callId,rating,userProfileId).enqueue(new Callback<RatingReview>() {
            @Override
            public void onResponse(Call<RatingReview> call, Response<RatingReview> response) {
                Log.e(TAG, "_log : response : "+response.code()+" || "+response.toString());
                // Only exactly 200 counts, so a 201 or any other code goes straight to
                // onRatingError, as does a network failure through onFailure.
                if (response.code()==200){
                    if (response.body()!=null){
                        Log.e(TAG, "_log : response : "+response.body().toString());
                        if (Utils.isValidString(response.body().getStatus())){
                            // Status is matched ignoring case, so "Success" or "SUCCESS" both take
                            // the success path, and the message is trimmed, so " Rated " arrives
                            // as "Rated".
                            if (response.body().getStatus().equalsIgnoreCase("success")){
                                //do sucess action
                                listener.onRatingSuccess(response.body().getData().getMessage().toString().trim());
                            }else if (response.body().getStatus().equalsIgnoreCase("error")){
                                listener.onRatingError(App.getInstance().getString(R.string.error_something_wrong));
                            }
                        }else {
                            listener.onRatingError(App.getInstance().getString(R.string.error_something_wrong));
                        }
                    }
                }else{
                    listener.onRatingError(App.getInstance().getString(R.string.error_something_wrong));
                }
            }

            @Override
            public void onFailure(Call<RatingReview> call, Throwable t) {
                // The Throwable is dropped; every failure, like every error status, reaches the
                // listener as the same R.string.error_something_wrong text.
                listener.onRatingError(App.getInstance().getString(R.string.error_something_wrong));
            }
        });
    }
}
