package com.norrador.ggtalk.contact.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one directory profile (search result, transfer receiver). Serializable, as it
 * travels in intents and in the recent-transfer list.
 */
public class Profile implements Serializable {

    @SerializedName("profile_id")
    @Expose
    private String profileId;
    @SerializedName("talk_id")
    @Expose
    private int talkId;
    @SerializedName("full_name")
    @Expose
    private String fullName;
    @SerializedName("profile_display_name")
    @Expose
    private String profileDisplayName;
    @SerializedName("profile_nick_name")
    @Expose
    private String profileNickName;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("dob")
    @Expose
    private String dob;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("profile_picture")
    @Expose
    private String profilePicture;
    @SerializedName("profile_picture_thumb")
    @Expose
    private String profilePictureThumb;
    @SerializedName("is_contact")
    @Expose
    private boolean contact;

    public String getProfileId() {
        return profileId;
    }

    public int getTalkId() {
        return talkId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getProfileDisplayName() {
        return profileDisplayName;
    }

    public String getProfileNickName() {
        return profileNickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getProfilePictureThumb() {
        return profilePictureThumb;
    }

    public boolean isContact() {
        return contact;
    }

    public void setContact(boolean contact) {
        this.contact = contact;
    }
}
