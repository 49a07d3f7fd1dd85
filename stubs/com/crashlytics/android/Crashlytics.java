// Stand-in for Crashlytics: log lines go to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(String message) {
        Log.i("Crashlytics", String.valueOf(message));
    }
}
