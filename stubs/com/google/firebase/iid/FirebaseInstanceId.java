// Stand-in for firebase-iid's FirebaseInstanceId: a token made once per install and kept in SharedPreferences.
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token;

    private FirebaseInstanceId(SharedPreferences prefs) {
        String t = prefs.getString("token", null);
        // The token is a random UUID kept in SharedPreferences, not a Firebase-issued one, so it
        // is ready at once and never null.
        if (t == null) prefs.edit().putString("token", t = UUID.randomUUID().toString()).apply();
        token = t;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("instance_id", 0));
        return instance;
    }

    public String getToken() {
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(() -> token);
    }
}
