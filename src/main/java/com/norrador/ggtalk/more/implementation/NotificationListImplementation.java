/*
 * Requests a page of notifications through the shared ApiCall service and passes the parsed
 * NotificationBundle data, or an error string, to NotificationListListener. Every branch of
 * onResponse ends in a listener call, including the branch for a valid but unknown status. The
 * call is enqueued, so getNotificationList returns before the listener runs.
 */
package com.norrador.ggtalk.more.implementation;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.more.entity.notification.NotificationBundle;
import com.norrador.ggtalk.more.interfaces.NotificationListInterface;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches one page of notifications at the given page and reports either the data or an error
 * string.
 */
public class NotificationListImplementation implements NotificationListInterface {

    /**
     * Log tag for this class.
     */
    private String TAG = NotificationListImplementation.class.getSimpleName();

    @Override
    public void getNotificationList(String accessToken, String limit,int page, final NotificationListListener notificationListListener) {
        // A fresh ApiCall service is created on each request from the client returned by
        // ApiClient.getClient().
        final ApiCall apiCall = ApiClient.getClient().create(ApiCall.class);
        // limit and page are passed on unchanged, so the caller keeps track of which page to ask
        // for next.
        Call<NotificationBundle> call = apiCall.getNotificationList(accessToken,limit,page);
        call.enqueue(new Callback<NotificationBundle>() {
            @Override
            public void onResponse(Call<NotificationBundle> call, Response<NotificationBundle> response) {
                // For non-2xx responses body() is null, so the generic error string is reported.
                if (response.body() != null) {
                    // The status is compared ignoring case. A valid status other than "success" or
                    // "error" reports the generic error string.
                    if (Utils.isValidString(response.body().getStatus())) {
                        if (response.body().getStatus().equalsIgnoreCase("success")) {
                            // On success the bundle's data object is passed on as is.
                            notificationListListener.onNotificationListSuccess(response.body().getData());
                        } else if (response.body().getStatus().equalsIgnoreCase("error")) {
                            // An error status reports only the access message from errors,
                            // converted to text and trimmed.
                            notificationListListener.onNotificationListError(response.body().getErrors().getAccess().toString().trim());
                        } else {
                            notificationListListener.onNotificationListError(App.getInstance().getString(R.string.error_something_wrong));
                        }
                    } else {
                        // A null status, or one that Utils.isValidString rejects, is reported the
                        // same way as a missing body.
                        notificationListListener.onNotificationListError(App.getInstance().getString(R.string.error_something_wrong));
                    }
                } else {
                    notificationListListener.onNotificationListError(App.getInstance().getString(R.string.error_something_wrong));
                }
            }

            @Override
            public void onFailure(Call<NotificationBundle> call, Throwable t) {
                // Network and conversion failures give the same generic string as an unusable
                // response, so the caller cannot tell the two cases apart.
                notificationListListener.onNotificationListError(App.getInstance().getString(R.string.error_something_wrong));
            }
        });
    }
}
