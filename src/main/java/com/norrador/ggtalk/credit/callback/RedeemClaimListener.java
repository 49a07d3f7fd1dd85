/*
 * Callback pair: success carries an int coinDeduct amount, failure carries no data.
 */
package com.norrador.ggtalk.credit.callback;

public interface RedeemClaimListener {
    void onRedeemClaimed(int coinDeduct);
    void onRedeemFailed();
}
