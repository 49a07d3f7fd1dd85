// Stands in for Realm's runtime: the classes a migration sees, by Realm class name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    public RealmObjectSchema create(String className) {
        RealmObjectSchema schema = new RealmObjectSchema();
        classes.put(className, schema);
        return schema;
    }

    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }
}
