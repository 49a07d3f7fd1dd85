// Stands in for Realm's runtime: marks the proxy classes whose instances live in the in-memory store.
package io.realm.internal;

import io.realm.RealmModel;

public interface RealmObjectProxy extends RealmModel {

    /**
     * An unmanaged copy made by createDetachedCopy and the depth at which it was made.
     */
    class CacheData<E extends RealmModel> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
