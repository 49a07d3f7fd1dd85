/*
 * Gson maps a logout reply onto this model: a status string, plus either a data block carrying a
 * message or an errors block carrying an access message.
 */
package com.norrador.ggtalk.more.entity.logout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of GET logout: data.message, or errors.access on an error.
 */
public class Logout {

    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Null when the JSON has no data object, so read status before calling getData().getMessage().
     */
    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("errors")
    @Expose
    private Errors errors;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public Errors getErrors() {
        return errors;
    }

    /**
     * A separate nested type keeps the message and the access error in their own objects.
     */
    public static class Data {

        @SerializedName("message")
        @Expose
        private String message;

        public String getMessage() {
            return message;
        }
    }

    public static class Errors {

        @SerializedName("access")
        @Expose
        private String access;

        public String getAccess() {
            return access;
        }
    }
}
