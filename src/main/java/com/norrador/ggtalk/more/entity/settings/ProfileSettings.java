/*
 * Gson maps the settings save reply onto this model: status, then a message on success or the
 * per-setting errors. Errors is the type from this package.
 */
package com.norrador.ggtalk.more.entity.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of PUT profiles/settings: data.message, or the per-setting errors.
 */
public class ProfileSettings {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private Data data;
    /**
     * Null on a success reply, and on an error reply each setting's field holds its own message.
     */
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
     * Nested so the message is read as getData().getMessage(), and stays null when data is absent.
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
