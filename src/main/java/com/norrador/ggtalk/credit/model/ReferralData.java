package com.norrador.ggtalk.credit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the user's own referral code (data.referral_code); also kept in prefs as JSON.
 */
public class ReferralData {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("referral_code")
        @Expose
        private String referralCode;

        public String getReferralCode() {
            return referralCode;
        }
    }
}
