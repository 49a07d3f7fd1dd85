/*
 * Handles the profile edit screen for a view, using two request handlers: one uploads a media file
 * and the other submits the edited profile. isValidToken reports the token state through a
 * RefreshTokenTask, and validate reports input problems. postMedia and editProfile each show a
 * progress message and pass this presenter as the listener, and the matching success or error
 * callback hides the progress and forwards the result. Every view call is guarded by a null check,
 * so after destroy() any late token or request callback is dropped. The context is used to read
 * string resources and to check connectivity.
 */
package com.norrador.ggtalk.more.presenter;

import android.content.Context;
import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.asynctasks.RefreshTokenTask;
import com.norrador.ggtalk.more.entity.file.Data;
import com.norrador.ggtalk.more.entity.profile.Errors;
import com.norrador.ggtalk.more.interfaces.EditProfileInterface;
import com.norrador.ggtalk.more.interfaces.GetFileInterface;
import com.norrador.ggtalk.more.interfaces.GetProfileEditViewInterface;
import com.norrador.ggtalk.utility.AuthConstants;
import com.norrador.ggtalk.utility.Utils;

public class EditProfilePresenter implements GetFileInterface.GetFileListener,
                                             EditProfileInterface.EditProfileListener {

    private String TAG = EditProfilePresenter.class.getSimpleName();

    /**
     * Passed unchanged as the content type with every editProfile request.
     */
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

    private Context mContext;

    /**
     * The one link to the screen that changes. It is cleared by destroy() and checked before every
     * view call.
     */
    private GetProfileEditViewInterface mGetProfileEditViewInterface;
    private GetFileInterface mGetFileInterface;
    private EditProfileInterface mEditProfileInterface;

    public EditProfilePresenter(Context mContext,
                                GetProfileEditViewInterface mGetProfileEditViewInterface,
                                GetFileInterface mGetFileInterface,
                                EditProfileInterface mEditProfileInterface) {
        this.mContext = mContext;
        this.mGetProfileEditViewInterface = mGetProfileEditViewInterface;
        this.mGetFileInterface = mGetFileInterface;
        this.mEditProfileInterface = mEditProfileInterface;
    }

    /**
     * The handlers and context stay referenced, but every later callback finds the view null and
     * returns without effect.
     */
    public void destroy() {
        mGetProfileEditViewInterface = null;
    }

    /**
     * The action string comes back unchanged in onValidAccessToken, while the other presenters
     * pass null there. Every other handled status maps to an error callback that takes no action.
     */
    public void isValidToken(final String action) {
        RefreshTokenTask refreshTokenTask = new RefreshTokenTask(new RefreshTokenTask.OnRefreshTokenListener() {
            @Override
            public void onTokenRefresh(int status) {
                Log.e(TAG, "_log : onTokenRefresh : status : " + status + " || mGetProfileEditViewInterface_is_null : " + (mGetProfileEditViewInterface == null));
                // destroy() may run before the task reports, in which case the status is dropped
                // here.
                if (mGetProfileEditViewInterface == null) {
                    return;
                }
                // Status codes reported by RefreshTokenTask
                switch (status) {
                    case AuthConstants.AUTHENTICATED:
                        mGetProfileEditViewInterface.onValidAccessToken(action);
                        break;
                    case AuthConstants.AUTH_FAILED:
                        mGetProfileEditViewInterface.onAuthenticationFailed();
                        break;
                    case AuthConstants.NOT_CONNECTED:
                        mGetProfileEditViewInterface.onNoInternet(null);
                        break;
                    case AuthConstants.SSL_HANDSHAKE_EXCEPTION:
                        mGetProfileEditViewInterface.onSSlHandshakeException();
                        break;
                    case AuthConstants.AUTH_ERROR_UNKNOWN:
                        mGetProfileEditViewInterface.onAuthenticationError();
                        break;
                    // Any other status, including CONNECTED, produces no view callback.
                    default:
                        break;
                }
            }
        });
        refreshTokenTask.execute();
    }

    /**
     * Checks the first name, last name, email and gender in that order and stops at the first
     * failure with one specific callback. onValidInputs fires only when every check passes. A name
     * or email that Utils.isValidString rejects is not checked further, so it does not fail here.
     */
    public void validate(String firstName, String lastName, String email, String DOB, String gender) {
        // For example, "A" has length 1, which is below 2, so it fails, while "Al" passes.
        if (Utils.isValidString(firstName)
                && mGetProfileEditViewInterface != null
                && firstName.length() < 2) {
            mGetProfileEditViewInterface.onInvalidFirstName(mContext.getString(R.string.err_first_name));
            return;
        }

        if (Utils.isValidString(lastName)
                && mGetProfileEditViewInterface != null
                && lastName.length() < 2) {
            mGetProfileEditViewInterface.onInvalidLastName(mContext.getString(R.string.err_last_name));
            return;
        }

        if (Utils.isValidString(email)
                && mGetProfileEditViewInterface != null
                && !Utils.isValidEmail(email)) {
            mGetProfileEditViewInterface.onInvalidEmailAddress(mContext.getString(R.string.msg_add_valid_email));
            return;
        }

        // The gender fails when it equals the msg_select_gender text, compared ignoring case, and
        // that same text is sent as the error. gender must be non-null when a view is attached.
        if (mGetProfileEditViewInterface != null
                && gender.toString().equalsIgnoreCase(mContext.getString(R.string.msg_select_gender))) {
            mGetProfileEditViewInterface.onInvalidGender(mContext.getString(R.string.msg_select_gender));
            return;
        }

        // With the view detached, every check above is skipped and nothing is reported.
        if (mGetProfileEditViewInterface != null) {
            mGetProfileEditViewInterface.onValidInputs();
        }
    }

    /**
     * The upload result comes back in onFileUploadSuccess or onFileUploadError.
     */
    public void postMedia(String access_token, String content) {
        // The connectivity check only runs while a view is attached. When the view is detached,
        // the upload request is still made and its callbacks do nothing.
        if (mGetProfileEditViewInterface != null && !Utils.isConnectionAvailable(mContext)) {
            mGetProfileEditViewInterface.onNoInternet(null);
            return;
        }

        if (mGetProfileEditViewInterface != null) {
            mGetProfileEditViewInterface.onShowProgress(mContext.getString(R.string.msg_uploading_file_progress_title));
        }

        mGetFileInterface.getFile(access_token, content, this);
    }

    /**
     * Sends every profile field in one request after checking connectivity and checking that
     * profileId passes Utils.isValidString. The other fields are passed through as given. The
     * reply arrives in onEditProfileSuccess or in one of the two onEditProfileError overloads.
     */
    public void editProfile(String access_token,
                            String profileId,
                            String displayName,
                            String firstName,
                            String lastName,
                            String email,
                            String gender,
                            String dob,
                            String profileImageUrl,
                            String profileImageThumbUrl) {
        Log.e(TAG, "_log : editProfile : profile_id : " + profileId);
        Log.e(TAG, "_log : editProfile : display_name : " + displayName);
        Log.e(TAG, "_log : editProfile : first_name : " + firstName);
        Log.e(TAG, "_log : editProfile : last_name : " + lastName);
        Log.e(TAG, "_log : editProfile : email : " + email);
        Log.e(TAG, "_log : editProfile : gender : " + gender);
        Log.e(TAG, "_log : editProfile : dob : " + dob);
        Log.e(TAG, "_log : editProfile : profile_image_url : " + profileImageUrl);
        Log.e(TAG, "_log : editProfile : profile_image_thumb_url : " + profileImageThumbUrl);

        if (mGetProfileEditViewInterface != null
                && !Utils.isConnectionAvailable(mContext)) {
            mGetProfileEditViewInterface.onNoInternet(null);
            return;
        }

        if (mGetProfileEditViewInterface != null
                && !Utils.isValidString(profileId)) {
            mGetProfileEditViewInterface.onInvalidProfileId();
            return;
        }

        // Progress is shown only after the checks pass, so no early return leaves a progress
        // message to hide.
        if (mGetProfileEditViewInterface != null) {
            mGetProfileEditViewInterface.onShowProgress(mContext.getString(R.string.msg_edit_profile_progress_title));
        }

        mEditProfileInterface.editProfile(access_token,
                                            CONTENT_TYPE,
                                            profileId,
                                            displayName,
                                            firstName,
                                            lastName,
                                            email,
                                            gender,
                                            dob,
                                            profileImageUrl,
                                            profileImageThumbUrl,
                                            this);
    }

    /**
     * errors must be non-null, because it is read for logging before the view check. Progress is
     * hidden before the message is forwarded, pairing with the onShowProgress in postMedia.
     */
    @Override
    public void onFileUploadError(String errors) {
        Log.e(TAG, "_log : onError : errors : " + errors.toString());
        if (mGetProfileEditViewInterface != null) {
            mGetProfileEditViewInterface.onHideProgress();
            mGetProfileEditViewInterface.onMediaFileError(errors);
        }
    }

    @Override
    public void onFileUploadSuccess(Data data) {
        if (mGetProfileEditViewInterface != null) {
            mGetProfileEditViewInterface.onHideProgress();
            mGetProfileEditViewInterface.onMediaFileSuccess(data);
        }
    }

    /**
     * This is the plain-message form of an edit failure, forwarded as a single
     * onUpdateProfileError.
     */
    @Override
    public void onEditProfileError(String message) {
        if (mGetProfileEditViewInterface != null) {
            mGetProfileEditViewInterface.onHideProgress();
            mGetProfileEditViewInterface.onUpdateProfileError(message);
        }
    }

    /**
     * This is the field-level form of an edit failure. Progress is hidden once, then each field
     * that carries a message is forwarded as its own onUpdateProfileError, in the order access,
     * first name, last name, image url, thumbnail url, gender, dob, email. For example, errors
     * with first_name and email set give two calls, first name and then email. If no field carries
     * a message, the view only sees the progress hidden.
     */
    @Override
    public void onEditProfileError(Errors errors) {
        if (mGetProfileEditViewInterface != null) {
            mGetProfileEditViewInterface.onHideProgress();

            if (Utils.isValidString(errors.getAccess())) {
                mGetProfileEditViewInterface.onUpdateProfileError(errors.getAccess());
            }

            if (Utils.isValidString(errors.getFirst_name())) {
                mGetProfileEditViewInterface.onUpdateProfileError(errors.getFirst_name());
            }

            if (Utils.isValidString(errors.getLast_name())) {
                mGetProfileEditViewInterface.onUpdateProfileError(errors.getLast_name());
            }

            if (Utils.isValidString(errors.getProfile_image_url())) {
                mGetProfileEditViewInterface.onUpdateProfileError(errors.getProfile_image_url());
            }

            if (Utils.isValidString(errors.getProfile_image_thumb_url())) {
                mGetProfileEditViewInterface.onUpdateProfileError(errors.getProfile_image_thumb_url());
            }

            if (Utils.isValidString(errors.getGender())) {
                mGetProfileEditViewInterface.onUpdateProfileError(errors.getGender());
            }

            if (Utils.isValidString(errors.getDob())) {
                mGetProfileEditViewInterface.onUpdateProfileError(errors.getDob());
            }

            if (Utils.isValidString(errors.getEmail())) {
                mGetProfileEditViewInterface.onUpdateProfileError(errors.getEmail());
            }
        }
    }

    /**
     * The profile Data is written fully qualified because the imported file Data has the same
     * simple name.
     */
    @Override
    public void onEditProfileSuccess(com.norrador.ggtalk.more.entity.profile.Data data) {
        if (mGetProfileEditViewInterface != null) {
            mGetProfileEditViewInterface.onHideProgress();
            mGetProfileEditViewInterface.onUpdateProfileSuccess(data);
        }
    }
}
