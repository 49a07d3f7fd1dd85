// Stands in for the proxy class Realm's annotation processor generates for SeenDeliveryStatus: a thin route into the in-memory store.
package io.realm;

import android.util.JsonReader;

import com.norrador.ggtalk.database.model.SeenDeliveryStatus;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class com_norrador_ggtalk_database_model_SeenDeliveryStatusRealmProxy extends SeenDeliveryStatus implements RealmObjectProxy {

    /**
     * Only the class name is given; a proxy generated by Realm also lists every field of the model
     * as a property.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return new OsObjectSchemaInfo("SeenDeliveryStatus");
    }

    public static ColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ColumnInfo(schemaInfo.getObjectSchemaInfo("SeenDeliveryStatus"), SeenDeliveryStatus.class);
    }

    public static SeenDeliveryStatus copyOrUpdate(Realm realm, SeenDeliveryStatus object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return realm.copyOrUpdate(SeenDeliveryStatus.class, object, update, cache);
    }

    public static long insert(Realm realm, SeenDeliveryStatus object, Map<RealmModel, Long> cache) {
        return realm.insertRow(SeenDeliveryStatus.class, object, false, cache);
    }

    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        while (objects.hasNext()) insert(realm, (SeenDeliveryStatus) objects.next(), cache);
    }

    public static long insertOrUpdate(Realm realm, SeenDeliveryStatus object, Map<RealmModel, Long> cache) {
        return realm.insertRow(SeenDeliveryStatus.class, object, true, cache);
    }

    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        while (objects.hasNext()) insertOrUpdate(realm, (SeenDeliveryStatus) objects.next(), cache);
    }

    /**
     * A proxy generated by Realm builds the object from the JSON. This stub ignores its arguments
     * and throws, and createUsingJsonStream below does the same.
     */
    public static SeenDeliveryStatus createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) {
        throw BaseRealm.jsonImportUnsupported();
    }

    public static SeenDeliveryStatus createUsingJsonStream(Realm realm, JsonReader reader) {
        throw BaseRealm.jsonImportUnsupported();
    }

    public static SeenDeliveryStatus createDetachedCopy(SeenDeliveryStatus object, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        return BaseRealm.detach(object, currentDepth, maxDepth, cache);
    }
}
