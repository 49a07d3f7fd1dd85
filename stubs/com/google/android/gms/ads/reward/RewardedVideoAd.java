// Stand-in for AdMob's RewardedVideoAd: loads when given an ad unit id; shown (in AdActivity), the video
// reports opened and started, then completed and a reward of one unit when it has played, then closed.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private final Context context;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        handler.postDelayed(() -> {
            loaded = !TextUtils.isEmpty(adUnitId);
            if (listener == null) return;
            if (loaded) listener.onRewardedVideoAdLoaded();
            else listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }, 100);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded || listener == null) return;
        loaded = false;
        RewardedVideoAdListener l = listener;
        AdActivity.show(context, () -> {
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoStarted();
        }, () -> {
            l.onRewardedVideoCompleted();
            l.onRewarded(new RewardItem(1));
        }, l::onRewardedVideoAdClosed);
    }

    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }
}
