// Stand-in for IronSource's offerwall: available once initialised with an app key; shown, it opens and is
// closed again (there are no offers to complete, so nothing is credited). The advertiser id is kept per install.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import java.util.UUID;

public class IronSource {
    private static volatile OfferwallListener listener;
    private static volatile boolean available;

    private static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setOfferwallListener(OfferwallListener l) {
        listener = l;
    }

    /**
     * The user id is ignored in this stub.
     */
    public static void setUserId(String userId) {
    }

    public static void init(Activity activity, String appKey) {
        // Availability depends only on a non-empty app key, with no request to IronSource's
        // servers.
        available = !TextUtils.isEmpty(appKey);
        post(() -> {
            if (listener != null) listener.onOfferwallAvailable(available);
        }, 0);
    }

    public static boolean isOfferwallAvailable() {
        return available;
    }

    public static void showOfferwall() {
        OfferwallListener l = listener;
        if (l == null) return;
        if (!available) {
            post(() -> l.onOfferwallShowFailed(new IronSourceError(509, "Offerwall not available")), 0);
            return;
        }
        post(l::onOfferwallOpened, 0);
        post(l::onOfferwallClosed, 1000);
    }

    public static String getAdvertiserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("advertiser_id", 0);
        String id = prefs.getString("id", null);
        // A random UUID saved per install, not the device's Google advertising id as IronSource
        // returns.
        if (id == null) prefs.edit().putString("id", id = UUID.randomUUID().toString()).apply();
        return id;
    }
}
