/*
 * Gson maps the data block of a notification list reply onto this model, pairing the page's
 * entries with the shared paging object.
 */
package com.norrador.ggtalk.more.entity.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norrador.ggtalk.more.entity.Paginate;

import java.util.List;

/**
 * Gson model of one page of notifications and its paging.
 */
public class NotificationData {

    /**
     * Null rather than empty when the key is missing.
     */
    @SerializedName("notifications")
    @Expose
    private List<Notification> notifications;
    @SerializedName("paginate")
    @Expose
    private Paginate paginate;

    public List<Notification> getNotifications() {
        return notifications;
    }

    public Paginate getPaginate() {
        return paginate;
    }
}
