/*
 * Callbacks for the feedback form, which keep local validation failures (onInvalid) apart from
 * errors the server returns (onTitleError, onContentError).
 */
package com.norrador.ggtalk.more.interfaces;

/**
 * View side of the feedback form.
 */
public interface FeedbackViewInterface {
    void onNoInternet(String action);

    void onConnectedToInternet();

    void onShowProgress(String message);

    void onHideProgress();

    void onValidAccessToken(String action);

    void onAuthenticationFailed();

    void onAuthenticationError();

    void onSSlHandshakeException();

    void onInvalidTitle(String message);

    void onInvalidContent(String message);

    void onTitleError(String message);

    void onContentError(String message);

    void onFeedbackSuccess(String message);
}
