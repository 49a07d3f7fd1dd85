/*
 * Application subclass that sets up process-wide services at startup and exposes itself through
 * getInstance. onCreate sets the static instance first. It then creates the receivers, starts
 * activity tracking and opens the databases, and finally runs the TrueTime, version, remote
 * config, Sinch, AccountKit, referral and Fresco setup in that order. As its own
 * ActivityLifecycleCallbacks it keeps a stack of live activities and a weak reference to the
 * resumed one. On each resume it checks whether a logout redirect is needed, and it closes the
 * Realm UI instance once the last activity is destroyed. It also owns the single SinchClient, the
 * connectivity and download receivers, and a few flags shared across screens.
 */
package com.norrador.ggtalk.base;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.accountkit.AccountKit;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.norrador.ggtalk.asynctasks.GetTimeTask;
import com.norrador.ggtalk.asynctasks.InternetCheckerTask;
import com.norrador.ggtalk.call.presenter.MyCallClientListener;
import com.norrador.ggtalk.call.presenter.MySinchClientListener;
import com.norrador.ggtalk.chat.listener.BaseClientListener;
import com.norrador.ggtalk.database.config.DBHandler;
import com.norrador.ggtalk.database.config.RealmDBHandler;
import com.norrador.ggtalk.receivers.ConnectionChangeReceiver;
import com.norrador.ggtalk.receivers.DownloadReceiver;
import com.norrador.ggtalk.sso.view.LoginActivity;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AppConfig;
import com.norrador.ggtalk.utility.AuthConstants;
import com.norrador.ggtalk.utility.DirectoryManager;
import com.norrador.ggtalk.utility.Utils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.instacart.library.truetime.TrueTime;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.video.VideoScalingType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class App extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "App";
    /**
     * Assigned in onCreate; getInstance returns null to any caller that runs before that.
     */
    private static App instance;
    /**
     * Set after initSinchClient succeeds and cleared by relayPayload, so at most one push payload
     * is relayed per successful init.
     */
    private boolean isSinchClientOn;
    private SinchClient mSinchClient;

    /**
     * Weak, so keeping the resumed activity here does not keep it alive; null until the first
     * resume.
     */
    private WeakReference<Activity> mCurrentActivity = null;
    private ConnectionChangeReceiver mConnectionChangeReceiver;
    /**
     * Returned by getDownloadReferanceIds as the live list rather than a copy, so changes made by
     * any caller are visible to all.
     */
    private ArrayList<Long> downloadReferanceIds;
    private DownloadReceiver mDownloadReceiver;

    /**
     * Activities in creation order: pushed on create and removed on destroy, so the top is the
     * most recently created live activity, not necessarily the visible one.
     */
    private Stack<Activity> activityStack;

    private FirebaseRemoteConfig remoteConfig;

    private boolean splashVisited;

    private boolean showUpdateDialog;

    public static synchronized App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        // Assigned before the setup calls below, because they and the tasks they start call
        // App.getInstance().
        instance = this;

        downloadReferanceIds = new ArrayList<>();
        mConnectionChangeReceiver = new ConnectionChangeReceiver();
        mDownloadReceiver = new DownloadReceiver();

        // Registered before any activity can be created; activityStack is assigned a few lines
        // later but still within onCreate, before the first callback fires.
        this.registerActivityLifecycleCallbacks(this);

        activityStack = new Stack<>();

        DBHandler.getInstance();
        RealmDBHandler.getInstance().init(this);

        // Here we initialize TrueTime.
        initTrueTime();
        // Runs before initRemoteConfig because the current_version default is read from
        // AppConfig.VERSION_CODE, which this sets.
        setAppVersion();
        initRemoteConfig();

        // Returns early on a fresh install, when the prefs hold no pk4 key or an empty pk3.
        initSinchClient();

        initFacebookEventLogger();

        resetReferralPreference();

        initFresco();
    }

    private void initFresco() {
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPath(DirectoryManager.getBaseImageDirectory())
                .build();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                .setResizeAndRotateEnabledForNetwork(true)
                .setDiskCacheEnabled(true)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(this, config);
    }

    /**
     * Chains two tasks: InternetCheckerTask reports a status, and GetTimeTask runs only for
     * AuthConstants.CONNECTED while TrueTime is not yet initialized. Any other status does
     * nothing, and no retry is scheduled here.
     */
    public void initTrueTime() {

        new InternetCheckerTask(status -> {
            if(status == AuthConstants.CONNECTED) {
                if(!TrueTime.isInitialized()) {
                    new GetTimeTask().execute();
                }
            }
        }).execute();
    }

    private void initFacebookEventLogger() {
        AccountKit.initialize(this, null /* AccountKitInitializationCallback */);
        AppEventsLogger.activateApp(this);
    }

    public void initRemoteConfig() {
        // Without up-to-date Play Services, remoteConfig stays null and getRemoteConfig returns
        // null, so callers need to check for null.
        if(!Utils.isPlayServiceUpdated()){return;}
        FirebaseApp.initializeApp(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();
        remoteConfig.setConfigSettings(configSettings);

        // Values returned for keys that have no activated fetched value; current_version takes the
        // installed version code, force_update_version is 0 and most strings are empty.
        Map<String, Object> remoteConfigDefaults = new HashMap<>();
        remoteConfigDefaults.put("current_version", AppConfig.VERSION_CODE);
        remoteConfigDefaults.put("app_store_url", "https://play.google.com/store/apps/details?id=com.norrador.ggfone");
        remoteConfigDefaults.put("private_rsa_key", "");
        remoteConfigDefaults.put("rsa_algorithm", "");
        remoteConfigDefaults.put("force_update_version", 0);
        remoteConfigDefaults.put("privacy_url", "");
        remoteConfigDefaults.put("help_url", "");
        remoteConfigDefaults.put("about_url", "");
        remoteConfigDefaults.put("terms_and_condition_url", "");
        remoteConfigDefaults.put("credit_transfer_rules_url", "");
        remoteConfigDefaults.put("ad_app_id", "");
        remoteConfigDefaults.put("banner_ad_unit_id", "");
        remoteConfigDefaults.put("interstitial_ad_unit_id", "");
        remoteConfigDefaults.put("reward_video_ad_unit_id", "");

        remoteConfigDefaults.put("banner_ad_unit_id_call", "");
        remoteConfigDefaults.put("interstitial_ad_unit_id_call", "");
        remoteConfigDefaults.put("reward_video_ad_unit_id_watch", "");
        remoteConfigDefaults.put("offerwall_app_id", "");

        remoteConfigDefaults.put("share_url", "");
        remoteConfig.setDefaults(remoteConfigDefaults);
    }

    private void setAppVersion() {
        try {
            // If the package lookup fails, AppConfig.VERSION_CODE keeps whatever value it already
            // had.
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            AppConfig.VERSION_CODE= versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null before the first resume, after a pause cleared it, and after the referenced
     * activity has been garbage-collected.
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = new WeakReference<>(mCurrentActivity);
    }

    /**
     * Clears only when the paused activity is the current one, so a late pause cannot wipe a newer
     * reference; setCurrentActivity(null) wraps null, which getCurrentActivity also reports as
     * null.
     */
    private void clearActivityReferences(Activity activity) {
        if (activity.equals(getCurrentActivity())) {
            setCurrentActivity(null);
        }
    }


    private void checkIsLoggedOut(Activity activity) {
        try {
            // Redirects when pk19 is true but the pk4 key has been removed; for example, pk19 true
            // with no pk4 sends any non-login screen to LoginActivity with logout set to true.
            if (PrefManager.getSharePref().getABoolean("pk19", false) && !PrefManager.getSharePref().hasThisKey("pk4")) {
                // On the login screen it shows the alert instead of relaunching, since relaunching
                // would resume it and trigger this check again.
                if (activity instanceof LoginActivity) {
                    Utils.showNotificationLogoutAlert(activity);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    // NEW_TASK is required because startActivity is called on the Application
                    // context; CLEAR_TASK drops the existing back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("logout", true);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activityStack.push(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every resume re-runs the logout check, so it is evaluated again whenever any screen
        // comes back to the front.
        setCurrentActivity(activity);
        checkIsLoggedOut(activity);

    }

    @Override
    public void onActivityPaused(Activity activity) {
        clearActivityReferences(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Uses remove, not pop, because activities can be destroyed in any order; the Realm UI
        // instance is closed only when the stack becomes empty.
        activityStack.remove(activity);
        if (activityStack == null || activityStack.isEmpty()) {
            RealmDBHandler.getInstance().closeUIDBInstance();
        }
    }

    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    /**
     * Returns the same element as peek, but gives null instead of throwing when the stack is
     * empty.
     */
    public Activity getLastActivity() {

        if (activityStack == null || activityStack.empty()) {
            return null;
        } else {
            return activityStack.get(activityStack.size() - 1);
        }
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public boolean isSplashVisited() {
        return splashVisited;
    }

    public void setSplashVisited(boolean splashVisited) {
        this.splashVisited = splashVisited;
    }

    public boolean isShowUpdateDialog() {
        return showUpdateDialog;
    }

    public void setShowUpdateDialog(boolean showUpdateDialog) {
        this.showUpdateDialog = showUpdateDialog;
    }

    /**
     * Three early exits leave any existing client untouched: outdated Play Services, no pk4 key,
     * or an empty user name in pk3.
     */
    public void initSinchClient() {
        Log.i(TAG, "initSinchClient() called");
        if(!Utils.isPlayServiceUpdated()){return;}
        if(!PrefManager.getSharePref().hasThisKey("pk4")){
         return;
        }
        String userName = PrefManager.getSharePref().getAString("pk3", "");
        if (TextUtils.isEmpty(userName)) {
            Log.e(TAG, "No userName to initiate Sinch");
            return;
        }
        try {
            // Rebuilds the client when none exists or the user name in pk3 differs from the
            // client's user id; an existing client for the same user is only restarted if it is
            // stopped.
            if (mSinchClient == null || !mSinchClient.getLocalUserId().equals(userName)) {
                Log.e(TAG, "Initiating Sinch, Reason: " + (mSinchClient == null ? "Sinch is Null" : (mSinchClient.getLocalUserId() + " userId changed to new " + userName)));

                // Built from pk8 and pk9 as the application key and secret, against the sandbox
                // environment host.
                mSinchClient = Sinch.getSinchClientBuilder()
                        .context(App.getInstance())
                        .userId(userName)
                        .applicationKey(PrefManager.getSharePref().getAString("pk8", ""))
                        .applicationSecret(PrefManager.getSharePref().getAString("pk9", ""))
                        .environmentHost("sandbox.sinch.com")
                        .build();

                mSinchClient.setSupportCalling(true);
                mSinchClient.setSupportMessaging(true);
                mSinchClient.setSupportManagedPush(true);
                mSinchClient.startListeningOnActiveConnection();
                mSinchClient.addSinchClientListener(new MySinchClientListener());
                mSinchClient.getCallClient().setRespectNativeCalls(true);
                mSinchClient.getCallClient().addCallClientListener(new MyCallClientListener(App.getInstance()));
                mSinchClient.getVideoController().setResizeBehaviour(VideoScalingType.ASPECT_FILL);
                mSinchClient.start();
                mSinchClient.getMessageClient().addMessageClientListener(BaseClientListener.getListener());
            } else if (!mSinchClient.isStarted()) {
                mSinchClient.start();
                mSinchClient.getMessageClient().addMessageClientListener(BaseClientListener.getListener());
            }
            Log.w(TAG, "initSinchClient() started");
            // Also reached when the client already existed for the same user and was already
            // started, with neither branch taken.
            isSinchClientOn = true;
        } catch (Exception e) {
            // Any failure while building or starting discards the client, so isSinchStarted then
            // returns false and getSinchClient returns null.
            mSinchClient = null;
            e.printStackTrace();
        }
    }

    public boolean isSinchStarted() {
        return mSinchClient != null && mSinchClient.isStarted();
    }

    /**
     * Forwards the payload only if a successful init happened since the last relay; the flag is
     * cleared even when nothing was forwarded.
     */
    public void relayPayload(Map pushPayload) {
        if (mSinchClient != null && isSinchClientOn) {
            mSinchClient.relayRemotePushNotificationPayload(pushPayload);
        }
        isSinchClientOn = false;
    }

    /**
     * The client reference is kept after termination, and any exception while tearing it down is
     * only printed.
     */
    public void logOutFromSinch() {
        Log.e(TAG, "logOutFromSinch() called");
        if (mSinchClient != null) {
            try {
                mSinchClient.getMessageClient().removeMessageClientListener(BaseClientListener.getListener());
                mSinchClient.unregisterManagedPush();
                mSinchClient.terminateGracefully();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public SinchClient getSinchClient() {
        return mSinchClient;
    }

    /**
     * Registers through the receiver's own helper with the application context, so the
     * registration is not tied to any single activity.
     */
    public void registerConnectivityChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mConnectionChangeReceiver.registerReceiver(getApplicationContext(), intentFilter);
    }

    public void unRegisterConnectivityChangeReceiver() {
        mConnectionChangeReceiver.unRegisterReceiver(getApplicationContext());
    }

    public void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        mDownloadReceiver.registerReceiver(getApplicationContext(), intentFilter);
    }

    public void unRegisterDownloadReceiver() {
        mDownloadReceiver.unRegisterReceiver(getApplicationContext());
    }

    public ArrayList<Long> getDownloadReferanceIds() {
        return downloadReferanceIds;
    }

    /**
     * Runs on every process start and removes referral_code and referral_contacts whenever
     * Utils.isRequestForReferral returns true.
     */
    private void resetReferralPreference(){
        if(Utils.isRequestForReferral()){
            PrefManager.getSharePref().removeAKey("referral_code");
            PrefManager.getSharePref().removeAKey("referral_contacts");
            Log.d(TAG,"Referral_Data_Cleared");
        }
    }
}
