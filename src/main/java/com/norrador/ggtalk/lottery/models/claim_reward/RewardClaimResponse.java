package com.norrador.ggtalk.lottery.models.claim_reward;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a lottery claim: status 0 = not drawn yet, 1 = drawn; prize_info is the prize won
 * (type 0 = credit, value = amount), absent when nothing was won.
 */
public class RewardClaimResponse {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("prize_info")
    @Expose
    private PrizeInfo prizeInfo;

    public int getStatus() {
        return status;
    }

    public PrizeInfo getPrizeInfo() {
        return prizeInfo;
    }

    public static class PrizeInfo {

        @SerializedName("type")
        @Expose
        private int type;
        @SerializedName("value")
        @Expose
        private String value;

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
