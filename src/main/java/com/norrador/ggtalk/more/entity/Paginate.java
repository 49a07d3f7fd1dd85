/*
 * Holds the paging fields of a list reply as read by Gson: the current page, the total and the
 * page size.
 */
package com.norrador.ggtalk.more.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of the paging of a list reply.
 */
public class Paginate implements Serializable {

    /**
     * Gson fills these by their JSON names; a missing key leaves the field at 0.
     */
    @SerializedName("current_page")
    @Expose
    private int current_page;
    @SerializedName("total")
    @Expose
    private int total;
    @SerializedName("per_page")
    @Expose
    private int per_page;

    public int getCurrent_page() {
        return current_page;
    }

    public int getTotal() {
        return total;
    }

    public int getPer_page() {
        return per_page;
    }
}
