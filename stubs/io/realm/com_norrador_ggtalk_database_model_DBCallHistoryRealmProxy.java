// Stands in for the proxy class Realm's annotation processor generates for DBCallHistory: a thin route into the in-memory store.
package io.realm;

import android.util.JsonReader;

import com.norrador.ggtalk.database.model.DBCallHistory;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Overrides no accessors of DBCallHistory, so its own code runs; Realm's generated proxy overrides
 * each field's accessors to read and write the stored row.
 */
public class com_norrador_ggtalk_database_model_DBCallHistoryRealmProxy extends DBCallHistory implements RealmObjectProxy {

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return new OsObjectSchemaInfo("DBCallHistory");
    }

    public static ColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ColumnInfo(schemaInfo.getObjectSchemaInfo("DBCallHistory"), DBCallHistory.class);
    }

    public static DBCallHistory copyOrUpdate(Realm realm, DBCallHistory object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return realm.copyOrUpdate(DBCallHistory.class, object, update, cache);
    }

    public static long insert(Realm realm, DBCallHistory object, Map<RealmModel, Long> cache) {
        return realm.insertRow(DBCallHistory.class, object, false, cache);
    }

    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        while (objects.hasNext()) insert(realm, (DBCallHistory) objects.next(), cache);
    }

    public static long insertOrUpdate(Realm realm, DBCallHistory object, Map<RealmModel, Long> cache) {
        return realm.insertRow(DBCallHistory.class, object, true, cache);
    }

    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        while (objects.hasNext()) insertOrUpdate(realm, (DBCallHistory) objects.next(), cache);
    }

    /**
     * Both JSON imports always throw; Realm's generated proxy builds or updates the object from
     * the JSON.
     */
    public static DBCallHistory createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) {
        throw BaseRealm.jsonImportUnsupported();
    }

    public static DBCallHistory createUsingJsonStream(Realm realm, JsonReader reader) {
        throw BaseRealm.jsonImportUnsupported();
    }

    public static DBCallHistory createDetachedCopy(DBCallHistory object, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        return BaseRealm.detach(object, currentDepth, maxDepth, cache);
    }
}
