package com.norrador.ggtalk.contact.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a contact-server error: data holds the message.
 */
public class Errors {

    @SerializedName("data")
    @Expose
    private String data;

    public String getData() {
        return data;
    }
}
