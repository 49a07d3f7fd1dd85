/*
 * Gson maps the notification list reply onto this model, with the page itself held in
 * NotificationData and an access error in the nested Errors.
 */
package com.norrador.ggtalk.more.entity.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of GET notifications: one page of notifications, or errors.access on an error.
 */
public class NotificationBundle {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private NotificationData data;
    /**
     * Stays null on a success reply, so check status before reading it.
     */
    @SerializedName("errors")
    @Expose
    private Errors errors;

    public String getStatus() {
        return status;
    }

    public NotificationData getData() {
        return data;
    }

    public Errors getErrors() {
        return errors;
    }

    public static class Errors {

        @SerializedName("access")
        @Expose
        private String access;

        public String getAccess() {
            return access;
        }
    }
}
