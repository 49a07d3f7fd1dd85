/*
 * Holds a serializable contact record that mixes device-side fields with Gson-mapped server
 * fields. Fields marked with @SerializedName are filled from the named JSON keys. id,
 * deviceContactId, profileImageUri, isSynced and isDeletable carry no annotation, so under Gson's
 * default naming they map only by their Java names. getPhoneToCall picks between the two phone
 * fields by the isUser flag.
 */
package com.norrador.ggtalk.contact.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Contact implements Serializable {

    /**
     * This field has no JSON key annotation, and it stays 0 until setId is called.
     */
    private int id;

    private String deviceContactId;

    @SerializedName("profile_id")
    private String profileId;

    /**
     * The field is primitive, so a missing "talk_id" leaves it at 0 rather than null.
     */
    @SerializedName("talk_id")
    private int talkId;

    @SerializedName("name")
    private String name;

    @SerializedName("profile_phone")
    private String profileFullPhone;

    /**
     * This is the number as read from the phonebook, and getPhoneToCall returns it whenever isUser
     * is false.
     */
    @SerializedName("original")
    private String originalPhonebookNumber;

    private String profileImageUri;

    @SerializedName("profile_picture")
    private String profileImageUrl;

    @SerializedName("profile_picture_thumb")
    private String profileImageThumb;

    /**
     * This flag drives both getPhoneToCall and toString, and it is false when "is_user" is absent.
     */
    @SerializedName("is_user")
    private boolean isUser;

    /**
     * The field has no JSON annotation and stays false until setSynced(true) is called.
     */
    private boolean isSynced;

    /**
     * The field has no JSON annotation and stays false until setDeletable(true) is called.
     */
    private boolean isDeletable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public int getTalkId() {
        return talkId;
    }

    public void setTalkId(int talkId) {
        this.talkId = talkId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileFullPhone() {
        return profileFullPhone;
    }

    public void setProfileFullPhone(String profileFullPhone) {
        this.profileFullPhone = profileFullPhone;
    }

    public String getOriginalPhonebookNumber() {
        return originalPhonebookNumber;
    }

    public void setOriginalPhonebookNumber(String originalPhonebookNumber) {
        this.originalPhonebookNumber = originalPhonebookNumber;
    }

    /**
     * A user is called on profileFullPhone and anyone else on originalPhonebookNumber. For
     * example, with isUser false and both numbers set, the phonebook number is returned. Either
     * branch returns null if its field was never filled.
     */
    public String getPhoneToCall() {
        if(isUser) return profileFullPhone;
        return originalPhonebookNumber;
    }

    public String getProfileImageUri() {
        return profileImageUri;
    }

    public void setProfileImageUri(String profileImageUri) {
        this.profileImageUri = profileImageUri;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getProfileImageThumb() {
        return profileImageThumb;
    }

    public void setProfileImageThumb(String profileImageThumb) {
        this.profileImageThumb = profileImageThumb;
    }

    public String getDeviceContactId() {
        return deviceContactId;
    }

    public void setDeviceContactId(String deviceContactId) {
        this.deviceContactId = deviceContactId;
    }

    public boolean isUser() {
        return isUser;
    }

    /**
     * This is the bean-style setter for isUser, so setUser(true) switches getPhoneToCall to the
     * profile phone.
     */
    public void setUser(boolean user) {
        isUser = user;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public boolean isDeletable() {
       return isDeletable;
    }

    public void setDeletable(boolean deletable) {
        isDeletable = deletable;
    }

    @Override
    public String toString() {
        // The flag is appended directly after "is_user". For example, name X, original 123 and
        // isUser true give "name:X, phone_original:123, is_usertrue", and unset fields print as
        // "null".
        return "name:"+getName()+", phone_original:"+getOriginalPhonebookNumber()+", is_user"+isUser();
    }
}
