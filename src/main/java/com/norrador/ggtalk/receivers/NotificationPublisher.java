/*
 * Builds and posts a reminder notification when its broadcast fires, choosing the text and target
 * screen from the "type" extra. "check-in" opens DailyCheckInActivity, and "spinner" opens
 * LandingActivity with KEY_PAGE_NO set to 3. On Android O and later, the high-importance channel
 * is created before posting. Every notification uses id 0, so a new one replaces the one shown
 * before.
 */
package com.norrador.ggtalk.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.credit.activity.DailyCheckInActivity;
import com.norrador.ggtalk.landing.activity.LandingActivity;

public class NotificationPublisher extends BroadcastReceiver {

    /**
     * These fields only carry values between the steps of a single onReceive call.
     */
    private Context mContext;
    private Intent resultIntent;

    private String title, message;
    private String notificationType;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    /**
     * Channel id shared by the builder and by the channel created on O and later.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";

    public NotificationPublisher() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        this.mContext = context;
        this.notificationType = intent.getStringExtra("type");

        // An empty or missing type, or one not matched below, leaves title, message and
        // resultIntent untouched by this switch.
        if (!TextUtils.isEmpty(this.notificationType)){
            switch (this.notificationType){
                case "check-in":{
                    this.title = "Daily Gift";
                    this.message = "Did You Check In Today?. Check in Now And Get Free Credit";
                    this.resultIntent = new Intent(this.mContext, DailyCheckInActivity.class);
                    // NEW_TASK is set because the activity is launched from outside any existing
                    // activity task.
                    this.resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                }

                case "spinner":{
                    this.title = "Free Credits";
                    this.message = "Your Spinner is Available Now. Spin And Get Free Credits";
                    this.resultIntent = new Intent(this.mContext, LandingActivity.class);
                    this.resultIntent.putExtra(LandingActivity.KEY_PAGE_NO, 3);
                    this.resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                }
            }
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent for the same
        // activity is reused, and its extras are replaced by this intent's.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this.mContext, 0, this.resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        this.mBuilder = new NotificationCompat.Builder(this.mContext, NOTIFICATION_CHANNEL_ID);
        this.mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        // AutoCancel removes the notification when the user taps it.
        this.mBuilder.setContentTitle(this.title)
                .setContentText(this.message)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(resultPendingIntent);

        this.mNotificationManager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating a channel that already exists again on each
        // broadcast keeps the importance, lights and vibration it was first given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The values alternate between wait and vibrate durations in milliseconds, starting
            // with a 100 ms wait.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            this.mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            this.mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // The fixed id 0 replaces any notification this app posted earlier with id 0.
        this.mNotificationManager.notify(0, this.mBuilder.build());
    }

    private void showNotification(){
        Bundle bundle = new Bundle();
        bundle.putString("title", "Notification");
        bundle.putString("message", "hi");
        bundle.putString("summary", "hello");
        bundle.putString("image", "");
        bundle.putInt("notification_id", 1);
    }
}
