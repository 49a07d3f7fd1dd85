package com.norrador.ggtalk.credit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the last wheel spin: data.last_fortune_wheel is its time in epoch seconds.
 */
public class WheelTime {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("last_fortune_wheel")
        @Expose
        private long lastFortuneWheel;

        public long getLastFortuneWheel() {
            return lastFortuneWheel;
        }
    }
}
