/*
 * Sends call ratings and reviews through RatingInterface and ReviewInterface, checks the access
 * token through RefreshTokenTask, and forwards every outcome to a RatingReviewViewInterface. The
 * presenter is registered as the listener for both requests, so results come back through its four
 * on… methods. Each of those methods passes the result on only while the view is still attached.
 * Calling destroy detaches the view, after which results and token statuses are dropped silently.
 */
package com.norrador.ggtalk.keypad.presenter;

import android.content.Context;
import android.util.Log;

import com.norrador.ggtalk.asynctasks.RefreshTokenTask;
import com.norrador.ggtalk.keypad.interfaces.RatingInterface;
import com.norrador.ggtalk.keypad.interfaces.RatingReviewViewInterface;
import com.norrador.ggtalk.keypad.interfaces.ReviewInterface;
import com.norrador.ggtalk.utility.AuthConstants;
import com.norrador.ggtalk.utility.Utils;

import java.util.HashMap;
import java.util.Map;

public class RatingReviewPresenter implements RatingInterface.RatingListener, ReviewInterface.ReviewListener {

    private String TAG = RatingReviewPresenter.class.getSimpleName();
    private Context mContext;
    private RatingReviewViewInterface mRatingReviewViewInterface;
    private RatingInterface mRatingInterface;
    private ReviewInterface mReviewInterface;

    public RatingReviewPresenter(Context context,
                                 RatingReviewViewInterface ratingReviewViewInterface,
                                 RatingInterface ratingInterface,
                                 ReviewInterface reviewInterface) {
        this.mContext = context;
        this.mRatingReviewViewInterface = ratingReviewViewInterface;
        this.mRatingInterface = ratingInterface;
        this.mReviewInterface = reviewInterface;
    }

    public void destroy() {
        // Only the view is released. Requests already in flight still complete and call back into
        // this presenter.
        this.mRatingReviewViewInterface = null;
    }

    /**
     * action is passed back unchanged on AUTHENTICATED. AUTH_FAILED, NOT_CONNECTED,
     * SSL_HANDSHAKE_EXCEPTION and AUTH_ERROR_UNKNOWN map to their view callbacks. Any other status,
     * such as CONNECTED, is ignored.
     */
    public void isValidToken(final String action) {
        new RefreshTokenTask(new RefreshTokenTask.OnRefreshTokenListener() {
            @Override
            public void onTokenRefresh(int status) {
                // The null check follows the log because the task can finish after destroy has
                // run.
                Log.e(TAG, "_log : onTokenRefresh : status : " + status + " || mRatingReviewViewInterface_is_null : " + (mRatingReviewViewInterface == null));
                if (mRatingReviewViewInterface == null) return;
                switch (status) {
                    case AuthConstants.AUTHENTICATED:
                        mRatingReviewViewInterface.onValidAccessToken(action);
                        break;
                    case AuthConstants.AUTH_FAILED:
                        mRatingReviewViewInterface.onAuthenticationFailed();
                        break;
                    case AuthConstants.NOT_CONNECTED:
                        mRatingReviewViewInterface.onNoInternet();
                        break;
                    case AuthConstants.SSL_HANDSHAKE_EXCEPTION:
                        mRatingReviewViewInterface.onSSlHandshakeException();
                        break;
                    case AuthConstants.AUTH_ERROR_UNKNOWN:
                        mRatingReviewViewInterface.onAuthenticationError();
                        break;
                }
            }
        }).execute();
    }

    public void rating(String accessToken, String callId, int noOfStar, String userProfileId) {

        // The token itself is masked in the log; only whether it is null is shown.
        Log.e(TAG, "_log : rating : access_token : " + (accessToken == null ? "null" : "***"));
        Log.e(TAG, "_log : rating : call_id : " + callId);
        Log.e(TAG, "_log : rating : rating : " + noOfStar);
        Log.e(TAG, "_log : rating : user : " + userProfileId);

        // Connectivity is checked only while a view is attached. With no view, the rating request
        // is still sent.
        if (mRatingReviewViewInterface != null) {
            if (!Utils.isConnectionAvailable(mContext)) {
                mRatingReviewViewInterface.onNoInternet();
                return;
            }
        }

        // This presenter is passed as the RatingListener, so the outcome arrives in onRatingError
        // or onRatingSuccess.
        mRatingInterface.rating(accessToken, callId, noOfStar, userProfileId, this);
    }

    public void review(String accessToken, String callId, String userProfileId, HashMap<String, String> mDetailsMap) {

        Log.e(TAG, "_log : review : access_token : " + (accessToken == null ? "null" : "***"));
        Log.e(TAG, "_log : rating : call_id : " + callId);
        Log.e(TAG, "_log : review : user : " + userProfileId);

        // Every review field is logged as a key and value pair. mDetailsMap must not be null.
        for (Map.Entry entry : mDetailsMap.entrySet()) {
            Log.e(TAG, "_log : review : review_value : " + entry.getKey() + " || " + entry.getValue());
        }

        // Uses the same rule as rating: without a view, the review is sent with no connectivity
        // check.
        if (mRatingReviewViewInterface != null) {
            if (!Utils.isConnectionAvailable(mContext)) {
                mRatingReviewViewInterface.onNoInternet();
                return;
            }
        }

        // This presenter is passed as the ReviewListener, so the outcome arrives in onReviewError
        // or onReviewSuccess.
        mReviewInterface.review(accessToken, callId, userProfileId, mDetailsMap, this);
    }

    @Override
    public void onRatingError(String message) {
        if (mRatingReviewViewInterface != null)
            mRatingReviewViewInterface.onRatingError(message);
    }

    @Override
    public void onRatingSuccess(String message) {
        if (mRatingReviewViewInterface != null)
            mRatingReviewViewInterface.onRatingSuccess(message);
    }

    @Override
    public void onReviewError(String message) {
        if (mRatingReviewViewInterface != null)
            mRatingReviewViewInterface.onReviewError(message);
    }

    @Override
    public void onReviewSuccess(String message) {
        if (mRatingReviewViewInterface != null)
            mRatingReviewViewInterface.onReviewSuccess(message);
    }
}
