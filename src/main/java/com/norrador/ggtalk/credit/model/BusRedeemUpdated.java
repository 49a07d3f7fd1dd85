/*
 * Event object that carries a single redeem-claimed flag, set once in the constructor.
 */
package com.norrador.ggtalk.credit.model;

public class BusRedeemUpdated {
    private boolean redeemClaimed;
    public BusRedeemUpdated(boolean redeemClaimed){
        this.redeemClaimed=redeemClaimed;
    }

    public boolean isRedeemClaimed() {
        return redeemClaimed;
    }
}
