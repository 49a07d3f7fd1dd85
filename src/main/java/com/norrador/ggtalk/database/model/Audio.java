/*
 * Realm-persisted audio attachment of a message, made of a local uri, a remote url, a duration and
 * an upload status.
 */
package com.norrador.ggtalk.database.model;

import io.realm.RealmObject;

public class Audio extends RealmObject {

    private String uri;
    private String url;
    private long duration;

    /**
     * Holds Message.UploadStatus values, and Message.getAudioFrom sets SUCCESS for received audio;
     * the default 0 matches none of those constants.
     */
    private int uploadStatus;

    public Audio() {
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
