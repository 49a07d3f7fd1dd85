/*
 * Gson model of one call-rate entry, as listed in NumberWithISOWiseCallRateResponse and handed to
 * NumberWithISOWiseCallRateListener. Each @SerializedName maps a snake_case JSON key onto an
 * m-prefixed field, and the plain getters and setters read and write those fields without checks.
 * A nested User object is parsed from the user key.
 */
package com.norrador.ggtalk.keypad.model;

import com.google.gson.annotations.SerializedName;

public class NumberWithISOWiseCallRate {

    /**
     * Boxed, so it stays null when app_user is absent or null; a caller that tests isAppUser() in
     * a condition unboxes it and throws NullPointerException on null.
     */
    @SerializedName("app_user")
    private Boolean mAppUser;
    @SerializedName("carrier")
    private String mCarrier;
    /**
     * Primitive float, so an absent conn_fee leaves 0.0 and a missing fee looks the same as a zero
     * fee; mRate below behaves the same way.
     */
    @SerializedName("conn_fee")
    private float mConnFee;
    @SerializedName("country")
    private String mCountry;
    @SerializedName("country_iso_2")
    private String mCountryIso2;
    @SerializedName("country_iso_3")
    private String mCountryIso3;
    /**
     * Long, not long, so a missing id reads as null.
     */
    @SerializedName("id")
    private Long mId;
    @SerializedName("number")
    private String mNumber;
    @SerializedName("rate")
    private float mRate;
    @SerializedName("status")
    private String mStatus;
    @SerializedName("type")
    private String mType;
    @SerializedName("user")
    private User mUser;

    public Boolean isAppUser() {
        return mAppUser;
    }

    public void setAppUser(Boolean appUser) {
        mAppUser = appUser;
    }

    public String getCarrier() {
        return mCarrier;
    }

    public void setCarrier(String carrier) {
        mCarrier = carrier;
    }

    public float getConnFee() {
        return mConnFee;
    }

    public void setConnFee(float connFee) {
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

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public float getRate() {
        return mRate;
    }

    public void setRate(float rate) {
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

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    /**
     * Lists every field for logging; User defines no toString, so mUser prints as its class name
     * and hash code.
     */
    @Override
    public String toString() {
        return "NumberWithISOWiseCallRate{" +
                "mAppUser=" + mAppUser +
                ", mCarrier='" + mCarrier + '\'' +
                ", mConnFee=" + mConnFee +
                ", mCountry='" + mCountry + '\'' +
                ", mCountryIso2='" + mCountryIso2 + '\'' +
                ", mCountryIso3='" + mCountryIso3 + '\'' +
                ", mId=" + mId +
                ", mNumber='" + mNumber + '\'' +
                ", mRate=" + mRate +
                ", mStatus='" + mStatus + '\'' +
                ", mType='" + mType + '\'' +
                ", mUser=" + mUser +
                '}';
    }
}
