/*
 * Watches for address-book changes and starts AddressbookObserverTask to resync, at most once per
 * five-second window. Both onChange overloads end in the two-argument one. It stamps the call time
 * and starts the task only when READ_CONTACTS is granted, more than threshold_time has passed
 * since the last start, and the "pk10" boolean preference is true; otherwise it logs the first
 * condition that blocked it. The timestamps are instance fields, so the throttling is kept per
 * observer object.
 */
package com.norrador.ggtalk.contact.utility;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.contact.asynctask.AddressbookObserverTask;
import com.norrador.ggtalk.store.PrefManager;

public class AddressBookObserver extends ContentObserver {

    private final String TAG = "AddressBookObserver";

    /**
     * lastTimeOfCall is overwritten on every change, while lastTimeOfUpdate changes only when a
     * task starts, so the window is measured from the last start. Because it starts at 0, the
     * first change always passes the time test.
     */
    private long lastTimeOfCall = 0;
    private long lastTimeOfUpdate = 0;
    private long threshold_time = 5000;//time between two calls to sync in ms, 5sec

    public AddressBookObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        this.onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // depending on the handler you might be on the UI
        // thread, so be cautious!

        Log.d(TAG, "onChange() Address Book Changed!");

        lastTimeOfCall = System.currentTimeMillis();

        // Example: a start at 10000 ms sets lastTimeOfUpdate to 10000. A change at 13000 gives
        // 3000, not above 5000, so it is skipped. One at 15001 gives 5001 and starts the task. A
        // skipped change is never retried later.
        if (checkContactPermission() && ((lastTimeOfCall - lastTimeOfUpdate) > threshold_time) && PrefManager.getSharePref().getABoolean("pk10", false)) {

            lastTimeOfUpdate = System.currentTimeMillis();

            new AddressbookObserverTask().execute();

        } else if (!checkContactPermission()) {
            // The else branches only choose the log message. They check permission, then "pk10",
            // so the final branch means only the time window failed.
            Log.e(TAG, "onChange() Contact Permission not granted!");

        } else if (!PrefManager.getSharePref().getABoolean("pk10", false)) {
            Log.e(TAG, "onChange() Contacts not imported yet!");

        } else {
            Log.e(TAG, "onChange() Time threshold not reached!");
        }
    }

    /**
     * Returns false both when READ_CONTACTS is denied and when the check throws, so an exception
     * blocks the sync instead of escaping from onChange.
     */
    private boolean checkContactPermission() {
        {
            boolean isPermitted = false;
            try {
                isPermitted = ContextCompat.checkSelfPermission(App.getInstance().getApplicationContext(),
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isPermitted;
        }
    }
}
