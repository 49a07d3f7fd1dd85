package com.norrador.ggtalk.chat.model;

import com.norrador.ggtalk.contact.model.Contact;

/**
 * One row of the forward screen: a contact, whether it comes from the recent chats, and whether it
 * is picked.
 */
public class ForwardMessageContactModel {

    private Contact contact;
    private boolean recentChat;
    private boolean selected;

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public boolean isRecentChat() {
        return recentChat;
    }

    public void setRecentChat(boolean recentChat) {
        this.recentChat = recentChat;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
