/*
 * Realm record of a single call, with its type, its duration and the time it happened;
 * DBCallHistory groups these records in its call list.
 */
package com.norrador.ggtalk.database.model;

import io.realm.RealmObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

public class DBCall extends RealmObject {

    /**
     * Values for call_type: one paid audio type and two free types, audio and video.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallType {
        int PAID_AUDIO_CALL = 0;
        int FREE_AUDIO_CALL = 1;
        int FREE_VIDEO_CALL = 2;
    }

    private int call_type;
    /**
     * Stored as an int with no unit fixed here; it is set only through setCallDuration.
     */
    private int call_duration;
    private Date call_time;

    public DBCall() {
    }

    public int getCallType() {
        return call_type;
    }

    public void setCallType(int call_type) {
        this.call_type = call_type;
    }

    public int getCallDuration() {
        return call_duration;
    }

    public void setCallDuration(int call_duration) {
        this.call_duration = call_duration;
    }

    public Date getCallTime() {
        return call_time;
    }

    public void setCallTime(Date call_time) {
        this.call_time = call_time;
    }

}
