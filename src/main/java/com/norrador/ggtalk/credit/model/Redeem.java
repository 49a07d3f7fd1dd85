package com.norrador.ggtalk.credit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a claimed-or-not check: data is 0 when not claimed yet.
 */
public class Redeem {

    @SerializedName("data")
    @Expose
    private int data;

    public int getData() {
        return data;
    }
}
