// Stands in for Realm's runtime: the columns of one class of the in-memory store, read and written by reflection.
package io.realm.internal;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Realm's own ColumnInfo is abstract and maps field names to native column keys. This one instead
 * holds the model's reflected fields and reads and writes objects through them.
 */
public class ColumnInfo {
    private final String className;
    private final Map<String, Field> columns = new LinkedHashMap<>();
    private String primaryKey;

    /**
     * Columns are the model's instance fields, named as declared (the names queries use).
     */
    public ColumnInfo(OsObjectSchemaInfo schemaInfo, Class<?> modelClass) {
        className = schemaInfo.getClassName();
        for (Field field : modelClass.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            columns.put(field.getName(), field);
            if (field.isAnnotationPresent(PrimaryKey.class)) primaryKey = field.getName();
        }
    }

    public Collection<String> names() {
        return columns.keySet();
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public Object get(Object object, String column) {
        try {
            return field(column).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void set(Object object, String column, Object value) {
        try {
            field(column).set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private Field field(String column) {
        Field field = columns.get(column);
        if (field == null) {
            throw new IllegalArgumentException("Field '" + column + "' does not exist in '" + className + "'.");
        }
        return field;
    }
}
