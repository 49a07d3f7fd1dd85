// Stands in for Realm's runtime: migrates an older schema (the in-memory store starts empty, so it is never run).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
