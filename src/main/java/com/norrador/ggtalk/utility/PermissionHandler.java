/*
 * Checks runtime permissions against the application context and offers a Snackbar whose action
 * opens this app's system settings page.
 */
package com.norrador.ggtalk.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;

public class PermissionHandler {

    /**
     * Each check returns true only when the permission is already granted; none of them requests
     * it.
     */
    public static boolean hasRecordAudioPermission() {
        return ContextCompat.checkSelfPermission(App.getInstance().getBaseContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(App.getInstance().getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStorageWritePermission() {
        return ContextCompat.checkSelfPermission(App.getInstance().getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStorageReadPermission() {
        return ContextCompat.checkSelfPermission(App.getInstance().getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The Snackbar is attached to the activity's content view. Its Settings action opens the app
     * details screen through a "package:<name>" URI built from this activity's package name, where
     * permissions can be granted by hand.
     */
    public static void showPermissionSettingsSnackbar(Activity activity, String message) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setAction(activity.getString(R.string.msg_settings), view -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .setActionTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                .show();
    }
}
