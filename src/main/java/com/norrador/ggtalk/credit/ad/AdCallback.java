/*
 * Events an ad presenter sends its caller about ad loads, shows and rewards.
 */
package com.norrador.ggtalk.credit.ad;

public interface AdCallback {
    void onVideoAdCompleted();
    void onInterstitialAdCompleted();
    void onVideoAdLoaded(boolean adLoaded);
    void onInterstitialAdOpened();
    void onInterstitialAdLoaded(boolean adLoaded);
}
