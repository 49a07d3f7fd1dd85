/*
 * Callbacks for the edit-profile screen covering input checks, the image upload and the profile
 * save.
 */
package com.norrador.ggtalk.more.interfaces;

import com.norrador.ggtalk.more.entity.file.Data;

/**
 * View side of the edit-profile screen.
 */
public interface GetProfileEditViewInterface {
    void onNoInternet(String action);

    void onConnectedToInternet();

    void onShowProgress(String message);

    void onHideProgress();

    void onValidAccessToken(String action);

    void onAuthenticationFailed();

    void onAuthenticationError();

    void onSSlHandshakeException();

    void onInvalidFirstName(String message);

    void onInvalidLastName(String message);

    void onInvalidEmailAddress(String message);

    void onInvalidGender(String message);

    void onValidInputs();

    void onMediaFileError(String message);

    /**
     * This Data is the uploaded file result from the file package.
     */
    void onMediaFileSuccess(Data data);

    void onInvalidProfileId();

    void onUpdateProfileError(String message);

    /**
     * Fully qualified because the import already binds Data to the file upload type.
     */
    void onUpdateProfileSuccess(com.norrador.ggtalk.more.entity.profile.Data data);
}
