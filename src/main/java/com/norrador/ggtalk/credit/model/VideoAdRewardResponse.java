package com.norrador.ggtalk.credit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the video-reward check: data is 0 when a video may be watched now, otherwise the
 * wait left.
 */
public class VideoAdRewardResponse {

    @SerializedName("data")
    @Expose
    private int data;

    public int getData() {
        return data;
    }
}
