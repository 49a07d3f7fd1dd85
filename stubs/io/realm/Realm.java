// Stands in for Realm's runtime: a handle onto the in-memory store of its configuration, with transactions and queries.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm extends BaseRealm {

    private static final Map<String, Store> STORES = new HashMap<>();
    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    private Realm(RealmConfiguration configuration) {
        super(configuration);
    }

    /**
     * Realm keeps its files in the app's files folder: a new folder (a fresh install, as each
     * Robolectric test is) holds no data yet.
     */
    public static synchronized void init(Context context) {
        File dir = context.getFilesDir();
        if (!dir.equals(filesDir)) {
            filesDir = dir;
            STORES.clear();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) throw new IllegalStateException("Call Realm.setDefaultConfiguration() first.");
        return new Realm(defaultConfiguration);
    }

    static synchronized Store store(RealmConfiguration configuration) {
        Store store = STORES.get(configuration.name);
        if (store == null) {
            store = new Store(configuration.createMediator());
            STORES.put(configuration.name, store);
        }
        return store;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz, null);
    }

    /**
     * Runs under the store's write lock; live results and observed objects hear of the commit on
     * their looper. There is no rollback: what ran before an exception stays written.
     */
    public void executeTransaction(Transaction transaction) {
        Store store = store();
        store.lock.lock();
        try {
            transaction.execute(this);
        } finally {
            store.lock.unlock();
            store.committed();
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    /**
     * The write runs at once, on its own Realm handle; the outcome reaches the callbacks on the
     * caller's looper, after the change notices. A failure without OnError is thrown there.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        Throwable failure = null;
        Realm realm = new Realm(configuration);
        try {
            realm.executeTransaction(transaction);
        } catch (Throwable error) {
            failure = error;
        } finally {
            realm.close();
        }
        final Throwable error = failure;
        Runnable outcome = () -> {
            if (error == null) {
                if (onSuccess != null) onSuccess.onSuccess();
            } else if (onError != null) {
                onError.onError(error);
            } else {
                throw new IllegalStateException("Async transaction failed", error);
            }
        };
        if (Looper.myLooper() != null) new Handler(Looper.myLooper()).post(outcome);
        else outcome.run();
    }

    public void insert(RealmModel object) {
        store().mediator.insert(this, object, new HashMap<>());
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        if (columns(modelClass(object)).getPrimaryKey() == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + modelClass(object));
        }
        return store().mediator.copyOrUpdate(this, object, true, new HashMap<>());
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        return store().mediator.createDetachedCopy(object, Integer.MAX_VALUE, new HashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(copyFromRealm(object));
        return copies;
    }

    public void deleteAll() {
        for (List<RealmModel> table : store().tables.values()) table.clear();
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
