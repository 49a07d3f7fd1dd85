// Stands in for Realm's runtime: base of the models; an instance of a generated proxy class is an object the in-memory store holds.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RealmObject implements RealmModel {

    /**
     * The handle that stored this proxy; null for an unmanaged object.
     */
    Realm realm;
    private List<RealmObjectChangeListener<RealmModel>> listeners;
    private Handler handler;
    private Map<String, Object> lastValues;

    public RealmObject() {
        if (this instanceof RealmObjectProxy) realm = (Realm) BaseRealm.objectContext.get().realm;
    }

    public boolean isManaged() {
        return realm != null;
    }

    /**
     * On an unmanaged object this fails with a NullPointerException on the null realm, where Realm
     * throws IllegalArgumentException.
     */
    public void deleteFromRealm() {
        realm.remove(this);
    }

    /**
     * A null listener is accepted here; Realm throws IllegalArgumentException for it and for an
     * unmanaged object.
     */
    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            handler = new Handler(Looper.myLooper());
            lastValues = realm.fieldValues(this);
        }
        listeners.add((RealmObjectChangeListener<RealmModel>) listener);
        realm.store().observe(this, true);
    }

    /**
     * Returns quietly on an unmanaged object, which Realm rejects with IllegalArgumentException.
     */
    public final <E extends RealmModel> void removeChangeListener(RealmObjectChangeListener<E> listener) {
        if (listeners == null) return;
        listeners.remove(listener);
        if (listeners.isEmpty()) realm.store().observe(this, false);
    }

    /**
     * findFirstAsync: once "loaded", the listeners hear of it with no change set.
     */
    void loadedLater() {
        if (Looper.myLooper() != null) new Handler(Looper.myLooper()).post(() -> notifyListeners(null));
    }

    void committed() {
        handler.post(this::deliverChanges);
    }

    private void deliverChanges() {
        if (lastValues == null) return;
        if (!realm.contains(this)) {
            lastValues = null;
            realm.store().observe(this, false);
            notifyListeners(new ObjectChangeSet(new String[0], true));
            return;
        }
        Map<String, Object> values = realm.fieldValues(this);
        List<String> changed = new ArrayList<>();
        for (String name : values.keySet()) {
            if (!Objects.equals(values.get(name), lastValues.get(name))) changed.add(name);
        }
        lastValues = values;
        if (!changed.isEmpty()) notifyListeners(new ObjectChangeSet(changed.toArray(new String[0]), false));
    }

    private void notifyListeners(ObjectChangeSet changeSet) {
        if (listeners == null) return;
        for (RealmObjectChangeListener<RealmModel> listener : listeners) listener.onChange(this, changeSet);
    }
}
