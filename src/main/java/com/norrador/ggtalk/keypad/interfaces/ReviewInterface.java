package com.norrador.ggtalk.keypad.interfaces;

import java.util.HashMap;

public interface ReviewInterface {

    interface ReviewListener {
        void onReviewSuccess(String message);

        void onReviewError(String message);
    }

    /**
     * The second argument is the phone number; the implementation names it number.
     */
    void review(String uid,
                String sender,
                String carrier,
                HashMap<String,String> parameters,

                ReviewListener listener);

}
