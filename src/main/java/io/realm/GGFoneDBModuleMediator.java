/*
 * Routes the database library's generic persistence operations to per-type proxy classes for eight
 * model types: calls, call history, chat state, messages, seen/delivery status, images, contacts
 * and audio. Each operation first settles on a concrete model class. That is either the class
 * passed in, or the runtime class of the object, stepping up to its superclass when the object is
 * a RealmObjectProxy. It then tests that class against each model type in turn with equals and
 * delegates to the matching static method on that type's proxy. A class that matches no branch
 * ends in the exception from getMissingProxyClassException. The model set, schema map, column
 * info, names and every dispatch chain must list the same eight classes to stay in step.
 */
package io.realm;

import android.util.JsonReader;

import com.norrador.ggtalk.database.model.Audio;
import com.norrador.ggtalk.database.model.ChatState;
import com.norrador.ggtalk.database.model.Contact;
import com.norrador.ggtalk.database.model.DBCall;
import com.norrador.ggtalk.database.model.DBCallHistory;
import com.norrador.ggtalk.database.model.Image;
import com.norrador.ggtalk.database.model.Message;
import com.norrador.ggtalk.database.model.SeenDeliveryStatus;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module annotation ties this mediator to the model set it declares, which is exactly the
 * eight classes placed in MODEL_CLASSES below.
 */
@RealmModule
class GGFoneDBModuleMediator extends RealmProxyMediator {

