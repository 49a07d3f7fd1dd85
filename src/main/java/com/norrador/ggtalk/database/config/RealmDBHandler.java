/*
 * Process-wide access point to the app's Realm database: init sets the default configuration with
 * its migration, module and compaction rules, and getDB hands out instances. The main thread
 * shares one cached instance, which closeDB leaves open until closeUIDBInstance is called. Other
 * threads get a fresh instance from each getDB call and must release it with closeDB. The static
 * copy helpers detach managed objects so they stay usable after their instance closes.
 */
package com.norrador.ggtalk.database.config;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.norrador.ggtalk.database.model.Message;

import io.realm.CompactOnLaunchCallback;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.List;

public class RealmDBHandler implements CompactOnLaunchCallback {

    private static final String TAG = "RealmDBHandler";

    private static final String GGFONE_DB_NAME = "db_gg_fone";
    private static final String SQLITE_DB_NAME = "db_gg_talk";

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * handler.
     */
    private static volatile RealmDBHandler instance;
    private Realm uiDBInstance;

    /**
     * Passed as the schema version; when the stored version is lower, Realm runs
     * GGFoneDBMigration.
     */
    private static final int SCHEMA_VERSION = 3;
    /**
     * 1024 * 1024 * 35 = 36,700,160 bytes.
     */
    private static final long MAX_DB_FILE_SIZE = 1024 * 1024 * 35; // 35MB

    private RealmDBHandler() {
    }

    public static RealmDBHandler getInstance() {
        if (instance == null) {
            synchronized (RealmDBHandler.class) {
                if (instance == null) {
                    instance = new RealmDBHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any getDB call, because every instance here comes from the default
     * configuration set at the end.
     */
    public void init(Context context) {
        Realm.init(context);
        RealmConfiguration configuration = new RealmConfiguration
                .Builder()
                .name(GGFONE_DB_NAME)
                .schemaVersion(SCHEMA_VERSION)
                .compactOnLaunch(this)
                .migration(new GGFoneDBMigration())
                .addModule(new GGFoneDBModule())
                .build();
        Realm.setDefaultConfiguration(configuration);
    }

    private boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * @param realmObject RealmObject
     * @return Copied object if managed or return object itself
     */
    public static RealmObject getCopiedObject(RealmObject realmObject) {
        if (realmObject == null) return null;
        // Unmanaged objects are returned as they are, not copied, so callers may receive the same
        // reference.
        if (!realmObject.isManaged()) return realmObject;
        Realm db = getInstance().getDB();
        try {
            return db.copyFromRealm(realmObject);
        } finally {
            getInstance().closeDB(db);
        }
    }

    /**
     * @param realmObjects RealmResults<Message>
     * @return Copied collection if managed or return collection itself
     */
    public static List<Message> getCopiedCollection(RealmResults<Message> realmObjects) {
        if (realmObjects == null) return null;
        if (!realmObjects.isManaged()) return realmObjects;
        Realm db = getInstance().getDB();
        try {
            return db.copyFromRealm(realmObjects);
        } finally {
            getInstance().closeDB(db);
        }
    }

    public Realm getDB() {
        return isMainThread() ? getMainThreadDBInstance() : Realm.getDefaultInstance();
    }

    public void closeDB(Realm db) {
        if (isMainThread()) {
            // The main-thread instance is shared, so closing it here would break other main-thread
            // users.
            return;
        }
        if (db != null && !db.isClosed()) {
            db.close();
        }
    }

    /**
     * ONLY USE IF REALM SHOULD USED DURING SERVICE RUNNING
     * CLOSING REALM MANUALLY IF USING REALM IN FOR OTHER ACTIVITIES
     */
    public void closeUIDBInstance() {
        Log.i(TAG, "closeUIDBInstance: " + isMainThread());
        if (!isMainThread()) {
            return;
        }
        if (uiDBInstance != null && !uiDBInstance.isClosed()) {
            Log.e(TAG, "closeUIDBInstance: uiClose");
            uiDBInstance.close();
        }
    }


    private Realm getMainThreadDBInstance() {
        // Reopens after closeUIDBInstance, so the main thread always gets a usable instance.
        if (uiDBInstance == null || uiDBInstance.isClosed()) {
            uiDBInstance = Realm.getDefaultInstance();
        }
        return uiDBInstance;
    }

    public static void deleteAllData() {
        Realm db = getInstance().getDB();
        try {
            // The delete is queued as an async transaction, and the instance is released without
            // waiting for it.
            db.executeTransactionAsync(realm -> realm.deleteAll());
        } finally {
            getInstance().closeDB(db);
        }
    }

    @Override
    public boolean shouldCompact(long totalBytes, long usedBytes) {
        // Only total file size matters: a 40MB file is compacted on launch even if most of it is
        // in use.
        return totalBytes > MAX_DB_FILE_SIZE;
    }


}
