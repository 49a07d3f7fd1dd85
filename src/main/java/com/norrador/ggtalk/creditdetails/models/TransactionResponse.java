package com.norrador.ggtalk.creditdetails.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the reply to a credit transfer: data (tid, the sender's new total_point) on
 * success, message alone on failure.
 */
public class TransactionResponse {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private Data data;

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("tid")
        @Expose
        private String tid;
        @SerializedName("total_point")
        @Expose
        private double totalPoint;

        public String getTid() {
            return tid;
        }

        public double getTotalPoint() {
            return totalPoint;
        }
    }
}
