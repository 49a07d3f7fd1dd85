package com.norrador.ggtalk.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the reply to an audio upload: data.url is where the uploaded clip is served.
 */
public class UploadAudioResponse {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("url")
        @Expose
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
