package com.norrador.ggtalk.contact.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the reply to addresses/sync: data lists the synced contacts, each matched back by
 * its original phonebook number.
 */
public class ContactSyncResponse {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private List<Contact> contactList;

    public String getStatus() {
        return status;
    }

    public List<Contact> getContactList() {
        return contactList;
    }
}
