// Stand-in for Play Billing 1.x's Purchase (only made when a test has set BillingClient.paid).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String json, orderId, token, sku;

    Purchase(String json, String orderId, String token, String sku) {
        this.json = json;
        this.orderId = orderId;
        this.token = token;
        this.sku = sku;
    }

    public String getOriginalJson() {
        return json;
    }

    /** The stand-in store holds no signing key: purchases come unsigned. */
    public String getSignature() {
        return "";
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return token;
    }

    public String getSku() {
        return sku;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
