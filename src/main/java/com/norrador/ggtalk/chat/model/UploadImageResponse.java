package com.norrador.ggtalk.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the reply to an image upload (POST files): data.medium is the smaller copy and
 * data.large the full-size one.
 */
public class UploadImageResponse {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("medium")
        @Expose
        private String medium;
        @SerializedName("large")
        @Expose
        private String large;

        public String getMedium() {
            return medium;
        }

        public String getLarge() {
            return large;
        }
    }
}
