/*
 * Holds the JSON reply of the login call that LoginPresenter sends: a status, an errors object and
 * a data object with tokens, phone parts, profile fields and settings. Gson fills it by reflection
 * through the @SerializedName keys. Unlike LoginOTPResponse, the flags, coin total and talk_id are
 * boxed types, so a missing key yields null rather than false or zero. LoginPresenter copies most
 * Data values into shared preferences before it notifies its listener.
 */
package com.norrador.ggtalk.sso.model;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("data")
    private Data mData;
    @SerializedName("errors")
    private Errors mErrors;
    @SerializedName("status")
    private String mStatus;

    public Data getData() {
        return mData;
    }

    public void setData(Data mData) {
        this.mData = mData;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }


    /**
     * Same shape as the errors object in LoginOTPResponse: message and data are both plain
     * strings.
     */
    public static class Errors {
        @SerializedName("message")
        private String mMessage;
        @SerializedName("data")
        private String data;

        public String getMessage() {
            return mMessage;
        }

        public void setMessage(String mMessage) {
            this.mMessage = mMessage;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

    }

    /**
     * Each server key maps to one field; LoginPresenter stores most of them, each under its own
     * preference key, and ignores referral_code, total_coins, country prefix beyond the lookup,
     * and national_number.
     */
    public static class Data {

        @SerializedName("full_name")
        private String mFullName;
        @SerializedName("profile_picture")
        private String mProfilePicture;
        @SerializedName("profile_picture_thumb")
        private String mProfilePictureThumb;
        @SerializedName("access_token")
        private String mAccessToken;
        /**
         * LoginPresenter saves this text and also hands it to AuthUtils.updateExpireTime with the
         * pattern yyyy-MM-dd HH:mm:ss, so the server value is expected in that date-time form.
         */
        @SerializedName("expires_in")
        private String mExpiresIn;
        /**
         * LoginPresenter passes this to Integer.parseInt to find the user's Country, so it must be
         * base-10 integer text, e.g. "63" becomes 63.
         */
        @SerializedName("country_prefix")
        private String mCountryPrefix;
        @SerializedName("national_number")
        private String mNationalNumber;
        /**
         * The full number is the one LoginPresenter stores; country_prefix and national_number
         * arrive as separate parts of it.
         */
        @SerializedName("number")
        private String mNumber;
        @SerializedName("profile_id")
        private String mProfileId;
        /**
         * Boxed, so null when the key is missing or JSON null; among the flags, LoginPresenter
         * null-checks only is_tester and cli before saving.
         */
        @SerializedName("searchable")
        private Boolean mSearchable;
        @SerializedName("referral_code")
        private String mReferralCode;
        @SerializedName("refresh_token")
        private String mRefreshToken;
        @SerializedName("sinch_api_key")
        private String mSinchApiKey;
        @SerializedName("sinch_api_secret")
        private String mSinchApiSecret;
        @SerializedName("sound")
        private Boolean mSound;
        /**
         * Held as Double, so both 12 and 12.5 parse; null when the key is absent.
         */
        @SerializedName("total_coins")
        private Double mTotalCoins;
        @SerializedName("vibration")
        private Boolean mVibration;
        @SerializedName("has_pin")
        private Boolean mHasPin;
        /**
         * Long here, while LoginOTPResponse keeps talk_id as String; LoginPresenter stores it
         * through String.valueOf, so 1234 becomes "1234" and a missing value becomes the text
         * "null".
         */
        @SerializedName("talk_id")
        private Long mTalkId;
        /**
         * These two flags are saved only when present, so a reply without them leaves any earlier
         * stored value untouched.
         */
        @SerializedName("cli")
        private Boolean mCli;
        @SerializedName("is_tester")
        private Boolean mTester;

        public String getAccessToken() {
            return mAccessToken;
        }

        public void setAccessToken(String mAccessToken) {
            this.mAccessToken = mAccessToken;
        }

        public String getCountryPrefix() {
            return mCountryPrefix;
        }

        public void setCountryPrefix(String mCountryPrefix) {
            this.mCountryPrefix = mCountryPrefix;
        }

        public String getExpiresIn() {
            return mExpiresIn;
        }

        public void setExpiresIn(String mExpiresIn) {
            this.mExpiresIn = mExpiresIn;
        }

        public String getFullName() {
            return mFullName;
        }

        public void setFullName(String mFullName) {
            this.mFullName = mFullName;
        }

        public Boolean getHasPin() {
            return mHasPin;
        }

        public void setHasPin(Boolean mHasPin) {
            this.mHasPin = mHasPin;
        }

        public String getNationalNumber() {
            return mNationalNumber;
        }

        public void setNationalNumber(String mNationalNumber) {
            this.mNationalNumber = mNationalNumber;
        }

        public String getNumber() {
            return mNumber;
        }

        public void setNumber(String mNumber) {
            this.mNumber = mNumber;
        }

        public String getProfileId() {
            return mProfileId;
        }

        public void setProfileId(String mProfileId) {
            this.mProfileId = mProfileId;
        }

        public String getProfilePicture() {
            return mProfilePicture;
        }

        public void setProfilePicture(String mProfilePicture) {
            this.mProfilePicture = mProfilePicture;
        }

        public String getProfilePictureThumb() {
            return mProfilePictureThumb;
        }

        public void setProfilePictureThumb(String mProfilePictureThumb) {
            this.mProfilePictureThumb = mProfilePictureThumb;
        }

        public String getReferralCode() {
            return mReferralCode;
        }

        public void setReferralCode(String mReferralCode) {
            this.mReferralCode = mReferralCode;
        }

        public String getRefreshToken() {
            return mRefreshToken;
        }

        public void setRefreshToken(String mRefreshToken) {
            this.mRefreshToken = mRefreshToken;
        }

        public Boolean getSearchable() {
            return mSearchable;
        }

        public void setSearchable(Boolean mSearchable) {
            this.mSearchable = mSearchable;
        }

        public String getSinchApiKey() {
            return mSinchApiKey;
        }

        public void setSinchApiKey(String mSinchApiKey) {
            this.mSinchApiKey = mSinchApiKey;
        }

        public String getSinchApiSecret() {
            return mSinchApiSecret;
        }

        public void setSinchApiSecret(String mSinchApiSecret) {
            this.mSinchApiSecret = mSinchApiSecret;
        }

        public Boolean getSound() {
            return mSound;
        }

        public void setSound(Boolean mSound) {
            this.mSound = mSound;
        }

        public Long getTalkId() {
            return mTalkId;
        }

        public void setTalkId(Long mTalkId) {
            this.mTalkId = mTalkId;
        }

        public Double getTotalCoins() {
            return mTotalCoins;
        }

        public void setTotalCoins(Double mTotalCoins) {
            this.mTotalCoins = mTotalCoins;
        }

        public Boolean getVibration() {
            return mVibration;
        }

        public void setVibration(Boolean mVibration) {
            this.mVibration = mVibration;
        }

        public Boolean getTester() {
            return mTester;
        }

        public void setTester(Boolean mTester) {
            this.mTester = mTester;
        }

        public Boolean getCli() {
            return mCli;
        }

        public void setCli(Boolean mCli) {
            this.mCli = mCli;
        }

    }
}
