/*
 * Wraps the Play BillingClient to query in-app products and launch purchases. For each purchase
 * the client reports, it verifies the purchase through CreditPresenter, consumes it and shows a
 * progress or result dialog on the owning activity. Requests are wrapped as runnables in
 * mRunnableSet and run once onBillingSetupFinished reports a connection, or at once if the client
 * is already connected. New purchases join mPendingPurchaseModels, which starts from the list
 * saved in preferences. verifyValidSignature and consumeProducts then walk that list one index at
 * a time through the shared iteration counter, each step continuing from its async callback, and
 * savePendingPurchaseData keeps the models that did not finish. Build it with newBuilder and call
 * destroy when done.
 */
package com.norrador.ggtalk.creditdetails.utils;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArraySet;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.creditdetails.models.PendingPurchaseModel;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.RSAUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Preferences key used both to load the pending list in the constructor and to save leftover
     * models in savePendingPurchaseData.
     */
    private static final String KEY_PENDING_PURCHASE_MODELS = "pending_purchase_models";

    /**
     * Index into mPendingPurchaseModels shared by the verification and consumption passes; each
     * pass resets it to 0 before starting and advances it from its own callback.
     */
    private int iteration;

    /**
     * Purchases awaiting verification and consumption; it begins as the previously saved list, so
     * models left from an earlier run go through the next pass alongside new ones.
     */
    private ArrayList<PendingPurchaseModel> mPendingPurchaseModels;

    private BillingClient mBillingClient;

    private BillingListener mBillingListener;

    /**
     * Requests waiting for a connected client; being a set, the same Runnable instance added twice
     * is queued once.
     */
    private ArraySet<Runnable> mRunnableSet;

    @ClientState
    private int mClientState;

    /**
     * Held weakly so the manager does not keep a finished activity alive; showDialog skips the
     * dialog once the activity is gone.
     */
    private WeakReference<Activity> mActivityWeakReference;

    /**
     * Set by destroy while work is still outstanding; requestDestroy checks it after the queue
     * drains and after results are saved.
     */
    private boolean destroyRequested;

    /**
     * True from the first verification call until savePendingPurchaseData ends, so
     * isAllTasksFinished counts the async verify and consume chain as outstanding even when no
     * runnable is queued.
     */
    private boolean isVerificationRunning;

    private BillingManager(WeakReference<Activity> mActivityWeakReference, BillingListener billingListener) {
        this.mActivityWeakReference = mActivityWeakReference;
        this.mBillingListener = billingListener;
        // Built on the application context rather than the activity; this manager receives the
        // purchase updates.
        mBillingClient = BillingClient.newBuilder(App.getInstance().getApplicationContext()).setListener(this).build();
        mRunnableSet = new ArraySet<>();
        // A null preference value yields an empty list, so later add and get calls always have a
        // list to work on.
        mPendingPurchaseModels = PrefManager.getSharePref().getPendingPurchaseModels(KEY_PENDING_PURCHASE_MODELS) == null ? new ArrayList<>() : PrefManager.getSharePref().getPendingPurchaseModels(KEY_PENDING_PURCHASE_MODELS);
        mClientState = ClientState.INITIAL;
        destroyRequested = false;
    }


    /**
     * Does nothing while the state is STARTED or CONNECTED; the outcome arrives in
     * onBillingSetupFinished or onBillingServiceDisconnected.
     */
    public void startConnection() {
        if (isStartedOrConnected()) {
            return;
        }
        mBillingClient.startConnection(this);
    }


    private void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null) {
                    //something went very wrong, may be a null pointer exception
                    return;
                }
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                int responseCode = purchasesResult.getResponseCode();
                // Any response other than OK ends the query without showing a dialog.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    List<Purchase> purchasesList = purchasesResult.getPurchasesList();
                    if (purchasesList == null || purchasesList.isEmpty()) {
                        //no purchase
                        return;
                    }
                    handlePendingPurchases(purchasesResult.getPurchasesList());
                }
            }
        });
    }


    /**
     * Shows the verifying dialog and restarts the verification pass at index 0 over
     * mPendingPurchaseModels.
     */
    private void handlePendingPurchases(List<Purchase> purchases) {
        showDialog(DialogState.VERIFYING, true);
        iteration = 0;
        verifyValidSignature();
    }


    @Override
    public void onBillingSetupFinished(int responseCode) {
        // Any code other than OK marks the client FAILED, and queued runnables stay in
        // mRunnableSet until a later setup succeeds.
        mClientState = responseCode == BillingClient.BillingResponse.OK ? ClientState.CONNECTED : ClientState.FAILED;
        if (mClientState == ClientState.CONNECTED) {
            if (mBillingListener != null) mBillingListener.onBillingClientConnected();
            // The listener is told first, then the queue is drained, so requests made before the
            // connection run only now.
            executeAllServiceRequestRunnables();
        }
    }


    @Override
    public void onBillingServiceDisconnected() {
        // After a disconnect, the next executeServiceRequest sees neither CONNECTED nor STARTED
        // and calls startConnection again.
        mClientState = ClientState.FAILED;
    }


    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // OK with purchases sends them to verification; ITEM_ALREADY_OWNED triggers a query of
        // owned purchases, which reprocesses the saved pending list; other codes, such as a
        // cancelled flow, are ignored.
        if (responseCode == BillingResponse.OK && purchases != null && !purchases.isEmpty()) {
            handlePurchases(purchases);
        } else if (responseCode == BillingResponse.ITEM_ALREADY_OWNED) {
            queryPurchases();
        }
    }


    private void executeServiceRequest(Runnable runnable) {
        if (mBillingClient == null) {
            //something went very wrong, may be a null pointer exception
            return;
        }
        // The runnable is queued before the state check, so it is kept whichever branch follows
        // and runs when the connection comes up.
        mRunnableSet.add(runnable);
        if (isConnected()) {
            executeAllServiceRequestRunnables();
        } else if (!isStarted()) {
            startConnection();
        }
    }


    private void executeAllServiceRequestRunnables() {
        // Each runnable is removed only after it has run, and removal goes through the iterator so
        // the loop stays valid.
        for (Iterator<Runnable> iterator = mRunnableSet.iterator(); iterator.hasNext(); ) {
            Runnable runnable = iterator.next();
            runnable.run();
            iterator.remove();
        }
        // Once the queue is empty, a destroy requested earlier can complete.
        requestDestroy();
    }


    /**
     * Each Purchase is copied into a model and appended after any models loaded from preferences,
     * so the pass covers old and new together; for example, 2 saved models plus 1 new purchase
     * give 3 verifications.
     */
    private void handlePurchases(List<Purchase> purchases) {
        showDialog(DialogState.VERIFYING, true);
        for (Purchase purchase : purchases) {
            PendingPurchaseModel pendingPurchaseModel = new PendingPurchaseModel();
            pendingPurchaseModel.setUserId(PrefManager.getSharePref().getAString("pk6", ""));
            pendingPurchaseModel.setOriginalJSON(purchase.getOriginalJson());
            pendingPurchaseModel.setSignature(purchase.getSignature());
            pendingPurchaseModel.setOrderId(purchase.getOrderId());
            pendingPurchaseModel.setPurchaseToken(purchase.getPurchaseToken());
            pendingPurchaseModel.setSku(purchase.getSku());
            mPendingPurchaseModels.add(pendingPurchaseModel);
        }
        iteration = 0;
        verifyValidSignature();
    }


    /**
     * The result reaches BillingListener.onSkuDetailsFetched from the async callback, not as a
     * return value of this method.
     */
    public void querySkuDetailsAsync(String skuType, List<String> skuList) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null) {
                    //something went very wrong, may be a null pointer exception
                    return;
                }
                SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                skuDetailsParamsBuilder.setSkusList(skuList).setType(skuType);
                mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if (mBillingListener != null)
                            mBillingListener.onSkuDetailsFetched(responseCode, skuDetailsList);
                    }
                });
            }
        });
    }


    /**
     * Starts a fresh purchase with no old SKU to replace.
     */
    public void initiatePurchaseFlow(Activity activity, String skuId, String skuType) {
        initiatePurchaseFlow(activity, skuId, null, skuType);
    }


    private void initiatePurchaseFlow(final Activity activity, final String skuId, final String oldSkuId, final String skuType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null) {
                    //something went very wrong, may be a null pointer exception
                    return;
                }
                String userId = PrefManager.getSharePref().getAString("pk6", "");
                // The account id sent with the billing flow is the RSAUtil-encrypted form of the
                // stored user id, not the raw value.
                String userIdEncoded = RSAUtil.encryptedString(userId);
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSku(skuId).setType(skuType).setOldSku(oldSkuId).setAccountId(userIdEncoded).build();
                mBillingClient.launchBillingFlow(activity, billingFlowParams);
            }
        });
    }


    /**
     * Verify Signature while consuming the item
     */
    private void verifyValidSignature() {
        // With three models, verification runs for indices 0, 1 and 2, each started from the
        // previous callback; after the third, iteration is 3, equal to the size, so it resets to 0
        // and consumption begins.
        isVerificationRunning = true;
        // Expects iteration to be a valid index, so the list must hold at least one model when a
        // pass starts.
        PendingPurchaseModel model = mPendingPurchaseModels.get(iteration);
        CreditPresenter.getInstance().verifyPurchase(model.getOriginalJSON(), model.getSignature(), model.getSku(), model.getUserId(), new PurchaseVerificationListener() {
            @Override
            public void onPurchaseVerified(boolean verified) {
                ++iteration;
                // The verification result is stored on the model, and consumeProducts reads it to
                // decide whether to consume.
                model.setVerified(verified);
                if (iteration < mPendingPurchaseModels.size()) {
                    verifyValidSignature();
                } else {
                    iteration = 0;
                    consumeProducts();
                }
            }
        });
    }


    /**
     * Consume the item after successful Signature verification
     */
    private void consumeProducts() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null) {
                    //something went very wrong, may be a null pointer exception
                    return;
                }
                // Each call handles exactly the model at the shared index and schedules the next
                // one through setConsumeDataAndIterate.
                PendingPurchaseModel model = mPendingPurchaseModels.get(iteration);
                // Unverified models are marked not consumed without calling the client, so they
                // stay in the list and are saved for another attempt.
                if (model.isVerified()) {
                    mBillingClient.consumeAsync(model.getPurchaseToken(), new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(int responseCode, String s) {
                            setConsumeDataAndIterate(model, responseCode == BillingResponse.OK);
                        }
                    });
                } else {
                    setConsumeDataAndIterate(model, false);
                }
            }
            // Consumed is true only when consumeAsync answered OK; after the last index the
            // results are saved instead of recursing.
            private void setConsumeDataAndIterate(PendingPurchaseModel model, boolean consumed) {
                ++iteration;
                model.setConsumed(consumed);
                if (iteration < mPendingPurchaseModels.size()) {
                    consumeProducts();
                } else {
                    savePendingPurchaseData();
                }
            }
        });
    }


    private void savePendingPurchaseData() {
        // Only models that are both verified and consumed are dropped; with 3 models where one
        // failed verification, 1 stays, the FAILED dialog shows and that model is saved.
        for (Iterator<PendingPurchaseModel> iterator = mPendingPurchaseModels.iterator(); iterator.hasNext(); ) {
            PendingPurchaseModel pendingPurchaseModel = iterator.next();
            if (pendingPurchaseModel.isVerified() && pendingPurchaseModel.isConsumed()) {
                iterator.remove();
            }
        }
        if (!mPendingPurchaseModels.isEmpty()) {
            showDialog(DialogState.FAILED, true);
            PrefManager.getSharePref().savePendingPurchaseModels(KEY_PENDING_PURCHASE_MODELS, mPendingPurchaseModels);
        } else {
            showDialog(DialogState.SUCCESS, true);
        }
        // The flag is cleared before requestDestroy, so a deferred destroy can go through.
        isVerificationRunning = false;
        requestDestroy();
    }


    private void showDialog(int state, boolean withAnimation) {
        // A live BaseActivity is needed for its fragment manager; otherwise no dialog is shown.
        if (mActivityWeakReference.get() == null || !(mActivityWeakReference.get() instanceof BaseActivity)) {
            return;
        }
        BaseActivity activity = (BaseActivity) mActivityWeakReference.get();
        // Only SUCCESS gets the success title; VERIFYING and FAILED both carry the failed title,
        // and the state value in the bundle tells them apart.
        String title = state == DialogState.SUCCESS ? activity.getString(R.string.title_verifying_purchase_successful) : activity.getString(R.string.title_verifying_purchase_failed);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("state", state);
        bundle.putBoolean("with_anim", withAnimation);
        CreditDialogUtil.showPurchaseVerificationDialog(activity.getSupportFragmentManager(), bundle);
    }


    private void requestDestroy() {
        if (destroyRequested && isAllTasksFinished()) {
            destroy();
        }
    }

    /**
     * Call this to release resources.
     */
    public void destroy() {
        // The client connection is ended only when connected; the listener and client are nulled,
        // so runnables that run later return at their null checks.
        if (!isAllTasksFinished()) {
            destroyRequested = true;
        }
        if (mBillingClient != null && mClientState == ClientState.CONNECTED) {
            mBillingClient.endConnection();
        }
        mBillingListener = null;
        mBillingClient = null;
    }


    private boolean isAllTasksFinished() {
        return mRunnableSet.isEmpty() && !isVerificationRunning;
    }


    private boolean isStartedOrConnected() {
        return isStarted() || isConnected();
    }

    private boolean isStarted() {
        return mClientState == ClientState.STARTED;
    }

    private boolean isConnected() {
        return mClientState == ClientState.CONNECTED;
    }


    public static Builder newBuilder(Activity activity) {
        return new Builder(activity);
    }

    /**
     * Values kept in mClientState; the annotation exists only in source, so the constants are
     * plain ints at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientState {
        int INITIAL = 0;
        int STARTED = 1;
        int CONNECTED = 2;
        int FAILED = 3;
    }

    // States passed to the purchase verification dialog
    @Retention(RetentionPolicy.SOURCE)
    private @interface DialogState {
        int VERIFYING = 0;
        int SUCCESS = 1;
        int FAILED = 2;
    }

    /**
     * CreditPresenter answers each verifyPurchase call through this callback, which drives the
     * next verification step.
     */
    public interface PurchaseVerificationListener {
        void onPurchaseVerified(boolean isVerified);
    }

    public interface BillingListener {
        void onBillingClientConnected();

        void onSkuDetailsFetched(int responseCode, List<SkuDetails> skuDetailsList);
    }

    /**
     * The activity is wrapped weakly when the builder is created, the listener is optional, and
     * each build call creates a new manager.
     */
    public static class Builder {

        private BillingListener mBillingListener;

        private WeakReference<Activity> mActivityWeakReference;

        private Builder(Activity activity) {
            mActivityWeakReference = new WeakReference<>(activity);
        }

        public Builder setBillingListener(BillingListener billingListener) {
            mBillingListener = billingListener;
            return this;
        }

        public BillingManager build() {
            return new BillingManager(mActivityWeakReference, mBillingListener);
        }
    }

}
