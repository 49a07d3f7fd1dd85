package com.norrador.ggtalk.contact.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a directory search or receiver check: data is the profile found; on an error,
 * errors.data tells why.
 */
public class ProfileSearchResponse {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private Profile profile;
    @SerializedName("errors")
    @Expose
    private Errors errors;

    public String getStatus() {
        return status;
    }

    public Profile getProfile() {
        return profile;
    }

    public Errors getErrors() {
        return errors;
    }
}
