// Stands in for Realm's runtime: the sort order of a query.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
