/*
 * Callbacks a presenter drives for the blocked contacts screen: connectivity, progress, token
 * checks, list results, and results of unblocking a contact.
 */
package com.norrador.ggtalk.more.interfaces;

import com.norrador.ggtalk.more.entity.blockedlist.BlockedData;

/**
 * View side of the blocked contacts screen.
 */
public interface BlockListViewInterface {
    void onNoInternet(String action);

    void onConnectedToInternet();

    void onShowProgress(String message);

    void onHideProgress();

    void onValidAccessToken(String action);

    void onAuthenticationFailed();

    void onAuthenticationError();

    void onSSlHandshakeException();

    void onInvalidProfileId();

    void onGetBlockListError(String message);

    void onGetBlockListSuccess(BlockedData data);

    void onContactManageError(String message);

    void onContactManageSuccess(String message);
}
