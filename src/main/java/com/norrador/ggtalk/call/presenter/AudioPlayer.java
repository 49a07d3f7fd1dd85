/*
 * Lazily created singleton that owns call audio. initAudioManagers must run first, because
 * playRingtone reads the AppRTCAudioManager without a null check. Depending on the device ringer
 * mode, playRingtone either does nothing, starts a repeating vibration, or loops a ringtone
 * through a MediaPlayer. A separate progress tone is built as a static AudioTrack from a raw PCM
 * resource. Each stop method releases its player and nulls the field, so a second stop does
 * nothing.
 */
package com.norrador.ggtalk.call.presenter;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.call.audio_manager.AppRTCAudioManager;

import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayer {

    /**
     * Rate in Hz used to play the raw progress tone as 16-bit mono PCM. At this rate one second of
     * audio is 32000 bytes.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final String TAG = "AudioPlayer";
    private static AudioPlayer mInstance;
    private AppRTCAudioManager mAudioManger;
    private MediaPlayer mPlayer;
    private AudioTrack mProgressTone;
    /**
     * Android vibration pattern of alternating off and on times in ms: wait 0, buzz 400, pause
     * 2000, buzz 400. Passing repeat index 0 restarts it from the first element until cancel.
     */
    private long[] callVibrationPattern = {0, 400, 2000, 400};
    private Vibrator vibrator;

    private AudioPlayer() {
    }

    public static AudioPlayer getInstance() {
        if (mInstance == null) {
            mInstance = new AudioPlayer();
        }
        return mInstance;
    }

    public void initAudioManagers(Context context) {
        // Uses the application context, so the manager does not keep a reference to the calling
        // service or activity.
        mAudioManger = AppRTCAudioManager.create(context.getApplicationContext());
        mAudioManger.start(null);
    }

    /**
     * this is to check is HeadPhone is Plugged or not
     */
    public boolean isHeadPhonePluged() {
        // Reports false until initAudioManagers has created the manager.
        if (mAudioManger != null) {
            return mAudioManger.isWiredHeadset();
        }
        return false;
    }

    public void playRingtone(Context context) {
        Log.d(TAG, "playRingtone");
        AudioManager mAudioManager = mAudioManger.getInitializedAudioManager();
        if (mAudioManager != null) {
            // Silent mode plays nothing. Vibrate mode fetches the vibrator and starts the
            // repeating pattern. Normal mode turns the speakerphone on before playing, because the
            // ringtone goes to the voice-call stream.
            switch (mAudioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    Log.e(TAG, "RINGER_MODE_SILENT");
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    Log.i(TAG, "RINGER_MODE_VIBRATE");
                    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    startVibration();
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    Log.i(TAG, "RINGER_MODE_NORMAL");
                    mAudioManager.setSpeakerphoneOn(true);
                    prepareAndPlayTone(context);
                    break;
            }
        }
    }

    /**
     * Stops and releases the ringtone player if one exists, then cancels vibration. It does
     * nothing when neither is active.
     */
    public void stopRingtone() {
        Log.i(TAG, "stopSound");
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        stopVibration();
    }

    private void startVibration() {
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(callVibrationPattern, 0);
        }
    }

    private void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public void disconnectAudioManger() {
        Log.e(TAG, "disconnectAudioManger() called");
        if (mAudioManger != null) {
            mAudioManger.stop();
        }
    }

    /**
     * Uses the user's default ringtone, or the bundled raw ringtone when no default is set.
     * prepare blocks until the file is ready. On any failure the player is released and nulled, so
     * stopRingtone later skips it.
     */
    private void prepareAndPlayTone(Context context) {
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        try {
            Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            if (defaultRingtoneUri != null) {
                mPlayer.setDataSource(context, defaultRingtoneUri);
            } else {
                mPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.phone_ringtone_chinese));
            }
            mPlayer.prepare();
            mPlayer.setLooping(true);
            mPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "Could not setup media player for ringtone");
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void playProgressTone(Context context) {
        Log.i(TAG, "playProgressTone");
        // Stops any previous tone first, so at most one progress AudioTrack is held at a time.
        stopProgressTone();
        try {
            mProgressTone = createProgressTone(context);
            // createProgressTone returns null if building the track failed. In that case play
            // throws here, and the catch below logs the error.
            mProgressTone.play();
        } catch (Exception e) {
            Log.e(TAG, "Could not play progress tone", e);
        }
    }

    public void stopProgressTone() {
        try {
            Log.i(TAG, "stopProgressTone");
            if (mProgressTone != null) {
                mProgressTone.stop();
                mProgressTone.release();
                mProgressTone = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private static AudioTrack createProgressTone(Context context) {
        AudioTrack atrack = null;
        AssetFileDescriptor toneFd = null;
        try {
            toneFd = context.getResources().openRawResourceFd(R.raw.progress_tone);
            // The buffer size equals the file length in bytes, because MODE_STATIC needs all
            // sample data written before play.
            int length = (int) toneFd.getLength();
            atrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, length, AudioTrack.MODE_STATIC);
            byte[] toneData = new byte[length];
            readFileToBytes(toneFd, toneData);
            atrack.write(toneData, 0, toneData.length);
            // Loop points are counted in frames, and a mono 16-bit frame is 2 bytes, hence the
            // halving. A 32000-byte file gives end frame 16000, one second at SAMPLE_RATE,
            // replayed with a loop count of 30.
            atrack.setLoopPoints(0, toneData.length / 2, 30);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(e.getMessage());
        } finally {
            // Closes the descriptor whether or not building the track succeeded.
            if (toneFd != null) {
                try {
                    toneFd.close();
                } catch (IOException ignored) {
                }
            }
        }
        return atrack;
    }

    /**
     * read may return fewer bytes than asked, so the loop continues until the array is full. If
     * the file ends early, the remaining bytes stay zero and play as silence.
     */
    private static void readFileToBytes(AssetFileDescriptor fd, byte[] data) throws IOException {
        FileInputStream inputStream = fd.createInputStream();
        int bytesRead = 0;
        while (bytesRead < data.length) {
            int res = inputStream.read(data, bytesRead, data.length - bytesRead);
            if (res == -1) {
                break;
            }
            bytesRead += res;
        }
    }
}
