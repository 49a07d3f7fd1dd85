// Stand-in for Play Billing 1.x's BillingFlowParams.
package com.android.billingclient.api;

public class BillingFlowParams {
    /**
     * The stub BillingClient reads only sku; Play Billing also uses the other fields.
     */
    String sku, type, oldSku, accountId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public Builder setOldSku(String oldSku) {
            params.oldSku = oldSku;
            return this;
        }

        public Builder setAccountId(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
