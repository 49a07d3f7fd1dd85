/*
 * Shows a toast with the outcome of finished DownloadManager downloads whose ids the App instance
 * tracks. Each handled id is queried for its status, a success or failure toast is shown, and the
 * id is dropped from App's list. Once no ids remain, App unregisters this receiver. Registration
 * is guarded by a flag, so repeated register or unregister calls are no-ops.
 */
package com.norrador.ggtalk.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.utility.Utils;

public class DownloadReceiver extends BroadcastReceiver {

    private boolean isRegistered = false;

    public void registerReceiver(Context context, IntentFilter intentFilter) {
        if(!isRegistered) {
            context.registerReceiver(this,intentFilter);
            isRegistered = true;
        }
         }

    public void unRegisterReceiver(Context context) {
        if(isRegistered) {
            context.unregisterReceiver(this);
            isRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        queryRequestParameters(context, intent);
    }

    private void queryRequestParameters(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }

            long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
            // Ids that App doesn't track are ignored. This return and the one above leave the
            // method before the empty-list check at the end, so the receiver stays registered.
            if(!App.getInstance().getDownloadReferanceIds().contains(downloadId)) {
                return;
            }

            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloadId);

            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = manager.query(q);

            // If the query finds no row, the id is kept in App's list.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Every status other than STATUS_SUCCESSFUL gets the failure toast.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    Utils.showShortToast(context, context.getString(R.string.download_complete));
                } else {
                    Utils.showShortToast(context, context.getString(R.string.download_failed));
                }
                // Boxing the id makes remove match the stored Long value.
                App.getInstance().getDownloadReferanceIds().remove(Long.valueOf(downloadId));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached after a caught exception, so a failed query still lets an empty list
        // unregister the receiver.
        if(App.getInstance().getDownloadReferanceIds().isEmpty()) {
            App.getInstance().unRegisterDownloadReceiver();
        }
    }

}
