// Stands in for Realm's runtime: what changed in one stored object since the last notification.
package io.realm;

public class ObjectChangeSet {
    private final String[] changedFields;
    private final boolean deleted;

    ObjectChangeSet(String[] changedFields, boolean deleted) {
        this.changedFields = changedFields;
        this.deleted = deleted;
    }

    public String[] getChangedFields() {
        return changedFields;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
