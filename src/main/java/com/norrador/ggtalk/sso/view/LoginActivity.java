/*
 * Runs the app's launch flow. During an ongoing call it forwards straight to a call screen.
 * Otherwise it holds a splash until country-code data has loaded, then opens the landing screen if
 * an access token is stored, or shows the phone-login button. Tapping the button, after an SMS
 * permission step when needed, opens Account Kit phone login; the authorization code it returns
 * goes to LoginPresenter, whose success or failure callback lands back here. isDataLoaded and the
 * Handler link the asynchronous country load to the polling splash runnable, and the one button is
 * enabled, disabled, shown or hidden at each step to block repeat launches.
 */
package com.norrador.ggtalk.sso.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.call.utils.SinchCallConfig;
import com.norrador.ggtalk.call.view.activity.IncomingCallScreenActivity;
import com.norrador.ggtalk.creditdetails.utils.CreditDialogUtil;
import com.norrador.ggtalk.keypad.model.Country;
import com.norrador.ggtalk.keypad.presenter.CountryCodeJsonLoader;
import com.norrador.ggtalk.keypad.view.CallScreenActivity;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.sso.model.LoginResponse;
import com.norrador.ggtalk.sso.presenter.LoginPresenter;
import com.norrador.ggtalk.store.PrefKey;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AppConfig;
import com.norrador.ggtalk.utility.PermissionManager;
import com.mmbarno.dotsloader.DotsLoader;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginPresenter.LoginListener {

    /**
     * Request code for the Account Kit activity; onActivityResult ignores results that carry any
     * other code.
     */
    public static final int APP_REQUEST_CODE = 99;
    /**
     * Set by loadCountryData, either at once when the loader already holds data or later from its
     * completion callback; the splash runnable polls it.
     */
    private boolean isDataLoaded;
    private TextView tvLogin;
    /**
     * Null until initView runs, so it stays null when onCreate hands off to a call screen; onStop
     * checks for that.
     */
    public DotsLoader ggDotsLoader;

    /**
     * Marks the splash as visited, then retries every 1000 ms until the country data is in.
     * Example: on first launch it first runs at 2000 ms; if loading ends at 2500 ms that check
     * fails, it reposts itself, and at 3000 ms it moves on.
     */
    private Runnable splashRunnable = new Runnable() {
        @Override
        public void run() {
            App.getInstance().setSplashVisited(true);
            if (isDataLoaded) {
                initiateLoginOrLaunchActivity();
            } else {
                handler.postDelayed(splashRunnable, 1000L);
            }
        }
    };
    /**
     * Created in the layout branch of onCreate; onDestroy removes splashRunnable from it so a
     * pending retry cannot fire after the activity is gone.
     */
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().setShowUpdateDialog(true);

        // During an ongoing call this activity only routes: no layout, handler or loader is
        // created.
        if (SinchCallConfig.getInstance().isCallProcessOnGoing()) {
            initCallScreen();
            return;
        }

        if (App.getInstance().isSplashVisited() && isLoggedIn() && isDataLoaded) {
            initiateLoginOrLaunchActivity();
        } else {
            setContentView(R.layout.activity_login);

            initView();
            loadCountryData();
            handler = new Handler();

            // Once the splash has been visited, the 2000 ms delay is skipped and the runnable is
            // posted to run on the next pass of the message loop.
            if (App.getInstance().isSplashVisited()) {
                handler.post(splashRunnable);
            } else {
                handler.postDelayed(splashRunnable, 2000L);
            }
        }


    }

    /**
     * Prefers the ringing incoming-call screen over the in-call screen, flags either with
     * come_from_background, and finishes so this activity is not left under the call.
     */
    private void initCallScreen() {
        if (SinchCallConfig.getInstance().isIncomingCallRinging()) {
            Intent intent = new Intent(this, IncomingCallScreenActivity.class);
            intent.putExtra("come_from_background", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CallScreenActivity.class);
            intent.putExtra("come_from_background", true);
            startActivity(intent);
        }

        finish();
    }

    /**
     * Login state is only the presence of the ACCESS_TOKEN key, whatever its stored value;
     * removing that key or clearing all preferences makes this false.
     */
    public boolean isLoggedIn() {
        return PrefManager.getSharePref().hasThisKey(PrefKey.ACCESS_TOKEN);
    }

    private void initView() {
        tvLogin = findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(this);
        ggDotsLoader = findViewById(R.id.gg_dots_loader);
    }

    /**
     * Skips the async load when the loader already reports its data, so isDataLoaded is true
     * before the splash runnable first runs.
     */
    private void loadCountryData() {
        isDataLoaded = CountryCodeJsonLoader.getInstance().isLoaded();
        if (isDataLoaded) {
            return;
        }
        CountryCodeJsonLoader.getInstance().loadAsync(new CountryCodeJsonLoader.CountryLoadFinishListener() {
            @Override
            public void onLoadFinished(ArrayList<Country> countries) {
                isDataLoaded = true;
            }
        });
    }

    /**
     * The not-logged-in branch hides the loader and reveals an enabled login button with a
     * fade-in, then runs BaseActivity's Play services and remote-config check.
     */
    private void initiateLoginOrLaunchActivity() {
        if (isLoggedIn()) {
            startActivity(new Intent(this, LandingActivity.class));
            finish();
        } else {
            hideLoginProgress();
            enablePhoneLoginBtn();
            showPhoneLoginBtn();
            checkPlayServiceAndLoadRemoteConfig();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers the call-screen path, where initView never ran.
        if (ggDotsLoader != null) {
            hideLoginProgress();
        }
    }

    @Override
    protected void onDestroy() {
        // The handler is null when onCreate returned early or skipped the splash.
        if (handler != null) {
            handler.removeCallbacks(splashRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored once a token is stored.
        if (view.getId() == R.id.tv_login && !isLoggedIn()) {
            // The permission is requested only when it is missing and no rationale is due; in
            // every other case, including missing with a rationale due, login starts at once.
            // After a request, onRequestPermissionsResult continues the login.
            if (!PermissionManager.hasSMSPermission(this)
                    && !PermissionManager.shouldRequestSMSPermissionRationale(this, null)) {
                PermissionManager.requestForSMSPermission(this, null, false);
            } else {
                // Disabling first stops a second tap from launching Account Kit twice; each
                // failure path below re-enables the button.
                disablePhoneLoginBtn();
                phoneLogin();
            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == APP_REQUEST_CODE) {
            // A null intent, a missing result, an error or a cancel each just re-enable the button
            // so the user can try again.
            if (data == null) {
                enablePhoneLoginBtn();
                return;
            }
            AccountKitLoginResult loginResult = data.getParcelableExtra(AccountKitLoginResult.RESULT_KEY);
            if (loginResult == null) {
                enablePhoneLoginBtn();
            } else if (loginResult.getError() != null) {
                enablePhoneLoginBtn();
            } else if (loginResult.wasCancelled()) {
                enablePhoneLoginBtn();
            } else {
                // On success the button is hidden and the loader shown while the server exchange
                // runs; onSuccess or onFailure ends that state.
                hidePhoneLoginBtn();
                showLoginProgress();
                requestServerLogin(loginResult.getAuthorizationCode());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On the SMS permission request code, login continues without reading grantResults.
        if (requestCode == PermissionManager.SMS_PERMISSION_REQUEST_CODE) {
            disablePhoneLoginBtn();
            phoneLogin();
        }
    }

    private void showLoginProgress() {
        ggDotsLoader.setVisibility(View.VISIBLE);
    }

    private void hideLoginProgress() {
        ggDotsLoader.setVisibility(View.GONE);
    }

    public void showPhoneLoginBtn() {
        tvLogin.setVisibility(View.VISIBLE);
        tvLogin.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
    }

    public void hidePhoneLoginBtn() {
        tvLogin.setVisibility(View.INVISIBLE);
    }

    public void enablePhoneLoginBtn() {
        tvLogin.setEnabled(true);
    }

    public void disablePhoneLoginBtn() {
        tvLogin.setEnabled(false);
    }

    /**
     * Response type CODE makes Account Kit return an authorization code, which onActivityResult
     * reads and forwards to the server. Facebook and voice-call notifications are turned off, and
     * the custom UI manager applies AppLoginTheme and adds the header fragment.
     */
    private void phoneLogin() {
        final Intent intent = new Intent(getApplicationContext(), AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE,
                        AccountKitActivity.ResponseType.CODE);
        configurationBuilder.setFacebookNotificationsEnabled(false);
        configurationBuilder.setVoiceCallbackNotificationsEnabled(false);
        configurationBuilder.setUIManager(new MyAccountKitUIManager(R.style.AppLoginTheme));
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, APP_REQUEST_CODE);
    }

    private void requestServerLogin(String authorizationCode) {
        // Sends the code together with the build_type string and registers this activity as the
        // LoginListener for the reply.
        LoginPresenter.getInstance().login(authorizationCode, getString(R.string.build_type), this);
    }

    @Override
    public void onSuccess(LoginResponse loginResponse) {
        hidePhoneLoginBtn();
        // Requests an immediate remote-config fetch before routing. Routing then opens the landing
        // screen only if ACCESS_TOKEN is stored by now; otherwise the login button reappears.
        AppConfig.getInstance().setLoadProperty(AppConfig.FetchType.IMMEDIATE);
        initiateLoginOrLaunchActivity();
    }

    @Override
    public void onFailure() {
        // Returns the screen to its ready state, reversing the success path in onActivityResult,
        // and reports the failure in a snackbar.
        hideLoginProgress();
        enablePhoneLoginBtn();
        showPhoneLoginBtn();
        CreditDialogUtil.showSnackbar(this, R.string.failed_to_login);
    }
}
