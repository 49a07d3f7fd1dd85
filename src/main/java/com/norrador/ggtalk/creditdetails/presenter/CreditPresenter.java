/*
 * Singleton gateway between the credit screens and the backend API. It issues asynchronous
 * Retrofit calls and hands each result to a listener or callback supplied by the caller. Balance
 * loads and purchasable-item loads also keep progress flags, which resetData clears, so screens
 * can ask whether data is already loaded or a request is still pending. Many successful results
 * are cached through PrefManager shared preferences, and balance changes are broadcast as
 * BusModelCreditUpdated events on the default EventBus. A P2P transfer runs in two steps:
 * getPreflightToken fetches and decrypts a token, then the transfer request carries that token.
 */
package com.norrador.ggtalk.creditdetails.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.norrador.ggtalk.contact.model.ProfileSearchResponse;
import com.norrador.ggtalk.credit.callback.AdRewardAvailabilityListener;
import com.norrador.ggtalk.credit.callback.CheckInListener;
import com.norrador.ggtalk.credit.callback.GGCoinListener;
import com.norrador.ggtalk.credit.callback.RedeemClaimListener;
import com.norrador.ggtalk.credit.callback.RedeemListener;
import com.norrador.ggtalk.credit.callback.ReferralContactListener;
import com.norrador.ggtalk.credit.callback.ResetTimerListener;
import com.norrador.ggtalk.credit.callback.WheelListener;
import com.norrador.ggtalk.credit.model.BusRedeemUpdated;
import com.norrador.ggtalk.credit.model.DailyCheckIn;
import com.norrador.ggtalk.credit.model.GGCoin;
import com.norrador.ggtalk.credit.model.Redeem;
import com.norrador.ggtalk.credit.model.RedeemCode;
import com.norrador.ggtalk.credit.model.ReferralContacts;
import com.norrador.ggtalk.credit.model.ReferralData;
import com.norrador.ggtalk.credit.model.ResetTimer;
import com.norrador.ggtalk.credit.model.UserBalance;
import com.norrador.ggtalk.credit.model.VideoAdRewardResponse;
import com.norrador.ggtalk.credit.model.WheelData;
import com.norrador.ggtalk.credit.model.WheelTime;
import com.norrador.ggtalk.creditdetails.listeners.PurchasableItemsLoadListener;
import com.norrador.ggtalk.creditdetails.listeners.TokenReceivedListener;
import com.norrador.ggtalk.creditdetails.models.BusModelCreditUpdated;
import com.norrador.ggtalk.creditdetails.models.ChangePinResponse;
import com.norrador.ggtalk.creditdetails.models.CreditsCallRatesResponse;
import com.norrador.ggtalk.creditdetails.models.PreflightKeyResponse;
import com.norrador.ggtalk.creditdetails.models.PurchasableItemModel;
import com.norrador.ggtalk.creditdetails.models.PurchaseVerificationResponse;
import com.norrador.ggtalk.creditdetails.models.SetResetPinResponse;
import com.norrador.ggtalk.creditdetails.models.TransactionHistoryResponse;
import com.norrador.ggtalk.creditdetails.models.TransactionResponse;
import com.norrador.ggtalk.creditdetails.utils.BillingManager;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AppConfig;
import com.norrador.ggtalk.utility.RSAUtil;
import com.norrador.ggtalk.utility.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreditPresenter {
    private static final String TAG = "CreditPresenter";
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static CreditPresenter ourInstance;
    /**
     * A single Retrofit service proxy, built once in the constructor and shared by every request
     * this class sends.
     */
    private ApiCall apiCall;

    /**
     * totalCreditUpdated becomes true after any balance save in this process, including the one in
     * getGGCoin. totalCreditUpdateInCall is true only while a loadAvailableCredits request is
     * pending.
     */
    private boolean totalCreditUpdated, totalCreditUpdateInCall;

    /**
     * Synchronized, so two threads racing on the first call still end up with one instance and one
     * ApiCall proxy.
     */
    public static synchronized CreditPresenter getInstance() {
        if (ourInstance == null) {
            ourInstance = new CreditPresenter();
        }
        return ourInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain the presenter.
     */
    private CreditPresenter() {
        apiCall = ApiClient.getClient().create(ApiCall.class);
    }

    //credit view related data and methods
    public void resetData() {
        // Clears all four progress flags so the next screen fetches the balance and the items
        // again. It does not cancel requests already enqueued, and their callbacks can set the
        // flags again after this returns.
        totalCreditUpdated = false;
        totalCreditUpdateInCall = false;
        purchasableItemsLoaded = false;
        purchasableItemsLoadInCall = false;

    }

    /**
     * True once any balance has been saved since the last resetData. It says nothing about how
     * fresh the value is.
     */
    public boolean isTotalCreditUpdated() {
        return totalCreditUpdated;
    }

    public boolean isTotalCreditUpdateInCall() {
        return totalCreditUpdateInCall;
    }

    /**
     * The balance response updates the cache and fires the bus event; nothing is returned to the
     * caller directly.
     */
    public void loadAvailableCredits(String userId, String password) {
        Call<UserBalance> call = apiCall.getBalance(userId, password);
        // Set after the Call is built but before enqueue, so a caller that checks
        // isTotalCreditUpdateInCall straight after this method sees the pending request.
        totalCreditUpdateInCall = true;
        call.enqueue(new Callback<UserBalance>() {
            @Override
            public void onResponse(@NonNull Call<UserBalance> call, @NonNull Response<UserBalance> response) {
                if (response.isSuccessful()) {
                    UserBalance userBalance = response.body();
                    // A response with no body or no data leaves the saved balance and
                    // totalCreditUpdated as they were. Only the in-call flag is cleared.
                    if (userBalance != null && userBalance.getData() != null) {
                        double totalCredit = userBalance.getData().getTotalPoints();
                        saveTotalCreditsAndFireBus(totalCredit);
                    }
                }
                // Cleared on every response, whether it succeeded or not, so a failed load does
                // not block the next attempt.
                totalCreditUpdateInCall = false;
            }

            @Override
            public void onFailure(@NonNull Call<UserBalance> call, @NonNull Throwable t) {
                // A network failure only clears the in-call flag. No listener or event reports it.
                totalCreditUpdateInCall = false;

            }
        });

    }

    /**
     * Public so that other flows, such as getGGCoin, record a new balance the same way. It sets
     * totalCreditUpdated even when no screen is listening.
     */
    public void saveTotalCreditsAndFireBus(double totalCredit) {
        Log.d(TAG, "saveTotalCreditsAndFireBus: ");
        totalCreditUpdated = true;
        // Stored as a float, so the cached value keeps only float precision, while the posted
        // event carries the full double.
        PrefManager.getSharePref().saveAFloat("total_credit", (float) totalCredit);
        // The event is posted only when a subscriber exists. When none is registered, the saved
        // preference is the only record of the new value.
        if (EventBus.getDefault().hasSubscriberForEvent(BusModelCreditUpdated.class)) {
            EventBus.getDefault().post(new BusModelCreditUpdated(totalCredit));
        }
    }

    //purchase view related data and methods
    private boolean purchasableItemsLoaded, purchasableItemsLoadInCall;

    public boolean isPurchasableItemsLoaded() {
        return purchasableItemsLoaded;
    }

    public boolean isPurchasableItemsLoadInCall() {
        return purchasableItemsLoadInCall;
    }

    /**
     * Overload without a listener. Results are still cached and the flags still change.
     */
    public void loadPurchasableItems() {
        loadPurchasableItems(null);
    }

    /**
     * When a listener is given, it receives exactly one onItemsLoaded call. It gets false on an
     * HTTP error, a null body, a network failure or a failed save, and true only after everything
     * has been saved.
     */
    public void loadPurchasableItems(@Nullable final PurchasableItemsLoadListener loadListener) {
        purchasableItemsLoadInCall = true;
        // The item list is requested with a fixed type string.
        Call<ArrayList<PurchasableItemModel>> call = apiCall.loadPurchasableItems("inapp_android");
        purchasableItemsLoadInCall = true;
        call.enqueue(new Callback<ArrayList<PurchasableItemModel>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<PurchasableItemModel>> call, @NonNull Response<ArrayList<PurchasableItemModel>> response) {
                // Cleared before the body is processed, so a listener that checks
                // isPurchasableItemsLoadInCall from inside onItemsLoaded sees false.
                purchasableItemsLoadInCall = false;
                if (response.isSuccessful() && response.body() != null) {
                    ArrayList<PurchasableItemModel> purchasableItems = response.body();
                    savePurchasableItemData(purchasableItems, loadListener);
                } else {
                    if (loadListener != null)
                        loadListener.onItemsLoaded(false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<PurchasableItemModel>> call, @NonNull Throwable t) {
                purchasableItemsLoadInCall = false;
                if (loadListener != null)
                    loadListener.onItemsLoaded(false);
            }
        });

    }

    private void savePurchasableItemData(ArrayList<PurchasableItemModel> purchasableItems, PurchasableItemsLoadListener loadListener) {
        // The list is saved first. If that save fails, the method stops before writing the count
        // and discount flag, so purchasableItemsLoaded stays false.
        boolean isSaved = PrefManager.getSharePref().savePurchasableItemList("purchasable_items", purchasableItems);
        if (!isSaved) {
            if (loadListener != null)
                loadListener.onItemsLoaded(false);
            return;
        }
        // An empty list still saves a count of 0 and counts as loaded.
        PrefManager.getSharePref().saveAInt("purchasable_item_count", purchasableItems.size());
        boolean hasDiscount = false;
        // hasDiscount becomes true at the first item whose bonus credit is non-null and positive.
        // For bonuses [null, 0, 5] it becomes true at the third item; an empty list leaves it
        // false.
        for (PurchasableItemModel item : purchasableItems) {
            if (item.getBonusCredit() != null && item.getBonusCredit() > 0) {
                hasDiscount = true;
                break;
            }
        }
        PrefManager.getSharePref().saveABoolean("has_discount", hasDiscount);
        purchasableItemsLoaded = true;
        if (loadListener != null)
            loadListener.onItemsLoaded(true);
        Log.i(TAG, "savePurchasableItemData: " + isSaved);
    }

    /**
     * Sends the purchase details to the server for checking. The listener receives true only when
     * the HTTP call succeeds, the body is non-null and the verified flag reads true.
     */
    public void verifyPurchase(String packageName, String productId, String purchaseToken, String userId, final BillingManager.PurchaseVerificationListener verificationListener) {
        Call<PurchaseVerificationResponse> call = apiCall.verifyPurchase(packageName, productId, purchaseToken, userId);
        call.enqueue(new Callback<PurchaseVerificationResponse>() {
            @Override
            public void onResponse(@NonNull Call<PurchaseVerificationResponse> call, @NonNull Response<PurchaseVerificationResponse> response) {
                boolean verified = false;
                if (response.isSuccessful() && response.body() != null) {
                    // Any exception while reading the verified flag is treated as not verified, so
                    // the listener is still called exactly once.
                    try {
                        verified = response.body().getVerified();
                    } catch (Exception e) {
                        e.printStackTrace();
                        verified = false;
                    }
                }
                if (verificationListener != null)
                    verificationListener.onPurchaseVerified(verified);
            }

            @Override
            public void onFailure(@NonNull Call<PurchaseVerificationResponse> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure: ", t);
                if (verificationListener != null)
                    verificationListener.onPurchaseVerified(false);
            }
        });
    }

    /**
     * Fetches an encrypted key, waits until AppConfig has loaded, then decrypts the key and passes
     * it to the listener. The listener gets null on an HTTP error, a network failure, missing Play
     * services or a failed config fetch.
     */
    public void getPreflightToken(final TokenReceivedListener listener) {
        apiCall.getKey().enqueue(new Callback<PreflightKeyResponse>() {
            @Override
            public void onResponse(@NonNull Call<PreflightKeyResponse> call, @NonNull Response<PreflightKeyResponse> response) {
                if (response.isSuccessful()) {
                    final String key = response.body().getKey();
                    // If AppConfig is already loaded, the key is decrypted synchronously inside
                    // this callback. Otherwise decryption waits for the asynchronous config check.
                    if (AppConfig.getInstance().isLoaded()) {
                        decryptKey(key);
                    } else {
                        // Play services are checked before any remote config fetch is attempted.
                        if (!Utils.isPlayServiceUpdated() && listener != null) {
                            //play services are not available on the device.
                            listener.onTokenReceived(null);
                            return;
                        }
                        // Runs later, after the fetch. The key was captured as a final local from
                        // the outer response, which lets this inner callback still use it.
                        AppConfig.getInstance().check(new AppConfig.OnRemoteConfigFetchedListener() {
                            @Override
                            public void onRemoteConfigFetched(boolean success) {
                                if (!success && listener != null) {
                                    listener.onTokenReceived(null);
                                    return;
                                }
                                decryptKey(key);
                            }
                        });
                    }
                } else {
                    if (listener != null) listener.onTokenReceived(null);
                }
            }

            // Shared by the immediate path and the deferred path. Whatever RSAUtil.decrypt returns
            // is passed straight to the listener.
            private void decryptKey(String key) {
                String tokenKey = RSAUtil.decrypt(key, AppConfig.RSA_PRIVATE_KEY, AppConfig.RSA_ALGORITHM);
                if (listener != null) listener.onTokenReceived(tokenKey);
            }


            @Override
            public void onFailure(@NonNull Call<PreflightKeyResponse> call, @NonNull Throwable t) {
                if (listener != null) listener.onTokenReceived(null);
            }
        });
    }


    /**
     * Thin pass-through: the caller's Retrofit callback receives the raw response, and nothing is
     * cached or flagged. The page and limit are sent as strings exactly as given.
     */
    public void loadTransactionHistory(String userId, String reportType, String page, String limit, Callback<TransactionHistoryResponse> callback) {
        Call<TransactionHistoryResponse> call = apiCall.getTransactionHistory(userId, reportType, page, limit);
        call.enqueue(callback);
    }

    /**
     * Pass-through with no caching; the caller's callback handles every outcome.
     */
    public void loadCreditsCallRates(String callingCode, String number, String iso, Callback<CreditsCallRatesResponse> callback) {
        Call<CreditsCallRatesResponse> call = apiCall.getCreditsCallRates(callingCode, number, iso);
        call.enqueue(callback);
    }

    /**
     * Pass-through that forwards the token and receiver id unchanged to the API.
     */
    public void validateReceiver(String token, String p2p_receiver_id, Callback<ProfileSearchResponse> callback) {
        Call<ProfileSearchResponse> call = apiCall.validateReceiver(token, p2p_receiver_id);
        call.enqueue(callback);
    }

    /**
     * Two-step flow: a fresh preflight token is fetched first, and only then is the transfer sent
     * with that token, so every transfer costs two round trips.
     */
    public void makeP2PTransactionRequest(final String sender_id, final String receiver_id, final double amount, final String pin, final Callback<TransactionResponse> callback) {
        getPreflightToken(new TokenReceivedListener() {
            @Override
            public void onTokenReceived(String token) {
                if (token != null) {
                    Call<TransactionResponse> call = apiCall.transferP2PPoints(sender_id, receiver_id, amount, pin, token);
                    call.enqueue(callback);
                } else {
                    // On this path the callback's Call argument is null and the throwable's
                    // message is "Not verified". Both the request and the response callbacks are
                    // then skipped.
                    callback.onFailure(null, new Throwable("Not verified"));
                }
            }
        });
    }

    /**
     * The token, PIN and IP are forwarded as given. The caller's callback sees the raw response.
     */
    public void setPin(final String token, final String pin, final String ip, final Callback<SetResetPinResponse> pinResponseCallback) {
        Call<SetResetPinResponse> call = apiCall.setPin(token, pin, ip);
        call.enqueue(pinResponseCallback);
    }

    /**
     * Like setPin, but without a PIN; the outcome goes entirely to the caller's callback.
     */
    public void resetPin(String token, String ip, Callback<SetResetPinResponse> pinResponseCallback) {
        Call<SetResetPinResponse> call = apiCall.resetPin(token, ip);
        call.enqueue(pinResponseCallback);
    }

    /**
     * The old and new PIN are sent together in one request, and nothing is cached here.
     */
    public void changePin(String token, String oldPin, String newPin, Callback<ChangePinResponse> pinResponseCallback) {
        Call<ChangePinResponse> call = apiCall.changePin(token, oldPin, newPin);
        call.enqueue(pinResponseCallback);
    }

    /**
     * The code comes first in this method's parameters, but the API call receives the user id
     * first.
     */
    public void applyRedeemCode(String redeemCode, String userID, final RedeemListener redeemListener) {

        Call<RedeemCode> call = apiCall.applyRedeemCode(userID, redeemCode);
        call.enqueue(new Callback<RedeemCode>() {
            @Override
            public void onResponse(@NonNull Call<RedeemCode> call, @NonNull Response<RedeemCode> response) {

                // HTTP errors, a null body and null data all call onFailed(null). Only a network
                // failure passes a message, on the failure path below.
                if (response.isSuccessful()) {
                    RedeemCode responseData = response.body();
                    if (responseData != null) {
                        Log.d(TAG, responseData.toString());

                        if (responseData.getData() != null) {
                            // The listener is notified before the BusRedeemUpdated event is
                            // posted. The event carries only the status, not the referral points.
                            redeemListener.onApplied(responseData.getData().getStatus(), responseData.getData().getReferralPoint());
                            if (EventBus.getDefault().hasSubscriberForEvent(BusRedeemUpdated.class)) {
                                EventBus.getDefault().post(new BusRedeemUpdated(responseData.getData().getStatus()));
                            }
                        } else {
                            redeemListener.onFailed(null);
                        }

                    } else {
                        redeemListener.onFailed(null);
                    }

                } else {
                    redeemListener.onFailed(null);
                }

            }

            @Override
            public void onFailure(@NonNull Call<RedeemCode> call, @NonNull Throwable t) {
                redeemListener.onFailed(t.getMessage());
            }
        });

    }

    /**
     * Unlike most methods here, there is no isSuccessful check. An error response has a null body
     * in Retrofit, so it falls through to onFailed with an empty string.
     */
    public void getReferralData(String userID, final RedeemListener redeemListener) {

        Call<ReferralData> call = apiCall.getReferralData(userID);
        call.enqueue(new Callback<ReferralData>() {
            @Override
            public void onResponse(@NonNull Call<ReferralData> call, @NonNull Response<ReferralData> response) {

                ReferralData referralData = response.body();
                if (referralData != null) {
                    Log.d(TAG, referralData.toString());
                    if (referralData.getData() != null) {
                        if (redeemListener != null)
                            redeemListener.getCode(referralData.getData().getReferralCode());
                        // Caching happens only when data is present. Both the whole response
                        // object and the time it was received are saved.
                        PrefManager.getSharePref().saveAnObject("referral_code", referralData);
                        // Wall-clock milliseconds when the response was processed, not when it was
                        // requested.
                        PrefManager.getSharePref().saveALong("last_ref_req_time", System.currentTimeMillis());
                    } else {
                        if (redeemListener != null)
                            redeemListener.onFailed("");
                    }
                } else {
                    if (redeemListener != null)
                        redeemListener.onFailed("");
                }

            }

            @Override
            public void onFailure(@NonNull Call<ReferralData> call, @NonNull Throwable t) {
                if (redeemListener != null)
                    redeemListener.onFailed(t.getMessage());
            }
        });
    }


    /**
     * Only a non-empty contact list counts as success. An empty list is reported through
     * onFailedToFetch(""), the same as an HTTP error.
     */
    public void getReferralContacts(String userID, final ReferralContactListener referralContactListener) {

        Call<ReferralContacts> call = apiCall.getReferralContacts(userID);
        call.enqueue(new Callback<ReferralContacts>() {
            @Override
            public void onResponse(@NonNull Call<ReferralContacts> call, @NonNull Response<ReferralContacts> response) {

                if (response.isSuccessful()) {
                    ReferralContacts referralContacts = response.body();
                    if (referralContacts != null) {
                        if (referralContacts.getReferralUserData() != null && referralContacts.getReferralUserData().size() > 0) {
                            referralContactListener.onFetchedContact(referralContacts);
                            // Cached after the listener has been notified, so the listener runs
                            // before the preference write.
                            PrefManager.getSharePref().saveAnObject("referral_contacts", referralContacts);
                        } else {
                            referralContactListener.onFailedToFetch("");
                        }
                    } else {
                        referralContactListener.onFailedToFetch("");
                    }

                } else {
                    referralContactListener.onFailedToFetch("");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ReferralContacts> call, @NonNull Throwable t) {
                referralContactListener.onFailedToFetch(t.getMessage());
            }
        });
    }

    /**
     * Success requires both the data and its check-in details to be non-null. The listener then
     * receives the whole response object.
     */
    public void getDailyCheckInDetails(String userID, final CheckInListener checkInListener) {

        Call<DailyCheckIn> call = apiCall.getDailyCheckInDetails(userID);
        call.enqueue(new Callback<DailyCheckIn>() {
            @Override
            public void onResponse(@NonNull Call<DailyCheckIn> call, @NonNull Response<DailyCheckIn> response) {

                DailyCheckIn dailyCheckIn = response.body();
                if (dailyCheckIn != null) {
                    Log.e(TAG, dailyCheckIn.toString());
                    if (dailyCheckIn.getData() != null && dailyCheckIn.getData().getDailyCheckDetails() != null) {
                        checkInListener.onUpdate(dailyCheckIn);

                    } else
                        checkInListener.onFailed(null);
                } else {
                    checkInListener.onFailed(null);
                }

            }

            @Override
            public void onFailure(@NonNull Call<DailyCheckIn> call, @NonNull Throwable t) {
                // The throwable's message is dropped here, so callers see the same null for every
                // kind of failure.
                checkInListener.onFailed(null);
            }
        });
    }

    /**
     * When data is present, the returned total becomes the new cached balance, and the credit
     * event fires before the listener is told.
     */
    public void getGGCoin(String userId, String packageCode, String token, final GGCoinListener ggCoinListener) {


        Call<GGCoin> call = apiCall.getGGCoin(userId, packageCode, token);
        call.enqueue(new Callback<GGCoin>() {
            @Override
            public void onResponse(@NonNull Call<GGCoin> call, @NonNull Response<GGCoin> response) {

                GGCoin ggCoinData = response.body();

                if (ggCoinData != null) {
                    Log.e(TAG, ggCoinData.toString());
                    if (ggCoinData.getData() != null) {
                        // Also sets totalCreditUpdated, so isTotalCreditUpdated becomes true
                        // without loadAvailableCredits having run.
                        saveTotalCreditsAndFireBus(ggCoinData.getData().getTotalPoint());
                        ggCoinListener.onUpdateCoin(ggCoinData);
                    } else {
                        ggCoinListener.onFailedToUpdateCoin("Failed To Update Credit");
                    }
                } else {
                    ggCoinListener.onFailedToUpdateCoin("Failed To Update Credit");
                }

            }

            @Override
            public void onFailure(@NonNull Call<GGCoin> call, @NonNull Throwable t) {
                // Every failure path passes this same fixed message, so the listener cannot tell
                // the cases apart.
                ggCoinListener.onFailedToUpdateCoin("Failed To Update Credit");
            }
        });

    }

    /**
     * The request URL is logged before enqueue; call.request() builds the request without sending
     * it.
     */
    public void getWheelData(String userId, final WheelListener wheelListener) {

        Call<WheelData> call = apiCall.getWheelData(userId);
        Log.d(TAG, "getWheelData : url : " + call.request().url().toString());
        call.enqueue(new Callback<WheelData>() {
            @Override
            public void onResponse(@NonNull Call<WheelData> call, @NonNull Response<WheelData> response) {

                WheelData wheelData = response.body();
                if (wheelData != null) {
                    Log.e(TAG, wheelData.toString());
                    if (wheelData.getData() != null) {
                        // The listener always receives the full response first, then exactly one
                        // of onRotate or onShowTimer.
                        wheelListener.onWheelResponse(wheelData);
                        double timeDiff = wheelData.getData().getTime().getTimeDifference();
                        long lastTime = wheelData.getData().getTime().getLastTime();
                        long currentTime = wheelData.getData().getTime().getCurrentTime();
                        int wheelNumber = wheelData.getData().getFortuneWheel().getNumber();

                        // The threshold is inclusive. A difference of 4.0 rotates with the wheel
                        // number, while 3.9 shows the timer using the server's last time, current
                        // time and difference.
                        if (timeDiff >= 4.0) {
                            wheelListener.onRotate(wheelNumber);
                        } else {

                            wheelListener.onShowTimer(lastTime, currentTime, timeDiff);
                        }

                    } else
                        wheelListener.onWheelFailure();
                } else {
                    wheelListener.onWheelFailure();
                }

            }

            @Override
            public void onFailure(@NonNull Call<WheelData> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure: ", t);
                wheelListener.onWheelFailure();
            }
        });

    }

    /**
     * The URL is logged before the request is sent. Success is judged only by the HTTP status and
     * a non-null body.
     */
    public void isRedeemClaimed(String userId, final RedeemClaimListener redeemClaimListener) {

        Call<Redeem> call = apiCall.isRedeemClaimed(userId);
        Log.d(TAG, "isRedeemClaimed : url : " + call.request().url().toString());
        call.enqueue(new Callback<Redeem>() {
            @Override
            public void onResponse(@NonNull Call<Redeem> call, @NonNull Response<Redeem> response) {

                if (response.isSuccessful()) {
                    Redeem redeem = response.body();
                    if (redeem != null) {
                        Log.d(TAG, redeem.toString());
                        // The value is cached before the listener receives it, so a listener that
                        // reads the preference sees the new value.
                        PrefManager.getSharePref().saveAInt("is_redeem_claimed", redeem.getData());
                        redeemClaimListener.onRedeemClaimed(redeem.getData());
                    } else {
                        redeemClaimListener.onRedeemFailed();
                    }
                } else {
                    redeemClaimListener.onRedeemFailed();
                }

            }

            @Override
            public void onFailure(@NonNull Call<Redeem> call, @NonNull Throwable t) {
                redeemClaimListener.onRedeemFailed();
            }
        });
    }

    /**
     * Fire-and-forget: there is no listener. The only effect is saving the last wheel time under
     * "timer", and when anything fails the previous value stays.
     */
    public void getLastFortunetryTime(String userId) {

        Call<WheelTime> call = apiCall.getlastfortunetrytime(userId);
        call.enqueue(new Callback<WheelTime>() {
            @Override
            public void onResponse(@NonNull Call<WheelTime> call, @NonNull Response<WheelTime> response) {

                if (response.isSuccessful()) {
                    WheelTime wheelTime = response.body();
                    if (wheelTime != null) {
                        Log.d(TAG, wheelTime.toString());
                        if (wheelTime.getData() != null) {
                            long timer = wheelTime.getData().getLastFortuneWheel();
                            PrefManager.getSharePref().saveALong("timer", timer);
                        }

                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<WheelTime> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * The server's value is passed through unchanged. The same fixed value 404 is passed on every
     * failure path: an HTTP error, a null body or a network failure.
     */
    public void isAdRewardAvailable(String userId, final AdRewardAvailabilityListener adRewardAvailabilityListener) {

        Call<VideoAdRewardResponse> call = apiCall.isAdRewardAvailable(userId);
        call.enqueue(new Callback<VideoAdRewardResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideoAdRewardResponse> call, @NonNull Response<VideoAdRewardResponse> response) {

                if (response.isSuccessful()) {
                    VideoAdRewardResponse videoAdRewardResponse = response.body();
                    if (videoAdRewardResponse != null) {
                        Log.d(TAG, videoAdRewardResponse.toString());
                        adRewardAvailabilityListener.isRewardAvailable(videoAdRewardResponse.getData());
                    } else {
                        adRewardAvailabilityListener.isRewardAvailable(404);
                    }
                } else {
                    adRewardAvailabilityListener.isRewardAvailable(404);
                }
            }

            @Override
            public void onFailure(@NonNull Call<VideoAdRewardResponse> call, @NonNull Throwable t) {
                adRewardAvailabilityListener.isRewardAvailable(404);
            }
        });
    }

    /**
     * onResetSuccess is called only when the body reports the wheel as reset. A false flag, an
     * HTTP error, a null body and a network failure all call onResetFailed.
     */
    public void resetTimer(String userId, final ResetTimerListener resetTimerListener) {

        Call<ResetTimer> call = apiCall.resetTimer(userId);
        call.enqueue(new Callback<ResetTimer>() {
            @Override
            public void onResponse(@NonNull Call<ResetTimer> call, @NonNull Response<ResetTimer> response) {

                if (response.isSuccessful()) {
                    ResetTimer resetTimer = response.body();
                    if (resetTimer != null) {
                        Log.d(TAG, resetTimer.toString());
                        if (resetTimer.isIsResetWheel()) {
                            resetTimerListener.onResetSuccess();
                        } else {
                            resetTimerListener.onResetFailed();
                        }
                    } else {
                        resetTimerListener.onResetFailed();
                    }
                } else {
                    resetTimerListener.onResetFailed();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResetTimer> call, @NonNull Throwable t) {
                resetTimerListener.onResetFailed();
            }
        });
    }

}
