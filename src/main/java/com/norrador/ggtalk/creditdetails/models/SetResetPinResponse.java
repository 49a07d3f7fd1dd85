package com.norrador.ggtalk.creditdetails.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the reply to a PIN set or reset: data.message is shown to the user.
 */
public class SetResetPinResponse {

    @SerializedName("data")
    @Expose
    private Data data;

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
