/*
 * Saves a profile and reports either the saved profile or an error.
 */
package com.norrador.ggtalk.more.interfaces;

import com.norrador.ggtalk.more.entity.profile.Data;
import com.norrador.ggtalk.more.entity.profile.Errors;

/**
 * Saves a profile; the arguments follow ApiCall.editProfile.
 */
public interface EditProfileInterface {
    void editProfile(String accessToken, String contentType, String profileId, String displayName, String firstName,
                     String lastName, String email, String gender, String dob, String profileImageUrl,
                     String profileImageThumbUrl, EditProfileListener editProfileListener);

    interface EditProfileListener {
        void onEditProfileSuccess(Data data);

        /**
         * This overload carries a single message, while the one below carries per-field errors for
         * the form.
         */
        void onEditProfileError(String message);

        void onEditProfileError(Errors errors);
    }
}
