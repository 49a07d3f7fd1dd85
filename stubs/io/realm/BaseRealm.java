// Stands in for Realm's runtime: the in-memory store that every Realm handle of one configuration shares, and the copy work the generated proxies route into it.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseRealm implements Closeable {

    static final ThreadLocal<RealmObjectContext> objectContext = ThreadLocal.withInitial(RealmObjectContext::new);

    final RealmConfiguration configuration;
    private boolean closed;

    BaseRealm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // Only sets the flag; store() and every other method keep working on a closed handle,
        // whereas Realm throws IllegalStateException when a closed instance is used.
        closed = true;
    }

    /**
     * Handles share one in-memory store per configuration name, which holds nothing on disk,
     * unlike Realm, which keeps its data in a file.
     */
    Store store() {
        return Realm.store(configuration);
    }

    /**
     * Hands the realm to a proxy while the mediator constructs it (the proxy's row is itself).
     */
    static final class RealmObjectContext {
        BaseRealm realm;

        /**
         * Keeps only the realm and drops the row, column info and the rest, which Realm uses to
         * bind the proxy to its native row.
         */
        public void set(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
            this.realm = realm;
        }

        public void clear() {
            realm = null;
        }
    }

    /**
     * The stored objects of each model class (the proxies themselves, in insertion order), one
     * write lock, and the live results and objects to notify after each commit.
     */
    static final class Store {
        final RealmProxyMediator mediator;
        final ReentrantLock lock = new ReentrantLock();
        final Map<Class<?>, ColumnInfo> columns = new HashMap<>();
        final Map<Class<?>, List<RealmModel>> tables = new HashMap<>();
        private final List<WeakReference<RealmResults<?>>> results = new ArrayList<>();
        private final Set<RealmObject> observed = Collections.newSetFromMap(new IdentityHashMap<>());

        Store(RealmProxyMediator mediator) {
            this.mediator = mediator;
            OsSchemaInfo schema = new OsSchemaInfo(mediator.getExpectedObjectSchemaInfoMap().values());
            for (Class<? extends RealmModel> clazz : mediator.getModelClasses()) {
                columns.put(clazz, mediator.createColumnInfo(clazz, schema));
                tables.put(clazz, new ArrayList<>());
            }
        }

        synchronized void watch(RealmResults<?> liveResults) {
            results.add(new WeakReference<>(liveResults));
        }

        synchronized void observe(RealmObject object, boolean on) {
            if (on) observed.add(object);
            else observed.remove(object);
        }

        void committed() {
            List<RealmResults<?>> live = new ArrayList<>();
            List<RealmObject> objects;
            synchronized (this) {
                for (Iterator<WeakReference<RealmResults<?>>> it = results.iterator(); it.hasNext(); ) {
                    RealmResults<?> liveResults = it.next().get();
                    if (liveResults == null) it.remove();
                    else live.add(liveResults);
                }
                objects = new ArrayList<>(observed);
            }
            for (RealmResults<?> liveResults : live) liveResults.committed();
            for (RealmObject object : objects) object.committed();
        }
    }

    static Class<?> modelClass(Object object) {
        return object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();
    }

    ColumnInfo columns(Class<?> clazz) {
        ColumnInfo info = store().columns.get(clazz);
        if (info == null) throw new IllegalArgumentException("'" + clazz + "' is not part of the schema for this Realm.");
        return info;
    }

    List<RealmModel> table(Class<?> clazz) {
        columns(clazz);
        return store().tables.get(clazz);
    }

    boolean contains(RealmModel object) {
        return table(modelClass(object)).contains(object);
    }

    void remove(RealmModel object) {
        table(modelClass(object)).remove(object);
    }

    /**
     * Stores a copy of an unmanaged object (linked objects and lists too) and returns it; with
     * update, an object of the same primary key is overwritten instead. Managed objects are
     * returned as they are.
     */
    <E extends RealmModel> E copyOrUpdate(Class<E> clazz, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Runs with no check for a write transaction, whereas Realm throws IllegalStateException
        // when asked to copy into it outside one.
        if (object instanceof RealmObject && ((RealmObject) object).realm != null
                && ((RealmObject) object).realm.store() == store()) {
            return object;
        }
        RealmObjectProxy cached = cache.get(object);
        if (cached != null) return clazz.cast(cached);
        ColumnInfo info = columns(clazz);
        String key = info.getPrimaryKey();
        E target = null;
        if (key != null) {
            for (RealmModel row : table(clazz)) {
                if (Objects.equals(info.get(row, key), info.get(object, key))) target = clazz.cast(row);
            }
            if (target != null && !update) {
                // A duplicate key gives IllegalArgumentException here, whereas Realm throws
                // RealmPrimaryKeyConstraintException.
                throw new IllegalArgumentException("Primary key value already exists: " + info.get(object, key));
            }
        }
        boolean created = target == null;
        if (created) target = store().mediator.newInstance(clazz, this, null, info, false, Collections.emptyList());
        cache.put(object, (RealmObjectProxy) target);
        for (String name : info.names()) info.set(target, name, toManaged(info.get(object, name), update, cache));
        if (created) table(clazz).add(target);
        return target;
    }

    Object toManaged(Object value, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (value instanceof RealmModel) return store().mediator.copyOrUpdate((Realm) this, (RealmModel) value, update, cache);
        if (!(value instanceof RealmList)) return value;
        RealmList<Object> list = new RealmList<>((Realm) this);
        for (Object item : (RealmList<?>) value) list.add(toManaged(item, update, cache));
        return list;
    }

    /**
     * Realm's insert: like copyOrUpdate, answering the stored object's row index.
     */
    <E extends RealmModel> long insertRow(Class<E> clazz, E object, boolean update, Map<RealmModel, Long> cache) {
        Long row = cache.get(object);
        if (row == null) {
            row = (long) table(clazz).indexOf(copyOrUpdate(clazz, object, update, new IdentityHashMap<>()));
            cache.put(object, row);
        }
        return row;
    }

    /**
     * An unmanaged copy of a stored object, following links down to maxDepth.
     */
    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E detach(E object, int depth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (object == null || depth > maxDepth) return null;
        RealmObjectProxy.CacheData<RealmModel> cached = cache.get(object);
        if (cached != null && cached.minDepth <= depth) return (E) cached.object;
        Class<?> clazz = modelClass(object);
        ColumnInfo info = ((RealmObject) object).realm.columns(clazz);
        E copy;
        try {
            copy = (E) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        cache.put(object, new RealmObjectProxy.CacheData<RealmModel>(depth, copy));
        for (String name : info.names()) info.set(copy, name, detachValue(info.get(object, name), depth + 1, maxDepth, cache));
        return copy;
    }

    private static Object detachValue(Object value, int depth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (value instanceof RealmModel) return detach((RealmModel) value, depth, maxDepth, cache);
        if (!(value instanceof RealmList)) return value;
        if (depth > maxDepth) return null;
        RealmList<Object> list = new RealmList<>();
        for (Object item : (RealmList<?>) value) list.add(detachValue(item, depth, maxDepth, cache));
        return list;
    }

    /**
     * Realm can create objects from JSON; this store cannot and gives this exception instead.
     */
    static UnsupportedOperationException jsonImportUnsupported() {
        return new UnsupportedOperationException("The in-memory Realm has no JSON import.");
    }

    /**
     * The values of an object's fields, linked objects and lists followed, to tell what a commit
     * changed.
     */
    Map<String, Object> fieldValues(RealmModel object) {
        ColumnInfo info = columns(modelClass(object));
        Map<String, Object> values = new LinkedHashMap<>();
        for (String name : info.names()) values.put(name, valueOf(info.get(object, name)));
        return values;
    }

    Object valueOf(Object value) {
        if (value instanceof RealmModel) return new ArrayList<>(fieldValues((RealmModel) value).values());
        if (value instanceof RealmList) {
            List<Object> items = new ArrayList<>();
            for (Object item : (RealmList<?>) value) items.add(valueOf(item));
            return items;
        }
        return value instanceof Date ? (Object) ((Date) value).getTime() : value;
    }
}
