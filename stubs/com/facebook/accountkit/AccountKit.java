// Stand-in for Facebook AccountKit's entry point (nothing to set up; the login screen is AccountKitActivity).
package com.facebook.accountkit;

import android.content.Context;

public class AccountKit {
    public interface InitializeCallback {
        void onInitialized();
    }

    public static void initialize(Context context, InitializeCallback callback) {
        if (callback != null) callback.onInitialized();
    }
}
