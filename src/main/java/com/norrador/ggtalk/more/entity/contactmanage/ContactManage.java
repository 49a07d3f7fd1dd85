/*
 * Maps the reply of a contact-manage request with Gson: a status, a data object with a message and
 * an errors object. Errors holds one string under the key data, not an object, so an error reply
 * is read through getErrors().getData().
 */
package com.norrador.ggtalk.more.entity.contactmanage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of POST contacts/manage: data.message, or errors.data on an error.
 */
public class ContactManage {

    @SerializedName("status")
    @Expose
    private String status;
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

    public static class Data {

        @SerializedName("message")
        @Expose
        private String message;

        public String getMessage() {
            return message;
        }
    }

    /**
     * Gson leaves whichever of data or errors the reply lacks as null, so a caller must check it
     * before reading.
     */
    public static class Errors {

        @SerializedName("data")
        @Expose
        private String data;

        public String getData() {
            return data;
        }
    }
}
