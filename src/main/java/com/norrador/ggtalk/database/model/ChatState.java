/*
 * Realm record of one contact's chat state within one thread, keyed so that each contact and
 * thread pair maps to a single row.
 */
package com.norrador.ggtalk.database.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ChatState extends RealmObject {

    /**
     * Values for the state field; fields of an annotation type are implicitly static final ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        int ACTIVE = 1;
        int COMPOSING = 2;
        int PAUSED = 3;
        int INACTIVE = 4;
        int GONE = 5;
    }

    @PrimaryKey
    private String id;

    private String contact_id;
    private String thread_id;
    private int state;

    public ChatState() {
    }

    public String getId() {
        return id;
    }

    // The primary key is the contact id followed by the thread id
    public void setId(String contactId, String threadId) {
        this.contact_id = contactId;
        this.thread_id = threadId;
        // The key is plain concatenation, so contact "ab" with thread "c" gives "abc".
        this.id = contactId+threadId;
    }

    public String getContactId() {
        return contact_id;
    }

    /**
     * Changes only this field; the primary key keeps the value setId built, and setThreadId
     * behaves the same way.
     */
    public void setContactId(String contact_id) {
        this.contact_id = contact_id;
    }

    public String getThreadId() {
        return thread_id;
    }

    public void setThreadId(String thread_id) {
        this.thread_id = thread_id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