    /**
     * Fixed set of model classes this mediator handles, built once when the class loads and shared
     * by every caller of getModelClasses.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // The initial capacity of 8 matches the eight model types. A new model type must be added
        // here and also to every dispatch chain in this class, or operations on it fall through to
        // the missing-proxy exception.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(8);
        modelClasses.add(DBCall.class);
        modelClasses.add(ChatState.class);
        modelClasses.add(DBCallHistory.class);
        modelClasses.add(Message.class);
        modelClasses.add(SeenDeliveryStatus.class);
        modelClasses.add(Image.class);
        modelClasses.add(Contact.class);
        modelClasses.add(Audio.class);
        // Wrapping the set as unmodifiable means the instance handed out by getModelClasses cannot
        // be altered by callers; an add or remove on it throws UnsupportedOperationException.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // A fresh map is built on every call, so a caller may change the returned map without
        // affecting later calls. Each value comes from the static schema description on that
        // model's proxy.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(8);
        infoMap.put(DBCall.class, io.realm.com_norrador_ggtalk_database_model_DBCallRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ChatState.class, io.realm.com_norrador_ggtalk_database_model_ChatStateRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(DBCallHistory.class, io.realm.com_norrador_ggtalk_database_model_DBCallHistoryRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Message.class, io.realm.com_norrador_ggtalk_database_model_MessageRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(SeenDeliveryStatus.class, io.realm.com_norrador_ggtalk_database_model_SeenDeliveryStatusRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Image.class, io.realm.com_norrador_ggtalk_database_model_ImageRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Contact.class, io.realm.com_norrador_ggtalk_database_model_ContactRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Audio.class, io.realm.com_norrador_ggtalk_database_model_AudioRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // The base-class check runs before any dispatch, so a class that fails it never reaches
        // the equals chain below.
        checkClass(clazz);

        // Matching uses equals on the exact class rather than instanceof, so the order of these
        // branches does not change the result, and a subclass of a model type would not match its
        // parent's branch.
        if (clazz.equals(DBCall.class)) {
            return io.realm.com_norrador_ggtalk_database_model_DBCallRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(ChatState.class)) {
            return io.realm.com_norrador_ggtalk_database_model_ChatStateRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(DBCallHistory.class)) {
            return io.realm.com_norrador_ggtalk_database_model_DBCallHistoryRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Message.class)) {
            return io.realm.com_norrador_ggtalk_database_model_MessageRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(SeenDeliveryStatus.class)) {
            return io.realm.com_norrador_ggtalk_database_model_SeenDeliveryStatusRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Image.class)) {
            return io.realm.com_norrador_ggtalk_database_model_ImageRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Contact.class)) {
            return io.realm.com_norrador_ggtalk_database_model_ContactRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Audio.class)) {
            return io.realm.com_norrador_ggtalk_database_model_AudioRealmProxy.createColumnInfo(schemaInfo);
        }
        // Only reached when the class matched none of the eight branches above.
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        // Each branch returns a fixed literal equal to the model class's simple name. Editing a
        // literal changes the name reported for that type without renaming the class itself.
        if (clazz.equals(DBCall.class)) {
            return "DBCall";
        }
        if (clazz.equals(ChatState.class)) {
            return "ChatState";
        }
        if (clazz.equals(DBCallHistory.class)) {
            return "DBCallHistory";
        }
        if (clazz.equals(Message.class)) {
            return "Message";
        }
        if (clazz.equals(SeenDeliveryStatus.class)) {
            return "SeenDeliveryStatus";
        }
        if (clazz.equals(Image.class)) {
            return "Image";
        }
        if (clazz.equals(Contact.class)) {
            return "Contact";
        }
        if (clazz.equals(Audio.class)) {
            return "Audio";
        }
        throw getMissingProxyClassException(clazz);
    }

    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The proxies below are constructed with no arguments, so the realm, row, column info,
        // default-value flag and excluded fields reach them only through this shared context
        // object.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // The context is filled before the class check and before construction, so it is
            // already set when any proxy constructor runs.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(DBCall.class)) {
                // clazz.cast turns the concrete proxy into the requested type E. The proxy is
                // assumed to be a subtype of the model class, since the same proxies are treated
                // as model subclasses when superclasses are resolved in this class.
                return clazz.cast(new io.realm.com_norrador_ggtalk_database_model_DBCallRealmProxy());
            }
            if (clazz.equals(ChatState.class)) {
                return clazz.cast(new io.realm.com_norrador_ggtalk_database_model_ChatStateRealmProxy());
            }
            if (clazz.equals(DBCallHistory.class)) {
                return clazz.cast(new io.realm.com_norrador_ggtalk_database_model_DBCallHistoryRealmProxy());
            }
            if (clazz.equals(Message.class)) {
                return clazz.cast(new io.realm.com_norrador_ggtalk_database_model_MessageRealmProxy());
            }
            if (clazz.equals(SeenDeliveryStatus.class)) {
                return clazz.cast(new io.realm.com_norrador_ggtalk_database_model_SeenDeliveryStatusRealmProxy());
            }
            if (clazz.equals(Image.class)) {
                return clazz.cast(new io.realm.com_norrador_ggtalk_database_model_ImageRealmProxy());
            }
            if (clazz.equals(Contact.class)) {
                return clazz.cast(new io.realm.com_norrador_ggtalk_database_model_ContactRealmProxy());
            }
            if (clazz.equals(Audio.class)) {
                return clazz.cast(new io.realm.com_norrador_ggtalk_database_model_AudioRealmProxy());
            }
            throw getMissingProxyClassException(clazz);
        } finally {
            // Clearing in finally empties the context on every exit path, including the
            // missing-proxy exception. Without it, the row and realm set here would remain in the
            // context for the next object built through it.
            objectContext.clear();
        }
    }

    /**
     * Returns the same unmodifiable instance on every call, not a copy.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    @Override
    @SuppressWarnings("cast")
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // There is no checkClass call here, and the class is resolved from the object itself. For
        // a managed Contact whose runtime class is the Contact proxy, getSuperclass yields Contact
        // and the Contact branch runs. For a plain Contact instance, getClass already yields
        // Contact. The update flag and cache are passed through unchanged to the proxy.
        if (clazz.equals(DBCall.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_DBCallRealmProxy.copyOrUpdate(realm, (DBCall) obj, update, cache));
        }
        if (clazz.equals(ChatState.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_ChatStateRealmProxy.copyOrUpdate(realm, (ChatState) obj, update, cache));
        }
        if (clazz.equals(DBCallHistory.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_DBCallHistoryRealmProxy.copyOrUpdate(realm, (DBCallHistory) obj, update, cache));
        }
        if (clazz.equals(Message.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_MessageRealmProxy.copyOrUpdate(realm, (Message) obj, update, cache));
        }
        if (clazz.equals(SeenDeliveryStatus.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_SeenDeliveryStatusRealmProxy.copyOrUpdate(realm, (SeenDeliveryStatus) obj, update, cache));
        }
        if (clazz.equals(Image.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_ImageRealmProxy.copyOrUpdate(realm, (Image) obj, update, cache));
        }
        if (clazz.equals(Contact.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_ContactRealmProxy.copyOrUpdate(realm, (Contact) obj, update, cache));
        }
        if (clazz.equals(Audio.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_AudioRealmProxy.copyOrUpdate(realm, (Audio) obj, update, cache));
        }
        // Reached when the resolved class is none of the eight model types.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Single-object insert, routed the same way as copyOrUpdate. The caller supplies the cache, so
     * several calls can share one map from objects to the row keys recorded by the proxies.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        // An else-if chain is used because nothing is returned. The final else is what turns an
        // unknown class into an exception instead of a silent no-op.
        if (clazz.equals(DBCall.class)) {
            io.realm.com_norrador_ggtalk_database_model_DBCallRealmProxy.insert(realm, (DBCall) object, cache);
        } else if (clazz.equals(ChatState.class)) {
            io.realm.com_norrador_ggtalk_database_model_ChatStateRealmProxy.insert(realm, (ChatState) object, cache);
        } else if (clazz.equals(DBCallHistory.class)) {
            io.realm.com_norrador_ggtalk_database_model_DBCallHistoryRealmProxy.insert(realm, (DBCallHistory) object, cache);
        } else if (clazz.equals(Message.class)) {
            io.realm.com_norrador_ggtalk_database_model_MessageRealmProxy.insert(realm, (Message) object, cache);
        } else if (clazz.equals(SeenDeliveryStatus.class)) {
            io.realm.com_norrador_ggtalk_database_model_SeenDeliveryStatusRealmProxy.insert(realm, (SeenDeliveryStatus) object, cache);
        } else if (clazz.equals(Image.class)) {
            io.realm.com_norrador_ggtalk_database_model_ImageRealmProxy.insert(realm, (Image) object, cache);
        } else if (clazz.equals(Contact.class)) {
            io.realm.com_norrador_ggtalk_database_model_ContactRealmProxy.insert(realm, (Contact) object, cache);
        } else if (clazz.equals(Audio.class)) {
            io.realm.com_norrador_ggtalk_database_model_AudioRealmProxy.insert(realm, (Audio) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // One cache is created per call and sized to the collection, so every element inserted in
        // this call shares the same object-to-row-key map.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection skips everything. Nothing is inserted and no exception is raised,
        // even though no class was ever resolved.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // Only the first element decides the routing, and it is inserted on its own before the
            // rest. For a list of three Contact objects, the first goes through the single-object
            // insert and the remaining two through the iterator insert.
            if (clazz.equals(DBCall.class)) {
                io.realm.com_norrador_ggtalk_database_model_DBCallRealmProxy.insert(realm, (DBCall) object, cache);
            } else if (clazz.equals(ChatState.class)) {
                io.realm.com_norrador_ggtalk_database_model_ChatStateRealmProxy.insert(realm, (ChatState) object, cache);
            } else if (clazz.equals(DBCallHistory.class)) {
                io.realm.com_norrador_ggtalk_database_model_DBCallHistoryRealmProxy.insert(realm, (DBCallHistory) object, cache);
            } else if (clazz.equals(Message.class)) {
                io.realm.com_norrador_ggtalk_database_model_MessageRealmProxy.insert(realm, (Message) object, cache);
            } else if (clazz.equals(SeenDeliveryStatus.class)) {
                io.realm.com_norrador_ggtalk_database_model_SeenDeliveryStatusRealmProxy.insert(realm, (SeenDeliveryStatus) object, cache);
            } else if (clazz.equals(Image.class)) {
                io.realm.com_norrador_ggtalk_database_model_ImageRealmProxy.insert(realm, (Image) object, cache);
            } else if (clazz.equals(Contact.class)) {
                io.realm.com_norrador_ggtalk_database_model_ContactRealmProxy.insert(realm, (Contact) object, cache);
            } else if (clazz.equals(Audio.class)) {
                io.realm.com_norrador_ggtalk_database_model_AudioRealmProxy.insert(realm, (Audio) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The same iterator, already past the first element, is handed to the proxy chosen
            // from the first element's class. Every remaining element is therefore processed by
            // that one proxy, whatever its own type. A one-element collection stops after the
            // first insert.
            if (iterator.hasNext()) {
                if (clazz.equals(DBCall.class)) {
                    io.realm.com_norrador_ggtalk_database_model_DBCallRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ChatState.class)) {
                    io.realm.com_norrador_ggtalk_database_model_ChatStateRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(DBCallHistory.class)) {
                    io.realm.com_norrador_ggtalk_database_model_DBCallHistoryRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Message.class)) {
                    io.realm.com_norrador_ggtalk_database_model_MessageRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(SeenDeliveryStatus.class)) {
                    io.realm.com_norrador_ggtalk_database_model_SeenDeliveryStatusRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Image.class)) {
                    io.realm.com_norrador_ggtalk_database_model_ImageRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Contact.class)) {
                    io.realm.com_norrador_ggtalk_database_model_ContactRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Audio.class)) {
                    io.realm.com_norrador_ggtalk_database_model_AudioRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Same routing as the single-object insert, but it delegates to each proxy's insertOrUpdate
     * with the caller's cache.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // Dispatch is again by exact class equality on the resolved model class. An unmatched
        // class throws instead of being skipped.
        if (clazz.equals(DBCall.class)) {
            io.realm.com_norrador_ggtalk_database_model_DBCallRealmProxy.insertOrUpdate(realm, (DBCall) obj, cache);
        } else if (clazz.equals(ChatState.class)) {
            io.realm.com_norrador_ggtalk_database_model_ChatStateRealmProxy.insertOrUpdate(realm, (ChatState) obj, cache);
        } else if (clazz.equals(DBCallHistory.class)) {
            io.realm.com_norrador_ggtalk_database_model_DBCallHistoryRealmProxy.insertOrUpdate(realm, (DBCallHistory) obj, cache);
        } else if (clazz.equals(Message.class)) {
            io.realm.com_norrador_ggtalk_database_model_MessageRealmProxy.insertOrUpdate(realm, (Message) obj, cache);
        } else if (clazz.equals(SeenDeliveryStatus.class)) {
            io.realm.com_norrador_ggtalk_database_model_SeenDeliveryStatusRealmProxy.insertOrUpdate(realm, (SeenDeliveryStatus) obj, cache);
        } else if (clazz.equals(Image.class)) {
            io.realm.com_norrador_ggtalk_database_model_ImageRealmProxy.insertOrUpdate(realm, (Image) obj, cache);
        } else if (clazz.equals(Contact.class)) {
            io.realm.com_norrador_ggtalk_database_model_ContactRealmProxy.insertOrUpdate(realm, (Contact) obj, cache);
        } else if (clazz.equals(Audio.class)) {
            io.realm.com_norrador_ggtalk_database_model_AudioRealmProxy.insertOrUpdate(realm, (Audio) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // As in the bulk insert, one cache sized to the collection is shared by the first element
        // and the rest of the iterator.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection does nothing and throws nothing.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // The first element is handled alone and fixes which proxy receives the rest of the
            // iterator.
            if (clazz.equals(DBCall.class)) {
                io.realm.com_norrador_ggtalk_database_model_DBCallRealmProxy.insertOrUpdate(realm, (DBCall) object, cache);
            } else if (clazz.equals(ChatState.class)) {
                io.realm.com_norrador_ggtalk_database_model_ChatStateRealmProxy.insertOrUpdate(realm, (ChatState) object, cache);
            } else if (clazz.equals(DBCallHistory.class)) {
                io.realm.com_norrador_ggtalk_database_model_DBCallHistoryRealmProxy.insertOrUpdate(realm, (DBCallHistory) object, cache);
            } else if (clazz.equals(Message.class)) {
                io.realm.com_norrador_ggtalk_database_model_MessageRealmProxy.insertOrUpdate(realm, (Message) object, cache);
            } else if (clazz.equals(SeenDeliveryStatus.class)) {
                io.realm.com_norrador_ggtalk_database_model_SeenDeliveryStatusRealmProxy.insertOrUpdate(realm, (SeenDeliveryStatus) object, cache);
            } else if (clazz.equals(Image.class)) {
                io.realm.com_norrador_ggtalk_database_model_ImageRealmProxy.insertOrUpdate(realm, (Image) object, cache);
            } else if (clazz.equals(Contact.class)) {
                io.realm.com_norrador_ggtalk_database_model_ContactRealmProxy.insertOrUpdate(realm, (Contact) object, cache);
            } else if (clazz.equals(Audio.class)) {
                io.realm.com_norrador_ggtalk_database_model_AudioRealmProxy.insertOrUpdate(realm, (Audio) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // Remaining elements go to the insertOrUpdate of the first element's proxy, sharing
            // the cache filled by the first call.
            if (iterator.hasNext()) {
                if (clazz.equals(DBCall.class)) {
                    io.realm.com_norrador_ggtalk_database_model_DBCallRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ChatState.class)) {
                    io.realm.com_norrador_ggtalk_database_model_ChatStateRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(DBCallHistory.class)) {
                    io.realm.com_norrador_ggtalk_database_model_DBCallHistoryRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Message.class)) {
                    io.realm.com_norrador_ggtalk_database_model_MessageRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(SeenDeliveryStatus.class)) {
                    io.realm.com_norrador_ggtalk_database_model_SeenDeliveryStatusRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Image.class)) {
                    io.realm.com_norrador_ggtalk_database_model_ImageRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Contact.class)) {
                    io.realm.com_norrador_ggtalk_database_model_ContactRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Audio.class)) {
                    io.realm.com_norrador_ggtalk_database_model_AudioRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Here the target class is given explicitly rather than taken from an object, so it is
        // checked before dispatch. Any JSONException raised while the proxy reads the object
        // propagates to the caller.
        checkClass(clazz);

        // The update flag is forwarded unchanged, so the choice between creating and updating
        // rests entirely with each proxy's own method.
        if (clazz.equals(DBCall.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_DBCallRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(ChatState.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_ChatStateRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(DBCallHistory.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_DBCallHistoryRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(Message.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_MessageRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(SeenDeliveryStatus.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_SeenDeliveryStatusRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(Image.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_ImageRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(Contact.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_ContactRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(Audio.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_AudioRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        throw getMissingProxyClassException(clazz);
    }

    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        // The class is checked before the reader is touched, so a class rejected here leaves the
        // stream unread. IOException from the proxy's reading propagates to the caller.
        checkClass(clazz);

        // Each proxy reads from the same reader it is given. Where the reader stands afterwards
        // depends on that proxy's own reading.
        if (clazz.equals(DBCall.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_DBCallRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(ChatState.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_ChatStateRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(DBCallHistory.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_DBCallHistoryRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(Message.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_MessageRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(SeenDeliveryStatus.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_SeenDeliveryStatusRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(Image.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_ImageRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(Contact.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_ContactRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(Audio.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_AudioRealmProxy.createUsingJsonStream(realm, reader));
        }
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Unlike copyOrUpdate, there is no instanceof check: the object's superclass is always used as
     * the model class. An object whose superclass is not one of the eight model types reaches the
     * missing-proxy exception.
     */
    @Override
    @SuppressWarnings("cast")
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // realmObject is a generated proxy, so its superclass is the model class
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(DBCall.class)) {
            // Each copy starts at depth 0, and maxDepth is passed on as the limit. The cache of
            // CacheData entries is shared across the whole copy, so each proxy can look up objects
            // already copied in this call.
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_DBCallRealmProxy.createDetachedCopy((DBCall) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(ChatState.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_ChatStateRealmProxy.createDetachedCopy((ChatState) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(DBCallHistory.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_DBCallHistoryRealmProxy.createDetachedCopy((DBCallHistory) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(Message.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_MessageRealmProxy.createDetachedCopy((Message) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(SeenDeliveryStatus.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_SeenDeliveryStatusRealmProxy.createDetachedCopy((SeenDeliveryStatus) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(Image.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_ImageRealmProxy.createDetachedCopy((Image) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(Contact.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_ContactRealmProxy.createDetachedCopy((Contact) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(Audio.class)) {
            return clazz.cast(io.realm.com_norrador_ggtalk_database_model_AudioRealmProxy.createDetachedCopy((Audio) realmObject, 0, maxDepth, cache));
        }
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Reports a fixed true on every call. Nothing in this class changes it.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
