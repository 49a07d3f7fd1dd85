// Stands in for Realm's runtime: the type of every object the in-memory store holds.
package io.realm;

public interface RealmModel {
}
