/*
 * Builds and posts Android system notifications from push payload Bundles and from chat messages,
 * plus helpers for foreground detection, cancelling, timestamp parsing and playing a bundled
 * sound. showNotification reads title, message, summary, image URL and id from the Bundle and
 * dispatches on a style constant to one of three private builders. Each builder optionally
 * downloads an image, takes a preconfigured builder from getNotificationBuilder and posts through
 * NotificationManager under the Bundle's id, so a repeated id replaces the earlier notification.
 * The image download runs synchronously on the calling thread. On Android O and newer, both
 * posting paths create the shared channel on first use, and the "sound" and "vibration"
 * preferences are read each time a builder is configured.
 */
package com.norrador.ggtalk.fcm.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Patterns;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.chat.view.activity.OneToOneChatScreenActivity;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.database.model.Message;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class for utils to handle fcm notification
 */

public class NotificationUtils {

    /**
     * Keys read from the payload Bundle by showNotification. KEY_TITLE and KEY_NOTIFICATION_ID
     * match the strings in NotificationConstants.
     */
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_SUMMARY = "summary";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_TITLE = "title";
    public static final String KEY_NOTIFICATION_ID = "notification_id";

    /**
     * Style selectors for showNotification. The switch there has no default, so any other value
     * posts nothing.
     */
    public static final int INBOX_STYLE = 1;
    public static final int BIG_TEXT_STYLE = 2;
    public static final int BIG_PICTURE_STYLE = 3;

