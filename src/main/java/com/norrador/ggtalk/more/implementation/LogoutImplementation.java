/*
 * Calls the logout endpoint with the session token and reports the result through
 * LogoutFinishedListener. The response code is checked before the body.
 * Constant.KEY_BAD_REQUEST_CODE and Constant.KEY_INVALID_AUTH_CODE are both turned into a success
 * carrying msg_logout_device. Every other response is handled by its body's status string, and a
 * network failure is reported as an error.
 */
package com.norrador.ggtalk.more.implementation;

import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.more.entity.logout.Logout;
import com.norrador.ggtalk.more.interfaces.LogoutInterface;
import com.norrador.ggtalk.more.utils.Constant;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogoutImplementation implements LogoutInterface {
    private String TAG = LogoutImplementation.class.getSimpleName();

    @Override
    public void logout(String token, final LogoutFinishedListener logoutFinishedListener) {
        final ApiCall apiCall = ApiClient.getClient().create(ApiCall.class);
        Call<Logout> call = apiCall.logout(token);
        call.enqueue(new Callback<Logout>() {
            @Override
            public void onResponse(Call<Logout> call, Response<Logout> response) {
                Log.e(TAG, "_log : onResponse : resonse_code : " + response.code());
                // Only these two codes bypass the body check. Any other non-2xx code has a null
                // body and reports err_logout_unexpectedly.
                if (response.code() != Constant.KEY_BAD_REQUEST_CODE && response.code() != Constant.KEY_INVALID_AUTH_CODE) {
                    if (response.body() != null) {
                        Log.e(TAG, "_log : response : " + response.body().toString());
                        if (Utils.isValidString(response.body().getStatus())) {
                            if (response.body().getStatus().equalsIgnoreCase("success")) {
                                // The success text is the server's data message, converted to text
                                // and trimmed.
                                logoutFinishedListener.onLogoutSuccess(response.body().getData().getMessage().toString().trim());
                            } else if (response.body().getStatus().equalsIgnoreCase("error")) {
                                // An error status reports the access message from errors, and
                                // other error fields are ignored. A valid status other than
                                // success or error reaches neither listener method.
                                logoutFinishedListener.onLogoutError(response.body().getErrors().getAccess().toString().trim());
                            }
                        } else {
                            // An invalid status is reported the same way as a missing body.
                            logoutFinishedListener.onLogoutError(App.getInstance().getString(R.string.err_logout_unexpectedly));
                        }
                    } else {
                        logoutFinishedListener.onLogoutError(App.getInstance().getString(R.string.err_logout_unexpectedly));
                    }
                } else {
                    // The session is already invalid on the server, so treat it as logged out
                    logoutFinishedListener.onLogoutSuccess(App.getInstance().getString(R.string.msg_logout_device));
                }
            }

            @Override
            public void onFailure(Call<Logout> call, Throwable t) {
                // A network failure is not counted as a logout. It reports
                // err_logout_unexpectedly, unlike the two codes handled above.
                logoutFinishedListener.onLogoutError(App.getInstance().getString(R.string.err_logout_unexpectedly));
            }
        });
    }
}
