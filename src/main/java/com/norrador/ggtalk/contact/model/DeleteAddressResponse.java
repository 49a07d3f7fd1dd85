package com.norrador.ggtalk.contact.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the reply to DELETE addresses; only the status is read.
 */
public class DeleteAddressResponse {

    @SerializedName("status")
    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
