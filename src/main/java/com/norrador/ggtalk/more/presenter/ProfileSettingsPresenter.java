/*
 * Presents the profile settings screen, where four boolean preferences (sound, vibration,
 * searchable and cli) are sent together to the ProfileSettingsInterface collaborator. An action
 * string names the toggle that started a request, and it is passed through the offline and
 * token-check paths so the view is told which toggle a result belongs to. Results come back
 * through onSettingsError and onSettingsSuccess. As with the other callbacks, they reach the view
 * only while the reference that destroy clears is still set.
 */
package com.norrador.ggtalk.more.presenter;

import android.content.Context;
import android.util.Log;

import com.norrador.ggtalk.asynctasks.RefreshTokenTask;
import com.norrador.ggtalk.more.entity.settings.Errors;
import com.norrador.ggtalk.more.interfaces.ProfileSettingsInterface;
import com.norrador.ggtalk.more.interfaces.ProfileSettingsViewInterface;
import com.norrador.ggtalk.utility.AuthConstants;
import com.norrador.ggtalk.utility.Utils;

public class ProfileSettingsPresenter implements ProfileSettingsInterface.ProfileSettingsListener {

    private String TAG = ProfileSettingsPresenter.class.getSimpleName();

    private Context mContext;

    private ProfileSettingsViewInterface mProfileSettingsViewInterface;

    private ProfileSettingsInterface mProfileSettingsInterface;

    public ProfileSettingsPresenter(Context context, ProfileSettingsViewInterface profileSettingsViewInterface, ProfileSettingsInterface
            profileSettingsInterface) {
        mContext = context;
        mProfileSettingsViewInterface = profileSettingsViewInterface;
        mProfileSettingsInterface = profileSettingsInterface;
    }

    public void destroy() {
        mProfileSettingsViewInterface = null;
    }

    /**
     * action is captured by the listener and handed back on AUTHENTICATED and NOT_CONNECTED, so
     * the view learns which toggle the token check was for.
     */
    public void isValidToken(final String action) {
        RefreshTokenTask refreshTokenTask = new RefreshTokenTask(new RefreshTokenTask.OnRefreshTokenListener() {
            @Override
            public void onTokenRefresh(int status) {
                Log.e(TAG, "_log : onTokenRefresh : status : " + status + " || mProfileSettingsViewInterface_is_null : " +
                        (mProfileSettingsViewInterface == null));
                if (mProfileSettingsViewInterface == null)
                    return;
                // Same status codes as elsewhere. Codes without a case here are ignored.
                switch (status) {
                    case AuthConstants.AUTHENTICATED:
                        mProfileSettingsViewInterface.onValidAccessToken(action);
                        break;
                    case AuthConstants.AUTH_FAILED:
                        mProfileSettingsViewInterface.onAuthenticationFailed();
                        break;
                    case AuthConstants.NOT_CONNECTED:
                        mProfileSettingsViewInterface.onNoInternet(action);
                        break;
                    case AuthConstants.SSL_HANDSHAKE_EXCEPTION:
                        mProfileSettingsViewInterface.onSSlHandshakeException();
                        break;
                    case AuthConstants.AUTH_ERROR_UNKNOWN:
                        mProfileSettingsViewInterface.onAuthenticationError();
                        break;
                }
            }
        });
        refreshTokenTask.execute();
    }

    /**
     * All four flags are always sent together, whichever single toggle action names.
     */
    public void setProfileSettings(String accessToken, boolean sound, boolean vibration, boolean searchable, boolean cli, String action) {

        Log.e(TAG, "_log : setProfileSettings : access_token_is_null : " + (accessToken == null));
        Log.e(TAG, "_log : setProfileSettings : action : " + action);
        Log.e(TAG, "_log : setProfileSettings : sound : " + sound );
        Log.e(TAG, "_log : setProfileSettings : vibration : " + vibration );
        Log.e(TAG, "_log : setProfileSettings : searchable : " + searchable);
        Log.e(TAG, "_log : setProfileSettings : searchable : " + cli);

        // When the device is offline and a view is attached, only the four known action strings
        // end the call. Any other non-null action leaves the switch and the request is still sent.
        // A null action throws NullPointerException, because a switch on a String calls hashCode.
        // With no view attached, the connectivity check is skipped entirely.
        if(mProfileSettingsViewInterface != null && !Utils.isConnectionAvailable(mContext))
                switch (action) {
                    case "action_sound":
                        mProfileSettingsViewInterface.onNoInternet("action_sound");
                        return;
                    case "action_vibration":
                        mProfileSettingsViewInterface.onNoInternet("action_vibration");
                        return;
                    case "action_searchable":
                        mProfileSettingsViewInterface.onNoInternet("action_searchable");
                        return;
                    case "action_cli":
                        mProfileSettingsViewInterface.onNoInternet("action_cli");
                        return;
                }
        // The content type is fixed as a form-encoded body. This presenter is passed as the
        // listener for the two callbacks below.
        mProfileSettingsInterface.editProfileSettings(accessToken, "application/x-www-form-urlencoded", sound, vibration, searchable, cli, this);
    }

    @Override
    public void onSettingsError(Errors errors) {


        // errors must be non-null. Fields are checked in the fixed order sound, vibration,
        // searchable, cli, and only the first one that passes Utils.isValidString is reported. For
        // example, with sound unset and both vibration and cli set, only onVibrationSettingsError
        // fires.
        if(Utils.isValidString(errors.getSound()) && mProfileSettingsViewInterface != null){
            mProfileSettingsViewInterface.onSoundSettingsError(errors.getSound());
            return;
        }

        if(Utils.isValidString(errors.getVibration()) && mProfileSettingsViewInterface != null){
            mProfileSettingsViewInterface.onVibrationSettingsError(errors.getVibration());
            return;
        }

        if(Utils.isValidString(errors.getSearchable()) && mProfileSettingsViewInterface != null){
            mProfileSettingsViewInterface.onSearchableSettingsError(errors.getSearchable());
            return;
        }

        if(Utils.isValidString(errors.getCli()) && mProfileSettingsViewInterface != null){
            mProfileSettingsViewInterface.onCliSettingsError(errors.getCli());
            return;
        }
    }

    @Override
    public void onSettingsSuccess(String message) {

        // The message is handed to the view unchanged, and only while a view is attached.
        if(mProfileSettingsViewInterface != null)
            mProfileSettingsViewInterface.onProfileSettingsSuccess(message);

    }
}
