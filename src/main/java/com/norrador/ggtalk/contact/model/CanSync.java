/*
 * A Gson model for the "can_sync" boolean, which stays false when the key is absent from the JSON.
 */
package com.norrador.ggtalk.contact.model;

import com.google.gson.annotations.SerializedName;

public class CanSync {
    @SerializedName("can_sync")
    private boolean canSync;

    public boolean isCanSync() {
        return canSync;
    }

    public void setCanSync(boolean canSync) {
        this.canSync = canSync;
    }
}
