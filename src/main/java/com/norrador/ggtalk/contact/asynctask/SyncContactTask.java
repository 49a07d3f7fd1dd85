/*
 * Runs a contact sync through a new ContactSyncManager on a background thread, passing the two
 * flags given to the constructor: one limits the sync to unsynced contacts, the other is its async
 * option. isRunning reports true from the start of doInBackground until onPostExecute has run.
 */
package com.norrador.ggtalk.contact.asynctask;

import android.os.AsyncTask;

import com.norrador.ggtalk.contact.utility.ContactSyncManager;

public class SyncContactTask extends AsyncTask {
    private final String TAG = "SyncContactTask";
    private boolean running;
    private boolean onlyUnsyncedContacts;

    private boolean isAsync;
    public SyncContactTask(boolean onlyUnsyncedContacts, boolean isAsync){
        this.onlyUnsyncedContacts = onlyUnsyncedContacts;
        this.isAsync = isAsync;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Set on the background thread. Between execute() and this line, isRunning still returns
        // false.
        running = true;
        ContactSyncManager contactSyncManager = new ContactSyncManager();
        contactSyncManager.syncContacts(onlyUnsyncedContacts, isAsync);

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

}
