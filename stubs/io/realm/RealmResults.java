// Stands in for Realm's runtime: live query results, re-run after each commit, telling listeners what changed.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final Handler handler;
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private List<E> rows = new ArrayList<>();
    private List<Object> values = new ArrayList<>();

    /**
     * On a looper thread the results change only when a notice is delivered there, together with
     * the listeners' change set. The first notice after an async query has an empty change set.
     */
    RealmResults(RealmQuery<E> query, boolean async) {
        this.query = query;
        handler = Looper.myLooper() == null ? null : new Handler(Looper.myLooper());
        refresh();
        query.realm.store().watch(this);
        // On a thread without a looper an async query just runs at once; Realm throws
        // IllegalStateException there.
        if (async && handler != null) {
            handler.post(() -> {
                refresh();
                notifyListeners(OrderedCollectionChangeSet.EMPTY);
            });
        }
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public boolean isManaged() {
        return true;
    }

    public boolean deleteAllFromRealm() {
        for (E row : rows) query.realm.remove((RealmModel) row);
        boolean deleted = !rows.isEmpty();
        rows = new ArrayList<>();
        values = new ArrayList<>();
        return deleted;
    }

    /**
     * Accepts a null listener, and on a thread without a looper its listeners are never called;
     * Realm throws IllegalArgumentException and IllegalStateException for these.
     */
    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
    }

    void committed() {
        if (handler == null) {
            refresh();
            return;
        }
        handler.post(() -> {
            OrderedCollectionChangeSet changes = refresh();
            if (!changes.isEmpty()) notifyListeners(changes);
        });
    }

    private OrderedCollectionChangeSet refresh() {
        List<E> newRows = query.evaluate();
        List<Object> newValues = new ArrayList<>();
        for (E row : newRows) newValues.add(query.realm.valueOf(row));
        OrderedCollectionChangeSet changes = OrderedCollectionChangeSet.diff(rows, values, newRows, newValues);
        rows = newRows;
        values = newValues;
        return changes;
    }

    private void notifyListeners(OrderedCollectionChangeSet changes) {
        for (OrderedRealmCollectionChangeListener<RealmResults<E>> listener : listeners) listener.onChange(this, changes);
    }
}
