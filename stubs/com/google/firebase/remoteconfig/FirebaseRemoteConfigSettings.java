// Stand-in for firebase-config's FirebaseRemoteConfigSettings (developer mode only lifted fetch throttling).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