    /**
     * Source retention means the IntDef only drives lint checks on callers, and nothing validates
     * the int at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({INBOX_STYLE, BIG_TEXT_STYLE, BIG_PICTURE_STYLE})
    public @interface NotificationStyle {
    }

    /**
     * show notifications
     *
     * @param data     data Bundle
     * @param intent   new Intent
     * @param style    notification style
     * @param iconIcon large icon
     */
    public static void showNotification(Bundle data, Intent intent, @NotificationStyle int style, @DrawableRes final int iconIcon) {
        // Missing keys fall back to empty strings and id 0. Payloads without an id therefore all
        // share id 0 and replace one another, and an empty image URL skips the download.
        String title = data.getString(KEY_TITLE, "");
        String message = data.getString(KEY_MESSAGE, "");
        String summary = data.getString(KEY_SUMMARY, "");
        String imageURL = data.getString(KEY_IMAGE, "");
        int id = data.getInt(KEY_NOTIFICATION_ID, 0);

        // Each builder is wrapped so that any exception is printed and swallowed, including
        // network errors, decode failures or runtime exceptions from the image fetch. In that case
        // no notification appears.
        switch (style) {
            case INBOX_STYLE:
                try {
                    showInboxStyleNotification(title, message, imageURL, id, intent, iconIcon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case BIG_TEXT_STYLE:
                try {
                    showBigTextStyleNotification(title, message, summary, imageURL, id, intent, iconIcon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case BIG_PICTURE_STYLE:
                try {
                    showBigPictureStyleNotification(title, message, summary, imageURL, id, intent, iconIcon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * build notification
     *
     * @param intent new Intent
     * @return NotificationCompat.Builder
     */
    private static NotificationCompat.Builder getNotificationBuilder(Intent intent) {
        // Uses the current time truncated to an int as the request code. Two calls made in
        // different milliseconds get distinct codes, so FLAG_UPDATE_CURRENT does not overwrite the
        // extras of an earlier pending intent.
        int requestID = (int) System.currentTimeMillis();
        // Android reads the pattern as alternating off and on durations in milliseconds, starting
        // with a delay. Here that is wait 500, vibrate 500, wait 500, vibrate 500, wait 500, which
        // gives two pulses.
        long[] vibration = new long[]{500, 500, 500, 500, 500};
        PendingIntent pendingIntent = null;
        // With a null intent no content intent is set, so tapping only dismisses the notification
        // through auto-cancel.
        if (intent != null) {
            // Sets flags on the caller's Intent object itself before wrapping it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(App.getInstance(), requestID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Channels are required from O on. The channel is created only if the lookup returns null,
        // so its vibration settings apply only at first creation. After that, the system keeps
        // whatever settings the channel already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager)
                    App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = mNotificationManager.getNotificationChannel("com.norrador.ggfone.notification");
            if (channel == null) {
                channel = new NotificationChannel("com.norrador.ggfone.notification",
                        "GGFone",
                        NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                channel.setVibrationPattern(vibration);
                mNotificationManager.createNotificationChannel(channel);
            }
        }
        // The channel id must match the one created above and in showOne2OneMessageNotification,
        // or the notification is posted to a channel that may not exist.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getInstance(), "com.norrador.ggfone.notification");
        builder.setSmallIcon(R.mipmap.ic_notification_icon);
        builder.setColor(App.getInstance().getResources().getColor(R.color.colorPrimary));
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        // Both preferences default to false. On O and newer the channel's own settings, not these
        // builder calls, decide sound and vibration.
        if (isSoundEnable()) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        if (isVibrationEnable()) {
            builder.setVibrate(vibration);
        }
        return builder;
    }

    /**
     * show inbox style notification
     *
     * @param title    title
     * @param message  message
     * @param imageUrl image url
     * @param id       notification id
     * @param intent   action intent
     * @param iconIcon large icon
     */
    private static void showInboxStyleNotification(String title, String message, String imageUrl, int id,
                                                   Intent intent, @DrawableRes final int iconIcon) {

        // New Inbox Style notification
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // adding lines to the notification
        inboxStyle.addLine(message);
        // Returns null when the URL is empty, rejected or fails to load. The large icon then falls
        // back to the drawable resource.
        Bitmap image = getLargeBitmap(imageUrl);

        NotificationCompat.Builder builder = getNotificationBuilder(intent);
        // The later setTicker(title) call replaces the ticker set from message, so title is what
        // ends up as the ticker.
        builder.setTicker(message)
                .setWhen(Utils.getSntpTime())
                .setAutoCancel(true)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(inboxStyle)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon(image == null ? getLargeIcon(iconIcon) : image);
        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under an id that is already shown replaces that notification instead of adding a
        // new one.
        manager.notify(id, notification);
    }

    /**
     * show big text style notification
     *
     * @param title    title
     * @param message  message
     * @param summary  summary
     * @param imageUrl image url
     * @param id       notification id
     * @param intent   action intent
     * @param iconIcon large icon
     */
    private static void showBigTextStyleNotification(String title, String message, String summary, String imageUrl, int id,
                                                     Intent intent, @DrawableRes final int iconIcon) {

        // New Big Text Style notification
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // The title, summary and full message shown when the notification is expanded. The
        // collapsed view uses setContentTitle and setContentText below.
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.setSummaryText(summary);
        bigTextStyle.bigText(message);
        Bitmap image = getLargeBitmap(imageUrl);

        NotificationCompat.Builder builder = getNotificationBuilder(intent);
        builder.setTicker(message)
                .setWhen(Utils.getSntpTime())
                .setAutoCancel(true)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(bigTextStyle)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon(image == null ? getLargeIcon(iconIcon) : image);
        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }

    /**
     * show big picture style notification
     *
     * @param title    title
     * @param message  message
     * @param summary  summary
     * @param imageUrl image url
     * @param id       notification id
     * @param intent   action intent
     * @param iconIcon large icon
     */
    private static void showBigPictureStyleNotification(String title, String message, String summary, String imageUrl, int id,
                                                        Intent intent, @DrawableRes final int iconIcon) {
        // Without a downloaded image this path delegates to the big-text style. That path calls
        // getLargeBitmap again with the same URL and uses the drawable icon if it again gets
        // nothing.
        Bitmap image = getLargeBitmap(imageUrl);
        if (image == null) {
            showBigTextStyleNotification(title, message, summary, imageUrl, id, intent, iconIcon);
            return;
        }

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(summary);
        bigPictureStyle.bigPicture(image);

        NotificationCompat.Builder builder = getNotificationBuilder(intent);
        // In this style the downloaded image appears only as the expanded picture. The large icon
        // is always the drawable resource.
        builder.setTicker(title)
                .setWhen(Utils.getSntpTime())
                .setAutoCancel(true)
                .setTicker(title)
                .setContentTitle(title)
                .setStyle(bigPictureStyle)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon(getLargeIcon(iconIcon))
                .setContentText(message)
                .build();

        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }

    /**
     * get large bitmap
     *
     * @param imageUrl url
     * @return Bitmap
     */
    private static Bitmap getLargeBitmap(String imageUrl) {
        // The URL is fetched only if it is non-empty, longer than four characters and matches
        // Patterns.WEB_URL. WEB_URL also accepts scheme-less text such as "host.test/a.png". For
        // that input, new URL throws MalformedURLException, which is an IOException, so
        // getBitmapFromURL returns null.
        Bitmap image = null;
        //code to show images in notification
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {
            image = getBitmapFromURL(imageUrl);
        }
        return image;
    }

    /**
     * get Large icon bitmap
     *
     * @param iconIcon icon id
     * @return bitmap
     */
    private static Bitmap getLargeIcon(@DrawableRes final int iconIcon) {
        return BitmapFactory.decodeResource(App.getInstance().getResources(), iconIcon);
    }

    /**
     * get bitmap from image URL
     *
     * @param imageUrl url
     * @return Bitmap
     */
    private static Bitmap getBitmapFromURL(String imageUrl) {
        // The nested finally blocks close the input stream before disconnecting. Connection and
        // read errors are IOExceptions and yield null, while runtime exceptions propagate to the
        // caller. decodeStream itself returns null for data it cannot decode.
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Method checks if the app is in background or not
     *
     * @param context
     * @return boolean
     */
    public static boolean isBackground(Context context) {
        // Starts as background and flips to false only on a positive match. On API levels above
        // KITKAT_WATCH it looks for a running process with foreground importance whose package
        // list contains this app's package.
        boolean isBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            for (ActivityManager.RunningAppProcessInfo runningProcessInfo : am.getRunningAppProcesses()) {
                if (runningProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String currentActivityProcess : runningProcessInfo.pkgList) {
                        if (currentActivityProcess.equals(context.getPackageName())) {
                            isBackground = false;
                        }
                    }
                }
            }
        } else {
            // On older versions it checks only the top activity of the most recent task. This
            // assumes getRunningTasks returns at least one task, since get(0) is called directly.
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            if (cn.getPackageName().equals(context.getPackageName())) {
                isBackground = false;
            }
        }
        return isBackground;
    }

    /**
     * clear all notifications
     *
     * @param context
     */
    public static void clearNotifications(Context context) {
        // Cancels every notification this app has posted, whatever path or id created it.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * clear the notification with the given id
     *
     * @param context
     */
    public static void clearNotifications(Context context, int notification_id) {
        // Cancels one notification by the id passed to notify. That is the Bundle's id for
        // showNotification, or the thread-derived hash for chat messages.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notification_id);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns epoch
     * milliseconds. Text that fails to parse is logged and returns 0, which callers cannot tell
     * apart from the epoch itself.
     */
    public static long getTimeMilliSec(String timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date date = format.parse(timeStamp);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Plays the app's raw "notification" resource directly, without checking the "sound"
     * preference. getRingtone may return null, and any resulting exception is caught and printed.
     */
    public static void notificationSound() {
        try {
            Uri notification = Uri.parse("android.resource://" + App.getInstance().getPackageName() + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(App.getInstance(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showOne2OneMessageNotification(Message message) {
        // Derives the id from a fixed prefix plus the thread id, so every message in one thread
        // maps to the same id. A newer message replaces the older notification for that thread.
        // The same value serves as the PendingIntent request code, so each thread keeps its own
        // intent and thread_id extra.
        int id = ("com.norrador.ggfone.notification" + message.getThreadId()).hashCode();
        long[] vibration = new long[]{500, 500, 500, 500, 500};
        Intent intent = new Intent(App.getInstance().getBaseContext(), OneToOneChatScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("thread_id", message.getThreadId());
        PendingIntent pendingIntent = PendingIntent.getActivity(App.getInstance(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Repeats the channel setup from getNotificationBuilder. Whichever path runs first creates
        // the channel, so the id, name and vibration settings must stay identical in both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager)
                    App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = mNotificationManager.getNotificationChannel("com.norrador.ggfone.notification");
            if (channel == null) {
                channel = new NotificationChannel("com.norrador.ggfone.notification",
                        "GGFone",
                        NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                channel.setVibrationPattern(vibration);
                mNotificationManager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getInstance(), "com.norrador.ggfone.notification");
        builder.setSmallIcon(R.mipmap.ic_notification_icon);
        builder.setColor(App.getInstance().getResources().getColor(R.color.colorPrimary));
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        if (isSoundEnable()) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        if (isVibrationEnable()) {
            builder.setVibrate(vibration);
        }
        // The looked-up Contact is dereferenced without a null check, so the lookup must return an
        // object for every thread id. An empty name falls back to showing the thread id itself.
        Contact contact = ContactsTableHandler.getInstance().getContactByFullPhone(message.getThreadId());
        String title;
        if (TextUtils.isEmpty(contact.getName())) {
            title = message.getThreadId();
        } else {
            title = contact.getName();
        }
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // adding lines to the notification
        inboxStyle.addLine(getMessageByType(message));
        // Uses a fixed app drawable as the large icon, so this path does no network work.
        Bitmap image = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.ic_ggfone_icon);
        builder.setTicker(title)
                .setWhen(message.getTime().getTime())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(getMessageByType(message))
                .setStyle(inboxStyle)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon(image);
        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }

    /**
     * TEXT and any unknown type show the raw body. AUDIO, IMAGE and CONTACT show localized
     * placeholder text instead of content.
     */
    private static CharSequence getMessageByType(Message message) {
        // The default label shares TEXT's branch, so a newly added message type shows its raw body
        // until it gets its own case.
        switch (message.getMessageType()) {
            case Message.MessageType.TEXT:
            default:
                return message.getBody();
            case Message.MessageType.AUDIO:
                return App.getInstance().getString(R.string.received_audio_message);
            case Message.MessageType.IMAGE:
                return App.getInstance().getString(R.string.received_image);
            case Message.MessageType.CONTACT:
                return App.getInstance().getString(R.string.received_contact);
        }
    }

    /**
     * Both preferences read false when unset, so until the user enables them, pre-O notifications
     * carry no sound or vibration.
     */
    private static boolean isSoundEnable() {
        return PrefManager.getSharePref().getABoolean("sound", false);
    }

    private static boolean isVibrationEnable() {
        return PrefManager.getSharePref().getABoolean("vibration", false);
    }
}
