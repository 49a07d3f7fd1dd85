// Stands in for Realm's runtime: told of each change of one stored object (changeSet null: first load).
package io.realm;

public interface RealmObjectChangeListener<T extends RealmModel> {
    void onChange(T t, ObjectChangeSet changeSet);
}
