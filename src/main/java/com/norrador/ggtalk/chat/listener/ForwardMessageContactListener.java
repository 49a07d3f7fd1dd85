/*
 * Callback contract for picking forward recipients: a contact selected, a contact removed, or the
 * search text changed.
 */
package com.norrador.ggtalk.chat.listener;

import com.norrador.ggtalk.chat.model.ForwardMessageContactModel;

public interface ForwardMessageContactListener {
    void onContactSelected(ForwardMessageContactModel contact);

    void onContactRemoved(ForwardMessageContactModel contact);

    void onQueryTextChange(String query);
}
