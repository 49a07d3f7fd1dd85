/*
 * Base activity that runs a rewarded video ad as a state machine held in RewardVideoAdStateVM.
 * Each state the LiveData emits is routed through takeActionAccordingState, whose steps set the
 * next state. The ad SDK callbacks also write states (LOADED, STARTED, CLOSED, LOAD_FAILED). The
 * usual path is INITIALIZE, then a delayed readiness check, then LOAD, LOADING and LOADED; SHOW
 * plays the ad or falls back to loading. The ad object belongs to this activity and is destroyed
 * with it, while the state survives recreation in the ViewModel.
 */
package com.norrador.ggtalk.base;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.view_model.RewardVideoAdStateVM;
import com.norrador.ggtalk.utility.AppConfig;
import com.norrador.ggtalk.utility.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public abstract class BaseRewardVideoAdActivity extends BaseActivity implements RewardedVideoAdListener {

    private static final String TAG = "BaseRewardVideoAdActivi";
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Scoped to the activity through ViewModelProviders, so the state outlives a rotation while
     * rewardedVideoAd does not.
     */
    private RewardVideoAdStateVM rewardVideoAdStateVM;
    private Handler mHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        observeAdState();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (rewardVideoAdStateVM != null) {
            // A CLOSED ad becomes UPDATE_UI only after the screen is visible again, so the UI
            // reacts on return from the ad.
            if (rewardVideoAdStateVM.getAdStateMutableLiveData().getValue() == RewardVideoAdStateVM.AdState.CLOSED) {
                rewardVideoAdStateVM.updateAdState(RewardVideoAdStateVM.AdState.UPDATE_UI);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending init run so it cannot use this destroyed activity as its context.
        mHandler.removeCallbacks(initRunnable);
        if (rewardedVideoAd != null) {
            // The listener is cleared before destroy so no late SDK callback writes state for a
            // dead screen.
            rewardedVideoAd.setRewardedVideoAdListener(null);
            rewardedVideoAd.destroy(this);
            rewardedVideoAd = null;
            // A load in flight now reports to no one, so the next screen (after a rotation) loads again.
            if (rewardVideoAdStateVM.getAdStateMutableLiveData().getValue() == RewardVideoAdStateVM.AdState.LOADING) {
                rewardVideoAdStateVM.updateAdState(RewardVideoAdStateVM.AdState.LOAD);
            }
        }
        super.onDestroy();
    }

    private void observeAdState() {
        rewardVideoAdStateVM = ViewModelProviders.of(this).get(RewardVideoAdStateVM.class);
        // LiveData replays the latest state to a new observer, so a recreated activity resumes the
        // machine from where it stopped.
        rewardVideoAdStateVM.getAdStateMutableLiveData().observe(this, new Observer<RewardVideoAdStateVM.AdState>() {
            @Override
            public void onChanged(@Nullable RewardVideoAdStateVM.AdState adState) {
                if (adState == null) {
                    return;
                }
                takeActionAccordingState(adState);
            }
        });
    }

    private void takeActionAccordingState(RewardVideoAdStateVM.AdState adState) {
        Log.i(TAG, "takeActionAccordingState: " + adState);
        // States not listed need no action here.
        switch (adState) {
            case APP_CONFIG_NOT_LOADED:
                loadAppConfig();
                break;
            case INITIALIZE:
                initializeAd();
                break;
            case LOAD:
                loadAd();
                break;
            case SHOW:
                showAd();
                break;
            case UI_UPDATED:
            case LOAD_FAILED:
                // Both lead to a fresh load, and each load failure starts another load at once.
                rewardVideoAdStateVM.updateAdState(RewardVideoAdStateVM.AdState.LOAD);
                break;
            case STARTED:
                Utils.showLongToast(this, getString(R.string.watch_full_video));
                break;
            default:
                break;
        }
    }

    private void initializeAd() {
        // Removing first keeps a single pending run however often INITIALIZE arrives; each arrival
        // restarts the one-second wait.
        mHandler.removeCallbacks(initRunnable);
        mHandler.postDelayed(initRunnable, 1000);
    }

    private Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks run in order, and the first one that fails sets its state and stops;
            // APP_CONFIG_NOT_LOADED fetches config, and success returns here through INITIALIZE.
            if (!Utils.isPlayServiceUpdated()) {
                rewardVideoAdStateVM.updateAdState(RewardVideoAdStateVM.AdState.PLAY_SERVICE_ERROR);
            } else if (!Utils.isConnectionAvailable(BaseRewardVideoAdActivity.this)) {
                rewardVideoAdStateVM.updateAdState(RewardVideoAdStateVM.AdState.NO_INTERNET_CONNECTION);
            } else if (!AppConfig.getInstance().isLoaded()) {
                rewardVideoAdStateVM.updateAdState(RewardVideoAdStateVM.AdState.APP_CONFIG_NOT_LOADED);
            } else {
                MobileAds.initialize(BaseRewardVideoAdActivity.this, AppConfig.AD_APP_ID);
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(BaseRewardVideoAdActivity.this);
                rewardedVideoAd.setRewardedVideoAdListener(BaseRewardVideoAdActivity.this);
                // rewardedVideoAd is now set, so this LOAD moves straight on to LOADING.
                rewardVideoAdStateVM.updateAdState(RewardVideoAdStateVM.AdState.LOAD);
            }
        }
    };

    private void loadAd() {
        // After recreation the ad object is gone, so LOAD takes the init path first.
        if (rewardedVideoAd == null) {
            rewardVideoAdStateVM.updateAdState(RewardVideoAdStateVM.AdState.INITIALIZE);
            return;
        }

        rewardVideoAdStateVM.updateAdState(RewardVideoAdStateVM.AdState.LOADING);
        rewardedVideoAd.loadAd(AppConfig.REWARD_VIDEO_AD_ID, new AdRequest.Builder().build());
    }

    private void showAd() {
        if (rewardedVideoAd == null) {
            rewardVideoAdStateVM.updateAdState(RewardVideoAdStateVM.AdState.INITIALIZE);
        } else if (!rewardedVideoAd.isLoaded()) {
            rewardVideoAdStateVM.updateAdState(RewardVideoAdStateVM.AdState.LOAD);
        } else {
            // The rewarded flag is reset before each showing; only onRewarded can set it true for
            // this view.
            rewardVideoAdStateVM.setRewarded(false);
            rewardedVideoAd.show();
        }
    }

    public void loadAppConfig() {
        AppConfig.getInstance().check(listener);
    }

    private AppConfig.OnRemoteConfigFetchedListener listener = new AppConfig.OnRemoteConfigFetchedListener() {
        @Override
        public void onRemoteConfigFetched(boolean success) {
            // On failure the state stays APP_CONFIG_NOT_LOADED and nothing here retries.
            if (success) {
                rewardVideoAdStateVM.updateAdState(RewardVideoAdStateVM.AdState.INITIALIZE);
            }
        }
    };

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d(TAG, "onRewardedVideoAdLoaded: ");
        rewardVideoAdStateVM.updateAdState(RewardVideoAdStateVM.AdState.LOADED);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.i(TAG, "onRewardedVideoAdOpened: ");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d(TAG, "onRewardedVideoStarted: ");
        rewardVideoAdStateVM.updateAdState(RewardVideoAdStateVM.AdState.STARTED);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.e(TAG, "onRewardedVideoAdClosed: ");
        rewardVideoAdStateVM.updateAdState(RewardVideoAdStateVM.AdState.CLOSED);
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.i(TAG, "onRewarded: " + (rewardItem.getAmount() > 0));
        // A reward counts only with a positive amount; an amount of 0 stores false.
        rewardVideoAdStateVM.setRewarded(rewardItem.getAmount() > 0);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.e(TAG, "onRewardedVideoAdLeftApplication: ");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.e(TAG, "onRewardedVideoAdFailedToLoad: ");
        rewardVideoAdStateVM.updateAdState(RewardVideoAdStateVM.AdState.LOAD_FAILED);
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.i(TAG, "onRewardedVideoCompleted: ");
    }
}
