/*
 * Presenter for the blocked contacts screen. It sits between a view and two model calls, one that
 * fetches a page of blocked contacts and one that changes a contact's block state. Requests start
 * from isValidToken, whose action tag comes back to the view so it knows what to run next, or
 * directly from getBlockList and contactManage. The presenter itself is the listener for both
 * model calls, and each result first hides progress, then passes the outcome on. destroy clears
 * the view, and every callback checks for null, so results that arrive after destroy are dropped.
 */
package com.norrador.ggtalk.more.presenter;

import android.content.Context;
import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.asynctasks.InternetCheckerTask;
import com.norrador.ggtalk.asynctasks.RefreshTokenTask;
import com.norrador.ggtalk.more.entity.blockedlist.BlockedData;
import com.norrador.ggtalk.more.interfaces.BlockListInterface;
import com.norrador.ggtalk.more.interfaces.BlockListViewInterface;
import com.norrador.ggtalk.more.interfaces.ContactManageInterface;
import com.norrador.ggtalk.utility.AuthConstants;
import com.norrador.ggtalk.utility.Utils;

/**
 * Presenter for the blocked contacts screen: loads the list and unblocks a contact. The action
 * tag given to isValidToken comes back in onValidAccessToken and onNoInternet.
 */
public class BlockListPresenter implements BlockListInterface.BlockListListener, ContactManageInterface.ContactManageListener {

    private String TAG = BlockListPresenter.class.getSimpleName();

    /**
     * Used for the connectivity check and for loading progress strings, and held for the
     * presenter's whole life.
     */
    private Context mContext;

    /**
     * The only field that changes after construction: it is set in the constructor and nulled by
     * destroy.
     */
    private BlockListViewInterface mBlockListViewInterface;

    private BlockListInterface mBlockListInterface;

    private ContactManageInterface mContactManageInterface;

    public BlockListPresenter(Context context, BlockListViewInterface blockListViewInterface, BlockListInterface blockListInterface,
                              ContactManageInterface contactManageInterface) {
        mContext = context;
        mBlockListViewInterface = blockListViewInterface;
        mBlockListInterface = blockListInterface;
        mContactManageInterface = contactManageInterface;
    }

    /**
     * Clears only the view, so requests already running still finish, but their results are then
     * ignored.
     */
    public void destroy() {
        mBlockListViewInterface = null;
    }

    /**
     * Runs a token refresh and turns its status into one view callback. The action tag is passed
     * back on AUTHENTICATED and NOT_CONNECTED, so the view can retry the same step.
     */
    public void isValidToken(final String action) {
        RefreshTokenTask refreshTokenTask = new RefreshTokenTask(new RefreshTokenTask.OnRefreshTokenListener() {
            @Override
            public void onTokenRefresh(int status) {
                Log.e(TAG, "_log : onTokenRefresh : status : " + status + " || mBlockListViewInterface_is_null : " + (mBlockListViewInterface == null));
                // The task reports later, so the view may have been destroyed meanwhile.
                if (mBlockListViewInterface == null)
                    return;
                // A status not listed below produces no callback.
                switch (status) {
                    case AuthConstants.AUTHENTICATED:
                        mBlockListViewInterface.onValidAccessToken(action);
                        break;
                    case AuthConstants.AUTH_FAILED:
                        mBlockListViewInterface.onAuthenticationFailed();
                        break;
                    case AuthConstants.NOT_CONNECTED:
                        mBlockListViewInterface.onNoInternet(action);
                        break;
                    case AuthConstants.SSL_HANDSHAKE_EXCEPTION:
                        mBlockListViewInterface.onSSlHandshakeException();
                        break;
                    case AuthConstants.AUTH_ERROR_UNKNOWN:
                        mBlockListViewInterface.onAuthenticationError();
                        break;
                }
            }
        });
        refreshTokenTask.execute();
    }

    /**
     * Checks connectivity again, for example after a retry tap, and reports either that the
     * connection is back or no internet along with the same action tag.
     */
    public void retryToConnectInternet(final String action) {
        InternetCheckerTask task = new InternetCheckerTask(new InternetCheckerTask.OnInternetCheckListener() {
            @Override
            public void onResponse(int status) {
                if (mBlockListViewInterface == null)
                    return;
                // Any status other than CONNECTED is treated as offline.
                if (status != AuthConstants.CONNECTED)
                    mBlockListViewInterface.onNoInternet(action);
                else
                    mBlockListViewInterface.onConnectedToInternet();
            }
        });
        task.execute();
    }

    /**
     * With no connection it reports onNoInternet with the caller's action and stops before showing
     * progress or calling the model. showProgress false suits silent loads such as fetching the
     * next page.
     */
    public void getBlockList(String accessToken, String limit, int page, boolean showProgress, String action) {
        // The connectivity check runs only while a view is attached, so after destroy the request
        // goes ahead with no check.
        if (mBlockListViewInterface != null && !Utils.isConnectionAvailable(mContext)) {
            mBlockListViewInterface.onNoInternet(action);
            return;
        }

        if (showProgress && mBlockListViewInterface != null)
            mBlockListViewInterface.onShowProgress(mContext.getString(R.string.msg_block_list_progress_title));

        // Passes this presenter as the listener, so the result comes back through
        // onBlockListSuccess or onBlockListError.
        mBlockListInterface.getBlockList(accessToken, limit, page, this);
    }

    /**
     * Checks connectivity first and then the contact id, showing progress only after both pass, so
     * a rejected call never leaves a spinner up.
     */
    public void contactManage(String accessToken, String contactProfileId, String action, boolean showProgress) {
        if (mBlockListViewInterface != null && !Utils.isConnectionAvailable(mContext)) {
            // Always reports the fixed tag action_unblock, whatever the action argument was.
            mBlockListViewInterface.onNoInternet("action_unblock");
            return;
        }

        // A null or blank id is stopped here before any request is made.
        if (mBlockListViewInterface != null && !Utils.isValidString(contactProfileId)) {
            mBlockListViewInterface.onInvalidProfileId();
            return;
        }

        if (showProgress && mBlockListViewInterface != null)
            mBlockListViewInterface.onShowProgress(mContext.getString(R.string.msg_unblock_progress_title));

        // The action string is sent to the model unchanged, and the model decides what it means.
        mContactManageInterface.contactManage(accessToken, contactProfileId, action, this);
    }

    /**
     * Hides progress before passing on the data, so the view never shows a result with the spinner
     * still up.
     */
    @Override
    public void onBlockListSuccess(BlockedData data) {
        if (mBlockListViewInterface != null) {
            mBlockListViewInterface.onHideProgress();
            mBlockListViewInterface.onGetBlockListSuccess(data);
        }
    }

    @Override
    public void onBlockListError(String message) {
        if (mBlockListViewInterface != null) {
            mBlockListViewInterface.onHideProgress();
            mBlockListViewInterface.onGetBlockListError(message);
        }
    }

    /**
     * Passes on the server's message, and any list refresh after an unblock is left to the view.
     */
    @Override
    public void onContactManageSuccess(String message) {
        if (mBlockListViewInterface != null) {
            mBlockListViewInterface.onHideProgress();
            mBlockListViewInterface.onContactManageSuccess(message);
        }
    }

    @Override
    public void onContactManageError(String message) {
        if (mBlockListViewInterface != null) {
            mBlockListViewInterface.onHideProgress();
            mBlockListViewInterface.onContactManageError(message);
        }
    }
}
