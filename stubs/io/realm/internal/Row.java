// Stands in for Realm's runtime: a row of the in-memory store is the proxy object itself, so a Row carries nothing.
package io.realm.internal;

public interface Row {
}
