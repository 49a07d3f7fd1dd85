/*
 * Gson maps the profile errors object onto this model, with one string per field that failed. A
 * field stays null when the server sent no error for it, so a non-null value marks a field that
 * failed. The setters let code build an error object by hand, for example to copy one message into
 * several fields. access has only a getter, so it can be filled by parsing alone.
 */
package com.norrador.ggtalk.more.entity.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of profile errors, one message per field.
 */
public class Errors {

    /**
     * Holds a request-level failure rather than one tied to a form field.
     */
    @SerializedName("access")
    @Expose
    private String access;
    @SerializedName("first_name")
    @Expose
    private String first_name;
    @SerializedName("last_name")
    @Expose
    private String last_name;
    /**
     * The keys for the two image URLs end in _url, unlike the picture fields in Data, so errors
     * come back under these names.
     */
    @SerializedName("profile_image_url")
    @Expose
    private String profile_image_url;
    @SerializedName("profile_image_thumb_url")
    @Expose
    private String profile_image_thumb_url;
    @SerializedName("gender")
    @Expose
    private String gender;
    /**
     * Carries the error for the dob field, whose value Data keeps as a raw string.
     */
    @SerializedName("dob")
    @Expose
    private String dob;
    @SerializedName("email")
    @Expose
    private String email;

    public String getAccess() {
        return access;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public void setProfile_image_url(String profile_image_url) {
        this.profile_image_url = profile_image_url;
    }

    public String getProfile_image_thumb_url() {
        return profile_image_thumb_url;
    }

    public void setProfile_image_thumb_url(String profile_image_thumb_url) {
        this.profile_image_thumb_url = profile_image_thumb_url;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
