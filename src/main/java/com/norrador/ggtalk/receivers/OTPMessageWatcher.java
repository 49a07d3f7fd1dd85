/*
 * Watches incoming SMS for a one-time code and hands it to a listener while the owning activity is
 * started. The constructor requests RECEIVE_SMS and READ_SMS if they are missing, going through
 * the fragment when one is given. The host must forward onStart, onStop and
 * onRequestPermissionsResult, so that the nested SmsReceiver is registered for SMS_RECEIVED only
 * while permission is granted and the host is started. SmsReceiver joins the message parts, and
 * when the text contains the marker it passes the last four characters to the listener.
 */
package com.norrador.ggtalk.receivers;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;
import android.util.Log;

public class OTPMessageWatcher {
    /**
     * Request code used by both permission requests and checked in onRequestPermissionsResult.
     */
    public static final int SMS_PERMISSION_REQUEST_CODE = 11111;
    private Activity activity;
    private Fragment fragment;
    private OnOTPCatchListener otpCatchListener;
    private SmsReceiver smsReceiver;
    /**
     * True between registerReceiver and onStop; it prevents both double registration and a second
     * unregister.
     */
    private boolean registered;

    public OTPMessageWatcher(Activity activity, OnOTPCatchListener listener) {
        this(activity, null, listener);
    }

    public OTPMessageWatcher(Activity activity, Fragment fragment, OnOTPCatchListener otpCatchListener) {
        this.activity = activity;
        this.otpCatchListener = otpCatchListener;
        this.fragment = fragment;
        initReceiver();
    }

    /**
     * Without permission no receiver is built here; registerReceiver builds it later, once
     * permission exists.
     */
    private void initReceiver() {
        if (hasSMSPermission(activity)) {
            smsReceiver = new SmsReceiver();
            smsReceiver.setListener(otpCatchListener);
        } else {
            requestForSMSPermission(activity, fragment);
        }
    }

    public void onStart() {
        // Nothing is registered until both permissions are granted; after a grant,
        // onRequestPermissionsResult calls this method again.
        if (hasSMSPermission(activity)) {
            registerReceiver();
        }
    }

    /**
     * The listener is cleared on the receiver, so no OTP is delivered after stop. It is set
     * again when the receiver is registered.
     */
    public void onStop() {
        if (!registered) {
            return;
        }
        try {
            // Cleared before unregistering, so a failed unregister still leaves the watcher marked
            // as unregistered.
            registered = false;
            smsReceiver.setListener(null);
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that isn't
            // registered, and the catch below swallows it.
            activity.unregisterReceiver(smsReceiver);
        } catch (IllegalArgumentException e) {

        }
    }

    public static boolean hasSMSPermission(Activity activity) {
        // Below API 23, permissions are granted at install time, so the check passes without
        // querying.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * True only when no rationale should be shown for either permission; when a rationale is due,
     * requestForSMSPermission asks for nothing.
     */
    public static boolean shouldRequestPermission(Activity activity, Fragment fragment) {
        if (fragment == null) {
            return !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECEIVE_SMS) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_SMS);
        } else {
            return !fragment.shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS) &&
                    !fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_SMS);
        }

    }

    public static void requestForSMSPermission(Activity activity, Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When a fragment is given, its own request is used, so the result reaches the
            // fragment's onRequestPermissionsResult.
            if (fragment == null && shouldRequestPermission(activity, null)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS}, SMS_PERMISSION_REQUEST_CODE);
            } else if (fragment != null && shouldRequestPermission(activity, fragment)) {
                fragment.requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS}, SMS_PERMISSION_REQUEST_CODE);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Indexes 0 and 1 follow the order requested, RECEIVE_SMS then READ_SMS, and both must be
        // granted.
        if (requestCode == SMS_PERMISSION_REQUEST_CODE && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            onStart();
        }
    }

    private void registerReceiver() {
        if (registered) {
            return;
        }
        // Reached only after the permission check in onStart, so initReceiver builds the receiver
        // here when the constructor could not.
        registered = true;
        if (smsReceiver == null) {
            initReceiver();
        }
        // Restores the listener that onStop cleared.
        smsReceiver.setListener(otpCatchListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        activity.registerReceiver(smsReceiver, filter);
    }

    public interface OnOTPCatchListener {
        void onOTPCatch(String otp);
    }

    public static class SmsReceiver extends BroadcastReceiver {

        private OnOTPCatchListener listener;

        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Any failure, such as a missing "pdus" extra, is caught and logged below, and the
                // broadcast is dropped.
                try {
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    StringBuilder body = new StringBuilder();
                    // A long message arrives as several PDUs, and their bodies are joined in order
                    // into one text.
                    for (Object pdu : pdus) {
                        SmsMessage smsMessage = getIncomingMessage(pdu, bundle);
                        body.append(smsMessage.getDisplayMessageBody());
                    }
                    String sms = body.toString();
                    Log.d("SmsReceiver", "sms=" + sms);
                    // A message without the marker is ignored.
                    if(!sms.contains("GGfone OTP")){
                        return;
                    }
                    // The OTP is the last four characters of the message
                    String verificationCode = sms.substring(sms.length()-4,sms.length());
                    // For a body ending in "GGfone OTP 4821", verificationCode is "4821"; with no
                    // listener set, the code is dropped.
                    if(listener != null){
                        listener.onOTPCatch(verificationCode);
                    }
                } catch (Exception e) {
                    Log.e("SmsReceiver", "Exception smsReceiver" + e);
                }
            }
        }

        private SmsMessage getIncomingMessage(Object pdu, Bundle bundle) {
            SmsMessage currentSMS;
            // From API 23 the "format" extra, 3gpp or 3gpp2, is passed so each PDU is decoded in
            // the format it was sent in.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String format = bundle.getString("format");
                currentSMS = SmsMessage.createFromPdu((byte[]) pdu, format);
            } else {
                currentSMS = SmsMessage.createFromPdu((byte[]) pdu);
            }
            return currentSMS;
        }

        /**
         * A null listener stops delivery; onStop sets it to null and registerReceiver sets it
         * back.
         */
        public void setListener(OnOTPCatchListener listener) {
            this.listener = listener;
        }
    }
}
