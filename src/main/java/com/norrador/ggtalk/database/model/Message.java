/*
 * Realm model of a chat message, plus a parser that turns an incoming Sinch message into one.
 * getFrom reads the Sinch text body as JSON and copies the id, sender and timestamp from the Sinch
 * message. It picks the message type from whichever attachment key is present and hands that
 * object to getAudioFrom, getImageFrom or getContactFrom. Attachments are stored as embedded
 * Audio, Image and Contact objects. Per-recipient delivery and seen records live in the
 * deliveryStatuses list, and the int fields chat_type, message_type and state take values from
 * ChatType, MessageType and State.
 */
package com.norrador.ggtalk.database.model;

import android.util.Log;

import com.norrador.ggtalk.utility.Utils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Message extends RealmObject {

    private static final String TAG = "Message";

    /**
     * Values for chat_type; getFrom stores the JSON type integer as it arrives.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChatType {
        int ONE_TO_ONE = 1;
        int GROUP = 2;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageType {
        int TEXT = 1;
        int AUDIO = 2;
        int IMAGE = 3;
        int CONTACT = 4;
    }

    /**
     * Values for state; getFrom marks every message it returns as RECEIVED.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        int PENDING = 0;
        int SEND = 1;
        int FAILED = 2;
        int RECEIVED = 3;
        int READ = 4;
    }

    /**
     * Shared by the uploadStatus fields of Audio and Image; attachments parsed from incoming JSON
     * are set to SUCCESS.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UploadStatus {
        int UPLOADING = 1;
        int SUCCESS = 2;
        int FAILED = 3;
    }

    // Builds an incoming message from the JSON payload of a Sinch message
    public static Message getFrom(com.sinch.android.rtc.messaging.Message sinchMessage) {
        // A JSONException from an unparsable body or from a missing thread_id, body or type key is
        // caught below and makes the method return null, so callers must check the result.
        try {
            JSONObject json = new JSONObject(sinchMessage.getTextBody());
            Log.d(TAG, "getFrom: " + json.toString());

            Message m = new Message();
            m.setId(sinchMessage.getMessageId());
            m.setContactId(sinchMessage.getSenderId());
            m.setThreadId(json.getString("thread_id"));
            m.setIsMine(false);
            // Overrides the date the constructor set, so the stored time is the Sinch timestamp.
            m.setTime(sinchMessage.getTimestamp());
            m.setBody(json.getString("body"));
            m.setChatType(json.getInt("type"));

            // The keys are checked in this order, so a payload that has both audio and image keys
            // becomes AUDIO; if none of the three keys is present, the message is TEXT.
            if(json.has("audio")) {
                m.setMessageType(MessageType.AUDIO);
                m.setAudio(getAudioFrom(json.getJSONObject("audio")));
            } else if(json.has("image")) {
                m.setMessageType(MessageType.IMAGE);
                m.setImage(getImageFrom(json.getJSONObject("image")));
            } else if(json.has("contact")) {
                m.setMessageType(MessageType.CONTACT);
                m.setContact(getContactFrom(json.getJSONObject("contact")));
            } else {
                m.setMessageType(MessageType.TEXT);
            }

            m.setState(State.RECEIVED);
            return m;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Each key is read in turn. If one is missing, the exception is printed and the audio comes
     * back with only the fields set so far; for example, a missing duration key leaves duration 0,
     * uri null and upload status 0.
     */
    private static Audio getAudioFrom(JSONObject json) {
        Audio audio = new Audio();
        try {
            audio.setUrl(json.getString("url"));
            audio.setDuration(json.getLong("duration"));
            // Received audio gets an empty uri instead of null, and only the url locates the clip.
            audio.setUri("");
            audio.setUploadStatus(UploadStatus.SUCCESS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return audio;
    }

    /**
     * Maps thumb_url to thumb and url to large; a missing key gives the same partial result as in
     * getAudioFrom.
     */
    private static Image getImageFrom(JSONObject json) {
        Image image = new Image();
        try {
            image.setThumb(json.getString("thumb_url"));
            image.setLarge(json.getString("url"));
            image.setLocal("");
            image.setAspectRatio(json.getDouble("aspect_ratio"));
            image.setUploadStatus(UploadStatus.SUCCESS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * A missing name key leaves both fields null, while a missing phone key keeps the name.
     */
    private static Contact getContactFrom(JSONObject json) {
        Contact contact = new Contact();
        try {
            contact.setName(json.getString("name"));
            contact.setPhone(json.getString("phone"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contact;
    }

    @PrimaryKey
    private String id;

    private String contact_id;
    private String body;
    private int chat_type;
    private int message_type;
    private int state;

    /**
     * Realm index on the thread id shared by the messages of one thread, which speeds queries that
     * filter on it.
     */
    @Index
    private String thread_id;
    private boolean is_mine;
    private boolean is_edited;

    private Date time;
    private Audio audio;
    private Image image;
    private Contact contact;

    /**
     * Delivery and seen records for this message; the constructor creates the list empty, so
     * callers can add to it without a null check.
     */
    private RealmList<SeenDeliveryStatus> deliveryStatuses;

    public Message() {
        // Default time from Utils.getSntpDate, which getFrom replaces with the Sinch timestamp.
        this.time = Utils.getSntpDate();
        this.deliveryStatuses = new RealmList<>();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContactId() {
        return contact_id;
    }

    public void setContactId(String contact_id) {
        this.contact_id = contact_id;
    }

    public String getThreadId() {
        return thread_id;
    }

    public void setThreadId(String thread_id) {
        this.thread_id = thread_id;
    }

    public boolean isMine() {
        return is_mine;
    }

    public void setIsMine(boolean is_mine) {
        this.is_mine = is_mine;
    }

    public boolean isEdited() {
        return is_edited;
    }

    public void setIsEdited(boolean is_edited) {
        this.is_edited = is_edited;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getChatType() {
        return chat_type;
    }

    public void setChatType(int chat_type) {
        this.chat_type = chat_type;
    }

    public int getMessageType() {
        return message_type;
    }

    public void setMessageType(int message_type) {
        this.message_type = message_type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public RealmList<SeenDeliveryStatus> getDeliveryStatuses() {
        return deliveryStatuses;
    }

}
