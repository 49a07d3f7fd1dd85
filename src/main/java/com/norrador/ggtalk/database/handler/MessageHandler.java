/*
 * Reads and writes chat messages in Realm through static methods that each get a Realm from
 * RealmDBHandler and hand it to closeDB in a finally block, whether the work finished, was queued
 * or threw. Writers look a message up by id inside a transaction, so a new id is added and a known
 * one is overwritten or patched. The Async writers queue that transaction on Realm's background
 * thread and return at once. Readers filter by thread id or id, sort by time, and return either
 * complete results or results Realm fills in later.
 */
package com.norrador.ggtalk.database.handler;

import com.norrador.ggtalk.database.config.RealmDBHandler;
import com.norrador.ggtalk.database.listener.RealmTransactionListener;
import com.norrador.ggtalk.database.model.Audio;
import com.norrador.ggtalk.database.model.Image;
import com.norrador.ggtalk.database.model.Message;
import com.norrador.ggtalk.database.model.SeenDeliveryStatus;
import com.norrador.ggtalk.store.PrefManager;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

public class MessageHandler {

    /**
     * Stores a message on the calling thread and returns once the transaction has committed. An
     * unseen id is inserted; otherwise copyToRealmOrUpdate writes the passed object's fields over
     * the stored row.
     */
    public static void insert(Message message) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            realm.executeTransaction((realm1) -> {

                // The lookup runs inside the same transaction as the write, so the exists check
                // and the insert or update see the same data.
                Message t = realm1.where(Message.class)
                        .equalTo("id", message.getId())
                        .findFirst();
                if (t == null)
                    realm1.insert(message);
                else
                    realm1.copyToRealmOrUpdate(message);
            });
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Same insert-or-update as insert, but queued with executeTransactionAsync. The caller gets no
     * signal of success or failure, and the row may not exist yet when this returns.
     */
    public static void insertAsync(Message message) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            realm.executeTransactionAsync((realm1) -> {
                Message t = realm1.where(Message.class)
                        .equalTo("id", message.getId())
                        .findFirst();
                if (t == null)
                    realm1.insert(message);
                else
                    realm1.copyToRealmOrUpdate(message);
            });
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Async insert-or-update that reports through callback: onTransactionSuccess after commit,
     * onTransactionFailed with the error otherwise. A null callback drops both reports without
     * failing.
     */
    public static void insertAsyncWithCallBack(Message message, RealmTransactionListener callback) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {

            realm.executeTransactionAsync((realm1) -> {
                        Message t = realm1.where(Message.class)
                                .equalTo("id", message.getId())
                                .findFirst();
                        if (t == null) {
                            realm1.insert(message);
                        } else
                            realm1.copyToRealmOrUpdate(message);
                    }, () -> {
                        // Both callbacks receive the message object that was passed in, not a copy
                        // read back from the database.
                        if (callback != null)
                            callback.onTransactionSuccess(message);
                    }
                    , error -> {
                        if (callback != null)
                            callback.onTransactionFailed(message, error);
                    });

        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Sets the state of the message with this id. If no row matches, the transaction commits with
     * no change and no error is raised.
     */
    public static void updateStateAsync(String originalId, int state) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            realm.executeTransactionAsync((realm1) -> {
                Message message = realm1.where(Message.class)
                        .equalTo("id", originalId)
                        .findFirst();
                if (message != null)
                    message.setState(state);
            });
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Synchronous existence check: true only when a stored message has exactly this id, false
     * otherwise.
     */
    public static boolean hasThisMessage(String messageId) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            Message message = realm.where(Message.class)
                    .equalTo("id", messageId)
                    .findFirst();
            if (message != null)
                return true;
            return false;
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Appends a seen/delivery status to a message's list, keeping at most one entry per contact
     * and state pair. For example, a contact already recorded with one state still gets a second
     * entry for a different state, but sending the same pair again adds nothing. A missing message
     * is ignored.
     */
    public static void updateDeliveryStateAsync(String originalId, SeenDeliveryStatus seenDeliveryStatus) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            realm.executeTransactionAsync((realm1) -> {
                Message message = realm1.where(Message.class)
                        .equalTo("id", originalId).findFirst();

                if (message != null) {
                    RealmList<SeenDeliveryStatus> realmList = message.getDeliveryStatuses();
                    // With an empty list no duplicate can exist, so the status is added without
                    // running the duplicate query.
                    if (realmList.isEmpty())
                        realmList.add(seenDeliveryStatus);
                    else {
                        // Add only if this contact/state pair is not recorded yet
                        SeenDeliveryStatus status = realmList.where().
                                equalTo("contact_id", seenDeliveryStatus.getContactId())
                                .and()
                                .equalTo("state", seenDeliveryStatus.getState())
                                .findFirst();
                        if (status == null) {
                            realmList.add(seenDeliveryStatus);
                        }
                    }
                }
            });
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Starts an asynchronous query for every message in a thread, oldest first by time. The
     * returned results start unloaded and are filled in by Realm later, so callers must wait for
     * the load or listen for changes before reading them.
     */
    public static RealmResults<Message> loadMessagesByThreadIdAsync(String threadId) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            return realm.where(Message.class)
                    .equalTo("thread_id", threadId)
                    .sort("time", Sort.ASCENDING)
                    .findAllAsync();
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Synchronous lookup returning the stored message with this id, or null when none exists.
     */
    public static Message getMessageById(String id) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            return realm.where(Message.class)
                    .equalTo("id", id)
                    .findFirst();
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Builds a per-conversation list: messages sorted newest first by time and reduced to distinct
     * thread ids. The thread id stored under preference key pk3 is left out, with an empty string
     * used when that key is unset. Results load asynchronously.
     */
    public static RealmResults<Message> loadAllDistinctHistoryAsync() {
        Realm realm = RealmDBHandler.getInstance().getDB();

        try {
            return realm.where(Message.class)
                    .notEqualTo("thread_id", PrefManager.getSharePref().getAString("pk3", ""))
                    .sort("time", Sort.DESCENDING)
                    .distinct("thread_id")
                    .findAllAsync();
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Synchronous form of loadAllDistinctHistoryAsync with the same filter, sort and distinct
     * step; the results are complete when returned.
     */
    public static RealmResults<Message> loadAllDistinctHistory() {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            return realm.where(Message.class)
                    .notEqualTo("thread_id", PrefManager.getSharePref().getAString("pk3", ""))
                    .sort("time", Sort.DESCENDING)
                    .distinct("thread_id")
                    .findAll();
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Only IMAGE messages in this thread, with PENDING and FAILED left out, oldest first. Chained
     * conditions are ANDed either way, so the explicit and() changes nothing.
     */
    public static RealmResults<Message> loadAllImageMessagesByThreadIdAsync(String threadId) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            return realm.where(Message.class)
                    .equalTo("thread_id", threadId)
                    .equalTo("message_type", Message.MessageType.IMAGE)
                    .notEqualTo("state", Message.State.PENDING)
                    .and()
                    .notEqualTo("state", Message.State.FAILED)
                    .sort("time", Sort.ASCENDING)
                    .findAllAsync();
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Copies only the url and upload status onto the stored message's Audio; other fields of the
     * passed Audio are ignored. A missing message ends the transaction with no writes.
     */
    public static void updateAudioAsync(String id, Audio audio) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            realm.executeTransactionAsync(realm1 -> {
                Message message = realm1.where(Message.class).equalTo("id", id).findFirst();
                if (message == null) return;
                // Writes go into the Audio already attached to the message rather than replacing
                // it, so the message keeps the same attached object.
                Audio audioResult = message.getAudio();
                audioResult.setUrl(audio.getUrl());
                audioResult.setUploadStatus(audio.getUploadStatus());
            });
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Image counterpart of updateAudioAsync: thumb, large and upload status are copied onto the
     * stored Image, and nothing else changes.
     */
    public static void updateImageAsync(String id, Image image) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            realm.executeTransactionAsync(realm1 -> {
                Message message = realm1.where(Message.class).equalTo("id", id).findFirst();
                if (message == null) return;
                Image imageResult = message.getImage();
                imageResult.setThumb(image.getThumb());
                imageResult.setLarge(image.getLarge());
                imageResult.setUploadStatus(image.getUploadStatus());
            });
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Only messages not marked is_mine and in RECEIVED move to READ. Rows in any other state,
     * and the user's own messages, are left as they are.
     */
    public static void updateAllUnreadMessagesByThreadIdAsync(String threadId) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            realm.executeTransactionAsync((realm1) -> {
                RealmResults<Message> messages = realm1.where(Message.class)
                        .equalTo("thread_id", threadId)
                        .equalTo("is_mine", false)
                        .equalTo("state", Message.State.RECEIVED)
                        .findAll();

                // An empty match ends the transaction with no writes; the loop below would do the
                // same.
                if (messages.isEmpty())
                    return;
                // All setState calls belong to one transaction, so every matching message moves to
                // READ in one commit, or none does if the transaction fails.
                for (Message message : messages) {
                    message.setState(Message.State.READ);
                }
            });
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Single-message form of updateAllUnreadMessagesByThreadIdAsync. A message that is the user's
     * own or not in RECEIVED is not touched.
     */
    public static void updateUnreadMessageByIdAsync(String id) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            realm.executeTransactionAsync((realm1) -> {
                Message message = realm1.where(Message.class)
                        .equalTo("id", id)
                        .equalTo("is_mine", false)
                        .equalTo("state", Message.State.RECEIVED)
                        .findFirst();
                if (message == null)
                    return;
                message.setState(Message.State.READ);
            });
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Deletes every message whose thread_id equals the argument in one background transaction. A
     * thread with no messages leaves the database unchanged.
     */
    public static void deleteAllByThreadId(String originalId) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            realm.executeTransactionAsync(realm1 -> {
                RealmResults<Message> results = realm1.where(Message.class).equalTo("thread_id", originalId).findAll();
                if (results == null || results.isEmpty()) return;
                results.deleteAllFromRealm();
            });
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

    /**
     * Removes the single message with this id in a background transaction; an unknown id is
     * ignored.
     */
    public static void deleteByMessageId(String messageId) {
        Realm realm = RealmDBHandler.getInstance().getDB();
        try {
            realm.executeTransactionAsync(realm1 -> {
                Message message = realm1.where(Message.class).equalTo("id", messageId).findFirst();
                if (message != null)
                    message.deleteFromRealm();
            });
        } finally {
            RealmDBHandler.getInstance().closeDB(realm);
        }
    }

}
