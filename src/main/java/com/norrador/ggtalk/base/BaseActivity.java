/*
 * Base activity that keeps every screen on the default EventBus from create to destroy and tracks
 * whether it is resumed. After each resume it may offer an app update dialog or a Play services
 * error dialog. isActivityReady gates each dialog: the screen must be resumed, not a call screen,
 * and not a busy login screen. The flow goes from checkPlayServiceAndLoadRemoteConfig to one of
 * three results: the update dialog when config is loaded, the Play services error dialog, or an
 * AppConfig fetch that answers through onRemoteConfigFetched. A BusModelCheckUpdate event re-runs
 * the update check.
 */
package com.norrador.ggtalk.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.call.view.activity.IncomingCallScreenActivity;
import com.norrador.ggtalk.keypad.view.CallScreenActivity;
import com.norrador.ggtalk.more.utils.LocalityContextWrapper;
import com.norrador.ggtalk.sso.view.LoginActivity;
import com.norrador.ggtalk.utility.AppConfig;
import com.norrador.ggtalk.utility.DialogUtil;
import com.norrador.ggtalk.utility.Utils;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseActivity extends AppCompatActivity implements AppConfig.OnRemoteConfigFetchedListener {

    /**
     * Starts true, goes true in onResume and false in onPause; isActivityReady reads it so no
     * dialog opens on a paused screen.
     */
    public boolean isResumed = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered by each activity created; released in onDestroy only once the App's activity
        // stack reports fewer than one entry.
        App.getInstance().registerConnectivityChangeReceiver();
        registerEventBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs on every resume, so a dialog skipped while the screen was busy or paused is offered
        // again when the user returns.
        checkPlayServiceAndLoadRemoteConfig();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the whole activity, resources included, works
        // through the wrapped context.
        super.attachBaseContext(LocalityContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        Utils.hideKeyboard(this);
        super.onDestroy();

        // The shared connectivity and download receivers stay registered while any activity
        // remains in the stack.
        if(App.getInstance().getActivityStack().size() < 1){
            App.getInstance().unRegisterConnectivityChangeReceiver();
            App.getInstance().unRegisterDownloadReceiver();
        }
        // Pairs with registerEventBus in onCreate; the isRegistered checks keep both calls from
        // failing when repeated.
        unregisterEventBus();
    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        // When hideKeyboard reports it closed the keyboard, this press is consumed, and a second
        // press is needed to go back.
        if(Utils.hideKeyboard(this))
            return;
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Subscribe
    public void onUpdateNeeded(final BusModelCheckUpdate busModelCheckUpdate) {
        // EventBus delivers on the posting thread by default, so the dialog work is moved to the
        // main thread first.
        runOnUiThread(() -> {
            if (busModelCheckUpdate != null) {
                showUpdateDialogIfNeeded();
            }
        });
    }

    private boolean isActivityReady() {
        LoginActivity loginActivity = this instanceof LoginActivity ? (LoginActivity) this : null;

        // Example: LoginActivity, resumed, loader VISIBLE gives isLoginBusy true, so the method
        // returns false and no dialog opens.
        boolean isCallActive = (this instanceof CallScreenActivity) || (this instanceof IncomingCallScreenActivity);
        // The login screen is busy while it is logged in or its loader is still showing
        boolean isLoginBusy = loginActivity != null && (loginActivity.isLoggedIn() || loginActivity.ggDotsLoader.getVisibility() != View.GONE);

        return isResumed && !isLoginBusy && !isCallActive;
    }


    public void checkPlayServiceAndLoadRemoteConfig() {
        if (!isActivityReady()) {
            return;
        }
        // Config already loaded: go straight to the update check; otherwise Play services must be
        // current before fetching config, whose result arrives in onRemoteConfigFetched.
        if (AppConfig.getInstance().isLoaded()) {
            showUpdateDialogIfNeeded();
        } else if (!Utils.isPlayServiceUpdated()) {
            showPlayServicesErrorDialog();
        } else {
            AppConfig.getInstance().check(this);
        }
    }

    public void showPlayServicesErrorDialog() {
        if (!isActivityReady()) {
            return;
        }
        int resultCode = Utils.getPlayServicesResultCode();
        GoogleApiAvailabilityLight googleApiAvailabilityLight = GoogleApiAvailabilityLight.getInstance();
        // An error the user cannot fix gets only a long toast, since no dialog could help.
        if (!googleApiAvailabilityLight.isUserResolvableError(resultCode)) {
            Utils.showLongToast(this, getString(R.string.toast_play_service_error));
            return;
        }
        Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 0);
        // The null and isShowing checks keep repeated resumes from stacking a second error dialog.
        if (errorDialog != null && !errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    private void showUpdateDialogIfNeeded() {
        // All three must hold: a ready screen, the App's show flag, and the static
        // IS_UPDATE_NEEDED from remote config.
        if (isActivityReady() && App.getInstance().isShowUpdateDialog() && AppConfig.IS_UPDATE_NEEDED) {
            DialogUtil.showAppUpdateDialog(getSupportFragmentManager());
        }
    }

    @Override
    public void onRemoteConfigFetched(boolean success) {
        // A failed fetch shows nothing; config stays unloaded, so the next resume fetches again.
        if (success) {
            showUpdateDialogIfNeeded();
        }
    }
}
