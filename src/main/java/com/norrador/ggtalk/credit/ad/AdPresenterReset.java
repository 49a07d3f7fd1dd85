/*
 * Follows the same flow as AdPresenter, but uses the reset video ad unit for both MobileAds
 * initialisation and video loads. getInstanceFor keeps one presenter per callback, and init waits
 * one second, then checks Play services and remote config. initAd creates the ads, and
 * loadAdRunnable attaches listeners and starts loading on the main thread. It reports fewer events
 * than AdPresenter: the interstitial listener has no opened handler, and an interstitial that is
 * already loaded is not reported again.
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

public class AdPresenterReset implements RewardedVideoAdListener {
    private final String TAG = "AdPresenterReset";
    private static AdPresenterReset instance;
    /**
     * Same weak-key, weak-value scheme as in AdPresenter: a presenter no one holds may be
     * collected, and it is rebuilt on the next lookup.
     */
    private static WeakHashMap<AdCallback, WeakReference<AdPresenterReset>> INSTANCES = new WeakHashMap<>();
    private Thread initAdThread;
    private Runnable initAdRunnable, loadAdRunnable;
    private RewardedVideoAd mRewardedVideoAd;
    private AdCallback callback;
    private InterstitialAd mInterstitialAd;

    private AdPresenterReset(AdCallback callback) {
        this.callback = callback;
        initAdRunnable = new Runnable() {
            @Override
            public void run() {
                // Without up-to-date Play services or a successful config fetch, the ad fields
                // stay null, so the show and load methods do nothing.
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
                    // The shared video object sends its events to whichever presenter set its
                    // listener last, here or in showRewardedVideo.
                    mRewardedVideoAd.setRewardedVideoAdListener(AdPresenterReset.this);
                    loadRewardedVideoAd();
                }
                if (mInterstitialAd != null) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Closing an interstitial tells the caller and immediately requests
                            // the next one.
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
                        public void onAdFailedToLoad(int errorCode) {
                            // A failed interstitial load is reported as false and is not retried
                            // until the next close or loadAd.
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
    public static synchronized AdPresenterReset getInstanceFor(AdCallback adCallback) {
        WeakReference<AdPresenterReset> ref = INSTANCES.get(adCallback);
        AdPresenterReset instance = ref != null ? ref.get() : null;
        if (instance == null) {
            instance = new AdPresenterReset(adCallback);
            INSTANCES.put(adCallback, new WeakReference<>(instance));
        }
        return instance;
    }


    public void init(Handler handler) {
        if (initAdThread != null && initAdThread.isAlive()) {
            Log.e(TAG, "Init Return");
            return;
        }
        // Removing the pending runnable first keeps repeated calls on one handler down to a single
        // run, one second after the last call.
        handler.removeCallbacks(initAdRunnable);
        handler.postDelayed(initAdRunnable, 1000);
    }

    public void loadAd(Handler handler) {
        handler.post(loadAdRunnable);
    }

    private void initAd() {
        Log.e(TAG, "InitReset");
        Context context = App.getInstance().getBaseContext();
        // The reset video ad unit id is passed both here and to the video load below; the
        // interstitial uses the shared interstitial unit.
        MobileAds.initialize(context, AppConfig.REWARD_VIDEO_AD_ID_RESET);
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
            if (!mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.loadAd(AppConfig.REWARD_VIDEO_AD_ID_RESET, new AdRequest.Builder().build());
                Log.e(TAG, "Load Add With Reset Id :" + AppConfig.REWARD_VIDEO_AD_ID_RESET);
            } else {
                Log.e(TAG, "Ad Already Loaded");
                // An already loaded video is reported through the normal loaded callback, so the
                // caller hears about it the same way as after a fresh load.
                onRewardedVideoAdLoaded();
            }
        }
    }

    private void loadInterstitialAd() {
        // Unlike loadRewardedVideoAd, an interstitial that is already loaded produces no callback
        // here.
        if (mInterstitialAd != null && !mInterstitialAd.isLoaded()) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public boolean isVideoLoaded() {
        return mRewardedVideoAd != null && mRewardedVideoAd.isLoaded();
    }


    public void showRewardedVideo() {
        // With no video object yet the call does nothing; a video that is created but not loaded
        // shows the not-ready toast.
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
        // Unlike AdPresenter, no watch-to-the-end toast is shown when the video starts.
        Log.d(TAG, "RewardVideo : VideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d(TAG, "RewardVideo : VideoAdClosed");
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.d(TAG, "RewardVideo : onRewarded " + rewardItem.getAmount() + rewardItem.getAmount());
        if (callback != null) {
            // The caller's completion event comes from the reward, not from
            // onRewardedVideoCompleted.
            callback.onVideoAdCompleted();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.e(TAG, "RewardVideo : onFailed " + errorCode);
        // Load failures reach the caller as onVideoAdLoaded(false), not as a separate event.
        if (callback != null) {
            callback.onVideoAdLoaded(false);
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d(TAG, "RewardVideo : VideoCompleted");
    }

    public boolean isAdAvailable() {
        // Only says that initAd has created both objects; whether the video is ready is checked
        // with isVideoLoaded.
        return mInterstitialAd != null && mRewardedVideoAd != null;
    }
}
