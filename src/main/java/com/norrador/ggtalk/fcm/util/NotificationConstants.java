/*
 * Holds the string constants for push notifications: the values for a notification's type, the key
 * names for payload fields, and an id and display name for a call channel.
 */
package com.norrador.ggtalk.fcm.util;

/**
 * Constants class for FCM
 */
public class NotificationConstants {

    public static final String TYPE_FORCE_UPDATE = "force_update";
    public static final String TYPE_GENERAL = "general";
    public static final String TYPE_RELOAD_CONTACT = "reload_contact";
    public static final String TYPE_EMAIL_VERIFY = "user_verify";
    public static final String TYPE_CREDIT_PURCHASE = "credit_purchase";
    public static final String TYPE_CALL_COST = "call_cost";
    public static final String TYPE_REGISTRATION = "registration";
    public static final String TYPE_REWARD = "reward";
    public static final String TYPE_COIN_TRANSFER = "coin_transfer";
    public static final String TYPE_LOTTERY_STOPPED = "lottery_stopped";
    public static final String TYPE_LOGOUT = "logout";

    public static String KEY_TYPE = "type";

    /**
     * KEY_ID and KEY_TITLE hold the same strings as NotificationUtils.KEY_NOTIFICATION_ID and
     * KEY_TITLE, so a Bundle filled under these keys is read as-is by
     * NotificationUtils.showNotification.
     */
    public static String KEY_ID = "notification_id";
    public static String KEY_TITLE = "title";
    public static String KEY_BODY = "body";
    public static String KEY_TOTAL_POINT = "total_point";
    /**
     * This channel id differs from the channel that NotificationUtils creates and posts to.
     */
    public static String CHANNEL_CALL_ID = "SinchCall";
    public static CharSequence CHANNEL_CALL_NAME = "AppCall";
}
