/*
 * Sends a feedback title and body, and on failure returns per-field errors from the feedback
 * package.
 */
package com.norrador.ggtalk.more.interfaces;

import com.norrador.ggtalk.more.entity.feedback.Errors;

/**
 * Sends a feedback title and text.
 */
public interface FeedbackInterface {
    void feedback(String token, String title, String content, FeedbackListener feedbackListener);

    interface FeedbackListener {
        void onFeedbackSuccess(String message);

        void onFeedbackError(Errors errors);
    }
}
