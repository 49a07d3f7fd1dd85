/*
 * Wraps the IronSource offerwall for one screen. A presenter per callback is kept in a static,
 * weakly keyed registry. init() runs SDK setup on a background thread once Play services and
 * remote config are ready, and the presenter then serves as the SDK's offerwall listener.
 * Availability changes and credited offers go to the OfferCallBack, while the other SDK events are
 * only logged. showOfferWall() and isOfferAvailable() query the SDK directly, so they rely on
 * setup having run first.
 */
package com.norrador.ggtalk.credit.ad;

import android.app.Activity;
import android.util.Log;

import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AppConfig;
import com.norrador.ggtalk.utility.Async;
import com.norrador.ggtalk.utility.Utils;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class OfferWallPresenter implements OfferwallListener {
    private static final String TAG = "OfferWallPresenter";
    /**
     * Lookup uses the callback instance as the key, so the same callback gets back the same
     * presenter while that presenter is still in use.
     */
    private static WeakHashMap<OfferCallBack, WeakReference<OfferWallPresenter>> INSTANCES = new WeakHashMap<>();
    private final String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
    private final String FALLBACK_USER_ID = "userId";
    /**
     * Set only at the end of initIronSource. If the remote config fetch fails, it stays false and
     * a later init() call tries again.
     */
    private boolean initialized;
    /**
     * Built once in the constructor and reused for every init() attempt.
     */
    private Runnable initAdRunnable;
    /**
     * Handle to the current init attempt, so init() can skip starting another while this one is
     * alive.
     */
    private Thread initAdThread;
    /**
     * Held weakly so the presenter does not keep the Activity from being collected, which means
     * get() can return null.
     */
    private WeakReference<Activity> activityWeakReference;
    private OfferCallBack callBack;

    private OfferWallPresenter(Activity activity, OfferCallBack callBack) {
        this.callBack = callBack;
        this.activityWeakReference = new WeakReference<>(activity);
        // Setup goes ahead only when Play services are up to date. If remote config is not loaded
        // yet, it waits for a fetch and quietly stops when that fetch fails.
        initAdRunnable = new Runnable() {
            @Override
            public void run() {
                if (Utils.isPlayServiceUpdated()) {
                    if (AppConfig.getInstance().isLoaded()) {
                        startIronSourceInitTask();
                    } else {
                        AppConfig.getInstance().check(new AppConfig.OnRemoteConfigFetchedListener() {
                            @Override
                            public void onRemoteConfigFetched(boolean isFetched) {
                                if (isFetched) {
                                    startIronSourceInitTask();
                                }
                            }
                        });
                    }
                }
            }
        };

    }

    /**
     * Synchronized because the static map is shared. A cached presenter is reused only while its
     * callback key and the presenter itself are both still reachable; otherwise a new one is built
     * and stored. For an existing presenter, the activity passed in here is not used.
     */
    public static synchronized OfferWallPresenter getInstanceFor(Activity activity, OfferCallBack offerCallBack) {
        WeakReference<OfferWallPresenter> presenterRef = INSTANCES.get(offerCallBack);
        OfferWallPresenter presenter = presenterRef == null ? null : presenterRef.get();
        if (presenter == null) {
            presenter = new OfferWallPresenter(activity, offerCallBack);
            INSTANCES.put(offerCallBack, new WeakReference<>(presenter));
        }
        return presenter;
    }

    /**
     * Returns at once if an attempt is still running or setup has finished, so repeated calls run
     * at most one init thread at a time.
     */
    public void init() {
        if (initAdThread != null && initAdThread.isAlive())
            return;
        if (isInitialized())
            return;
        initAdThread = Async.go(initAdRunnable);
    }

    private void startIronSourceInitTask() {
        // Reads the stored user id, which defaults to an empty string when none is saved.
        String userId = PrefManager.getSharePref().getAString("pk6", "");
        initIronSource(activityWeakReference.get(), AppConfig.OFFERWALL_APP_ID, userId);
    }

    private void initIronSource(Activity activity, String appkey, String userId) {
        // The listener and client-side callback setting are applied before IronSource.init, so
        // events that follow initialization reach this presenter.
        IronSource.setOfferwallListener(this);
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        IronSource.setUserId(userId);
        IronSource.init(activity, appkey);
        Log.d(TAG, "APPKEY : " + appkey + " UserId : " + userId);
        initialized = true;
    }

    public void showOfferWall() {
        // When no offer is available, a short toast is shown on the activity instead.
        if (IronSource.isOfferwallAvailable()) {
            IronSource.showOfferwall();
        } else {
            Utils.showShortToast(activityWeakReference.get(), "No Offer Available. Please try again later");
        }
    }

    @Override
    public void onOfferwallAvailable(boolean isAvailable) {
        Log.d(TAG, "OfferWall Available : " + isAvailable);
        // Passes the SDK's availability flag to the callback unchanged.
        callBack.onOfferAvailable(isAvailable);
    }

    @Override
    public void onOfferwallOpened() {
        Log.d(TAG, "onOfferwallOpened");
    }

    @Override
    public void onOfferwallShowFailed(IronSourceError ironSourceError) {
        Log.d(TAG, "onOfferwallShowFailed " + ironSourceError);
    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        // Only this event's credits reach the callback, not the running total (totalCredits).
        Log.d(TAG, "onOfferwallAdCredited " + "credits:" + credits + " totalCredits:" + totalCredits + " totalCreditsFlag:" + totalCreditsFlag);
        callBack.onOfferCompleted(credits);
        return false;
    }

    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {
        Log.d(TAG, "onGetOfferwallCreditsFailed " + ironSourceError);
    }

    @Override
    public void onOfferwallClosed() {
        Log.d(TAG, "onOfferwallClosed");
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isOfferAvailable() {
        return IronSource.isOfferwallAvailable();
    }

    /**
     * Implemented by the screen. The same object is the registry key in getInstanceFor, so passing
     * the same callback again returns the same presenter.
     */
    public interface OfferCallBack {
        void onOfferCompleted(int value);

        void onOfferAvailable(boolean isAvailable);
    }
}
