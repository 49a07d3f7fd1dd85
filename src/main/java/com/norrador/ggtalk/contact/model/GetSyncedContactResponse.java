package com.norrador.ggtalk.contact.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of GET addresses: data.contacts lists the synced contacts of this device.
 */
public class GetSyncedContactResponse {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private SyncedContacts syncedContactsResponse;

    public String getStatus() {
        return status;
    }

    public SyncedContacts getSyncedContactsResponse() {
        return syncedContactsResponse;
    }

    public static class SyncedContacts {

        @SerializedName("contacts")
        @Expose
        private List<Contact> contactList;

        public List<Contact> getContactList() {
            return contactList;
        }
    }
}
