package com.norrador.ggtalk.lottery.models.top_participants;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one top participant: the user shown and the tickets bought.
 */
public class TopUser {

    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("total_ticket")
    @Expose
    private int totalTicket;

    public String getUserId() {
        return userId;
    }

    public int getTotalTicket() {
        return totalTicket;
    }
}
