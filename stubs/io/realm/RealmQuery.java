// Stands in for Realm's runtime: a query by field values over one class of the in-memory store or over a managed RealmList.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

public class RealmQuery<E> {

    final Realm realm;
    private final Class<E> clazz;
    private final List<E> source;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;
    private String distinctField;

    /**
     * source null: every stored object of clazz; otherwise the list's elements.
     */
    RealmQuery(Realm realm, Class<E> clazz, List<E> source) {
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return condition(fieldName, value, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return condition(fieldName, value, false);
    }

    public RealmQuery<E> and() {
        return this;
    }

    /**
     * One row per value of the field. Realm leaves open which row stays unless the results are
     * sorted; here the first in the query's sort order stays.
     */
    public RealmQuery<E> distinct(String fieldName) {
        distinctField = fieldName;
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The first match, or when none matches an object that is not stored; its listeners hear
     * once, on this looper, that it loaded.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public E findFirstAsync() {
        E row = findFirst();
        if (row == null) {
            row = (E) realm.store().mediator.newInstance((Class) clazz, realm, null, realm.columns(clazz), false, Collections.emptyList());
        }
        ((RealmObject) row).loadedLater();
        return row;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, false);
    }

    public RealmResults<E> findAllAsync() {
        return new RealmResults<>(this, true);
    }

    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        ReentrantLock lock = realm.store().lock;
        lock.lock();
        try {
            List<E> rows = new ArrayList<>();
            for (Object row : source != null ? source : realm.table(clazz)) {
                if (conditions.stream().allMatch(condition -> condition.test(row))) rows.add((E) row);
            }
            if (sortField != null) {
                Comparator<E> order = Comparator.comparing(row -> (Comparable<Object>) value(row, sortField),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                rows.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
            }
            if (distinctField != null) {
                Set<Object> seen = new HashSet<>();
                rows.removeIf(row -> !seen.add(value(row, distinctField)));
            }
            return rows;
        } finally {
            lock.unlock();
        }
    }

    private RealmQuery<E> condition(String fieldName, Object value, boolean equal) {
        conditions.add(row -> Objects.equals(value(row, fieldName), value) == equal);
        return this;
    }

    private Object value(Object row, String fieldName) {
        return realm.columns(BaseRealm.modelClass(row)).get(row, fieldName);
    }
}
