/*
 * Gson fills one instance per country entry. There are no setters, so the values come only from
 * parsing, and Serializable lets a country be put into an Intent or Bundle.
 */
package com.norrador.ggtalk.keypad.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A country of assets/countrylist.json: ISO code, name, calling code and flag.
 */
public class Country implements Serializable {

    @SerializedName("iso")
    private String iso;
    @SerializedName("nicename")
    private String nicename;
    /**
     * An int, so a missing value reads as 0.
     */
    @SerializedName("phonecode")
    private int phonecode;
    @SerializedName("flag_img")
    private String flag_img;
    @SerializedName("unicode")
    private String unicode;

    public String getIso() {
        return iso;
    }

    public String getNicename() {
        return nicename;
    }

    public int getPhonecode() {
        return phonecode;
    }

    public String getFlag_img() {
        return flag_img;
    }

    public String getUnicode() {
        return unicode;
    }
}
