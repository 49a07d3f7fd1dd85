/*
 * Posts a feedback title and content with the user's token and reports the outcome through
 * FeedbackListener. Errors are always handed on as an Errors object, not a string. That object is
 * the server's own Errors on an error status, or one built by setError when the status is invalid,
 * the body is null or the request fails. In every error case the caller reads the per-field
 * messages in the same way.
 */
package com.norrador.ggtalk.more.implementation;

import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.more.entity.feedback.Errors;
import com.norrador.ggtalk.more.entity.feedback.Feedback;
import com.norrador.ggtalk.more.interfaces.FeedbackInterface;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackImplementation implements FeedbackInterface {

    private String TAG = FeedbackImplementation.class.getSimpleName();

    @Override
    public void feedback(String token, String title, String content, final FeedbackListener feedbackListener) {
        final ApiCall apiCall = ApiClient.getClient().create(ApiCall.class);
        // Title and content are sent exactly as given, with no trimming or empty check here.
        Call<Feedback> call = apiCall.postFeedback(token,title,content);
        call.enqueue(new Callback<Feedback>() {
            @Override
            public void onResponse(Call<Feedback> call, Response<Feedback> response) {
                // For non-2xx responses body() is null, so the generic error is reported.
                if (response.body() != null) {
                    Log.e(TAG, "_log : response : " + response.body().toString());
                    if (Utils.isValidString(response.body().getStatus())) {
                        if (response.body().getStatus().equalsIgnoreCase("success")) {
                            // The message is converted to text and trimmed before it is handed on,
                            // so whitespace around the server's text is dropped.
                            feedbackListener.onFeedbackSuccess(response.body().getData().getMessage().toString().trim());
                        } else if (response.body().getStatus().equalsIgnoreCase("error")) {
                            // The server's Errors object is passed through unchanged, so any field
                            // the server left out stays unset. A valid status other than success
                            // or error reaches neither listener method.
                            feedbackListener.onFeedbackError(response.body().getErrors());
                        }
                    } else {
                        // A status that Utils.isValidString rejects is treated like a missing
                        // body.
                        feedbackListener.onFeedbackError(setError());
                    }
                } else {
                    feedbackListener.onFeedbackError(setError());
                }
            }

            @Override
            public void onFailure(Call<Feedback> call, Throwable t) {
                feedbackListener.onFeedbackError(setError());
            }
        });
    }


    /**
     * Builds an errors object with the generic error message in every field.
     *
     * @return the errors object filled with the app's generic error string.
     */
    private Errors setError() {
        // A new Errors is built on each call, so separate error reports never share one instance.
        Errors errors = new Errors();
        errors.setAccess(App.getInstance().getString(R.string.error_something_wrong));
        errors.setTitle(App.getInstance().getString(R.string.error_something_wrong));
        errors.setContent(App.getInstance().getString(R.string.error_something_wrong));
        return errors;
    }
}
