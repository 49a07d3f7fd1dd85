/*
 * Saves sound, vibration, searchable and cli together in one call, with no per-setting save.
 */
package com.norrador.ggtalk.more.interfaces;

import com.norrador.ggtalk.more.entity.settings.Errors;

/**
 * Saves the four profile settings together.
 */
public interface ProfileSettingsInterface {
    void editProfileSettings(String accessToken, String contentType, boolean sound, boolean vibration, boolean searchable,
                             boolean cli, ProfileSettingsListener profileSettingsListener);

    interface ProfileSettingsListener {
        void onSettingsSuccess(String message);

        /**
         * Errors is the settings type, so one reply can carry a message per setting.
         */
        void onSettingsError(Errors errors);
    }
}
