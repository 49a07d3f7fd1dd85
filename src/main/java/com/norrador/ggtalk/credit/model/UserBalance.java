package com.norrador.ggtalk.credit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the balance check: data.total_points is the user's credit.
 */
public class UserBalance {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("total_points")
        @Expose
        private double totalPoints;

        public double getTotalPoints() {
            return totalPoints;
        }
    }
}
