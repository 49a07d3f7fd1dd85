/*
 * Runs directory searches against the server and reports the outcome through one listener.
 * searchOnDirectory first runs RefreshTokenTask, and only its AUTHENTICATED result leads to
 * callSearchDirectoryApi. That method enqueues an asynchronous Retrofit request and routes each
 * failure path into handleDirectorySearchFailed: a missing body, an invalid status, a non-success
 * status, a transport failure, or an exception while building the call. handleTryAgain separately
 * runs InternetCheckerTask so the screen can retry after connectivity returns.
 */
package com.norrador.ggtalk.contact.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.asynctasks.InternetCheckerTask;
import com.norrador.ggtalk.asynctasks.RefreshTokenTask;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.contact.callback.DirectorySearchPresenterListener;
import com.norrador.ggtalk.contact.model.Profile;
import com.norrador.ggtalk.contact.model.ProfileSearchResponse;
import com.norrador.ggtalk.contact.utility.ContactUtils;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AuthConstants;
import com.norrador.ggtalk.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DirectorySearchPresenter {

    /**
     * May be null; every callback path checks it, so results that arrive after it is cleared are
     * dropped without notice.
     */
    private DirectorySearchPresenterListener presenterListener;

    public void setPresenterListener(DirectorySearchPresenterListener presenterListener) {
        this.presenterListener = presenterListener;
    }

    /**
     * The search runs only after RefreshTokenTask reports AUTHENTICATED. AUTH_FAILED,
     * NOT_CONNECTED, SSL_HANDSHAKE_EXCEPTION and AUTH_ERROR_UNKNOWN go to the matching listener
     * callback, and any other code produces no callback at all.
     */
    public void searchOnDirectory(final String searchTerm) {

        // Status codes reported by RefreshTokenTask
        new RefreshTokenTask(tokenStatus -> {
            switch (tokenStatus) {
                case AuthConstants.AUTHENTICATED:
                    callSearchDirectoryApi(searchTerm);
                    break;
                case AuthConstants.AUTH_FAILED:
                    if (presenterListener != null) {
                        presenterListener.handleAuthenticationFailed();
                    }
                    break;
                case AuthConstants.NOT_CONNECTED:
                    if (presenterListener != null) {
                        presenterListener.handleNoInternetConnection();
                    }
                    break;
                case AuthConstants.SSL_HANDSHAKE_EXCEPTION:
                    if (presenterListener != null) {
                        presenterListener.handleSSlHandshakeException();
                    }
                    break;
                case AuthConstants.AUTH_ERROR_UNKNOWN:
                    if (presenterListener != null) {
                        // AUTH_ERROR_UNKNOWN reports the generic error string through the same
                        // failure callback as a failed search.
                        String errorMessage = App.getInstance().getBaseContext().getString(R.string.error_something_wrong);
                        presenterListener.onDirectorySearchFailed(errorMessage);
                    }
                    break;
            }
        }).execute();
    }

    /**
     * Sends the search term together with the preference string stored under pk4, or an empty
     * string when unset. enqueue returns at once, and the outcome arrives later in one of the two
     * callbacks below.
     */
    private void callSearchDirectoryApi(final String searchTerm) {
        try {
            ApiCall apiCall = ApiClient.getClient().create(ApiCall.class);
            Call<ProfileSearchResponse> call = apiCall.searchDirectory(PrefManager.getSharePref().getAString("pk4", ""), searchTerm);
            call.enqueue(new Callback<ProfileSearchResponse>() {
                @Override
                public void onResponse(@NonNull Call<ProfileSearchResponse> call, @NonNull Response<ProfileSearchResponse> response) {
                    // Only an exact, case-sensitive "success" status delivers the body's profile
                    // data. Any other valid status reports the server's error text. A status that
                    // fails Utils.isValidString, or a missing body, falls back to the generic
                    // error_something_wrong string.
                    if (response.body() != null) {
                        if (Utils.isValidString(response.body().getStatus())) {
                            if (TextUtils.equals("success", response.body().getStatus())) {
                                if (presenterListener != null) {
                                    presenterListener.onDirectorySearchSuccess(response.body().getProfile());
                                }
                            } else {
                                // Here the listener gets the server's own error text from
                                // getErrors().getData(), not the generic string.
                                String errorInfo = response.body().getErrors().getData();
                                handleDirectorySearchFailed(errorInfo);
                            }
                        } else {
                            String errorInfo = App.getInstance().getBaseContext().getString(R.string.error_something_wrong);
                            handleDirectorySearchFailed(errorInfo);
                            Log.e("search_directory", "Response status invalid");
                        }
                    } else {
                        String errorInfo = App.getInstance().getBaseContext().getString(R.string.error_something_wrong);
                        handleDirectorySearchFailed(errorInfo);
                        Log.e("search_directory", "Response is null");
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ProfileSearchResponse> call, @NonNull Throwable t) {
                    // Network and conversion failures all surface as the generic string; only the
                    // log keeps the throwable's message.
                    String errorInfo = App.getInstance().getBaseContext().getString(R.string.error_something_wrong);
                    handleDirectorySearchFailed(errorInfo);
                    Log.e("search_directory", "Error: " + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            String errorInfo = App.getInstance().getBaseContext().getString(R.string.error_something_wrong);
            handleDirectorySearchFailed(errorInfo);
        }
    }

    /**
     * CONNECTED and NOT_CONNECTED map to callbacks, and other codes are ignored.
     */
    public void handleTryAgain() {
        // Status codes reported by InternetCheckerTask
        new InternetCheckerTask(internetStatus -> {
            switch (internetStatus) {
                case AuthConstants.CONNECTED:
                    if (presenterListener != null) {
                        presenterListener.onConnectedToInternet();
                    }
                    break;
                case AuthConstants.NOT_CONNECTED:
                    if (presenterListener != null) {
                        presenterListener.handleNoInternetConnection();
                    }
                    break;
            }
        }).execute();
    }

    /**
     * Single funnel for every search failure path above, keeping the null-listener check in one
     * place.
     */
    private void handleDirectorySearchFailed(String errorInfo) {
        if (presenterListener != null) {
            presenterListener.onDirectorySearchFailed(errorInfo);
        }
    }

    /**
     * Runs synchronously on the caller's thread, and no listener callback reports its outcome.
     */
    public void insertContactToPhonebook(Profile profileModel) {
        ContactUtils utils = new ContactUtils();
        utils.insertContact(profileModel);
    }

}
