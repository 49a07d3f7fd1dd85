// Stands in for Realm's runtime: asked whether to compact a Realm file (the in-memory store has no file, so it never asks).
package io.realm;

public interface CompactOnLaunchCallback {
    boolean shouldCompact(long totalBytes, long usedBytes);
}
