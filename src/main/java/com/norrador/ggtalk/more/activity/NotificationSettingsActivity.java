/*
 * Lets the user switch notification sound and vibration, saving each change to preferences and,
 * through the presenter, to the server. A toggle writes the new value to preferences at once,
 * records which switch moved in mAction and asks the presenter to validate the token.
 * onValidAccessToken then sends all four profile settings, read back from preferences. Failure
 * callbacks undo the toggle by flipping both the switch and the stored value back. Listeners are
 * detached whenever a switch is set from code, so those changes never start a request.
 */
package com.norrador.ggtalk.more.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.more.implementation.ProfileSettingsImplementation;
import com.norrador.ggtalk.more.interfaces.ProfileSettingsViewInterface;
import com.norrador.ggtalk.more.presenter.ProfileSettingsPresenter;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.LogoutHandler;
import com.norrador.ggtalk.utility.Utils;

public class NotificationSettingsActivity extends BaseActivity implements ProfileSettingsViewInterface {

    private Context mContext;
    private Toolbar mToolbar;
    private SwitchCompat mScSound, mScVibration;
    private ProfileSettingsPresenter mProfileSettingsPresenter;
    /**
     * mIsChecked and mAction hold the last toggle; mAction decides which switch the auth, error
     * and handshake callbacks roll back.
     */
    private boolean mIsChecked;
    private String mAction, TAG = NotificationSettingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        setupToolbar();
        init();
        // Listeners come off before the stored values are applied, so that setChecked is not taken
        // as a user toggle and does not send a request; they go back on right after.
        disableSwitchCompatListener();
        retrieveUserNotificationSettingsInfo();
        intSwitchCompatListener();
        // The presenter is created last, but the listener only uses it on a user toggle, and that
        // cannot happen before onCreate returns.
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mProfileSettingsPresenter.destroy();
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.msg_notification_settings));
    }

    private void init() {
        mContext = this;
        mScSound = (SwitchCompat) findViewById(R.id.switch_sound);
        mScVibration = (SwitchCompat) findViewById(R.id.switch_vibration);
    }

    private void disableSwitchCompatListener() {
        mScSound.setOnCheckedChangeListener(null);
        mScVibration.setOnCheckedChangeListener(null);
    }

    private void retrieveUserNotificationSettingsInfo() {
        // Both switches show off when nothing is stored yet.
        mScSound.setChecked(PrefManager.getSharePref().getABoolean("sound", false));
        mScVibration.setChecked(PrefManager.getSharePref().getABoolean("vibration", false));
        Log.e(TAG, "_log : retrieveUserNotificationSettingsInfo : mScSound : " + PrefManager.getSharePref().getABoolean("sound", false)
                + " || mScVibration : " + PrefManager.getSharePref().getABoolean("vibration", false));
    }

    private void intSwitchCompatListener() {
        mScSound.setOnCheckedChangeListener(checkedChangeListener);
        mScVibration.setOnCheckedChangeListener(checkedChangeListener);
    }

    private void initPresenter() {
        mProfileSettingsPresenter = new ProfileSettingsPresenter(mContext, this, new ProfileSettingsImplementation());
    }

    /*
    Error handling switch case
     */

    private void errorHandlingSound() {

        // Preferences already hold the value the user picked, so negating it restores the earlier
        // state: turning sound on stores true, and an error sets the switch and the stored value
        // back to false. Listeners are detached around the change so the rollback sends nothing.
        Log.e(TAG, "_log : errorHandlingSound");
        disableSwitchCompatListener();
        mScSound.setChecked(!PrefManager.getSharePref().getABoolean("sound", false));
        PrefManager.getSharePref().saveABoolean("sound", !PrefManager.getSharePref().getABoolean("sound", false));
        intSwitchCompatListener();
    }

    private void errorHandlingVibration() {

        // Same rollback as errorHandlingSound, for the vibration switch and key.
        Log.e(TAG, "_log : errorHandlingVibration");
        disableSwitchCompatListener();
        mScVibration.setChecked(!PrefManager.getSharePref().getABoolean("vibration", false));
        PrefManager.getSharePref().saveABoolean("vibration", !PrefManager.getSharePref().getABoolean("vibration", false));
        intSwitchCompatListener();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The new value is saved before the server call, so the error paths can find it and
            // undo it.
            mIsChecked = isChecked;
            // Any button other than the sound switch is taken as vibration here.
            mAction = (buttonView == mScSound) ? "action_sound" : "action_vibration";

            if (buttonView == mScSound) {

                Log.e(TAG, "_log : checkedChangeListener : mScSound : " + isChecked);
                PrefManager.getSharePref().saveABoolean("sound", mIsChecked);
                // The action string passes through token validation and comes back in
                // onValidAccessToken or onNoInternet.
                mProfileSettingsPresenter.isValidToken("action_sound");

            } else if (buttonView == mScVibration) {

                Log.e(TAG, "_log : checkedChangeListener : mScVibration : " + isChecked);
                PrefManager.getSharePref().saveABoolean("vibration", mIsChecked);
                mProfileSettingsPresenter.isValidToken("action_vibration");
            }
        }
    };

    @Override
    public void onNoInternet(String action) {

        /*
        Error handling switch case
         */
        if (action.equalsIgnoreCase("action_sound")) {
            errorHandlingSound();
        } else if (action.equalsIgnoreCase("action_vibration")) {
            errorHandlingVibration();
        }
        Utils.showShortToast(mContext, getString(R.string.msg_no_internet));
    }

    @Override
    public void onConnectedToInternet() {
    }

    @Override
    public void onShowProgress(String action) {

    }

    @Override
    public void onHideProgress() {

    }

    @Override
    public void onValidAccessToken(String action) {

        // The server receives all four settings together. Each comes from prefs, with defaults
        // sound false, vibration false, searchable false
        // and cli true.
        if (action.equalsIgnoreCase("action_sound")) {

            mProfileSettingsPresenter.setProfileSettings(
                    PrefManager.getSharePref().getAString("pk4", null),
                    PrefManager.getSharePref().getABoolean("sound", false),
                    PrefManager.getSharePref().getABoolean("vibration", false),
                    PrefManager.getSharePref().getABoolean("searchable", false),
                    PrefManager.getSharePref().getABoolean("cli", true),
                    "action_sound");

        } else if (action.equalsIgnoreCase("action_vibration")) {

            mProfileSettingsPresenter.setProfileSettings(
                    PrefManager.getSharePref().getAString("pk4", null),
                    PrefManager.getSharePref().getABoolean("sound", false),
                    PrefManager.getSharePref().getABoolean("vibration", false),
                    PrefManager.getSharePref().getABoolean("searchable", false),
                    PrefManager.getSharePref().getABoolean("cli", true),
                    "action_vibration");
        }
    }

    @Override
    public void onAuthenticationFailed() {

        /*
        Error handling switch case
         */
        if (mAction.equalsIgnoreCase("action_sound")) {
            errorHandlingSound();
        } else if (mAction.equalsIgnoreCase("action_vibration")) {
            errorHandlingVibration();
        }

        /*
        user must have been logged out
        */
        LogoutHandler logoutHandler = new LogoutHandler(this);
        logoutHandler.makeLogout();
    }

    @Override
    public void onAuthenticationError() {

        /*
        Error handling switch case
         */
        if (mAction.equalsIgnoreCase("action_sound")) {
            errorHandlingSound();
        } else if (mAction.equalsIgnoreCase("action_vibration")) {
            errorHandlingVibration();
        }
        Utils.showShortToast(mContext, getString(R.string.error_something_wrong));
    }

    @Override
    public void onSSlHandshakeException() {

        /*
        Error handling switch case
         */
        if (mAction.equalsIgnoreCase("action_sound")) {
            errorHandlingSound();
        } else if (mAction.equalsIgnoreCase("action_vibration")) {
            errorHandlingVibration();
        }
        Utils.showDateTimeSettingsAlert(this);
    }

    @Override
    public void onProfileSettingsSuccess(String message) {
        // On success the stored value already matches the switch, so only the message is shown.
        Utils.showShortToast(mContext, message);
    }

    @Override
    public void onSoundSettingsError(String message) {
        Log.e(TAG, "_log : onSoundError : mScSound : " + PrefManager.getSharePref().getABoolean("sound", false)
                + " || mScVibration : " + PrefManager.getSharePref().getABoolean("vibration", false));
        // The server refused the sound change, so it is rolled back.
        errorHandlingSound();
        Utils.showShortToast(mContext, message);
    }

    @Override
    public void onVibrationSettingsError(String message) {
        Log.e(TAG, "_log : onVibrationError : mScSound : " + PrefManager.getSharePref().getABoolean("sound", false)
                + " || mScVibration : " + PrefManager.getSharePref().getABoolean("vibration", false));
        // The server refused the vibration change, so it is rolled back.
        errorHandlingVibration();
        Utils.showShortToast(mContext, message);
    }

    @Override
    public void onSearchableSettingsError(String message) {

    }

    @Override
    public void onCliSettingsError(String message) {

    }
}
