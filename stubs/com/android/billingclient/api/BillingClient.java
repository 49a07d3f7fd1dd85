// Stand-in for Play Billing 1.x's BillingClient. It answers unpaid: it connects, lists the SKUs asked for
// (the n-th at "$n.99", like store price tiers), a purchase flow ends USER_CANCELED and nothing is owned.
// Only a test sets `paid`: then a purchase flow buys the SKU, which stays owned until consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BillingClient {
    /** Set by tests only. */
    public static volatile boolean paid;
    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean connected;

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even when no listener was set, where Play Billing's builder throws.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Always reports OK through the main looper and never calls onBillingServiceDisconnected,
     * unlike Play Billing, which binds to the Play Store service.
     */
    public void startConnection(BillingClientStateListener l) {
        post(() -> {
            connected = true;
            l.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public void endConnection() {
        connected = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        synchronized (owned) {
            return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> details = new ArrayList<>();
        for (int i = 0; i < params.skus.size(); i++)
            details.add(new SkuDetails(String.format(Locale.US, "$%d.99", i)));
        post(() -> l.onSkuDetailsResponse(connected ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED, details));
    }

    /**
     * No purchase screen is shown, unlike Play Billing; the result reaches the listener on the
     * main looper.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return BillingResponse.SERVICE_DISCONNECTED;
        post(() -> {
            if (!paid) {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                return;
            }
            synchronized (owned) {
                for (Purchase p : owned)
                    if (p.getSku().equals(params.sku)) {
                        listener.onPurchasesUpdated(BillingResponse.ITEM_ALREADY_OWNED, null);
                        return;
                    }
            }
            Purchase p = buy(params.sku);
            owned.add(p);
            listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(p));
        });
        return BillingResponse.OK;
    }

    private Purchase buy(String sku) {
        String orderId = "GPA." + UUID.randomUUID(), token = UUID.randomUUID().toString();
        try {
            String json = new JSONObject().put("orderId", orderId).put("packageName", context.getPackageName())
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", token).toString();
            return new Purchase(json, orderId, token, sku);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener l) {
        boolean found;
        synchronized (owned) {
            found = owned.removeIf(p -> p.getPurchaseToken().equals(purchaseToken));
        }
        post(() -> l.onConsumeResponse(found ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken));
    }
}
