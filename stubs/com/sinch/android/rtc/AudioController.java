// Stand-in for the Sinch SDK's AudioController: speaker and microphone through the AudioManager.
package com.sinch.android.rtc;

import android.content.Context;
import android.media.AudioManager;

public class AudioController {
    private final Context context;

    AudioController(Context context) {
        this.context = context;
    }

    private AudioManager am() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void enableSpeaker() {
        am().setSpeakerphoneOn(true);
    }

    public void disableSpeaker() {
        am().setSpeakerphoneOn(false);
    }

    public void mute() {
        am().setMicrophoneMute(true);
    }

    public void unmute() {
        am().setMicrophoneMute(false);
    }
}
