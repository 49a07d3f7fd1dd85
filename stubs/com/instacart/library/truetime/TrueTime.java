// Stand-in for TrueTime: no time server is reachable, so once initialised it gives the device clock.
package com.instacart.library.truetime;

import android.content.Context;

import java.util.Date;

public class TrueTime {
    private static volatile boolean initialized;

    public static TrueTime build() {
        return new TrueTime();
    }

    public void initialize() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void clearCachedInfo(Context context) {
        initialized = false;
    }

    public static Date now() {
        if (!initialized) throw new IllegalStateException("You need to call init() on TrueTime at least once.");
        return new Date();
    }
}
