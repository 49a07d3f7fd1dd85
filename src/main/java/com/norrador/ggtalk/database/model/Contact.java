/*
 * Realm-persisted contact card attached to a message, holding only a name and a phone string;
 * Message.getContactFrom fills both from a JSON contact object.
 */
package com.norrador.ggtalk.database.model;

import io.realm.RealmObject;

public class Contact extends RealmObject {

    private String name;
    private String phone;

    public Contact() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
