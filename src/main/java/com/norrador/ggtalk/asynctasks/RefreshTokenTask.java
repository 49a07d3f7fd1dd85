/*
 * Checks the network on a worker thread, then on the main thread decides whether the stored auth
 * token needs refreshing and reports the outcome to an OnRefreshTokenListener as an integer
 * status. doInBackground only probes the network by opening a socket. onPostExecute reads that
 * result and checks the expiry value kept under pk20. If the token has expired, it enqueues an
 * asynchronous Retrofit validateAccessToken call, and the token and expiry fields from a
 * successful response are written back to PrefManager. The running flag covers doInBackground
 * through the end of onPostExecute, not the later Retrofit callback.
 */
package com.norrador.ggtalk.asynctasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.sso.model.LoginOTPResponse;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AuthUtils;
import com.norrador.ggtalk.utility.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RefreshTokenTask extends AsyncTask<Void, Void, Void> {

    private String TAG = RefreshTokenTask.class.getSimpleName();
    /**
     * Receives the outcome as one of the codes 1, 2, 4, 5 or 6, chosen by the branch taken below.
     */
    private OnRefreshTokenListener listener;
    /**
     * Written by doInBackground on the worker thread and read in onPostExecute; AsyncTask runs the
     * two in that order.
     */
    private boolean isInternetAvailable;
    private boolean running;


    public RefreshTokenTask(OnRefreshTokenListener listener) {
        this.listener = listener;

    }

    @Override
    protected Void doInBackground(Void... params) {
        running = true;
        isInternetAvailable = isInternetReallyAvailable();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        // Checked first, so no request is attempted while offline.
        if (!isInternetAvailable) {
            // Internet not available for access_token_update
            listener.onTokenRefresh(4);

        } else if (!AuthUtils.isAuthTokenExpired(PrefManager.getSharePref().getALong("pk20", 0))) {
            // token is still valid, no update needed
            Log.e(TAG, "_log : already updated");
            listener.onTokenRefresh(1);
        } else {

            // The try only covers building and enqueuing the call; errors raised by the request
            // itself arrive later in onFailure instead.
            try {
                // Sends the stored pk4 and pk7 values; enqueue returns at once and the callback
                // runs later, on the main thread under Retrofit's Android default.
                ApiClient.getClient().create(ApiCall.class)
                        .validateAccessToken(PrefManager.getSharePref().getAString("pk4", ""), PrefManager.getSharePref().getAString("pk7", ""))
                        .enqueue(new Callback<LoginOTPResponse>() {
                            @Override
                            public void onResponse(Call<LoginOTPResponse> call, Response<LoginOTPResponse> response) {
                                Log.e(TAG, "_log : onResponse : response_code : " + response.code());
                                // Only HTTP 200 is inspected further; any other code, for example
                                // 401 or 500, reports 2, the same as a body status of error.
                                if (response.code() == 200) {
                                    if (response.body() != null) {
                                        Log.e(TAG, "_log : onResponse : response_body : " + (response.body().getData() != null ? response.body().getData().getExpiresIn() : null));
                                        // The body's status string decides the result: success
                                        // gives 1, error gives 2, and anything else, including
                                        // null, gives 6.
                                        if (TextUtils.equals(response.body().getStatus(), "success")) {
                                            // Each field is stored only when Utils.isValidString
                                            // accepts it, so a response without a token keeps the
                                            // old pk4 and still reports 1.
                                            if (Utils.isValidString(response.body().getData().getAccessToken())) {
                                                PrefManager.getSharePref().saveAString("pk4", response.body().getData().getAccessToken());
                                            }
                                            if (Utils.isValidString(response.body().getData().getExpiresIn())) {
                                                PrefManager.getSharePref().saveAString("pk5", response.body().getData().getExpiresIn());
                                                // Passes the expiry value together with its date
                                                // pattern to AuthUtils, after the raw string has
                                                // been saved under pk5.
                                                AuthUtils.updateExpireTime(response.body().getData().getExpiresIn(), "yyyy-MM-dd HH:mm:ss");
                                                Log.e(TAG, "_log : expire_time : " + response.body().getData().getExpiresIn());
                                            }
                                            Log.e(TAG, "_log : update successfull");
                                            listener.onTokenRefresh(1);
                                        }
                                        else if (TextUtils.equals(response.body().getStatus(), "error")) {
                                            listener.onTokenRefresh(2);
                                        }
                                        else {
                                            listener.onTokenRefresh(6);
                                        }
                                    }
                                    else {
                                        listener.onTokenRefresh(6);
                                    }
                                }
                                else {
                                    listener.onTokenRefresh(2);
                                }
                            }

                            @Override
                            public void onFailure(Call<LoginOTPResponse> call, Throwable t) {
                                // A TLS handshake failure maps to 5; timeouts, unknown hosts and
                                // every other throwable map to 6.
                                if (t instanceof SSLHandshakeException) {
                                    // invalid SSL certificate
                                    listener.onTokenRefresh(5);
                                } else {
                                    listener.onTokenRefresh(6);
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof SSLHandshakeException) {
                    // invalid SSL certificate
                    listener.onTokenRefresh(5);
                } else {
                    listener.onTokenRefresh(6);
                }
            }

        }
        // In the expired-token branch this runs right after enqueue, before the request has
        // answered.
        running = false;
    }

    /**
     * This will check if internet is really working
     */
    private boolean isInternetReallyAvailable() {
        boolean isNetAvailable = false;
        ConnectivityManager cm =
                (ConnectivityManager) App.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A connected network alone is not accepted; a real TCP connect that succeeds within 1500
        // ms is also required.
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            //try to make actual connection... to ensure a true internet connection:
            try {
                Socket socket = new Socket();
                // The host and port come from the system properties internet.check.host and
                // internet.check.port, with the built-in defaults used when they are unset.
                socket.connect(new InetSocketAddress(System.getProperty("internet.check.host", "8.8.8.8"), Integer.getInteger("internet.check.port", 53)), 1500);
                socket.close();

                // Only reached if connect succeeded; a refusal or a timeout throws IOException and
                // leaves the result false.
                isNetAvailable = true;
            } catch (IOException e) {
                isNetAvailable = false;
            }
        }
        return isNetAvailable;

    }

    /**
     * True from the start of doInBackground until onPostExecute finishes.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Called from onPostExecute or from the Retrofit callback, both of which run on the main
     * thread.
     */
    public interface OnRefreshTokenListener {
        void onTokenRefresh(int status);
    }
}
