/*
 * Callback pair that reports whether a Realm write of an object succeeded, or that it failed and
 * with which error.
 */
package com.norrador.ggtalk.database.listener;

import io.realm.RealmObject;

public interface RealmTransactionListener {
    void onTransactionSuccess(RealmObject realmObject);
    void onTransactionFailed(RealmObject realmObject, Throwable error);
}
