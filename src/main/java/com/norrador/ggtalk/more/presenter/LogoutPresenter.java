/*
 * Signs the user out for a view. isValidToken maps a RefreshTokenTask status to a view callback.
 * logout checks connectivity, shows progress, and passes the token to mLogoutInterface with this
 * presenter as the listener. The two listener callbacks hide the progress and forward the server
 * message. destroy() nulls the view so results that arrive later are dropped.
 */
package com.norrador.ggtalk.more.presenter;

import android.content.Context;
import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.asynctasks.RefreshTokenTask;
import com.norrador.ggtalk.more.interfaces.LogoutInterface;
import com.norrador.ggtalk.more.interfaces.LogoutViewInterface;
import com.norrador.ggtalk.utility.AuthConstants;
import com.norrador.ggtalk.utility.Utils;

public class LogoutPresenter implements LogoutInterface.LogoutFinishedListener {

    private String TAG = LogoutPresenter.class.getSimpleName();

    private Context mContext;

    private LogoutViewInterface mLogoutViewInterface;
    private LogoutInterface mLogoutInterface;

    public LogoutPresenter(Context mContext, LogoutViewInterface mLogoutViewInterface, LogoutInterface mLogoutInterface) {
        this.mContext = mContext;
        this.mLogoutViewInterface = mLogoutViewInterface;
        this.mLogoutInterface = mLogoutInterface;
    }

    public void destroy() {
        mLogoutViewInterface = null;
    }

    /**
     * AUTHENTICATED gives onValidAccessToken(null). The other handled codes map to their error
     * callbacks, and anything else is ignored.
     */
    public void isValidToken() {
        RefreshTokenTask refreshTokenTask = new RefreshTokenTask(new RefreshTokenTask.OnRefreshTokenListener() {
            @Override
            public void onTokenRefresh(int status) {
                Log.e(TAG, "_log : onTokenRefresh : status : " + status + " || mLogoutViewInterface_is_null : " + (mLogoutViewInterface == null));
                // Guards against a result that arrives after destroy().
                if (mLogoutViewInterface == null) {
                    return;
                }
                // Status codes reported by RefreshTokenTask
                switch (status) {
                    case AuthConstants.AUTHENTICATED:
                        mLogoutViewInterface.onValidAccessToken(null);
                        break;
                    case AuthConstants.AUTH_FAILED:
                        mLogoutViewInterface.onAuthenticationFailed();
                        break;
                    case AuthConstants.NOT_CONNECTED:
                        mLogoutViewInterface.onNoInternet(null);
                        break;
                    case AuthConstants.SSL_HANDSHAKE_EXCEPTION:
                        mLogoutViewInterface.onSSlHandshakeException();
                        break;
                    case AuthConstants.AUTH_ERROR_UNKNOWN:
                        mLogoutViewInterface.onAuthenticationError();
                        break;
                    default:
                        break;
                }
            }
        });
        refreshTokenTask.execute();
    }

    /**
     * access_token is passed through without a check, and connectivity is the only test made
     * before the request.
     */
    public void logout(String access_token) {
        if (mLogoutViewInterface != null && !Utils.isConnectionAvailable(mContext)) {
            mLogoutViewInterface.onNoInternet(null);
            return;
        }

        // Progress is shown only after the connectivity check passes, so the offline return leaves
        // nothing to hide.
        if (mLogoutViewInterface != null) {
            mLogoutViewInterface.onShowProgress(mContext.getString(R.string.msg_logout_progress_title));
        }

        mLogoutInterface.logout(access_token, this);
    }

    /**
     * Both error and success hide the progress first, then forward the message text unchanged.
     */
    @Override
    public void onLogoutError(String message) {
        if (mLogoutViewInterface != null) {
            mLogoutViewInterface.onHideProgress();
            mLogoutViewInterface.onLogoutError(message);
        }
    }

    @Override
    public void onLogoutSuccess(String message) {
        if (mLogoutViewInterface != null) {
            mLogoutViewInterface.onHideProgress();
            mLogoutViewInterface.onLogoutSuccess(message);
        }
    }
}
