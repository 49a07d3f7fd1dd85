/*
 * Loads and shows one rewarded video ad and one interstitial ad on behalf of a single AdCallback,
 * forwarding their events to it. Callers get a presenter from getInstanceFor and then call init.
 * After one second, init checks Play services and remote config and, if both are ready, runs
 * initAd. initAd creates the ads and posts loadAdRunnable on the main thread, where listeners are
 * attached and the first loads start. Until that chain completes the ad fields stay null, so the
 * show methods do nothing and the query methods return false.
 */
package com.norrador.ggtalk.credit.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.utility.AppConfig;
import com.norrador.ggtalk.utility.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class AdPresenter implements RewardedVideoAdListener {
    private final String TAG = "AdPresenter";
    private static AdPresenter instance;
    /**
     * Keys are weak, so an entry drops when its callback is collected. Values are weak too,
     * because each presenter holds its callback strongly and a strong value would keep the key
     * alive. A presenter nobody else references can therefore be collected, and it is rebuilt on
     * the next lookup.
     */
    private static WeakHashMap<AdCallback, WeakReference<AdPresenter>> INSTANCES = new WeakHashMap<>();
    private Thread initAdThread;
    private Runnable initAdRunnable, loadAdRunnable;
    private RewardedVideoAd mRewardedVideoAd;
    private AdCallback callback;
    private InterstitialAd mInterstitialAd;

    private AdPresenter(AdCallback callback) {
        this.callback = callback;
        initAdRunnable = new Runnable() {
            @Override
            public void run() {
                // If Play services is outdated, or the remote config fetch fails, initAd never
                // runs and both ad fields stay null.
                if (Utils.isPlayServiceUpdated()) {
                    if (AppConfig.getInstance().isLoaded()) {
                        initAd();
                    } else {
                        AppConfig.getInstance().check(new AppConfig.OnRemoteConfigFetchedListener() {
                            @Override
                            public void onRemoteConfigFetched(boolean isSuccess) {
                                if (isSuccess) {
                                    initAd();
                                }
                            }
                        });
                    }
                }
            }
        };
        loadAdRunnable = new Runnable() {
            @Override
            public void run() {
                if (mRewardedVideoAd != null) {
                    // The video object is shared across the process, so this directs its events to
                    // this presenter.
                    mRewardedVideoAd.setRewardedVideoAdListener(AdPresenter.this);
                    loadRewardedVideoAd();
                }
                if (mInterstitialAd != null) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // After an interstitial is closed, the caller is told and the next one
                            // starts loading, so one can be ready for the following show.
                            if (callback != null) {
                                callback.onInterstitialAdCompleted();
                            }
                            loadInterstitialAd();
                        }

                        @Override
                        public void onAdLoaded() {
                            if (callback != null) {
                                callback.onInterstitialAdLoaded(true);
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            if (callback != null) {
                                callback.onInterstitialAdOpened();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            if (callback != null) {
                                callback.onInterstitialAdLoaded(false);
                            }
                        }
                    });
                    loadInterstitialAd();
                }
            }
        };
    }

    /**
     * Keeps one presenter per callback, so each caller gets its own ads and events.
     */
    public static synchronized AdPresenter getInstanceFor(AdCallback adCallback) {
        WeakReference<AdPresenter> ref = INSTANCES.get(adCallback);
        AdPresenter instance = ref != null ? ref.get() : null;
        if (instance == null) {
            instance = new AdPresenter(adCallback);
            INSTANCES.put(adCallback, new WeakReference<>(instance));
        }
        return instance;
    }


    public void init(Handler handler) {
        // Removing the pending runnable first means several init calls on the same handler within
        // one second lead to a single initialisation.
        handler.removeCallbacks(initAdRunnable);
        handler.postDelayed(initAdRunnable, 1000);
    }

    public void loadAd(Handler handler) {
        handler.post(loadAdRunnable);
    }

    private void initAd() {
        Log.e(TAG, "InitReward");
        Context context = App.getInstance().getBaseContext();
        MobileAds.initialize(context, AppConfig.AD_APP_ID);
        // The interstitial is a new object on each initAd run, while the rewarded video comes from
        // MobileAds and is shared by every presenter in the process.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(AppConfig.INTERSTITIAL_AD_ID);
        loadAd(new Handler(Looper.getMainLooper()));
    }

    public void showInterstitialAd() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


    private void loadRewardedVideoAd() {
        if (mRewardedVideoAd != null) {
            // A video that is already loaded is not requested again; the caller is told it is
            // ready straight away instead of waiting for a load event.
            if (!mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.loadAd(AppConfig.REWARD_VIDEO_AD_ID, new AdRequest.Builder().build());
                Log.e(TAG, "Load Video Add With Reward Id :" + AppConfig.REWARD_VIDEO_AD_ID);
            } else {
                Log.e(TAG, "Video Ad Already Loaded");
                if (callback != null) {
                    callback.onVideoAdLoaded(true);
                }
            }
        }
    }

    private void loadInterstitialAd() {
        if (mInterstitialAd != null) {
            if (!mInterstitialAd.isLoaded()) {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.e(TAG, "InterstitialAd Loaded");
            } else {
                Log.e(TAG, "InterstitialAd Already Loaded");
                // As on the video path, an interstitial that is already loaded reports ready
                // without a new request.
                if (callback != null) {
                    callback.onInterstitialAdLoaded(true);
                }
            }
        }
    }

    public boolean isVideoLoaded() {
        // True only after initAd ran and the shared video has finished loading.
        return mRewardedVideoAd != null && mRewardedVideoAd.isLoaded();
    }


    public void showRewardedVideo() {
        // Before initAd runs the field is null and the call does nothing at all; once the video is
        // created but not loaded, the user sees a not-ready toast.
        if (mRewardedVideoAd != null) {
            if (mRewardedVideoAd.isLoaded()) {
                // The video object is one per process, so another presenter may have taken its
                // listener since this one loaded it.
                mRewardedVideoAd.setRewardedVideoAdListener(this);
                mRewardedVideoAd.show();
            } else {
                Context context = App.getInstance().getBaseContext();
                Utils.showLongToast(context, context.getString(R.string.video_not_ready));
            }
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d(TAG, "RewardVideo : VideoAdLoaded");
        if (callback != null) {
            callback.onVideoAdLoaded(true);
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d(TAG, "RewardVideo : VideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d(TAG, "RewardVideo : VideoStarted");
        // Asks the viewer to watch to the end, since the caller's completion event comes only from
        // onRewarded.
        Context context = App.getInstance().getBaseContext();
        Utils.showLongToast(context, context.getString(R.string.watch_full_video));
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d(TAG, "RewardVideo : VideoAdClosed");
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.d(TAG, "RewardVideo : onRewarded " + rewardItem.getAmount() + rewardItem.getAmount());
        // The caller's completion event comes from the reward, not from onRewardedVideoCompleted,
        // which only logs.
        if (callback != null) {
            callback.onVideoAdCompleted();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.e(TAG, "RewardVideo : onFailed " + errorCode);
        if (callback != null) {
            // Failure reaches the caller through the same method as success, with false.
            callback.onVideoAdLoaded(false);
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d(TAG, "RewardVideo : VideoCompleted");
    }

    public boolean isAdAvailable() {
        // True once initAd has created both objects, whether or not either has loaded; use
        // isVideoLoaded or isInterstitialAdAvailable to check readiness.
        return mInterstitialAd != null && mRewardedVideoAd != null;
    }

    public boolean isInterstitialAdAvailable() {
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }
}
