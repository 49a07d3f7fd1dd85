// Stand-in for firebase-config's FirebaseRemoteConfig: the console is played by the replacement server, whose
// GET /api/remote-config returns a flat JSON object of strings; the defaults are returned until a fetch is activated.
package com.google.firebase.remoteconfig;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    static final String ENDPOINT = "http://api.service.example/api/remote-config";
    private static FirebaseRemoteConfig instance;
    private final Map<String, Object> defaults = new HashMap<>();
    private volatile Map<String, String> fetched, active = new HashMap<>();
    private volatile long fetchedAt = -1;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * Settings are ignored in this stub, so developer mode changes nothing.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public synchronized void setDefaults(Map<String, Object> values) {
        defaults.clear();
        defaults.putAll(values);
    }

    /** Fetches off the main thread; a fetch younger than cacheSeconds is reused. */
    public Task<Void> fetch(long cacheSeconds) {
        if (fetchedAt >= 0 && SystemClock.elapsedRealtime() - fetchedAt < cacheSeconds * 1000)
            return Tasks.forResult(null);
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(ENDPOINT).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                if (c.getResponseCode() != 200) throw new IllegalStateException("remote config: HTTP " + c.getResponseCode());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    byte[] b = new byte[4096];
                    for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
                }
                JSONObject json = new JSONObject(out.toString("UTF-8"));
                Map<String, String> values = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String k = keys.next();
                    values.put(k, json.getString(k));
                }
                fetched = values;
                fetchedAt = SystemClock.elapsedRealtime();
                result.setResult(null);
            } catch (Exception e) {
                // A failed fetch fails the task with the raw exception (an I/O or JSON error, or
                // the HTTP-status IllegalStateException), not with Firebase's
                // FirebaseRemoteConfigFetchException.
                result.setException(e);
            }
        }, "remote-config-fetch").start();
        return result.getTask();
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) return false;
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        if (active.containsKey(key)) return active.get(key);
        Object d = defaults.get(key);
        return d == null ? "" : String.valueOf(d);
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
