// Stands in for Realm's runtime: the schema entry of one model class of the in-memory store.
package io.realm.internal;

public class OsObjectSchemaInfo {
    private final String className;

    public OsObjectSchemaInfo(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
