package com.norrador.ggtalk.more.entity.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of GET profiles/{id}: the profile, or errors.access on an error.
 */
public class GetProfile {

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
}
