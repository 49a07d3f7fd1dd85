package com.norrador.ggtalk.keypad.model.rating;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the reply to a call rating or review: data.message on success.
 */
public class RatingReview {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    /**
     * Holds the server's message.
     */
    public static class Data {

        @SerializedName("message")
        @Expose
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
