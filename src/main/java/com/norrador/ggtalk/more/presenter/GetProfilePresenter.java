/*
 * Loads a profile for a view. isValidToken and retryToConnectInternet each start a task whose
 * single status callback maps to a view method. getProfile checks connectivity and the profile id,
 * shows progress, and asks mGetProfileInterface for the profile with this presenter as the
 * listener. onProfileSuccess and onProfileError hide the progress and forward the result. The view
 * reference is the only state these callbacks share, and destroy() nulls it so late results are
 * dropped.
 */
package com.norrador.ggtalk.more.presenter;

import android.content.Context;
import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.asynctasks.InternetCheckerTask;
import com.norrador.ggtalk.asynctasks.RefreshTokenTask;
import com.norrador.ggtalk.more.entity.profile.Data;
import com.norrador.ggtalk.more.interfaces.GetProfileInterface;
import com.norrador.ggtalk.more.interfaces.GetProfileViewInterface;
import com.norrador.ggtalk.utility.AuthConstants;
import com.norrador.ggtalk.utility.Utils;

public class GetProfilePresenter  implements GetProfileInterface.GetProfileListener {

    private String TAG = GetProfilePresenter.class.getSimpleName();

    private Context mContext;

    private GetProfileViewInterface mGetProfileViewInterface;
    private GetProfileInterface mGetProfileInterface;

    public GetProfilePresenter(Context mContext, GetProfileViewInterface mGetProfileViewInterface, GetProfileInterface mGetProfileInterface) {
        this.mContext = mContext;
        this.mGetProfileViewInterface = mGetProfileViewInterface;
        this.mGetProfileInterface = mGetProfileInterface;
    }

    /**
     * After this call the task listeners and request callbacks find the view null and do nothing.
     */
    public void destroy() {
        mGetProfileViewInterface = null;
    }

    /**
     * Status codes map to view callbacks as in the other presenters. CONNECTED and unknown
     * values are ignored.
     */
    public void isValidToken() {
        RefreshTokenTask refreshTokenTask = new RefreshTokenTask(new RefreshTokenTask.OnRefreshTokenListener() {
            @Override
            public void onTokenRefresh(int status) {
                Log.e(TAG, "_log : onTokenRefresh : status : " + status + " || mGetProfileViewInterface_is_null : " + (mGetProfileViewInterface == null));
                // A status that arrives after destroy() is ignored.
                if (mGetProfileViewInterface == null) {
                    return;
                }
                // Status codes reported by RefreshTokenTask
                switch (status) {
                    case AuthConstants.AUTHENTICATED:
                        mGetProfileViewInterface.onValidAccessToken(null);
                        break;
                    case AuthConstants.AUTH_FAILED:
                        mGetProfileViewInterface.onAuthenticationFailed();
                        break;
                    case AuthConstants.NOT_CONNECTED:
                        mGetProfileViewInterface.onNoInternet(null);
                        break;
                    case AuthConstants.SSL_HANDSHAKE_EXCEPTION:
                        mGetProfileViewInterface.onSSlHandshakeException();
                        break;
                    case AuthConstants.AUTH_ERROR_UNKNOWN:
                        mGetProfileViewInterface.onAuthenticationError();
                        break;
                    default:
                        break;
                }
            }
        });
        refreshTokenTask.execute();
    }

    /**
     * This is a background connectivity retry. Any status other than CONNECTED reports no
     * internet.
     */
    public void retryToConnectInternet() {
        InternetCheckerTask internetCheckerTask = new InternetCheckerTask(new InternetCheckerTask.OnInternetCheckListener() {
            @Override
            public void onResponse(int status) {
                Log.e(TAG, "_log : onResponse : status : " + status + " || mGetProfileViewInterface_is_null : " + (mGetProfileViewInterface == null));
                if (mGetProfileViewInterface == null) {
                    return;
                }
                // This path relies on the task's status rather than Utils.isConnectionAvailable.
                // onConnectedToInternet does not reload the profile, so nothing here calls
                // getProfile again.
                if (status != AuthConstants.CONNECTED) {
                    mGetProfileViewInterface.onNoInternet(null);
                } else {
                    mGetProfileViewInterface.onConnectedToInternet();
                }
            }
        });
        internetCheckerTask.execute();
    }

    /**
     * Checks run in order, connectivity and then the profile id. Each failure reports once and
     * returns before any progress is shown.
     */
    public void getProfile(String profile_id, String access_token) {
        Log.e(TAG, "_log : getProfile : profile_id : " + profile_id);

        if (mGetProfileViewInterface != null && !Utils.isConnectionAvailable(mContext)) {
            mGetProfileViewInterface.onNoInternet(null);
            return;
        }

        if (mGetProfileViewInterface != null && !Utils.isValidString(profile_id)) {
            mGetProfileViewInterface.onInvalidProfileId();
            return;
        }

        if (mGetProfileViewInterface != null) {
            mGetProfileViewInterface.onShowProgress(mContext.getString(R.string.msg_get_profile_progress_title));
        }

        // The reply comes back on onProfileSuccess or onProfileError. If the view was detached,
        // the checks are skipped, the request still goes out, and both callbacks do nothing.
        mGetProfileInterface.getProfile(profile_id, access_token, this);
    }

    /**
     * Both result callbacks hide the progress first, pairing with the onShowProgress in
     * getProfile.
     */
    @Override
    public void onProfileError(String message) {
        if (mGetProfileViewInterface != null) {
            mGetProfileViewInterface.onHideProgress();
            mGetProfileViewInterface.onGetProfileError(message);
        }
    }

    @Override
    public void onProfileSuccess(Data data) {
        if (mGetProfileViewInterface != null) {
            mGetProfileViewInterface.onHideProgress();
            mGetProfileViewInterface.onGetProfileSuccess(data);
        }
    }
}
