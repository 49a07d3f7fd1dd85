/*
 * Fetches one page of blocked contacts, taking the page size as a string and the page number as an
 * int, and reports the page or an error message through the listener.
 */
package com.norrador.ggtalk.more.interfaces;

import com.norrador.ggtalk.more.entity.blockedlist.BlockedData;

/**
 * Fetches one page of the blocked contacts.
 */
public interface BlockListInterface {
    void getBlockList(String token, String limit, int page, BlockListListener blockListListener);

    interface BlockListListener {
        void onBlockListSuccess(BlockedData data);

        void onBlockListError(String message);
    }
}
