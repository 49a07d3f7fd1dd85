/*
 * Background work that fetches the current Firebase instance-ID token and uploads it, along with
 * the stored user token and the device id, then records the outcome in the "is_fcm_registered"
 * preference. doWork only attaches a success listener to the token task. The upload in
 * sendFCMTokenToServer runs later, from that listener, through an enqueued Retrofit call. Its
 * result is written to the preference and never reaches the work's Result.
 */
package com.norrador.ggtalk.fcm.work_manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.norrador.ggtalk.fcm.model.FCMSubmitResponse;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Utils;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FcmRegistrationWork extends Worker {

    private final static String TAG = "FcmRegistrationWork";

    public FcmRegistrationWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Only exceptions thrown while requesting the token or attaching the listener are caught
        // here, and they ask WorkManager to run the work again.
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String newToken = instanceIdResult.getToken();
                            sendFCMTokenToServer(newToken);
                        }
                    });
            // Success is returned as soon as the listener is attached, before the token has
            // arrived or been sent.
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.retry();
        }
    }

    /**
     * Builds the call from the user token stored under "pk4" (an empty string when absent), a
     * form-encoded content type and the device id, then sends it asynchronously.
     */
    private void sendFCMTokenToServer(String fcmToken) {
        ApiCall apiCall = ApiClient.getClient().create(ApiCall.class);

        String userToken = PrefManager.getSharePref().getAString("pk4", "");
        String contentType = "application/x-www-form-urlencoded";
        String deviceId = Utils.getDeviceId();

        Call<FCMSubmitResponse> call = apiCall.submitFCMToken(userToken, contentType, deviceId, fcmToken);
        call.enqueue(new Callback<FCMSubmitResponse>() {
            @Override
            public void onResponse(@NonNull Call<FCMSubmitResponse> call, @NonNull Response<FCMSubmitResponse> response) {
                // The flag becomes true only when the HTTP call succeeded, a body is present and
                // its status equals "success" ignoring case; every other reply stores false.
                if (response.isSuccessful() && response.body() != null && response.body().getStatus().equalsIgnoreCase("success")) {
                    Log.i(TAG, "FCM token Submitted successfully");
                    PrefManager.getSharePref().saveABoolean("is_fcm_registered", true);
                } else {
                    PrefManager.getSharePref().saveABoolean("is_fcm_registered", false);
                }
            }

            @Override
            public void onFailure(Call<FCMSubmitResponse> call, Throwable t) {
                // Transport errors also store false, so the flag always reflects the latest
                // attempt.
                Log.e(TAG, "Fcm token registration failed");
                PrefManager.getSharePref().saveABoolean("is_fcm_registered", false);
            }
        });
    }
}
