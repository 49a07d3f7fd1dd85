// Stands in for Realm's runtime: a list field of a model; in a stored object it is managed and stores what is added to it.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {

    private final List<E> items = new ArrayList<>();
    private final Realm realm;

    public RealmList() {
        realm = null;
    }

    RealmList(Realm realm) {
        this.realm = realm;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * In a managed list an unmanaged object is stored first (updated by primary key if it has one).
     */
    @Override
    @SuppressWarnings("unchecked")
    public void add(int location, E element) {
        items.add(location, realm == null ? element : (E) realm.toManaged(element, true, new IdentityHashMap<>()));
        modCount++;
    }

    public E first() {
        return items.get(0);
    }

    public RealmQuery<E> where() {
        if (realm == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        return new RealmQuery<>(realm, null, items);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }
}
