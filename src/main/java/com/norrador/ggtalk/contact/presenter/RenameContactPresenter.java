/*
 * Drives the rename-contact flow for a view that registers a RenamePresenterListener.
 * getBundleData passes that listener the Contact carried in the Intent. renameContact first runs
 * RefreshTokenTask, and only after an AUTHENTICATED status enqueues the Retrofit rename call with
 * the token read from the "pk4" preference at that moment. Results reach the view only through the
 * listener, so it must be set before either call, and each callback is skipped while it is null.
 */
package com.norrador.ggtalk.contact.presenter;

import android.content.Intent;
import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.asynctasks.RefreshTokenTask;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.contact.callback.RenamePresenterListener;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.contact.model.ContactRenameResponse;
import com.norrador.ggtalk.contact.utility.ContactConstants;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AuthConstants;
import com.norrador.ggtalk.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RenameContactPresenter {

    /**
     * Receiver of all results. It may be null, and then every result below is dropped without
     * notice.
     */
    private RenamePresenterListener presenterListener;

    public void setPresenterListener(RenamePresenterListener presenterListener) {
        this.presenterListener = presenterListener;
    }

    /**
     * Reads the Contact stored under KEY_CONTACT and passes it on unchanged. If the extra is
     * absent, getSerializableExtra returns null and the listener receives null.
     */
    public void getBundleData(Intent bundle) {
        if (presenterListener != null) {
            presenterListener.onSetContactModel((Contact) bundle.getSerializableExtra(ContactConstants.KEY_CONTACT));
        }
    }

    /**
     * The rename request is sent only after RefreshTokenTask reports AUTHENTICATED. AUTH_FAILED,
     * NOT_CONNECTED, SSL_HANDSHAKE_EXCEPTION and AUTH_ERROR_UNKNOWN go to their matching listener
     * handlers, and any other code produces no callback at all.
     */
    public void renameContact(final String contactId, final String nickName) {
        // The rename continues only from onTokenRefresh, once the task reports a status code.
        new RefreshTokenTask(new RefreshTokenTask.OnRefreshTokenListener() {
            @Override
            public void onTokenRefresh(int statusCode) {
                switch (statusCode) {
                    case AuthConstants.AUTHENTICATED: {
                        callRenameContactApi(contactId, nickName);
                        break;
                    }
                    case AuthConstants.AUTH_FAILED: {
                        if (presenterListener != null)
                            presenterListener.handleAuthenticationFailed();
                        break;
                    }
                    case AuthConstants.NOT_CONNECTED: {
                        if (presenterListener != null)
                            presenterListener.handleNoInternetConnection();
                        break;
                    }
                    case AuthConstants.SSL_HANDSHAKE_EXCEPTION: {
                        if (presenterListener != null)
                            presenterListener.handleSSlHandshakeException();
                        break;
                    }
                    // An unknown auth error has no dedicated handler, so it is reported through
                    // the rename-error callback with the generic message.
                    case AuthConstants.AUTH_ERROR_UNKNOWN: {
                        if (presenterListener != null)
                            presenterListener.onErrorContactRename(App.getInstance().getBaseContext().getString(R.string.error_something_wrong));
                        break;
                    }
                }
            }
        }).execute();

    }

    /**
     * Builds the request from the stored token, the contact id and the new nickname, and enqueues
     * it so the result arrives in the callback. An exception while building the call is only
     * printed, and the listener then hears nothing.
     */
    private void callRenameContactApi(String contactId, String nickName) {
        try {
            ApiCall apiCall = ApiClient.getClientForContact().create(ApiCall.class);
            Call<ContactRenameResponse> requestCall = apiCall.renameContact(PrefManager.getSharePref().getAString("pk4", ""), contactId, nickName);
            requestCall.enqueue(new Callback<ContactRenameResponse>() {
                @Override
                public void onResponse(Call<ContactRenameResponse> call, Response<ContactRenameResponse> response) {
                    // A missing body, or a status that Utils.isValidString rejects, counts as an
                    // unknown failure and gets the generic message. Otherwise the status is
                    // compared case-insensitively, so "SUCCESS" and "success" both pass.
                    if (response.body() != null && Utils.isValidString(response.body().getStatus())
                            ) {
                        if (ContactConstants.RESPONSE_TYPE_SUCCESS.equalsIgnoreCase(response.body().getStatus())) {
                            Log.e("rename_contact", "successful");
                            if (presenterListener != null)
                                presenterListener.onSuccessContactRename();
                        } else {
                            Log.e("rename_contact", "failed");
                            // Any status other than success hands the server's own error text to
                            // the listener.
                            handleErrorContactRename(response.body().getErrors().getData());
                        }
                    } else {
                        Log.e("rename_contact", "response is null");
                        handleErrorContactRename(App.getInstance().getBaseContext().getString(R.string.error_something_wrong));

                    }
                }

                @Override
                public void onFailure(Call<ContactRenameResponse> call, Throwable t) {
                    Log.e("delete_sync_contact", "failed: " + t.getMessage());
                    // Network or conversion failures also show the generic message. The
                    // throwable's text is only logged.
                    handleErrorContactRename(App.getInstance().getBaseContext().getString(R.string.error_something_wrong));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared by the response and failure paths; the message is dropped when no listener is set.
     */
    private void handleErrorContactRename(String message) {
        if (presenterListener != null)
            presenterListener.onErrorContactRename(message);
    }
}
