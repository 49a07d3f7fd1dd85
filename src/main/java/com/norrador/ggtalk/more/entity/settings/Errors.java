/*
 * Gson model with one optional string per JSON key (access, sound, vibration, searchable, cli). It
 * is Serializable, so it can be stored in a Bundle or Intent.
 */
package com.norrador.ggtalk.more.entity.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Errors implements Serializable {

    /**
     * Each field is null unless the JSON carries its key with a non-null value.
     */
    @SerializedName("access")
    @Expose
    private String access;
    @SerializedName("sound")
    @Expose
    private String sound;
    @SerializedName("vibration")
    @Expose
    private String vibration;
    @SerializedName("searchable")
    @Expose
    private String searchable;
    @SerializedName("cli")
    @Expose
    private String cli;

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getVibration() {
        return vibration;
    }

    public void setVibration(String vibration) {
        this.vibration = vibration;
    }

    public String getSearchable() {
        return searchable;
    }

    public void setSearchable(String searchable) {
        this.searchable = searchable;
    }

    public String getCli() {
        return cli;
    }

    public void setCli(String cli) {
        this.cli = cli;
    }

    /**
     * Builds one debug line listing all five fields separated by " || ", with null fields printed
     * as "null", for example "Errors :: access : null || sound : ...".
     */
    @Override
    public String toString() {
        return new StringBuilder("Errors :: ")
                .append("access : ")
                .append(access)
                .append(" || ")
                .append("sound : ")
                .append(sound)
                .append(" || ")
                .append("vibration : ")
                .append(vibration)
                .append(" || ")
                .append("searchable : ")
                .append(searchable)
                .append(" || ")
                .append("cli : ")
                .append(cli)
                .toString();
    }
}
