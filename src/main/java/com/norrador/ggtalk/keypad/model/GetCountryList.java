package com.norrador.ggtalk.keypad.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of GET countries: the status and the data object.
 */
public class GetCountryList {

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
}
