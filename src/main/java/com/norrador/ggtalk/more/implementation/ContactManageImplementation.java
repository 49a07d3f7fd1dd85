/*
 * Sends an action string for one contact id to the server and reports the outcome through
 * ContactManageListener. On success the listener gets only the message from the response data. On
 * an error status it gets the server's own error text from the errors object. An invalid status, a
 * null body or a request failure gives the generic error_something_wrong string. The call is
 * enqueued, so contactManage returns before any listener method runs.
 */
package com.norrador.ggtalk.more.implementation;

import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.more.entity.contactmanage.ContactManage;
import com.norrador.ggtalk.more.interfaces.ContactManageInterface;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactManageImplementation implements ContactManageInterface {

    private String TAG = ContactManageImplementation.class.getSimpleName();

    @Override
    public void contactManage(String token, String contactId, String action, final ContactManageListener contactManageListener) {
        final ApiCall apiCall = ApiClient.getClient().create(ApiCall.class);
        // The token, contact id and action are passed to ApiCall.contactManage unchanged and in
        // that order.
        Call<ContactManage> call = apiCall.contactManage(token,contactId,action);
        call.enqueue(new Callback<ContactManage>() {
            @Override
            public void onResponse(Call<ContactManage> call, Response<ContactManage> response) {
                // For non-2xx responses body() is null, so the generic error string is passed on.
                if (response.body() != null) {
                    Log.e(TAG, "_log : response : " + response.body().toString());
                    if (Utils.isValidString(response.body().getStatus())) {
                        if (response.body().getStatus().equalsIgnoreCase("success")) {
                            // Success expects a data object in the body, and only its message
                            // string reaches the caller.
                            contactManageListener.onContactManageSuccess(response.body().getData().getMessage());
                        } else if (response.body().getStatus().equalsIgnoreCase("error")) {
                            // This path passes the server's error text through unchanged, unlike
                            // the null-status, null-body and failure paths. A valid status other
                            // than success or error reaches neither listener method.
                            contactManageListener.onContactManageError(response.body().getErrors().getData());
                        }
                    } else {
                        contactManageListener.onContactManageError(App.getInstance().getString(R.string.error_something_wrong));
                    }
                } else {
                    contactManageListener.onContactManageError(App.getInstance().getString(R.string.error_something_wrong));
                }
            }

            @Override
            public void onFailure(Call<ContactManage> call, Throwable t) {
                // Network and conversion failures end here with the same generic string.
                contactManageListener.onContactManageError(App.getInstance().getString(R.string.error_something_wrong));
            }
        });
    }
}
