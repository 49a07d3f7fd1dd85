/*
 * A Gson-mapped reply whose "data" object becomes a CanSync and whose "status" is kept as a raw
 * String.
 */
package com.norrador.ggtalk.contact.model;

import com.google.gson.annotations.SerializedName;

public class CanSyncResponse {

    /**
     * Reading the flag takes getCanSync().isCanSync(), and getCanSync returns null when "data" is
     * missing.
     */
    @SerializedName("data")
    private CanSync canSync;

    @SerializedName("status")
    private String status;

    public CanSync getCanSync() {
        return canSync;
    }

    public void setCanSync(CanSync canSync) {
        this.canSync = canSync;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
