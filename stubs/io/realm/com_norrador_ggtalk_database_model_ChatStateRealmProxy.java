// Stands in for the proxy class Realm's annotation processor generates for ChatState: a thin route into the in-memory store.
package io.realm;

import android.util.JsonReader;

import com.norrador.ggtalk.database.model.ChatState;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Overrides no accessors of ChatState, so its own code runs; Realm's generated proxy overrides
 * each field's accessors to read and write the stored row.
 */
public class com_norrador_ggtalk_database_model_ChatStateRealmProxy extends ChatState implements RealmObjectProxy {

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return new OsObjectSchemaInfo("ChatState");
    }

    public static ColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ColumnInfo(schemaInfo.getObjectSchemaInfo("ChatState"), ChatState.class);
    }

    public static ChatState copyOrUpdate(Realm realm, ChatState object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return realm.copyOrUpdate(ChatState.class, object, update, cache);
    }

    public static long insert(Realm realm, ChatState object, Map<RealmModel, Long> cache) {
        return realm.insertRow(ChatState.class, object, false, cache);
    }

    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        while (objects.hasNext()) insert(realm, (ChatState) objects.next(), cache);
    }

    public static long insertOrUpdate(Realm realm, ChatState object, Map<RealmModel, Long> cache) {
        return realm.insertRow(ChatState.class, object, true, cache);
    }

    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        while (objects.hasNext()) insertOrUpdate(realm, (ChatState) objects.next(), cache);
    }

    /**
     * Both JSON imports always throw; Realm's generated proxy builds or updates the object from
     * the JSON.
     */
    public static ChatState createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) {
        throw BaseRealm.jsonImportUnsupported();
    }

    public static ChatState createUsingJsonStream(Realm realm, JsonReader reader) {
        throw BaseRealm.jsonImportUnsupported();
    }

    public static ChatState createDetachedCopy(ChatState object, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        return BaseRealm.detach(object, currentDepth, maxDepth, cache);
    }
}
