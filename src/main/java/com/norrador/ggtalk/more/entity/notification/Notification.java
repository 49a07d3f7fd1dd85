/*
 * Gson maps one notification entry onto this model and its two nested blocks, created and from,
 * each of which stays null when its key is absent from the JSON.
 */
package com.norrador.ggtalk.more.entity.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one notification: its text, when it was created (created.date, UTC,
 * "yyyy-MM-dd HH:mm:ss.SSS") and the sender's picture (from.thumb).
 */
public class Notification {

    /**
     * A primitive, so a missing id decodes as 0, not null.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("label")
    @Expose
    private String label;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * The date is an object rather than a plain string, so it is read as getCreated().getDate(),
     * which throws if created was absent.
     */
    @SerializedName("created")
    @Expose
    private Created created;
    @SerializedName("from")
    @Expose
    private From from;

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getMessage() {
        return message;
    }

    public Created getCreated() {
        return created;
    }

    public From getFrom() {
        return from;
    }

    public static class Created {

        @SerializedName("date")
        @Expose
        private String date;

        public String getDate() {
            return date;
        }
    }

    /**
     * Only the thumb key of the sender object is mapped, and any other keys in that object are
     * dropped.
     */
    public static class From {

        @SerializedName("thumb")
        @Expose
        private String thumb;

        public String getThumb() {
            return thumb;
        }
    }
}
