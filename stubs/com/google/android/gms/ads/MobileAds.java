// Stand-in for AdMob's MobileAds.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    /**
     * This stub initialises nothing and only logs the app id.
     */
    public static void initialize(Context context, String appId) {
        Log.d("MobileAds", "initialize " + appId);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
