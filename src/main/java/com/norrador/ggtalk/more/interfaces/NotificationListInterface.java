/*
 * Fetches one page of notifications, with the page size as a string and the page number as an int.
 */
package com.norrador.ggtalk.more.interfaces;

import com.norrador.ggtalk.more.entity.notification.NotificationData;

/**
 * Fetches one page of the notification list.
 */
public interface NotificationListInterface {
    void getNotificationList(String accessToken, String limit, int page, NotificationListListener notificationListListener);

    interface NotificationListListener {
        void onNotificationListSuccess(NotificationData data);

        void onNotificationListError(String errMessage);
    }
}
