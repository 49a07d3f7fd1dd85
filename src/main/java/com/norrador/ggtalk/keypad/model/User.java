/*
 * Gson model of a user profile nested inside a call-rate entry. Each @SerializedName ties a
 * snake_case JSON key to an m-prefixed field. Gson fills the fields directly, so parsing does not
 * need the setters, and the setters do no checking. Fields the JSON omits stay null, since every
 * field is a boxed or reference type.
 */
package com.norrador.ggtalk.keypad.model;

import com.google.gson.annotations.SerializedName;

/**
 * User has no equals, hashCode or toString, so two instances holding the same data compare unequal
 * and print as class name and hash.
 */
public class User {

    /**
     * Boolean fields such as mActive, mEmailVerified and mVerified can be null as well as true or
     * false; unboxing getActive() in an if throws on null.
     */
    @SerializedName("active")
    private Boolean mActive;
    /**
     * Kept as the raw string from the server; nothing here parses or validates the date format.
     */
    @SerializedName("dob")
    private String mDob;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("email_verified")
    private Boolean mEmailVerified;
    @SerializedName("first_name")
    private String mFirstName;
    @SerializedName("full_name")
    private String mFullName;
    @SerializedName("gender")
    private String mGender;
    /**
     * mId and mTalkId are Long values, while mProfileId and mUid are strings; each is stored under
     * its own key and nothing here links them.
     */
    @SerializedName("id")
    private Long mId;
    @SerializedName("last_name")
    private String mLastName;
    /**
     * phone and phone_nc are two separate string fields, copied as received with no formatting.
     */
    @SerializedName("phone")
    private String mPhone;
    @SerializedName("phone_nc")
    private String mPhoneNc;
    @SerializedName("profile_display_name")
    private String mProfileDisplayName;
    @SerializedName("profile_id")
    private String mProfileId;
    /**
     * Picture and thumbnail values are stored as plain strings; nothing here checks that either
     * one is set.
     */
    @SerializedName("profile_picture")
    private String mProfilePicture;
    @SerializedName("profile_picture_thumb")
    private String mProfilePictureThumb;
    @SerializedName("referral_code")
    private String mReferralCode;
    @SerializedName("talk_id")
    private Long mTalkId;
    @SerializedName("uid")
    private String mUid;
    @SerializedName("verified")
    private Boolean mVerified;

    public Boolean getActive() {
        return mActive;
    }

    public void setActive(Boolean active) {
        mActive = active;
    }

    public String getDob() {
        return mDob;
    }

    public void setDob(String dob) {
        mDob = dob;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public Boolean getEmailVerified() {
        return mEmailVerified;
    }

    public void setEmailVerified(Boolean emailVerified) {
        mEmailVerified = emailVerified;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String fullName) {
        mFullName = fullName;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getPhoneNc() {
        return mPhoneNc;
    }

    public void setPhoneNc(String phoneNc) {
        mPhoneNc = phoneNc;
    }

    public String getProfileDisplayName() {
        return mProfileDisplayName;
    }

    public void setProfileDisplayName(String profileDisplayName) {
        mProfileDisplayName = profileDisplayName;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public void setProfileId(String profileId) {
        mProfileId = profileId;
    }

    public String getProfilePicture() {
        return mProfilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        mProfilePicture = profilePicture;
    }

    public String getProfilePictureThumb() {
        return mProfilePictureThumb;
    }

    public void setProfilePictureThumb(String profilePictureThumb) {
        mProfilePictureThumb = profilePictureThumb;
    }

    public String getReferralCode() {
        return mReferralCode;
    }

    public void setReferralCode(String referralCode) {
        mReferralCode = referralCode;
    }

    public Long getTalkId() {
        return mTalkId;
    }

    public void setTalkId(Long talkId) {
        mTalkId = talkId;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    /**
     * Like every getter here, getVerified returns the field as stored, so a value never set by
     * Gson or a setter reads as null.
     */
    public Boolean getVerified() {
        return mVerified;
    }

    public void setVerified(Boolean verified) {
        mVerified = verified;
    }

}
