package com.norrador.ggtalk.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * The SMS permissions of the phone-number login. Results come back with request code 2.
 */
public class PermissionManager {

    public static final int SMS_PERMISSION_REQUEST_CODE = 2;
    private static final String[] SMS_PERMISSIONS = {Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};

    public static boolean hasSMSPermission(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * True when the user turned the request down before, so a rationale is due.
     */
    public static boolean shouldRequestSMSPermissionRationale(Activity activity, Fragment fragment) {
        for (String permission : SMS_PERMISSIONS) {
            if (fragment == null ? ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                    : fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A fragment asks itself, so that the result reaches its own callback. With force the request
     * is made even when a rationale is due.
     */
    public static void requestForSMSPermission(Activity activity, Fragment fragment, boolean force) {
        if (!force && shouldRequestSMSPermissionRationale(activity, fragment)) {
            return;
        }
        if (fragment == null) {
            ActivityCompat.requestPermissions(activity, SMS_PERMISSIONS, SMS_PERMISSION_REQUEST_CODE);
        } else {
            fragment.requestPermissions(SMS_PERMISSIONS, SMS_PERMISSION_REQUEST_CODE);
        }
    }
}
