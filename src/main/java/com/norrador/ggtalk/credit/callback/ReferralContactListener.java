/*
 * Callback pair delivering fetched ReferralContacts on success, or a message string on failure.
 */
package com.norrador.ggtalk.credit.callback;

import com.norrador.ggtalk.credit.model.ReferralContacts;

public interface ReferralContactListener {
    void onFetchedContact(ReferralContacts referralContacts);
    void onFailedToFetch(String message);
}
