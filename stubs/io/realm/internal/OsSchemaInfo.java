// Stands in for Realm's runtime: the schema of the in-memory store, by Realm class name.
package io.realm.internal;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class OsSchemaInfo {
    private final Map<String, OsObjectSchemaInfo> classes = new HashMap<>();

    public OsSchemaInfo(Collection<OsObjectSchemaInfo> objectSchemas) {
        for (OsObjectSchemaInfo info : objectSchemas) {
            classes.put(info.getClassName(), info);
        }
    }

    public OsObjectSchemaInfo getObjectSchemaInfo(String className) {
        return classes.get(className);
    }
}
