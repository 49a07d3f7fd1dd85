// Stands in for Realm's runtime: told of each change of live query results.
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
