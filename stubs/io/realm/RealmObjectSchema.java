// Stands in for Realm's runtime: the fields of one class as a migration declares them.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        fields.put(fieldName, fieldType);
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        fields.put(fieldName, objectSchema);
        return this;
    }
}
