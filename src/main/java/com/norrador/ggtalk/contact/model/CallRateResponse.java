/*
 * A Gson-mapped reply that holds the call-rate list under "data" and a numeric status under
 * "status".
 */
package com.norrador.ggtalk.contact.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CallRateResponse {

    @SerializedName("data")
    private List<CallRate> callRateList;

    /**
     * This status is mapped to an int here, while CanSyncResponse and ContactRenameResponse read
     * theirs as a String.
     */
    @SerializedName("status")
    private int status;

    public List<CallRate> getCallRateList() {
        return callRateList;
    }

    public void setCallRateList(List<CallRate> callRateList) {
        this.callRateList = callRateList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
