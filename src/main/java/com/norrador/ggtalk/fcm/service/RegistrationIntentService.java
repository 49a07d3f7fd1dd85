/*
 * Submits the device's current FCM token to the server, but only when a non-empty value is stored
 * under pk4, and that value is also the request's first argument. The Retrofit call is enqueued
 * and completes asynchronously. A successful response whose status is "success", compared ignoring
 * case, sets is_fcm_registered to true and saves the submitted token as fcm_token. Network
 * failures, error responses and any other status leave both preferences unchanged.
 */
package com.norrador.ggtalk.fcm.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.norrador.ggtalk.fcm.model.FCMSubmitResponse;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Utils;
import com.google.firebase.iid.FirebaseInstanceId;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();

        // Without a pk4 value the token is never read or sent.
        if (!TextUtils.isEmpty(PrefManager.getSharePref().getAString("pk4", "")))
            sendFCMTokenToServer(instanceId.getToken());

    }

    private void sendFCMTokenToServer(String token) {
        Log.e(TAG, "_log : Refreshed token received");
        Log.e(TAG, "_log : Device id: " + Utils.getDeviceId());
        ApiCall call = ApiClient.getClient().create(ApiCall.class);
        // The arguments are, in order: the pk4 value, the form-urlencoded content type, the device
        // id and the token.
        Call<FCMSubmitResponse> fcmSubmitResponseCall = call.submitFCMToken(PrefManager.getSharePref().getAString("pk4", ""),
                "application/x-www-form-urlencoded", Utils.getDeviceId(), token);
        fcmSubmitResponseCall.enqueue(new Callback<FCMSubmitResponse>() {
            @Override
            public void onResponse(@NonNull Call<FCMSubmitResponse> call, final @NonNull Response<FCMSubmitResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The comparison ignores case, so "SUCCESS" also counts; the token captured
                    // from the enclosing call is what gets stored.
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        Log.e(TAG, "_log : FCM token Submitted successfully");
                        PrefManager.getSharePref().saveABoolean("is_fcm_registered", true);
                        PrefManager.getSharePref().saveAString("fcm_token", token);
                    }
                }
            }

            @Override
            public void onFailure(Call<FCMSubmitResponse> call, Throwable t) {
                // Failure is ignored
            }
        });
    }

}
