/*
 * Callback pair delivering either an updated GGCoin or a failure message string.
 */
package com.norrador.ggtalk.credit.callback;

import com.norrador.ggtalk.credit.model.GGCoin;

public interface GGCoinListener {
    void onUpdateCoin(GGCoin ggCoin);
    void onFailedToUpdateCoin(String message);
}
