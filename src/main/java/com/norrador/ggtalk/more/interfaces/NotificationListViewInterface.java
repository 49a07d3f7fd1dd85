/*
 * Callbacks for the notification list screen: connectivity and token checks, progress, then a page
 * of notifications or an error message.
 */
package com.norrador.ggtalk.more.interfaces;

import com.norrador.ggtalk.more.entity.notification.NotificationData;

/**
 * View side of the notification list.
 */
public interface NotificationListViewInterface {
    void onNoInternet(String action);

    void onConnectedToInternet();

    void onShowProgress(String message);

    void onHideProgress();

    void onValidAccessToken(String action);

    void onAuthenticationFailed();

    void onAuthenticationError();

    void onSSlHandshakeException();

    void onGetNotificationListError(String message);

    void onGetNotificationListSuccess(NotificationData data);
}
