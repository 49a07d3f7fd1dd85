/*
 * Callbacks a rating and review screen implements to be told about progress, connectivity, SSL
 * handshake and token problems, and the success or error message of each submission.
 */
package com.norrador.ggtalk.keypad.interfaces;

public interface RatingReviewViewInterface {
    void onSSlHandshakeException();

    void onNoInternet();

    void onShowProgress(String message);

    void onHideProgress();

    void onAuthenticationFailed();

    void onAuthenticationError();

    void onValidAccessToken(String accessToken);

    void onRatingSuccess(String message);

    void onRatingError(String message);
    void onReviewSuccess(String message);

    void onReviewError(String message);

}
