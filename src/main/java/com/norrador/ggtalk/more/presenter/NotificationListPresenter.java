/*
 * Presents a notification list screen: it checks connectivity, optionally shows a progress
 * message, then asks the NotificationListInterface collaborator for one page of notifications and
 * relays that collaborator's success or error callbacks to the view. isValidToken and
 * retryToConnectInternet run background tasks and map the status codes they report onto view
 * callbacks. Every view call is guarded by a null check on the shared view reference, which
 * destroy clears, so results that arrive after the screen is gone are dropped rather than
 * delivered.
 */
package com.norrador.ggtalk.more.presenter;

import android.content.Context;
import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.asynctasks.InternetCheckerTask;
import com.norrador.ggtalk.asynctasks.RefreshTokenTask;
import com.norrador.ggtalk.more.entity.notification.NotificationData;
import com.norrador.ggtalk.more.interfaces.NotificationListInterface;
import com.norrador.ggtalk.more.interfaces.NotificationListViewInterface;
import com.norrador.ggtalk.utility.AuthConstants;
import com.norrador.ggtalk.utility.Utils;

public class NotificationListPresenter implements NotificationListInterface.NotificationListListener {

    private String TAG = NotificationListPresenter.class.getSimpleName();

    private Context mContext;

    private NotificationListViewInterface mNotificationListViewInterface;

    private NotificationListInterface mNotificationListInterface;

    public NotificationListPresenter(Context context, NotificationListViewInterface notificationListViewInterface, NotificationListInterface
            notificationListInterface) {
        mContext = context;
        mNotificationListViewInterface = notificationListViewInterface;
        mNotificationListInterface = notificationListInterface;
    }

    /**
     * Call this when the view is torn down. The context and data-source references are kept, so a
     * request already under way still runs, but its view updates are skipped.
     */
    public void destroy() {
        mNotificationListViewInterface = null;
    }

    public void isValidToken() {
        RefreshTokenTask refreshTokenTask = new RefreshTokenTask(new RefreshTokenTask.OnRefreshTokenListener() {
            @Override
            public void onTokenRefresh(int status) {
                Log.e(TAG, "_log : onTokenRefresh : status : " + status + " || mNotificationListViewInterface_is_null : "  + (mNotificationListViewInterface == null));
                if (mNotificationListViewInterface == null)
                    return;
                // Any other code, such as CONNECTED, produces no view call at all.
                switch (status) {
                    case AuthConstants.AUTHENTICATED:
                        // Unlike the settings presenter, this screen passes no action, so the view
                        // receives null both for a valid token and for a NOT_CONNECTED result.
                        mNotificationListViewInterface.onValidAccessToken(null);
                        break;
                    case AuthConstants.AUTH_FAILED:
                        mNotificationListViewInterface.onAuthenticationFailed();
                        break;
                    case AuthConstants.NOT_CONNECTED:
                        mNotificationListViewInterface.onNoInternet(null);
                        break;
                    case AuthConstants.SSL_HANDSHAKE_EXCEPTION:
                        mNotificationListViewInterface.onSSlHandshakeException();
                        break;
                    case AuthConstants.AUTH_ERROR_UNKNOWN:
                        mNotificationListViewInterface.onAuthenticationError();
                        break;
                }
            }
        });
        // The listener fires later, from the task, so the view may have been destroyed by then;
        // that is why the callback checks the reference again.
        refreshTokenTask.execute();
    }

    public void retryToConnectInternet() {
        InternetCheckerTask task = new InternetCheckerTask(new InternetCheckerTask.OnInternetCheckListener() {
            @Override
            public void onResponse(int status) {
                Log.e(TAG, "_log : onResponse : status : " + status + " || mNotificationListViewInterface_is_null : " + (mNotificationListViewInterface == null));
                if (mNotificationListViewInterface == null)
                    return;
                // Every status other than CONNECTED is reported as offline with a null action.
                if (status != AuthConstants.CONNECTED)
                    mNotificationListViewInterface.onNoInternet(null);
                else
                    mNotificationListViewInterface.onConnectedToInternet();
            }
        });
        task.execute();
    }

    /**
     * limit and pageNo are passed unchanged to the data source. action is used only as the
     * argument of onNoInternet in the offline case.
     */
    public void getNotificationListList(String accessToken, String limit, int pageNo, boolean showProgress, String action) {

        Log.e(TAG, "_log : getNotificationListList : access_token_is_null : " + (accessToken == null));
        Log.e(TAG, "_log : getNotificationListList : limit : " + limit);
        Log.e(TAG, "_log : getNotificationListList : page_no : " + pageNo);

        // The connectivity check runs only while a view is attached. With a null view the request
        // is sent anyway, and its result is later dropped by the callbacks' null checks.
        if(mNotificationListViewInterface != null && !Utils.isConnectionAvailable(mContext)) {
            mNotificationListViewInterface.onNoInternet(action);
            return;
        }

        // Progress is shown only on request, but both result callbacks hide it regardless, so the
        // view's onHideProgress must cope with a progress display that was never shown.
        if (showProgress && mNotificationListViewInterface != null)
            mNotificationListViewInterface.onShowProgress(mContext.getString(R.string.msg_notification_list_progress_title));

        // Passing this makes the presenter the listener for onNotificationListError and
        // onNotificationListSuccess below.
        mNotificationListInterface.getNotificationList(accessToken, limit, pageNo, this);

    }

    @Override
    public void onNotificationListError(String errMessage) {
        // Progress is hidden before the error is delivered, matching the order used on the success
        // path.
        if (mNotificationListViewInterface != null) {
            mNotificationListViewInterface.onHideProgress();
            mNotificationListViewInterface.onGetNotificationListError(errMessage);
        }
    }

    @Override
    public void onNotificationListSuccess(NotificationData data) {
        if (mNotificationListViewInterface != null) {
            mNotificationListViewInterface.onHideProgress();
            mNotificationListViewInterface.onGetNotificationListSuccess(data);
        }
    }
}
