/*
 * Gson model for a verification reply. The boxed Boolean stays null when the verified key is
 * missing, so callers that unbox it must check for null first.
 */
package com.norrador.ggtalk.creditdetails.models;

import com.google.gson.annotations.SerializedName;

public class PurchaseVerificationResponse {

    @SerializedName("verified")
    private Boolean mVerified;

    public Boolean getVerified() {
        return mVerified;
    }

    public void setVerified(Boolean verified) {
        mVerified = verified;
    }

}
