/*
 * Realm-persisted image attachment of a message, holding a local path, urls for the large and
 * thumbnail versions, an aspect ratio and an upload status.
 */
package com.norrador.ggtalk.database.model;

import io.realm.RealmObject;

public class Image extends RealmObject {

    private String local;
    private String large;
    private String thumb;
    /**
     * Read from the aspect_ratio key for received images; it stays 0.0 when unset.
     */
    private double aspectRatio;

    /**
     * Holds Message.UploadStatus values, as Message.getImageFrom sets them.
     */
    private int uploadStatus;

    public Image() {
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
