package com.norrador.ggtalk.credit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the reply to applying a referral code: data.status tells whether it was accepted
 * and data.referral_point how much it earned.
 */
public class RedeemCode {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("status")
        @Expose
        private boolean status;
        @SerializedName("referral_point")
        @Expose
        private double referralPoint;

        public boolean getStatus() {
            return status;
        }

        public double getReferralPoint() {
            return referralPoint;
        }
    }
}
