/*
 * Fetches one profile by its string id and reports the profile or a message.
 */
package com.norrador.ggtalk.more.interfaces;

import com.norrador.ggtalk.more.entity.profile.Data;

/**
 * Fetches a profile by id.
 */
public interface GetProfileInterface {
    void getProfile(String profileId, String accessToken, GetProfileListener getProfileListener);

    interface GetProfileListener {
        void onProfileSuccess(Data data);

        void onProfileError(String message);
    }
}
