package com.norrador.ggtalk.creditdetails.models;

import java.io.Serializable;

/**
 * A store purchase waiting to be verified by the server and consumed; the list is kept in prefs
 * (Java-serialized) until both steps succeed.
 */
public class PendingPurchaseModel implements Serializable {

    private String userId;
    private String originalJSON;
    private String signature;
    private String orderId;
    private String purchaseToken;
    private String sku;
    private boolean verified;
    private boolean consumed;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOriginalJSON() {
        return originalJSON;
    }

    public void setOriginalJSON(String originalJSON) {
        this.originalJSON = originalJSON;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }
}
