/*
 * Contract for submitting a call rating; the nested RatingListener receives either the server
 * message on success or an error text, as RatingImplementation sends them.
 */
package com.norrador.ggtalk.keypad.interfaces;

public interface RatingInterface {
    interface RatingListener {
        void onRatingSuccess(String message);

        void onRatingError(String message);
    }

    void rating(String accessToken,
                String callId,
                int rating,
                String userProfileId,
                RatingListener listener);
}
