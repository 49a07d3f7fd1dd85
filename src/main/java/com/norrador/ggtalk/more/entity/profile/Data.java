/*
 * Gson fills this profile record from JSON, mapping snake_case keys to fields of the same name.
 * Every field has a getter, but only email_verified can be changed after parsing. Since the class
 * is Serializable, every field in it must be serializable as well, and the String, int and boolean
 * fields here all are. Any key absent from the JSON leaves its field at the Java default.
 */
package com.norrador.ggtalk.more.entity.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of a user profile. Serializable, as it travels in intents; also kept in prefs as JSON.
 */
public class Data implements Serializable {

    /**
     * The id is kept as a String, not a number, so it is passed on as text to calls that take a
     * profile id.
     */
    @SerializedName("profile_id")
    @Expose
    private String profile_id;
    @SerializedName("profile_nick_name")
    @Expose
    private String profile_nick_name;
    @SerializedName("profile_display_name")
    @Expose
    private String profile_display_name;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("profile_picture")
    @Expose
    private String profile_picture;
    @SerializedName("profile_picture_thumb")
    @Expose
    private String profile_picture_thumb;
    @SerializedName("full_name")
    @Expose
    private String full_name;
    @SerializedName("first_name")
    @Expose
    private String first_name;
    @SerializedName("last_name")
    @Expose
    private String last_name;
    /**
     * A primitive int, so a missing talk_id reads as 0 and cannot be told apart from a real 0.
     */
    @SerializedName("talk_id")
    @Expose
    private int talk_id;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * Defaults to false when the key is absent, and it is the only field with a setter, so callers
     * can flip it locally after parsing.
     */
    @SerializedName("email_verified")
    @Expose
    private boolean email_verified;
    /**
     * The date of birth is kept as the raw string the server sent, with no parsing or format check
     * here.
     */
    @SerializedName("dob")
    @Expose
    private String dob;
    @SerializedName("gender")
    @Expose
    private String gender;

    public String getProfile_id() {
        return profile_id;
    }

    public String getProfile_nick_name() {
        return profile_nick_name;
    }

    public String getProfile_display_name() {
        return profile_display_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public String getProfile_picture_thumb() {
        return profile_picture_thumb;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public int getTalk_id() {
        return talk_id;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmail_verified() {
        return email_verified;
    }

    public void setEmail_verified(boolean email_verified) {
        this.email_verified = email_verified;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }
}
