/*
 * Contract for submitting reviews, passed as a HashMap of string keys to string values, with a
 * nested ReviewListener for the success message or error text.
 */
package com.norrador.ggtalk.keypad.interfaces;

import java.util.HashMap;

public interface ReviewInterface {

    interface ReviewListener {
        void onReviewSuccess(String message);

        void onReviewError(String message);
    }

    void review(String accessToken,
                String callId,
                String userProfileId,
                HashMap<String,String> reviews,

                ReviewListener listener);

}
