package com.norrador.ggtalk.call.audio_manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Call audio over the system AudioManager: keeps the audio mode and speakerphone state of the
 * device while a call service runs, and follows the wired headset.
 */
public class AppRTCAudioManager {

    /**
     * Told when the wired headset is plugged in or out.
     */
    public interface AudioManagerEvents {
        void onWiredHeadsetChanged(boolean plugged);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents events;
    private boolean running;
    private boolean hasWiredHeadset;
    private int savedAudioMode;
    private boolean savedSpeakerphone;

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hasWiredHeadset = intent.getIntExtra("state", 0) == 1;
            if (events != null)
                events.onWiredHeadsetChanged(hasWiredHeadset);
        }
    };

    private AppRTCAudioManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        if (running || audioManager == null)
            return;
        running = true;
        events = audioManagerEvents;
        savedAudioMode = audioManager.getMode();
        savedSpeakerphone = audioManager.isSpeakerphoneOn();
        hasWiredHeadset = audioManager.isWiredHeadsetOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    public void stop() {
        if (!running)
            return;
        running = false;
        events = null;
        context.unregisterReceiver(headsetReceiver);
        audioManager.setSpeakerphoneOn(savedSpeakerphone);
        audioManager.setMode(savedAudioMode);
    }

    public boolean isWiredHeadset() {
        return hasWiredHeadset;
    }

    public AudioManager getInitializedAudioManager() {
        return audioManager;
    }
}
