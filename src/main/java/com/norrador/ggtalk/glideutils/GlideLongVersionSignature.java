/*
 * Glide signature key that separates cached entries by a long version number. Equal versions
 * compare and hash equal, and the version is fed into the disk cache key.
 */
package com.norrador.ggtalk.glideutils;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class GlideLongVersionSignature implements Key {
    private long currentVersion;

    public GlideLongVersionSignature(long currentVersion) {
        this.currentVersion = currentVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GlideLongVersionSignature) {
            GlideLongVersionSignature other = (GlideLongVersionSignature) o;
            return currentVersion == other.currentVersion;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(currentVersion).hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Long.SIZE is 64, so the buffer holds 64 bytes. putLong fills the first eight, the rest
        // stay zero, and all 64 are digested.
        messageDigest.update(ByteBuffer.allocate(Long.SIZE).putLong(currentVersion).array());
    }
}
