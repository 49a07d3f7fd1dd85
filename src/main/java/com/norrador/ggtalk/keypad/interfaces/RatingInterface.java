package com.norrador.ggtalk.keypad.interfaces;

public interface RatingInterface {
    interface RatingListener {
        void onRatingSuccess(String message);

        void onRatingError(String message);
    }

    /**
     * By position the int is the rating and the last String the comment.
     */
    void rating(String uid,
                String sender,
                int review,
                String hashMap,
                RatingListener listener);
}
