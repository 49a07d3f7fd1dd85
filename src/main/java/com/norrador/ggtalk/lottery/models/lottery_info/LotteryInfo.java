package com.norrador.ggtalk.lottery.models.lottery_info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of GET lottery: the current lottery.
 */
public class LotteryInfo {

    @SerializedName("lottery")
    @Expose
    private Lottery lottery;

    public Lottery getLottery() {
        return lottery;
    }
}
