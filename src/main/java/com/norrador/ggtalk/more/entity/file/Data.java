package com.norrador.ggtalk.more.entity.file;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an uploaded image: large is the full-size copy, medium the smaller one.
 */
public class Data {

    @SerializedName("large")
    @Expose
    private String large;
    @SerializedName("medium")
    @Expose
    private String medium;

    public String getLarge() {
        return large;
    }

    public String getMedium() {
        return medium;
    }
}
