/*
 * Sends the four settings in one Retrofit request, turning each boolean into 1 or 0 before the
 * call. The reply is routed to the listener by the status field. On success the server's message
 * goes to onSettingsSuccess. On an error status the server's errors go to onSettingsError. When
 * the body is missing, the status is blank, or the request fails, the listener gets an Errors
 * object built by setError instead, with the same text in every field. Retrofit delivers these
 * callbacks on the Android main thread.
 */
package com.norrador.ggtalk.more.implementation;

import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.more.entity.settings.Errors;
import com.norrador.ggtalk.more.entity.settings.ProfileSettings;
import com.norrador.ggtalk.more.interfaces.ProfileSettingsInterface;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Saves the sound, vibration, searchable and cli settings (sent as 1/0) and reports the server's
 * message or its per-setting errors.
 */
public class ProfileSettingsImplementation implements ProfileSettingsInterface {

    /**
     * Used only as the log tag for the response code line.
     */
    private String TAG = ProfileSettingsImplementation.class.getSimpleName();

    @Override
    public void editProfileSettings(String accessToken, String contentType, boolean sound, boolean vibration, boolean searchable,
                                    boolean cli, final ProfileSettingsListener profileSettingsListener) {
        // Builds the service from the shared client on every call, so each save makes a fresh
        // proxy.
        final ApiCall apiCall = ApiClient.getClient().create(ApiCall.class);
        // Each flag is sent as an int, for example sound true and cli false give 1 and 0.
        Call<ProfileSettings> call = apiCall.settingsProfile(accessToken, contentType, sound ? 1 : 0, vibration ? 1 : 0,
                searchable ? 1 : 0, cli ? 1 : 0);
        call.enqueue(new Callback<ProfileSettings>() {
            @Override
            public void onResponse(Call<ProfileSettings> call, Response<ProfileSettings> response) {
                // An HTTP error status leaves body() null in Retrofit, so such a reply falls
                // through to the generic error below.
                if (response.body() != null) {
                    Log.e(TAG, "_log : response : " + response.code());
                    // A null or blank status cannot be routed, so it falls to the generic error.
                    if (Utils.isValidString(response.body().getStatus())) {
                        // Matching ignores case, so SUCCESS and success are treated the same.
                        if (response.body().getStatus().equalsIgnoreCase("success")) {
                            profileSettingsListener.onSettingsSuccess(response.body().getData().getMessage());
                        } else if (response.body().getStatus().equalsIgnoreCase("error")) {
                            profileSettingsListener.onSettingsError(response.body().getErrors());
                        }
                    } else {
                        // A blank status gets the same generic error as a missing body.
                        profileSettingsListener.onSettingsError(setError());
                    }
                } else {
                    profileSettingsListener.onSettingsError(setError());
                }
            }

            @Override
            public void onFailure(Call<ProfileSettings> call, Throwable t) {
                // Runs on transport failures, such as no network or a body that cannot be read,
                // and reports the same generic error as a bad reply.
                profileSettingsListener.onSettingsError(setError());
            }
        });
    }

    /**
     * Fills access and all four setting fields with one localized message, so whichever field the
     * view checks, it finds text to show.
     */
    private Errors setError() {
        Errors errors = new Errors();
        String message = App.getInstance().getString(R.string.error_something_wrong);
        errors.setAccess(message);
        errors.setSound(message);
        errors.setVibration(message);
        errors.setSearchable(message);
        errors.setCli(message);
        return errors;
    }
}
