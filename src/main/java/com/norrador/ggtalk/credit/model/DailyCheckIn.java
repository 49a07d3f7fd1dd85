/*
 * Gson model for a daily check-in response, nested as data → daily_check_details. The inner object
 * holds the server time, the current day, a list of integer values and a claimed-today flag. The
 * fields are marked @Expose, so they are also read by a Gson instance that is set to need that
 * annotation.
 */
package com.norrador.ggtalk.credit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DailyCheckIn {

    /**
     * Stays null when the response has no "data" key, so callers should check it before going down
     * to the details.
     */
    @SerializedName("data")
    @Expose
    private Data data;

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return
                "DailyCheckIn{" +
                        "data = '" + data + '\'' +
                        "}";
    }

    public class Data {

        @SerializedName("daily_check_details")
        @Expose
        private DailyCheckDetails dailyCheckDetails;

        public DailyCheckDetails getDailyCheckDetails() {
            return dailyCheckDetails;
        }

        public void setDailyCheckDetails(DailyCheckDetails dailyCheckDetails) {
            this.dailyCheckDetails = dailyCheckDetails;
        }

        @Override
        public String toString() {
            return
                    "Data{" +
                            "daily_check_details = '" + dailyCheckDetails + '\'' +
                            "}";
        }
    }

    public class DailyCheckDetails {

        @SerializedName("server_time")
        @Expose
        private Long serverTime;
        @SerializedName("current_day")
        @Expose
        private Integer currentDay;
        @SerializedName("value")
        @Expose
        private List<Integer> value = null;

        @SerializedName("is_claimed_today")
        @Expose
        private Integer isClaimedToday;

        public Integer getIsClaimedToday() {
            return isClaimedToday;
        }

        public void setIsClaimedToday(Integer isClaimedToday) {
            this.isClaimedToday = isClaimedToday;
        }

        public Long getServerTime() {
            return serverTime;
        }

        public void setServerTime(Long serverTime) {
            this.serverTime = serverTime;
        }

        public Integer getCurrentDay() {
            return currentDay;
        }

        public void setCurrentDay(Integer currentDay) {
            this.currentDay = currentDay;
        }

        public List<Integer> getValue() {
            return value;
        }

        public void setValue(List<Integer> value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return
                    "DailyCheckDetails{" +
                            "server_time = '" + serverTime + '\'' +
                            ",is_claimed_today = '" + isClaimedToday + '\'' +
                            ",current_day = '" + currentDay + '\'' +
                            ",value = '" + value + '\'' +
                            "}";
        }
    }
}
