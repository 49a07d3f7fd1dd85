// Stands in for Realm's runtime: the schema-level view a migration works on.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
