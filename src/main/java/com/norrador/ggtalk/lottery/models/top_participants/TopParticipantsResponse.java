/*
 * Wraps the reply whose top_participants key holds a TopParticipants object; the getter returns
 * null when that key was absent.
 */
package com.norrador.ggtalk.lottery.models.top_participants;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TopParticipantsResponse {

    @SerializedName("top_participants")
    @Expose
    private TopParticipants topParticipants;

    public TopParticipants getTopParticipants() {
        return topParticipants;
    }

    public void setTopParticipants(TopParticipants topParticipants) {
        this.topParticipants = topParticipants;
    }

}
