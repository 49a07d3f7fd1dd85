// Stand-in for AdMob's RewardItem.
package com.google.android.gms.ads.reward;

/**
 * Unlike AdMob's, has no getType.
 */
public class RewardItem {
    private final int amount;

    RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
