/*
 * Maps a file upload reply with Gson: a status, this package's Data with the large and medium
 * image URLs, and an errors object.
 */
package com.norrador.ggtalk.more.entity.file;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of POST files: the uploaded file's URLs, or errors.file on an error.
 */
public class MediaFile {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("errors")
    @Expose
    private Errors errors;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public Errors getErrors() {
        return errors;
    }

    /**
     * Its file key holds one error string; keys absent from the reply leave their fields null.
     */
    public static class Errors {

        @SerializedName("file")
        @Expose
        private String file;

        public String getFile() {
            return file;
        }
    }
}
