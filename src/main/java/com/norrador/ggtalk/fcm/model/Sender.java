/*
 * Plain data holder for a message sender with the same layout as Receiver. Gson fills its four
 * string fields from the JSON keys display_name, phone, thumb and uid, and the getters and setters
 * read and replace them.
 */
package com.norrador.ggtalk.fcm.model;

import com.google.gson.annotations.SerializedName;

public class Sender {

    /**
     * Each SerializedName annotation sets the JSON key, so renaming a field does not change the
     * wire format.
     */
    @SerializedName("display_name")
    private String mDisplayName;
    @SerializedName("phone")
    private String mPhone;
    @SerializedName("thumb")
    private String mThumb;
    @SerializedName("uid")
    private String mUid;

    public Sender() {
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
