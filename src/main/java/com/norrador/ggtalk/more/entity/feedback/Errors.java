/*
 * Maps the errors object of a feedback reply with Gson, one optional string for each field:
 * access, title and content.
 */
package com.norrador.ggtalk.more.entity.feedback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of feedback errors, one message per field.
 */
public class Errors {

    /**
     * Each key absent from the reply stays null, so only the failing fields carry a message.
     */
    @SerializedName("access")
    @Expose
    private String access;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("content")
    @Expose
    private String content;

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
