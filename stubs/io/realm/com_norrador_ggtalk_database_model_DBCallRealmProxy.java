// Stands in for the proxy class Realm's annotation processor generates for DBCall: a thin route into the in-memory store.
package io.realm;

import android.util.JsonReader;

import com.norrador.ggtalk.database.model.DBCall;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Overrides no accessors of DBCall, so its own code runs; Realm's generated proxy overrides each
 * field's accessors to read and write the stored row.
 */
public class com_norrador_ggtalk_database_model_DBCallRealmProxy extends DBCall implements RealmObjectProxy {

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return new OsObjectSchemaInfo("DBCall");
    }

    public static ColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ColumnInfo(schemaInfo.getObjectSchemaInfo("DBCall"), DBCall.class);
    }

    public static DBCall copyOrUpdate(Realm realm, DBCall object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return realm.copyOrUpdate(DBCall.class, object, update, cache);
    }

    public static long insert(Realm realm, DBCall object, Map<RealmModel, Long> cache) {
        return realm.insertRow(DBCall.class, object, false, cache);
    }

    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        while (objects.hasNext()) insert(realm, (DBCall) objects.next(), cache);
    }

    public static long insertOrUpdate(Realm realm, DBCall object, Map<RealmModel, Long> cache) {
        return realm.insertRow(DBCall.class, object, true, cache);
    }

    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        while (objects.hasNext()) insertOrUpdate(realm, (DBCall) objects.next(), cache);
    }

    /**
     * Both JSON imports always throw; Realm's generated proxy builds or updates the object from
     * the JSON.
     */
    public static DBCall createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) {
        throw BaseRealm.jsonImportUnsupported();
    }

    public static DBCall createUsingJsonStream(Realm realm, JsonReader reader) {
        throw BaseRealm.jsonImportUnsupported();
    }

    public static DBCall createDetachedCopy(DBCall object, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        return BaseRealm.detach(object, currentDepth, maxDepth, cache);
    }
}
