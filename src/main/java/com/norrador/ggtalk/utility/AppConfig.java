/*
 * Holds app-wide settings from Firebase Remote Config in static fields, reached through a lazily
 * created singleton. Callers queue a listener with check(), which starts a background fetch unless
 * one is already running. On success the fetched values are activated, copied into the static
 * fields and compared with VERSION_CODE to set the update flags, and each queued listener gets the
 * result once and is then dropped. setLoadProperty() picks the cache mode for the next fetch, and
 * a successful fetch resets that mode to DEFAULT.
 */
package com.norrador.ggtalk.utility;

import android.support.annotation.NonNull;
import android.support.v4.util.ArraySet;

import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.base.BusModelCheckUpdate;
import com.norrador.ggtalk.store.PrefManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class AppConfig {
    /**
     * Created on the first getInstance() call; the synchronized method keeps it to a single
     * object.
     */
    private static AppConfig instance = null;
    /**
     * Not assigned in this class: the update checks compare against whatever value it holds when a
     * fetch succeeds, so while it is 0 any positive remote version marks an update as needed.
     */
    public static long VERSION_CODE;
    /**
     * Latest version read from current_version; for example 42 against a VERSION_CODE of 40 sets
     * IS_UPDATE_NEEDED.
     */
    private static long APP_STORE_VERSION_CODE;
    public static String APP_STORE_URL;
    /**
     * Builds whose VERSION_CODE is strictly below this value get IS_FORCE_UPDATE_NEEDED.
     */
    private static long FORCE_UPDATE_VERSION;
    /**
     * Both update flags stay false until a fetch succeeds, and they are recomputed on every
     * success.
     */
    public static boolean IS_UPDATE_NEEDED = false;
    public static boolean IS_FORCE_UPDATE_NEEDED = false;
    public static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.norrador.ggfone";
    /**
     * True after a successful fetch; set back to false by a failed fetch or by setLoadProperty().
     */
    private boolean loaded;
    //KEYS
    public static final String KEY_VERSION_CODE = "current_version";
    /**
     * Parameter names in Remote Config, each read once per successful fetch inside onSuccess.
     */
    public static final String KEY_APP_STORE_URL = "app_store_url";
    public static final String KEY_PRIVACY_URL = "privacy_url";
    public static final String KEY_ABOUT_URL = "about_url";
    public static final String KEY_HELP_URL = "help_url";
    public static final String KEY_TERMS_AND_CONDITION_URL = "terms_and_condition_url";
    public static final String KEY_CREDIT_TRANSFER_RULES_URL = "credit_transfer_rules_url";


    public static final String KEY_AD_APP_ID = "ad_app_id";
    public static final String KEY_BANNER_AD_ID = "banner_ad_unit_id";
    public static final String KEY_BANNER_AD_ID_CALL = "banner_ad_unit_id_call";

    public static final String KEY_VIDEO_AD_ID = "reward_video_ad_unit_id";
    public static final String KEY_VIDEO_AD_ID_WATCH = "reward_video_ad_unit_id_watch";

    public static final String KEY_INTERSTITIAL_AD_ID = "interstitial_ad_unit_id";
    public static final String KEY_INTERSTITIAL_AD_ID_CALL = "interstitial_ad_unit_id_call";


    public static final String KEY_OFFERWALL_APP_ID = "offerwall_app_id";

    public static final String KEY_APP_SHARE_URL = "share_url";

    public static final String KEY_FORCE_UPDATE_VERSION = "force_update_version";
    public static final String KEY_PRIVATE_KEY = "private_rsa_key";
    public static final String KEY_PRIVATE_ALGORITHM = "rsa_algorithm";

    /**
     * These fields stay null until the first successful fetch, then keep their last values through
     * later failures.
     */
    public static String ABOUT_URL;
    public static String HELP_URL;
    public static String TERMS_AND_CONDITION_URL;
    public static String CREDIT_TRANSFER_RULES_URL;
    public static String PRIVACY_URL;

    public static String AD_APP_ID;
    public static String BANNER_AD_ID;
    public static String INTERSTITIAL_AD_ID_CALL;
    public static String BANNER_AD_ID_CALL;
    public static String INTERSTITIAL_AD_ID;
    public static String REWARD_VIDEO_AD_ID;
    public static String REWARD_VIDEO_AD_ID_RESET;
    public static String OFFERWALL_APP_ID;

    public static String APP_SHARE_URL;

    public static String RSA_PRIVATE_KEY;
    public static String RSA_ALGORITHM;

    /**
     * Thread that runs the current fetch; check() uses its liveness to decide whether to start
     * another.
     */
    private Thread remoteConfigFetcherThread;

    /**
     * DEFAULT accepts cached values; IMMEDIATE and FORCE both fetch with a cache age of 0. Only a
     * successful fetch resets it.
     */
    @FetchType
    private int fetchType = FetchType.DEFAULT;
    /**
     * Controls whether a successful fetch posts BusModelCheckUpdate. It is turned off when a
     * BaseActivity registers, and turned back on after the callbacks are delivered or by
     * setLoadProperty().
     */
    private boolean fireBus = true;

    /**
     * Listeners waiting for the next fetch result; being a set, one listener registered twice gets
     * a single callback.
     */
    private Set<OnRemoteConfigFetchedListener> onRemoteConfigFetchedListeners = new ArraySet<>();

    /**
     * Source retention only, so the annotation checks the int values at compile time and is gone
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FetchType {
        int DEFAULT = 0;
        int IMMEDIATE = 1;
        int FORCE = 2;
    }

    private AppConfig() {
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {

            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * run() only starts the fetch and attaches listeners, then returns, so the thread is no longer
     * alive while the result is still pending.
     */
    private Runnable remoteConfigFetcherRunnable = new Thread() {
        @Override
        public void run() {
            try {
                // Initialises Remote Config here if App has not done so yet.
                if (App.getInstance().getRemoteConfig() == null)
                    App.getInstance().initRemoteConfig();
                final FirebaseRemoteConfig remoteConfig = App.getInstance().getRemoteConfig();
                Task<Void> fetchTask;
                if (fetchType != FetchType.DEFAULT) {
                    fetchTask = remoteConfig.fetch(0);
                } else {
                    // Cached values are reused for up to six hours
                    fetchTask = remoteConfig.fetch(21600L);
                }
                fetchTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                // Once the config is successfully fetched it must be activated before newly fetched values are returned.
                                remoteConfig.activateFetched();

                                // If a key has no value, the library returns its static defaults,
                                // so a missing current_version reads as 0 and never marks an
                                // update.
                                APP_STORE_VERSION_CODE = remoteConfig.getLong(KEY_VERSION_CODE);
                                APP_STORE_URL = remoteConfig.getString(KEY_APP_STORE_URL);

                                RSA_PRIVATE_KEY = remoteConfig.getString(KEY_PRIVATE_KEY);
                                RSA_ALGORITHM = remoteConfig.getString(KEY_PRIVATE_ALGORITHM);

                                FORCE_UPDATE_VERSION = remoteConfig.getLong(KEY_FORCE_UPDATE_VERSION);

                                PRIVACY_URL = remoteConfig.getString(KEY_PRIVACY_URL);
                                ABOUT_URL = remoteConfig.getString(KEY_ABOUT_URL);
                                HELP_URL = remoteConfig.getString(KEY_HELP_URL);
                                TERMS_AND_CONDITION_URL = remoteConfig.getString(KEY_TERMS_AND_CONDITION_URL);
                                CREDIT_TRANSFER_RULES_URL = remoteConfig.getString(KEY_CREDIT_TRANSFER_RULES_URL);
                                AD_APP_ID = remoteConfig.getString(KEY_AD_APP_ID);

                                // When is_tester is true, fixed test IDs are used and each call or
                                // reset variant reuses the matching ID; AD_APP_ID and
                                // OFFERWALL_APP_ID still come from the remote values.
                                if (!PrefManager.getSharePref().getABoolean("is_tester", false)) {
                                    BANNER_AD_ID = remoteConfig.getString(KEY_BANNER_AD_ID);
                                    INTERSTITIAL_AD_ID = remoteConfig.getString(KEY_INTERSTITIAL_AD_ID);
                                    REWARD_VIDEO_AD_ID = remoteConfig.getString(KEY_VIDEO_AD_ID);
                                    BANNER_AD_ID_CALL = remoteConfig.getString(KEY_BANNER_AD_ID_CALL);
                                    INTERSTITIAL_AD_ID_CALL = remoteConfig.getString(KEY_INTERSTITIAL_AD_ID_CALL);
                                    REWARD_VIDEO_AD_ID_RESET = remoteConfig.getString(KEY_VIDEO_AD_ID_WATCH);

                                } else {
                                    //Test ID
                                    BANNER_AD_ID = "ca-app-pub-3940256099942544/6300978111";
                                    INTERSTITIAL_AD_ID = "ca-app-pub-3940256099942544/1033173712";
                                    REWARD_VIDEO_AD_ID = "ca-app-pub-3940256099942544/5224354917";
                                    BANNER_AD_ID_CALL = BANNER_AD_ID;
                                    INTERSTITIAL_AD_ID_CALL = INTERSTITIAL_AD_ID;
                                    REWARD_VIDEO_AD_ID_RESET = REWARD_VIDEO_AD_ID;
                                }
                                OFFERWALL_APP_ID = remoteConfig.getString(KEY_OFFERWALL_APP_ID);

                                APP_SHARE_URL = remoteConfig.getString(KEY_APP_SHARE_URL);

                                // Example: VERSION_CODE 40, store 42 and force 41 make both flags
                                // true, while a force value of 40 leaves the force flag false
                                // because the comparison is strict.
                                IS_UPDATE_NEEDED = APP_STORE_VERSION_CODE > VERSION_CODE;
                                IS_FORCE_UPDATE_NEEDED = VERSION_CODE < FORCE_UPDATE_VERSION;
                                loaded = true;
                                // Only sets the dialog flag on; nothing here clears it.
                                if (IS_FORCE_UPDATE_NEEDED) {
                                    App.getInstance().setShowUpdateDialog(true);
                                }
                                // Skipped while a BaseActivity is waiting on this fetch, since
                                // that activity receives the result through its callback.
                                if (IS_UPDATE_NEEDED && fireBus) {
                                    EventBus.getDefault().post(new BusModelCheckUpdate());
                                }
                                // Later check() calls then use the cached fetch until
                                // setLoadProperty() changes the mode again.
                                fetchType = FetchType.DEFAULT;
                                sendAllCallbacks(true);
                            }
                        }

                ).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                e.printStackTrace();
                                // fetchType is left unchanged on failure, so the next check()
                                // still fetches immediately; the static values keep whatever an
                                // earlier fetch set.
                                loaded = false;
                                sendAllCallbacks(false);
                            }
                        }

                );

            } catch (Exception ex) {
                // Exceptions from initialising or starting the fetch are only printed: no
                // callbacks are sent, so queued listeners wait for a later fetch.
                ex.printStackTrace();
            }
        }
    };

    /**
     * A null callback still triggers a fetch. A listener added while the fetch thread is alive in
     * DEFAULT mode is served by that fetch's callbacks; in any other mode the running thread is
     * interrupted and a new one is started.
     */
    public void check(OnRemoteConfigFetchedListener callback) {
        if (callback != null) {
            // A BaseActivity registering turns off the bus event for this fetch.
            if (callback instanceof BaseActivity)
                fireBus = false;
            onRemoteConfigFetchedListeners.add(callback);
        }
        if (remoteConfigFetcherThread == null || !remoteConfigFetcherThread.isAlive()) {
            remoteConfigFetcherThread = Async.go(remoteConfigFetcherRunnable);
        } else if (fetchType != FetchType.DEFAULT) {
            remoteConfigFetcherThread.interrupt();
            remoteConfigFetcherThread = Async.go(remoteConfigFetcherRunnable);
        }
    }

    /**
     * Calls each listener once, then removes it through the iterator so the set can be changed
     * while it is being walked. If a callback throws, the loop stops, the remaining listeners stay
     * queued and fireBus is not reset.
     */
    private void sendAllCallbacks(boolean result) {
        try {
            Iterator<OnRemoteConfigFetchedListener> i = onRemoteConfigFetchedListeners.iterator();
            while (i.hasNext()) {
                OnRemoteConfigFetchedListener callback = i.next();
                if (callback != null)
                    callback.onRemoteConfigFetched(result);
                i.remove();
            }
            fireBus = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }


    /**
     * Marks the config as not loaded and stores the mode, which takes effect the next time check()
     * starts a thread.
     */
    public void setLoadProperty(@FetchType int fetchType) {
        fireBus = true;
        loaded = false;
        this.fetchType = fetchType;
    }

    /**
     * result is true after a successful fetch and false after a failed one.
     */
    public interface OnRemoteConfigFetchedListener {
        public void onRemoteConfigFetched(boolean result);
    }
}
