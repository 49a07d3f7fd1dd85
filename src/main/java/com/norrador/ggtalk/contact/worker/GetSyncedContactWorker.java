/*
 * Refreshes authentication and then fetches the user's synced contacts from the server, writing
 * them into the local contacts table. The worker runs on a WorkManager thread. doWork blocks that
 * thread on a one-count latch while the refresh callback and then the Retrofit callbacks run, and
 * those callbacks release the latch. The shared volatile result starts as retry. Callbacks change
 * it only to failure, on a failed authentication, or to success, after a successful fetch.
 */
package com.norrador.ggtalk.contact.worker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.norrador.ggtalk.asynctasks.RefreshTokenTask;
import com.norrador.ggtalk.contact.busmodel.ContactSyncBus;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.contact.model.GetSyncedContactResponse;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AuthConstants;
import com.norrador.ggtalk.utility.Utils;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetSyncedContactWorker extends Worker {
    /**
     * Released once, by the callback that ends the run; doWork waits on it before returning the
     * result.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * Volatile because callbacks write it on other threads and doWork reads it after the latch
     * opens. Its retry default covers network failures and non-success responses.
     */
    private volatile Result result = Result.retry();

    public GetSyncedContactWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The fetch finishes later in callbacks, so the work waits for them and reports whether
        // contacts were actually fetched.
        getSyncedContactTask();
        try {
            done.await();
        } catch (InterruptedException e) {
            // await clears the interrupt flag, so it is set again here, and a retry is returned
            // instead of the unset result.
            Thread.currentThread().interrupt();
            return Result.retry();
        }
        return result;
    }

    private void getSyncedContactTask() {
        new RefreshTokenTask(status -> {
            // Only AUTHENTICATED goes on to the fetch. A failed authentication ends the work; any
            // other refresh status ends this run with nothing fetched, and the work is retried.
            if (status == AuthConstants.AUTHENTICATED) {
                callApiForGettingSyncedContacts();
            } else {
                if (status == AuthConstants.AUTH_FAILED) {
                    result = Result.failure();
                }
                done.countDown();
            }
        }).execute();
    }

    private void callApiForGettingSyncedContacts() {
        ApiCall apiCall = ApiClient.getClientForContact().create(ApiCall.class);
        // Read at call time, after the refresh has finished; a missing value falls back to an
        // empty string.
        String token = PrefManager.getSharePref().getAString("pk4", "");
        String deviceId = Utils.getDeviceId();

        Call<GetSyncedContactResponse> getSyncedContacts = apiCall.getSyncedContacts(token, deviceId, "all");
        getSyncedContacts.enqueue(new Callback<GetSyncedContactResponse>() {
            @Override
            public void onResponse(Call<GetSyncedContactResponse> call, Response<GetSyncedContactResponse> response) {
                if (response.body() != null) {
                    // A missing status, or any status other than success (case ignored), skips the
                    // update and leaves the result as retry.
                    if (Utils.isValidString(response.body().getStatus()) && "success".equalsIgnoreCase(response.body().getStatus())) {
                        List<Contact> contactList = response.body().getSyncedContactsResponse().getContactList();
                        // Updates stored contacts matched by phone, then sets the pk11 flag and
                        // posts a ContactSyncBus event; success is recorded last.
                        ContactsTableHandler.getInstance().updateMultipleSyncedContactByPhone(contactList);
                        PrefManager.getSharePref().saveABoolean("pk11",true);
                        EventBus.getDefault().post(new ContactSyncBus());
                        result = Result.success();
                    }
                } else {
                    Log.e("response_get_contact","response is null");
                }
                // Also reached for null bodies and non-success statuses, releasing doWork with
                // whatever result was set.
                done.countDown();
            }

            @Override
            public void onFailure(Call<GetSyncedContactResponse> call, Throwable t) {
                Log.e("response_get_contact", "failed: "+t.getMessage());
                // Network or conversion failures release the latch with the result still retry.
                done.countDown();
            }
        });
    }
}
