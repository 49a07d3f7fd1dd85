/*
 * Realm record that groups the calls made with one phone number in one direction into a list of
 * DBCall entries. The primary key joins the phone and the direction, so there is one history per
 * pair, and addCall appends calls to it. updated_at is stamped at construction from
 * Utils.getSntpDate and changes only through setUpdatedAt.
 */
package com.norrador.ggtalk.database.model;

import android.text.TextUtils;

import com.norrador.ggtalk.utility.Utils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

public class DBCallHistory extends RealmObject {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CallDirection {
        int INCOMING = 0;
        int OUTGOING = 1;
        int MISSED = 2;
    }

    @PrimaryKey
    private String id;

    private String contact_full_phone;
    private int call_direction;
    private Date updated_at;
    private RealmList<DBCall> call_list;

    /**
     * No-argument form for Realm; it leaves id, phone and direction unset, and setCallDirection
     * rebuilds id only when a phone is present.
     */
    public DBCallHistory() {
        this.updated_at = Utils.getSntpDate();
        this.call_list = new RealmList<>();
    }

    /**
     * Example: phone "123" with direction OUTGOING (1) gives the id "1231".
     */
    public DBCallHistory(String contactFullPhone, int callDirection) {
        this.updated_at = Utils.getSntpDate();
        this.call_list = new RealmList<>();
        this.contact_full_phone = contactFullPhone;
        this.call_direction = callDirection;

        // The primary key is the phone number followed by the call direction
        this.id = contactFullPhone + callDirection;
    }

    public String getId() {
        return id;
    }

    public String getContactFullPhone() {
        return contact_full_phone;
    }

    public int getCallDirection() {
        return call_direction;
    }

    public void setCallDirection(int direction) {
        this.call_direction = direction;

        // TextUtils.isEmpty covers both null and empty, so with no phone the old id is kept rather
        // than becoming just the direction digit.
        if(!TextUtils.isEmpty(contact_full_phone)) {
            this.id = contact_full_phone + direction;
        }
    }

    public Date getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(Date updated_at) {
        this.updated_at = updated_at;
    }

    public RealmList<DBCall> getCallList() {
        return call_list;
    }

    /**
     * Appends to the embedded list without touching updated_at.
     */
    public void addCall(DBCall call) {
        this.call_list.add(call);
    }
}
