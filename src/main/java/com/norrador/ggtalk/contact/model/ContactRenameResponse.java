/*
 * A Gson-mapped rename reply with a String status, a SuccessResponse under "data" and an Errors
 * object under "errors". Either object stays null when its key is missing from the JSON, so check
 * getSuccessResponse and getErrors before dereferencing them.
 */
package com.norrador.ggtalk.contact.model;

import com.google.gson.annotations.SerializedName;

public class ContactRenameResponse {

    /**
     * The status is kept as a String, unlike the int status in CallRateResponse.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("data")
    private SuccessResponse successResponse;

    @SerializedName("errors")
    private Errors errors;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public SuccessResponse getSuccessResponse() {
        return successResponse;
    }

    public void setSuccessResponse(SuccessResponse successResponse) {
        this.successResponse = successResponse;
    }

    public Errors getErrors() {
        return errors;
    }

    public void setErrors(Errors errors) {
        this.errors = errors;
    }
}
