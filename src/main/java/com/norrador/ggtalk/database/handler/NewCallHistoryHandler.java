/*
 * Keeps call histories in Realm: each DBCallHistory row holds a list of DBCall entries and an
 * updated_at value used for ordering. Writers queue background transactions that find a history by
 * id and add only calls whose call_time is not already in its list, so call_time is what keeps a
 * call from being stored twice. Readers return histories newest first by updated_at, or one
 * history's calls newest first by call_time. Like the writers, they pass the Realm to closeDB
 * before returning.
 */
package com.norrador.ggtalk.database.handler;

import android.support.annotation.NonNull;

import com.norrador.ggtalk.database.config.RealmDBHandler;
import com.norrador.ggtalk.database.model.DBCall;
import com.norrador.ggtalk.database.model.DBCallHistory;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

public class NewCallHistoryHandler {

    /**
     * Inserts a new history as given. When the id already exists, the stored history takes the
     * incoming updatedAt and gains each incoming call whose call_time it lacks. For example,
     * stored call times {100, 200} merged with incoming {200, 300} give {100, 200, 300}.
     */
    public static void insertCallHistoryAsync(DBCallHistory callHistory) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    DBCallHistory history = realm.where(DBCallHistory.class)
                            .equalTo("id", callHistory.getId())
                            .findFirst();
                    if (history == null)
                        realm.insert(callHistory);
                    else {
                        // Merge calls not yet stored into the existing history
                        history.setUpdatedAt(callHistory.getUpdatedAt());
                        for (DBCall dbCall : callHistory.getCallList()) {
                            DBCall call = history.getCallList().where()
                                    .equalTo("call_time", dbCall.getCallTime())
                                    .findFirst();
                            if (call == null)
                                history.getCallList().add(dbCall);
                        }
                    }
                }
            });
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Adds one call to an existing history and sets updatedAt to that call's time only when the
     * call is actually added. A duplicate call_time or an unknown history id changes nothing; this
     * method never creates a history.
     */
    public static void updateCallHistoryWithCall(String callHistoryId, DBCall dbCall) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    DBCallHistory history = realm.where(DBCallHistory.class)
                            .equalTo("id", callHistoryId)
                            .findFirst();
                    if (history != null) {
                        RealmList<DBCall> realmList = history.getCallList();
                        // An empty list skips the duplicate query; both branches add the call and
                        // update the timestamp in the same way.
                        if (realmList.isEmpty()) {
                            realmList.add(dbCall);
                            history.setUpdatedAt(dbCall.getCallTime());
                        } else {
                            DBCall call = realmList.where().equalTo("call_time", dbCall.getCallTime())
                                    .findFirst();
                            if (call == null) {
                                realmList.add(dbCall);
                                history.setUpdatedAt(dbCall.getCallTime());
                            }
                        }
                    }
                }
            });
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Asynchronous query of all histories, most recently updated first; the results fill in after
     * the load finishes.
     */
    public static RealmResults<DBCallHistory> loadAllCallHistoryAsync() {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            return realm.where(DBCallHistory.class)
                    .sort("updated_at", Sort.DESCENDING)
                    .findAllAsync();
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Same query and order as loadAllCallHistoryAsync, run on the calling thread so the results
     * are complete when returned.
     */
    public static RealmResults<DBCallHistory> loadAllCallHistorySync() {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            return realm.where(DBCallHistory.class)
                    .sort("updated_at", Sort.DESCENDING)
                    .findAll();
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Returns the object from findFirstAsync at once. It holds no data until Realm finishes
     * loading, so callers must check that it is loaded and valid before reading fields.
     */
    public static DBCallHistory loadCallHistoryByIdAsync(String id) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            return realm.where(DBCallHistory.class)
                    .equalTo("id", id)
                    .findFirstAsync();
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Finds the history synchronously, then queries its call list asynchronously, newest call
     * first. Returns null when no history has this id.
     */
    public static RealmResults<DBCall> loadCallListAsync(String id) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            DBCallHistory callHistory = realm.where(DBCallHistory.class)
                    .equalTo("id", id)
                    .findFirst();
            if (callHistory == null)
                return null;
            RealmQuery<DBCall> callRealmQuery = callHistory.getCallList().where();
            return callRealmQuery.sort("call_time", Sort.DESCENDING).findAllAsync();
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Deletes the history row with this id in a background transaction; an unknown id is ignored.
     */
    public static void deleteCallHistoryById(String id) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    DBCallHistory callHistory = realm.where(DBCallHistory.class)
                            .equalTo("id", id)
                            .findFirst();
                    if (callHistory == null)
                        return;
                    callHistory.deleteFromRealm();
                }
            });
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Deletes every DBCallHistory row in one background transaction; an empty table leaves nothing
     * to delete.
     */
    public static void clearCallHistory() {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    RealmResults<DBCallHistory> callHistories = realm.where(DBCallHistory.class).findAll();
                    if (callHistories != null && !callHistories.isEmpty()) callHistories.deleteAllFromRealm();
                }
            });
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

}
