package com.norrador.ggtalk.contact.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one call rate: the number asked for (E.164, with "+") and its rate per minute.
 */
public class CallRate {

    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("rate")
    @Expose
    private String rate;

    public String getNumber() {
        return number;
    }

    public String getRate() {
        return rate;
    }
}
