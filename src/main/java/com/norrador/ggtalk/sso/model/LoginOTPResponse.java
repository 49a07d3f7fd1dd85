/*
 * Holds a server login reply as Gson maps it: a status string, an errors object and a data object
 * with session tokens, profile fields and settings flags. Gson fills the fields by reflection
 * through their @SerializedName keys, so the Java names may change freely but the annotation
 * strings must match the server keys exactly. A key missing from the JSON leaves its field at the
 * Java default, which is null for the object fields and false for the primitive booleans in Data.
 */
package com.norrador.ggtalk.sso.model;

import com.google.gson.annotations.SerializedName;

public class LoginOTPResponse {

    /**
     * Stays null when the reply has no data key, so callers check it before reading any field.
     */
    @SerializedName("data")
    private Data mData;
    @SerializedName("errors")
    private Errors mErrors;
    /**
     * Kept as the raw server text; nothing in this class compares or interprets it.
     */
    @SerializedName("status")
    private String mStatus;

    public Data getData() {
        return mData;
    }

    public void setData(Data mData) {
        this.mData = mData;
    }

    public Errors getErrors() {
        return mErrors;
    }

    public void setErrors(Errors mErrors) {
        this.mErrors = mErrors;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }


    /**
     * Error payload; both keys are read as strings, so Gson accepts a JSON string or number under
     * data but not an object or array.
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
     * Identifiers and tokens, including talk_id and expires_in, are all held as strings here,
     * unlike LoginResponse.Data, which types talk_id as Long; a numeric JSON value still maps
     * because Gson reads numbers into String fields as their text.
     */
    public static class Data {

        @SerializedName("message")
        private String mMessage;
        @SerializedName("phone")
        private String mPhone;
        @SerializedName("profile_picture")
        private String mProfilePicture;
        @SerializedName("profile_picture_thumb")
        private String mProfilePictureThumb;
        @SerializedName("full_name")
        private String mFullName;
        @SerializedName("access_token")
        private String mAccessToken;
        /**
         * Kept as raw text; nothing in this class parses it into a time or duration.
         */
        @SerializedName("expires_in")
        private String mExpiresIn;
        @SerializedName("profile_id")
        private String mProfileId;
        @SerializedName("talk_id")
        private String mTalkId;
        @SerializedName("refresh_token")
        private String mRefreshToken;
        @SerializedName("sinch_api_key")
        private String mSinchApiKey;
        @SerializedName("sinch_api_secret")
        private String mSinchApiSecret;
        /**
         * Primitive flags: a missing key and an explicit false both read as false, so callers
         * cannot tell the two apart.
         */
        @SerializedName("searchable")
        private boolean searchable;
        @SerializedName("sound")
        private boolean sound;
        @SerializedName("vibration")
        private boolean vibration;
        @SerializedName("has_pin")
        private boolean hasPin;

        public String getAccessToken() {
            return mAccessToken;
        }

        public void setAccessToken(String mAccessToken) {
            this.mAccessToken = mAccessToken;
        }

        public String getExpiresIn() {
            return mExpiresIn;
        }

        public void setExpiresIn(String mExpiresIn) {
            this.mExpiresIn = mExpiresIn;
        }

        public String getProfileId() {
            return mProfileId;
        }

        public void setProfileId(String mProfileId) {
            this.mProfileId = mProfileId;
        }

        public String getRefreshToken() {
            return mRefreshToken;
        }

        public void setRefreshToken(String mRefreshToken) {
            this.mRefreshToken = mRefreshToken;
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

        public String getMessage() {
            return mMessage;
        }

        public void setMessage(String mMessage) {
            this.mMessage = mMessage;
        }

        public String getPhone() {
            return mPhone;
        }

        public void setPhone(String mPhone) {
            this.mPhone = mPhone;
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

        public String getFullName() {
            return mFullName;
        }

        public void setFullName(String mFullName) {
            this.mFullName = mFullName;
        }

        public boolean isSound() {
            return sound;
        }

        public void setSound(boolean sound) {
            this.sound = sound;
        }

        public boolean isVibration() {
            return vibration;
        }

        public void setVibration(boolean vibration) {
            this.vibration = vibration;
        }

        public boolean isSearchable() {
            return searchable;
        }

        public void setSearchable(boolean searchable) {
            this.searchable = searchable;
        }

        public boolean isHasPin() {
            return hasPin;
        }

        public void setHasPin(boolean hasPin) {
            this.hasPin = hasPin;
        }

        public String getTalkId() {
            return mTalkId;
        }

        public void setTalkId(String mTalkId) {
            this.mTalkId = mTalkId;
        }

        /**
         * Joins five labelled values with no separator between them, e.g. token abc and expiry
         * 3600 give AccessToken:abcExpiresIn:3600ProfileId:... and so on; a null value appears as
         * the text null. Message, phone, names, pictures, talk id, refresh token and all flags are
         * left out.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("AccessToken:");
            sb.append(getAccessToken());
            sb.append("ExpiresIn:");
            sb.append(getExpiresIn());
            sb.append("ProfileId:");
            sb.append(getProfileId());
            sb.append("SinchApiKey:");
            sb.append(getSinchApiKey());
            sb.append("SinchApiSecret:");
            sb.append(getSinchApiSecret());
            return sb.toString();
        }
    }
}
