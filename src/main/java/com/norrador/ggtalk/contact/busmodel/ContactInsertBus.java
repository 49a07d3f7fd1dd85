/*
 * A bus message that carries a single Profile in a public field that can be reassigned.
 */
package com.norrador.ggtalk.contact.busmodel;

import com.norrador.ggtalk.contact.model.Profile;

public class ContactInsertBus {
    public Profile profile;

    public ContactInsertBus(Profile profile) {
        this.profile = profile;
    }
}
