/*
 * Gson model for a coin-balance response whose data object holds a message, a total point value
 * and a package point value. Both the wrapper and Data implement Serializable, so the parsed
 * result can be placed in a Bundle or Intent.
 */
package com.norrador.ggtalk.credit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GGCoin implements Serializable {
    public GGCoin() {
    }

    @SerializedName("data")
    @Expose
    private Data data;


    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }


    @Override
    public String toString() {
        return "GGCoin [data = " + data + "]";
    }

    /**
     * Data is a non-static inner class, so serializing it also writes its enclosing GGCoin. Both
     * classes must stay Serializable, or writing either one fails with NotSerializableException.
     */
    public class Data implements Serializable {

        @SerializedName("message")
        @Expose
        private String message;
        @SerializedName("total_point")
        @Expose
        private Double totalPoint;
        @SerializedName("package_point")
        @Expose
        private Integer packagePoint;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Double getTotalPoint() {
            return totalPoint;
        }

        public void setTotalPoint(Double totalPoint) {
            this.totalPoint = totalPoint;
        }

        public Integer getPackagePoint() {
            return packagePoint;
        }

        public void setPackagePoint(Integer packagePoint) {
            this.packagePoint = packagePoint;
        }

        @Override
        public String toString() {
            return "GGCoin [message = " + message + ", package_point = " + packagePoint + ", total_point = " + totalPoint + "]";
        }
    }
}
