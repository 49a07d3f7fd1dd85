/*
 * Shows two privacy switches, search visibility and caller ID visibility, backed by the shared
 * preference keys "searchable" and "cli", plus a row that opens the privacy policy page. Each
 * toggle saves the new value at once, records which setting changed, and asks the presenter to
 * check the access token. The presenter then calls onValidAccessToken, which sends the full
 * settings set: stored sound and vibration, the other switch's stored value, and the toggled
 * value. Any error callback flips both the switch and its stored value back, with listeners
 * detached so the revert sends no new request.
 */
package com.norrador.ggtalk.more.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.more.implementation.ProfileSettingsImplementation;
import com.norrador.ggtalk.more.interfaces.ProfileSettingsViewInterface;
import com.norrador.ggtalk.more.presenter.ProfileSettingsPresenter;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AppConfig;
import com.norrador.ggtalk.utility.LogoutHandler;
import com.norrador.ggtalk.utility.Utils;

public class PrivacySettingsActivity extends BaseActivity implements View.OnClickListener, ProfileSettingsViewInterface {
    private String TAG = PrivacySettingsActivity.class.getSimpleName();
    private Context mContext;
    private RelativeLayout mRlPrivacyPolicy;
    private SwitchCompat mScSearchVisibility, mScCallerIdVisibility;
    private Toolbar mToolbar;
    private ProfileSettingsPresenter mProfileSettingsPresenter;
    private boolean mIsSearchable;
    private boolean mIsCallerIdVisible;
    /**
     * Set by each listener, false for search and true for caller ID, so the generic error
     * callbacks know which switch to revert.
     */
    private boolean mIsCliAction;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_settings);
        setupToolbar();
        init();
        // Listeners are detached while the stored values are applied. Otherwise a setChecked that
        // changes state would fire a listener and call the presenter before initPresenter has
        // created it.
        disableSwitchCompatListener();
        retrieveUserNotificationSettingsInfo();
        intSwitchCompatListener();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mProfileSettingsPresenter.destroy();
    }

    private void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.msg_privacy_settings));
    }

    private void init() {
        mContext = this;
        mRlPrivacyPolicy = findViewById(R.id.rl_privacy_policy_settings);
        mScSearchVisibility = findViewById(R.id.switch_search_visibility);
        mScCallerIdVisibility = findViewById(R.id.switch_caller_id_visibility);
        mRlPrivacyPolicy.setOnClickListener(this);

    }

    private void disableSwitchCompatListener() {
        mScSearchVisibility.setOnCheckedChangeListener(null);
        mScCallerIdVisibility.setOnCheckedChangeListener(null);
    }

    private void retrieveUserNotificationSettingsInfo() {
        mScSearchVisibility.setChecked(PrefManager.getSharePref().getABoolean("searchable", false));
        // Caller ID defaults to visible (true) and search to hidden (false); revertSwitch relies
        // on these same defaults.
        mScCallerIdVisibility.setChecked(PrefManager.getSharePref().getABoolean("cli", true));
        Log.e(TAG, "_log : retrieveUserNotificationSettingsInfo : mScSearchVisibility : " + PrefManager.getSharePref().getABoolean("searchable", false));
    }

    private void intSwitchCompatListener() {
        mScSearchVisibility.setOnCheckedChangeListener(mSearchCheckedChangeListener);
        mScCallerIdVisibility.setOnCheckedChangeListener(mCliCheckedChangeListener);
    }

    private void initPresenter() {
        mProfileSettingsPresenter = new ProfileSettingsPresenter(mContext, this, new ProfileSettingsImplementation());
    }

    /**
     * The listeners save the new value before any request is made, so this inverts the stored
     * value of the setting that was toggled last, "searchable" or "cli".
     */
    private void errorHandling() {
        revertSwitch(mIsCliAction);
    }

    /**
     * Inverts whatever is stored for the chosen key and mirrors it on the switch. The default
     * passed to getABoolean is the cli flag itself, which matches the defaults used on load. For
     * example, turning search on stores true; on error the switch is set unchecked and false is
     * saved.
     */
    private void revertSwitch(boolean cli) {
        Log.e(TAG, "_log : errorHandling");
        String key = cli ? "cli" : "searchable";
        SwitchCompat switchCompat = cli ? mScCallerIdVisibility : mScSearchVisibility;
        disableSwitchCompatListener();
        switchCompat.setChecked(!PrefManager.getSharePref().getABoolean(key, cli));
        // The stored value is unchanged until this save, so this line writes the same inverse that
        // was just shown on the switch.
        PrefManager.getSharePref().saveABoolean(key, !PrefManager.getSharePref().getABoolean(key, cli));
        intSwitchCompatListener();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Opens WebViewActivity with the page title and AppConfig.PRIVACY_URL as the "title" and
        // "url" extras.
        if (v.getId() == R.id.rl_privacy_policy_settings) {
            Intent intent = new Intent(PrivacySettingsActivity.this, WebViewActivity.class);
            intent.putExtra("title", getString(R.string.msg_privacy_policy));
            intent.putExtra("url", AppConfig.PRIVACY_URL);
            startActivity(intent);
        }
    }

    @Override
    public void onNoInternet(String message) {
        errorHandling();
        Utils.showShortToast(mContext, getString(R.string.msg_no_internet));
    }

    @Override
    public void onConnectedToInternet() {

    }

    @Override
    public void onShowProgress(String message) {

    }

    @Override
    public void onHideProgress() {

    }

    @Override
    public void onValidAccessToken(String option) {
        // The option string must match what the listener passed to isValidToken; any other option
        // sends nothing.
        if (option.equalsIgnoreCase("action_searchable")) {
            // The toggled value comes from the field, and the rest from preferences, so one
            // request always carries the complete settings set.
            mProfileSettingsPresenter.setProfileSettings(PrefManager.getSharePref().getAString("pk4", null),
                    PrefManager.getSharePref().getABoolean("sound", false), PrefManager.getSharePref().getABoolean("vibration", false),
                    mIsSearchable, PrefManager.getSharePref().getABoolean("cli", true), "action_searchable");
        } else if (option.equalsIgnoreCase("action_cli")) {
            mProfileSettingsPresenter.setProfileSettings(PrefManager.getSharePref().getAString("pk4", null),
                    PrefManager.getSharePref().getABoolean("sound", false), PrefManager.getSharePref().getABoolean("vibration", false),
                    PrefManager.getSharePref().getABoolean("searchable", false), mIsCallerIdVisible, "action_cli");
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // The toggle is rolled back before logging out, so the stored preference does not keep the
        // unsent value.
        errorHandling();
        LogoutHandler logoutHandler = new LogoutHandler(PrivacySettingsActivity.this);
        logoutHandler.makeLogout();
    }

    @Override
    public void onAuthenticationError() {
        errorHandling();
        Utils.showShortToast(mContext, getString(R.string.error_something_wrong));
    }

    @Override
    public void onSSlHandshakeException() {
        errorHandling();
        Utils.showDateTimeSettingsAlert(this);
    }

    CompoundButton.OnCheckedChangeListener mSearchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Acts only for the search switch; the new value is saved before the request, and
            // errors undo it.
            if (buttonView == mScSearchVisibility) {
                Log.e(TAG, "_log : checkedChangeListener : mScSearchVisibility : " + isChecked);
                mIsSearchable = isChecked;
                mIsCliAction = false;
                PrefManager.getSharePref().saveABoolean("searchable", mIsSearchable);
                mProfileSettingsPresenter.isValidToken("action_searchable");
            }
        }
    };
    CompoundButton.OnCheckedChangeListener mCliCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mIsCallerIdVisible = isChecked;
            // Marks the caller ID switch as the last change, so errorHandling reverts "cli".
            mIsCliAction = true;
            PrefManager.getSharePref().saveABoolean("cli", mIsCallerIdVisible);
            mProfileSettingsPresenter.isValidToken("action_cli");

        }
    };


    @Override
    public void onSoundSettingsError(String message) {

    }

    @Override
    public void onVibrationSettingsError(String message) {

    }

    /**
     * This specific error callback names its switch explicitly instead of using mIsCliAction.
     */
    @Override
    public void onSearchableSettingsError(String message) {
        Log.e(TAG, "_log : onSearchableError : mScSearchVisibility : " + PrefManager.getSharePref().getABoolean("searchable", false));
        revertSwitch(false);
        Utils.showShortToast(mContext, message);
    }

    @Override
    public void onCliSettingsError(String message) {
        revertSwitch(true);
        Utils.showShortToast(mContext, message);
    }

    /**
     * Only a toast is shown on success, because the listener already saved the value.
     */
    @Override
    public void onProfileSettingsSuccess(String message) {
        Utils.showShortToast(mContext, message);
    }

}
