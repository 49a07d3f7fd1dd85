/*
 * Handles the feedback screen for a view. isValidToken maps a RefreshTokenTask status to a view
 * callback. feedback checks connectivity, then the title, then the content, shows progress, and
 * hands the request to mFeedbackInterface with this presenter as the listener. The listener
 * callbacks hide the progress and forward the success message or the field errors. All view calls
 * check for null, so destroy() silences any late token or request callback.
 */
package com.norrador.ggtalk.more.presenter;

import android.content.Context;
import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.asynctasks.RefreshTokenTask;
import com.norrador.ggtalk.more.entity.feedback.Errors;
import com.norrador.ggtalk.more.interfaces.FeedbackInterface;
import com.norrador.ggtalk.more.interfaces.FeedbackViewInterface;
import com.norrador.ggtalk.utility.AuthConstants;
import com.norrador.ggtalk.utility.Utils;

public class FeedbackPresenter implements FeedbackInterface.FeedbackListener {

    private String TAG = FeedbackPresenter.class.getSimpleName();

    private Context mContext;

    private FeedbackViewInterface mFeedbackViewInterface;
    private FeedbackInterface mFeedbackInterface;

    public FeedbackPresenter(Context mContext, FeedbackViewInterface mFeedbackViewInterface, FeedbackInterface mFeedbackInterface) {
        this.mContext = mContext;
        this.mFeedbackViewInterface = mFeedbackViewInterface;
        this.mFeedbackInterface = mFeedbackInterface;
    }

    public void destroy() {
        mFeedbackViewInterface = null;
    }

    /**
     * onValidAccessToken receives null because this method has no action argument. The other
     * handled codes map to their error callbacks, and any other status is ignored.
     */
    public void isValidToken() {
        RefreshTokenTask refreshTokenTask = new RefreshTokenTask(new RefreshTokenTask.OnRefreshTokenListener() {
            @Override
            public void onTokenRefresh(int status) {
                Log.e(TAG, "_log : onTokenRefresh : status : " + status + " || mFeedbackViewInterface_is_null : " + (mFeedbackViewInterface == null));
                // A result that arrives after destroy() is dropped here.
                if (mFeedbackViewInterface == null) {
                    return;
                }
                // Status codes reported by RefreshTokenTask
                switch (status) {
                    case AuthConstants.AUTHENTICATED:
                        mFeedbackViewInterface.onValidAccessToken(null);
                        break;
                    case AuthConstants.AUTH_FAILED:
                        mFeedbackViewInterface.onAuthenticationFailed();
                        break;
                    case AuthConstants.NOT_CONNECTED:
                        mFeedbackViewInterface.onNoInternet(null);
                        break;
                    case AuthConstants.SSL_HANDSHAKE_EXCEPTION:
                        mFeedbackViewInterface.onSSlHandshakeException();
                        break;
                    case AuthConstants.AUTH_ERROR_UNKNOWN:
                        mFeedbackViewInterface.onAuthenticationError();
                        break;
                    default:
                        break;
                }
            }
        });
        refreshTokenTask.execute();
    }

    /**
     * title and content must be non-null, since both are read for logging before any check runs.
     */
    public void feedback(String access_token, String title, String content) {
        Log.e(TAG, "_log : feedback : title : " + title.length() + " || " + title);
        Log.e(TAG, "_log : feedback : content : " + content.length() + " || " + content);

        // The order matters: connectivity is checked first, then the title, then the content, and
        // the first failure returns. An offline user therefore sees no field errors.
        if (mFeedbackViewInterface != null && !Utils.isConnectionAvailable(mContext)) {
            mFeedbackViewInterface.onNoInternet(null);
            return;
        }

        if (mFeedbackViewInterface != null && !Utils.isValidString(title)) {
            mFeedbackViewInterface.onInvalidTitle(mContext.getString(R.string.err_feedback_title));
            return;
        }

        if (mFeedbackViewInterface != null && !Utils.isValidString(content)) {
            mFeedbackViewInterface.onInvalidContent(mContext.getString(R.string.err_feedback_content));
            return;
        }

        // This point is reached once every check has passed, or when no view is attached. In the
        // second case all checks are skipped and the request still goes out.
        if (mFeedbackViewInterface != null) {
            mFeedbackViewInterface.onShowProgress(mContext.getString(R.string.msg_feedback_progress_title));
        }

        mFeedbackInterface.feedback(access_token, title, content, this);
    }

    /**
     * Only the first field error is shown, title before content. If neither carries a message,
     * as with an error that has only errors.access, the progress is hidden and the view gets
     * onAuthenticationError, which shows the generic error.
     */
    @Override
    public void onFeedbackError(Errors errors) {
        if (Utils.isValidString(errors.getTitle()) && mFeedbackViewInterface != null) {
            mFeedbackViewInterface.onHideProgress();
            mFeedbackViewInterface.onTitleError(errors.getTitle());
            return;
        }

        if (Utils.isValidString(errors.getContent()) && mFeedbackViewInterface != null) {
            mFeedbackViewInterface.onHideProgress();
            mFeedbackViewInterface.onContentError(errors.getContent());
            return;
        }

        if (mFeedbackViewInterface != null) {
            mFeedbackViewInterface.onHideProgress();
            mFeedbackViewInterface.onAuthenticationError();
        }
    }

    /**
     * Hides the progress that feedback showed and forwards the server message unchanged.
     */
    @Override
    public void onFeedbackSuccess(String message) {
        if (mFeedbackViewInterface != null) {
            mFeedbackViewInterface.onHideProgress();
            mFeedbackViewInterface.onFeedbackSuccess(message);
        }
    }
}
