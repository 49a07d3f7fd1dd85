package com.norrador.ggtalk.lottery.models.lottery_info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one winner of the previous lottery: the prize and the winner's phone.
 */
public class PreviousWinner {

    @SerializedName("gift")
    @Expose
    private String gift;
    @SerializedName("user_phone")
    @Expose
    private String userPhone;

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }
}
