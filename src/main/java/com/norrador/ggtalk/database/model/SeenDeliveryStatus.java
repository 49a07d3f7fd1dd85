/*
 * Realm record of how far one contact has got with a message, delivered or seen, and when; Message
 * keeps a list of these.
 */
package com.norrador.ggtalk.database.model;

import io.realm.RealmObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

public class SeenDeliveryStatus extends RealmObject {

    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        /**
         * Values for state; no constant is 0, so an unset state matches neither of them.
         */
        int DELIVERED = 1;
        int SEEN = 2;
    }

    private String contact_id;
    private int state;
    /**
     * Not stamped automatically, so it stays null until setUpdatedAt is called.
     */
    private Date updated_at;

    public SeenDeliveryStatus() {
    }

    public String getContactId() {
        return contact_id;
    }

    public void setContactId(String contact_id) {
        this.contact_id = contact_id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Date getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(Date updated_at) {
        this.updated_at = updated_at;
    }

}
