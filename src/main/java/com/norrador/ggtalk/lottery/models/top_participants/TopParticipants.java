package com.norrador.ggtalk.lottery.models.top_participants;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the top participants: their count (as text) and the users.
 */
public class TopParticipants {

    @SerializedName("total_count")
    @Expose
    private String totalCount;
    @SerializedName("top_users")
    @Expose
    private List<TopUser> topUsers;

    public String getTotalCount() {
        return totalCount;
    }

    public List<TopUser> getTopUsers() {
        return topUsers;
    }
}
