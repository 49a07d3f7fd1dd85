package com.norrador.ggtalk.more.entity.blockedlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of GET contacts/blocks: one page of blocked contacts.
 */
public class BlockedBundle {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private BlockedData data;

    public String getStatus() {
        return status;
    }

    public BlockedData getData() {
        return data;
    }
}
