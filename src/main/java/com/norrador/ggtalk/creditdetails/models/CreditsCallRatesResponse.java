/*
 * Gson model for a call-rates reply whose data array holds one entry per rate row. Each entry maps
 * snake_case JSON keys onto m-prefixed fields through SerializedName. Getters and setters pass the
 * fields through unchanged, with no validation or defaults.
 */
package com.norrador.ggtalk.creditdetails.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CreditsCallRatesResponse {

    /**
     * Stays null when the reply has no data key; an empty JSON array gives an empty list instead.
     */
    @SerializedName("data")
    private List<Data> mData;

    public List<Data> getData() {
        return mData;
    }

    public void setData(List<Data> data) {
        mData = data;
    }

    public static class Data {

        @SerializedName("carrier")
        private String mCarrier;
        /**
         * A boxed Long, so a missing or null conn_fee key leaves null rather than zero; Gson
         * expects a whole number here.
         */
        @SerializedName("conn_fee")
        private Long mConnFee;
        @SerializedName("country")
        private String mCountry;
        /**
         * The two-letter and three-letter ISO country codes are kept as separate raw strings, with
         * no check that they agree.
         */
        @SerializedName("country_iso_2")
        private String mCountryIso2;
        @SerializedName("country_iso_3")
        private String mCountryIso3;
        @SerializedName("id")
        private Long mId;
        /**
         * Like the connection fee, the rate is read as a nullable whole number with no unit
         * conversion.
         */
        @SerializedName("rate")
        private Long mRate;
        @SerializedName("status")
        private String mStatus;
        @SerializedName("type")
        private String mType;

        public String getCarrier() {
            return mCarrier;
        }

        public void setCarrier(String carrier) {
            mCarrier = carrier;
        }

        public Long getConnFee() {
            return mConnFee;
        }

        public void setConnFee(Long connFee) {
            mConnFee = connFee;
        }

        public String getCountry() {
            return mCountry;
        }

        public void setCountry(String country) {
            mCountry = country;
        }

        public String getCountryIso2() {
            return mCountryIso2;
        }

        public void setCountryIso2(String countryIso2) {
            mCountryIso2 = countryIso2;
        }

        public String getCountryIso3() {
            return mCountryIso3;
        }

        public void setCountryIso3(String countryIso3) {
            mCountryIso3 = countryIso3;
        }

        public Long getId() {
            return mId;
        }

        public void setId(Long id) {
            mId = id;
        }

        public Long getRate() {
            return mRate;
        }

        public void setRate(Long rate) {
            mRate = rate;
        }

        public String getStatus() {
            return mStatus;
        }

        public void setStatus(String status) {
            mStatus = status;
        }

        public String getType() {
            return mType;
        }

        public void setType(String type) {
            mType = type;
        }

    }
}
