/*
 * Shared JSON key names for the chat packets that MessageBuilder writes and that ChatUtils
 * inspects, plus the packet-type codes returned by ChatUtils.getPacketType.
 */
package com.norrador.ggtalk.chat.utility;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ChatConstants {
    public static final float MAX_UPLOADABLE_IMAGE_SIZE = 1;

    /* message keys */
    public static final String KEY_AUDIO = "audio";
    /**
     * These string values are the literal keys in the packet JSON. Both sender and receiver match
     * on them, so changing one changes the wire format.
     */
    public static final String KEY_IMAGE = "image";
    public static final String KEY_CHAT_STATE = "chat_state";
    public static final String KEY_MESSAGE_STATE = "message_state";

    public static final String KEY_THREAD_ID = "thread_id";
    public static final String KEY_MESSAGE_ID = "mesaage_id";
    public static final String KEY_CHAT_TYPE = "type";


    public static final String KEY_NAME = "name";
    public static final String KEY_PHONE = "phone";

    public static final String KEY_CONTACT = "contact";
    public static final String KEY_BODY = "body";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_URL = "url";
    public static final String KEY_TIME = "time";
    public static final String KEY_STATE = "state";
    public static final String KEY_THUMB_URL = "thumb_url";
    public static final String KEY_ASPECT_RATIO = "aspect_ratio";

    @IntDef(value = {PacketType.NORMAL, PacketType.CHAT_STATE, PacketType.MESSAGE_STATE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PacketType {
        int NORMAL = 0;
        int CHAT_STATE = 1;
        int MESSAGE_STATE = 2;
    }

}
