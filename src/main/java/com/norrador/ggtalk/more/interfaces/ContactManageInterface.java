/*
 * Changes one contact's blocked state, where the action string chooses the change, and reports a
 * message either way.
 */
package com.norrador.ggtalk.more.interfaces;

/**
 * Blocks or unblocks one contact.
 */
public interface ContactManageInterface {
    void contactManage(String token, String contactId, String action, ContactManageListener contactManageListener);

    interface ContactManageListener {
        void onContactManageSuccess(String message);

        void onContactManageError(String message);
    }
}
