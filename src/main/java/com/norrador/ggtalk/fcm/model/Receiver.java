/*
 * Plain data holder for a message receiver that Gson maps from JSON, where the keys display_name,
 * phone, thumb and uid fill the four string fields. The no-argument constructor and the setters
 * let Gson or callers build an instance, and the getters read it back.
 */
package com.norrador.ggtalk.fcm.model;

import com.google.gson.annotations.SerializedName;

public class Receiver {

    /**
     * Gson reads and writes these fields under the SerializedName keys, not under the m-prefixed
     * field names.
     */
    @SerializedName("display_name")
    private String mDisplayName;
    @SerializedName("phone")
    private String mPhone;
    @SerializedName("thumb")
    private String mThumb;
    @SerializedName("uid")
    private String mUid;

    public Receiver() {
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;

    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;

    }

    public String getThumb() {
        return mThumb;
    }

    public void setThumb(String mThumb) {
        this.mThumb = mThumb;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String mUid) {
        this.mUid = mUid;

    }
}
