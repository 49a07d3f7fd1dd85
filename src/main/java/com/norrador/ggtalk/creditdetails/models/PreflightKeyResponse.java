/*
 * Gson model that holds one string read from the key field of a reply, or null when that field is
 * absent.
 */
package com.norrador.ggtalk.creditdetails.models;

import com.google.gson.annotations.SerializedName;

public class PreflightKeyResponse {

    @SerializedName("key")
    private String mKey;

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

}
