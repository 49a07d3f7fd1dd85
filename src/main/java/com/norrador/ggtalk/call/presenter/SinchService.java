/*
 * Bound Android service that wraps the shared SinchClient from App and owns call audio through the
 * AudioPlayer singleton. onCreate sets things up only when a non-empty value is stored under
 * "pk3". Otherwise the client, the audio player and the screen receiver stay null. Callers bind to
 * get SinchBinder, and onActivityConnected starts the service and puts it in the foreground with a
 * call notification. onStopSinchService takes it out of the foreground and stops it. The
 * screen-off broadcast stops the ringtone through onScreenOnOff.
 */
package com.norrador.ggtalk.call.presenter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.base.MyBroadCastReceiver;
import com.norrador.ggtalk.call.listeners.ScreenStatus;
import com.norrador.ggtalk.call.utils.SinchCallConfig;
import com.norrador.ggtalk.fcm.util.NotificationConstants;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Utils;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.video.VideoController;

public class SinchService extends Service implements ScreenStatus {
    static final String TAG = "SinchService";
    /**
     * Static, so the client reference is shared across service instances and survives a recreated
     * service.
     */
    private static SinchClient mSinchClient;
    MyBroadCastReceiver mScreenOnOffReceiver;
    private SinchBinder mSinchBinder = new SinchBinder();
    /**
     * Keeps playRingtone from starting a second ringtone. Only stopRingtone resets it.
     */
    private boolean havePlayedRingtone;
    private AudioPlayer mAudioPlayer;
    /**
     * Fixed id for startForeground, so each later showNotification replaces the same notification.
     */
    private int CALL_NOTIFICATION_ID = 1002;
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate() called");
        super.onCreate();
        // A missing key yields "", which skips all setup below.
        String userSinchKey = PrefManager.getSharePref().getAString("pk3", "");
        if (!TextUtils.isEmpty(userSinchKey)) {
            start(userSinchKey);
            initAudioManager();
            registerScreenStatus();
        }
    }

    @Override
    public void onDestroy() {
        // The receiver exists only when onCreate found a key, and unregistering a receiver that
        // was never registered throws.
        if (mScreenOnOffReceiver != null) {
            unregisterReceiver(mScreenOnOffReceiver);
        }
        stopAudioManager();
        Log.e(TAG, "onDestroy() called");
    }

    private void start(String userSinchKey) {

        if (!Utils.isValidString(userSinchKey)) {
            return;
        }
        Log.i(TAG, "Sinch Started:" + userSinchKey);
        // Does not start the client. It only takes App's instance, so isStarted reflects whatever
        // App has done with it.
        mSinchClient = App.getInstance().getSinchClient();
    }

    /**
     * Registers a receiver for screen on/off events, so the ringtone stops
     * when the screen is turned off.
     */
    private void registerScreenStatus() {
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mScreenOnOffReceiver = new MyBroadCastReceiver(this);
        registerReceiver(mScreenOnOffReceiver, screenStateFilter);
    }

    @Override
    public void onScreenOnOff(boolean isScreenOn) {
        // Turning the screen on has no effect. Only screen-off stops the ringtone.
        if (!isScreenOn) {
            stopRingtone();
        }
    }

    /**
     * it is to verify whether sinch is running or not
     */
    private boolean isStarted() {
        return (mSinchClient != null && mSinchClient.isStarted());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSinchBinder;
    }

    /**
     * Resets the guard only when the audio player exists, so after this the next playRingtone can
     * ring again.
     */
    public void stopRingtone() {
        if (mAudioPlayer != null) {
            mAudioPlayer.stopRingtone();
            havePlayedRingtone = false;
        }
    }

    public void initAudioManager() {
        mAudioPlayer = AudioPlayer.getInstance();
        mAudioPlayer.initAudioManagers(this);
    }

    private void stopAudioManager() {
        Log.w(TAG, "stopAudioManager() called");
        if (mAudioPlayer != null) {
            mAudioPlayer.disconnectAudioManger();
        }
    }

    /**
     * Shows the ongoing call notification and keeps the service in the foreground.
     */
    private void showNotification(Intent serviceIntent) {
        Log.i(TAG, "showNotification() called");
        try {
            // The extra is added to the caller's intent before wrapping, so the activity opened
            // from the notification receives it.
            serviceIntent.putExtra("come_from_background", true);
            // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent, so the
            // notification always opens the latest intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            String contentTitle = getString(R.string.app_name);
            String contentText = getString(R.string.call_status_in_call);
            // The title falls back from the contact's name to the number being called. The text
            // switches to ringing only when a contact is known and an incoming call is ringing;
            // otherwise it reads in call.
            if (SinchCallConfig.getInstance().getmContactOfOpponent() != null) {
                contentTitle = SinchCallConfig.getInstance().getmContactOfOpponent().getName();
                if (!Utils.isValidString(contentTitle)) {
                    contentTitle = SinchCallConfig.getInstance().getmContactOfOpponent().getPhoneToCall();
                }
                if (SinchCallConfig.getInstance().isIncomingCallRinging()) {
                    contentText = getString(R.string.call_status_ringing);
                }
            }

            // On Android O and later, the channel must exist before a notification can post on it.
            // Creating an existing channel again leaves it in place.
            createNotificationChannelIfNeeded();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), NotificationConstants.CHANNEL_CALL_ID)
                    .setSmallIcon(R.drawable.ic_voice_call)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent);

            // Any exception is caught and printed, so the connecting caller continues even if no
            // notification was shown.
            startForeground(CALL_NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createNotificationChannelIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance means the notification itself makes no sound; ringing comes from
            // AudioPlayer.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannelCall = new NotificationChannel(NotificationConstants.CHANNEL_CALL_ID,
                    NotificationConstants.CHANNEL_CALL_NAME, importance);
            mChannelCall.enableLights(true);
            mChannelCall.setLightColor(Color.RED);
            mChannelCall.setShowBadge(true);
            mChannelCall.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannelCall);
            }
        }
    }

    /**
     * Binder handed to bound callers. The call methods and getCall dereference mSinchClient
     * without a check, so they need onCreate to have found a key.
     */
    public class SinchBinder extends Binder {
        public void onActivityConnected(Intent serviceIntent) {
            // Starting the service as well as binding keeps it alive after callers unbind, until
            // onStopSinchService calls stopSelf.
            startService(new Intent(SinchService.this, SinchService.class));
            showNotification(serviceIntent);
        }

        public Context getSinchContext() {
            return SinchService.this;
        }

        public boolean isSinchStarted() {
            return isStarted();
        }

        public void onStopSinchService() {
            stopForeground(true);
            SinchService.this.stopSelf();
        }

        public Call callPhoneNumber(String phoneNumber) {
            Log.d(TAG, "Calling phone: " + phoneNumber);
            return mSinchClient.getCallClient().callPhoneNumber(phoneNumber);
        }

        public Call callUser(String userId) {
            Log.d(TAG, "Calling app: " + userId);
            return mSinchClient.getCallClient().callUser(userId);
        }

        public Call callUserVideo(String userId) {
            return mSinchClient.getCallClient().callUserVideo(userId);
        }

        public VideoController getVideoController() {
            // Returns null whenever the client is missing or not started, so callers must check
            // the result.
            if (!isStarted()) {
                return null;
            }
            return mSinchClient.getVideoController();
        }

        /**
         * Speaker and mute controls silently do nothing when there is no client.
         */
        public void speakerDisableController() {
            if (mSinchClient != null) {
                mSinchClient.getAudioController().disableSpeaker();
            }
        }

        public void speakerEnableController() {
            if (mSinchClient != null) {
                mSinchClient.getAudioController().enableSpeaker();
            }
        }

        public void audioMuteController() {
            if (mSinchClient != null) {
                mSinchClient.getAudioController().mute();
            }
        }

        public void audioUnmuteController() {
            if (mSinchClient != null) {
                mSinchClient.getAudioController().unmute();
            }
        }

        /**
         * Accepting and rejecting an incoming call both just stop the ringtone.
         */
        public void incomingCallReceived() {
            stopRingtone();
        }

        public void incomingCallRejected() {
            stopRingtone();
        }

        public Call getCall(String callId) {
            return mSinchClient.getCallClient().getCall(callId);
        }

        public void playRingtone() {
            // Rings at most once until stopRingtone clears the flag. It dereferences mAudioPlayer,
            // so it needs onCreate to have set the player up.
            if (havePlayedRingtone) {
                return;
            }
            havePlayedRingtone = true;
            mAudioPlayer.playRingtone(SinchService.this);
        }

        /**
         * Unlike playRingtone, the remaining tone helpers check for a missing audio player, and
         * isHeadPhonePluged then returns false.
         */
        public void playProgressTone() {
            if (mAudioPlayer != null) {
                mAudioPlayer.playProgressTone(SinchService.this);
            }
        }

        public boolean isHeadPhonePluged() {
            if (mAudioPlayer != null) {
                return mAudioPlayer.isHeadPhonePluged();
            }
            return false;
        }

        public void stopProgressTone() {
            if (mAudioPlayer != null) {
                mAudioPlayer.stopProgressTone();
            }
        }

    }

}
