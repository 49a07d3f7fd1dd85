/*
 * Callback interface that hands its implementer one integer count, adsLeft.
 */
package com.norrador.ggtalk.credit.callback;

public interface AdRewardAvailabilityListener {
    void isRewardAvailable(int adsLeft);
}
