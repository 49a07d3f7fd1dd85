/*
 * Shows a voice message as a chat cell with a play/pause button, a seek bar and a remaining-time
 * label, and streams the audio through one MediaPlayer per cell. Taps on the button move an int
 * state through INITIAL, PREPARING, PREPARED, PLAYING, PAUSED and COMPLETED. The first tap resets
 * the player and prepares the URL asynchronously, the prepared callback starts playback, and later
 * taps toggle between pause and play. While playing, a handler runnable copies the player position
 * to the seek bar and label on the main thread, and user drags seek the player instead. The cell
 * registers itself with the chat activity and calls that activity's pauseOtherAudioPlayerIfExists
 * before acting on a tap. stopAndRelease must be the final call, because a released player cannot
 * be used again.
 */
package com.norrador.ggtalk.chat.view.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.chat.view.activity.BaseChatScreenActivity;
import com.norrador.ggtalk.database.model.Message;
import com.norrador.ggtalk.utility.DateUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Acts as its own audio focus listener, so focus changes reach onAudioFocusChange.
 */
public class AudioMsgCell extends Cell implements AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = "AudioMsgCell";
    /**
     * Holds an AudioState value and starts at INITIAL (0) by Java default, so a new cell prepares
     * the player on its first tap.
     */
    private int audioState;

    /**
     * Source-retained IntDef: lint can check the int constants without any enum existing at
     * runtime.
     */
    @IntDef({AudioState.INITIAL, AudioState.PREPARING, AudioState.PREPARED, AudioState.PLAYING, AudioState.PAUSED, AudioState.COMPLETED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioState {
        int INITIAL = 0;
        int PREPARING = 1;
        int PREPARED = 2;
        int PLAYING = 3;
        int PAUSED = 4;
        int COMPLETED = 5;
    }

    private ImageView ivPlayPause;
    private ProgressBar pbStreamProgress;
    private AppCompatSeekBar seekBar;
    private TextView tvPlayTime;

    private MediaPlayer mediaPlayer;
    private Handler handler;
    /**
     * Taken from the message's audio metadata and also used as the seek bar maximum. The code
     * treats it in the same unit as the player's millisecond position.
     */
    private long duration;
    /**
     * True from the start to the end of a user drag. It gates seeking in onProgressChanged and
     * skips the runnable's progress writes, so the thumb is not pulled back while dragging.
     */
    private boolean isTouchStarted;
    private View cell;

    private AudioManager mAudioManager;
    private AudioAttributes audioAttributes;
    /**
     * Built only on Android O and later, and stays null on older versions.
     */
    private AudioFocusRequest audioFocusRequest;

    public AudioMsgCell(Message messagePart) {
        super(messagePart);
        initObjects();
        initAudioManager();
    }

    private void initObjects() {
        handler = new Handler();
        // One player per cell, created with the cell and held until stopAndRelease.
        mediaPlayer = new MediaPlayer();
        // Older devices than Lollipop only support the legacy stream type call, so both branches
        // select the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaPlayer.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                            .build()
            );
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        // The cell is registered only when the most recent activity is a chat screen.
        if (App.getInstance().getLastActivity() instanceof BaseChatScreenActivity) {
            ((BaseChatScreenActivity) App.getInstance().getLastActivity()).addAudioCell(this);
        }

        // Must be read here, before initializeViews uses it as the seek bar maximum.
        duration = messagePart.getAudio().getDuration();
    }

    private void initAudioManager() {
        mAudioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested when playback starts, not when the cell is constructed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e(TAG, "initAudioManager: Greater Than Oreo");
             audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
             audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setWillPauseWhenDucked(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();
        }
    }

    @Override
    public void onAudioFocusChange(int i) {
        switch (i)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                // playback is not resumed automatically
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback
                pauseAudio();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time: pause playback
                pauseAudio();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time while ducking is allowed: pause playback anyway
                pauseAudio();
                break;
        }
    }

    @Override
    public void initializeViews(View cell) {
        this.cell = cell;
        this.cell.setOnClickListener(this);
        this.cell.setOnLongClickListener(this);
        // Own and other messages use separate layouts with different view ids, so every lookup
        // picks its id by isMine.
        ivPlayPause = cell.findViewById(messagePart.isMine() ? R.id.ivPlayPauseOwn : R.id.ivPlayPauseOther);
        ivPlayPause.setOnClickListener(this);
        pbStreamProgress = cell.findViewById(messagePart.isMine() ? R.id.pbStreamAudioOwn : R.id.pbStreamAudioOther);
        seekBar = cell.findViewById(messagePart.isMine() ? R.id.seekBarOwn : R.id.seekBarOther);
        // Progress and max share one unit, so position 12000 of a 30000 duration draws the thumb
        // at 40%.
        seekBar.setMax((int) duration);
        tvPlayTime = cell.findViewById(messagePart.isMine() ? R.id.tvPlayTimeOwn : R.id.tvPlayTimeOther);
        // Listeners are bound again on every initialization, so the player callbacks point at the
        // current views.
        bindMediaPlayerEvents();
        bindSeekBarEvent();
    }

    @Override
    public void bindCellDataToView() {
        // The real position is shown only while playing or paused; any other state shows 0. For
        // example, with duration 30000 and position 12000 the label shows 18000 formatted.
        int progress = audioState == AudioState.PLAYING || audioState == AudioState.PAUSED ?
                mediaPlayer.getCurrentPosition() : 0;
        seekBar.setProgress(progress);
        tvPlayTime.setText(DateUtils.getFormattedDuration(duration - progress));

        // Only own messages carry a send state that changes the cell.
        if (messagePart.isMine()) setOwnCellData();
    }

    @SuppressLint("SwitchIntDef")
    private void setOwnCellData() {
        // FAILED and PENDING disable the cell and dim it to 54% alpha. Any other state restores it.
        switch (messagePart.getState()) {
            case Message.State.FAILED:
                cell.setEnabled(false);
                ivPlayPause.setEnabled(false);
                seekBar.setEnabled(false);
                tvPlayTime.setEnabled(false);
                cell.setAlpha(0.54f);
                break;
            case Message.State.PENDING:
                cell.setEnabled(false);
                ivPlayPause.setEnabled(false);
                seekBar.setEnabled(false);
                tvPlayTime.setEnabled(false);
                cell.setAlpha(0.54f);
                break;
            default:
                cell.setEnabled(true);
                ivPlayPause.setEnabled(true);
                seekBar.setEnabled(true);
                tvPlayTime.setEnabled(true);
                cell.setAlpha(1.0f);
                break;
        }
    }

    private void bindMediaPlayerEvents() {
        mediaPlayer.setOnCompletionListener(mp -> {
            // After completion, the next start plays from the beginning, so the view is reset to
            // show the full length.
            audioState = AudioState.COMPLETED;
            seekBar.setProgress(0);
            tvPlayTime.setText(DateUtils.getFormattedDuration(duration));
            ivPlayPause.setImageResource(messagePart.isMine() ? R.drawable.ic_play_arrow_white : R.drawable.ic_play_arrow_primary);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            // Returning to INITIAL makes the next tap reset and prepare again. Returning true
            // marks the error as handled, so the completion listener is not called.
            audioState = AudioState.INITIAL;
            seekBar.setProgress(0);
            hideProgressBar();
            ivPlayPause.setImageResource(messagePart.isMine() ? R.drawable.ic_play_arrow_white : R.drawable.ic_play_arrow_primary);
            return true;
        });
        // Preparation is started by a tap, so playback begins as soon as the player is ready.
        mediaPlayer.setOnPreparedListener(mp -> {
            audioState = AudioState.PREPARED;
            hideProgressBar();
            playAudio();
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            // percent is multiplied by the long duration, so the product cannot overflow an int.
            // For example, 25% of 60000 gives a secondary progress of 15000.
            int secondaryProgress = (int) (percent * duration / 100);
            seekBar.setSecondaryProgress(secondaryProgress);
        });
    }

    private void bindSeekBarEvent() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Programmatic setProgress calls also arrive here, and the flag limits seeking and
                // label updates to user drags.
                if (isTouchStarted) {
                    // Seeking is valid only once the player is prepared; before that, only the
                    // label follows the thumb.
                    if (audioState == AudioState.PREPARED || audioState == AudioState.PLAYING || audioState == AudioState.PAUSED) {
                        mediaPlayer.seekTo(seekBar.getProgress());
                    }
                    tvPlayTime.setText(DateUtils.getFormattedDuration(duration - i));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.i(TAG, "onStartTrackingTouch: ");
                isTouchStarted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.w(TAG, "onStopTrackingTouch: ");
                isTouchStarted = false;
                // Without a prepared player there is nothing to seek, so the thumb and label snap
                // back to the start.
                if (audioState != AudioState.PREPARED && audioState != AudioState.PLAYING && audioState != AudioState.PAUSED) {
                    seekBar.setProgress(0);
                    tvPlayTime.setText(DateUtils.getFormattedDuration(duration));
                }
            }
        });
    }

    private void checkAndStartAudio() {
        Log.i(TAG, "checkAndStartAudio: " + audioState);
        ((BaseChatScreenActivity) ivPlayPause.getContext()).pauseOtherAudioPlayerIfExists(this);
        // A tap while PREPARING or PREPARED matches no branch and does nothing further.
        if (audioState == AudioState.INITIAL) {
            prepareMediaPlayer();
        } else if (audioState == AudioState.PLAYING) {
            pauseAudio();
        } else if (audioState == AudioState.PAUSED || audioState == AudioState.COMPLETED) {
            playAudio();
        }
    }

    private void prepareMediaPlayer() {
        try {
            // reset returns the player to the idle state that setDataSource requires, including
            // after an earlier error.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(messagePart.getAudio().getUrl());
            mediaPlayer.prepareAsync();
            // Set only after prepareAsync returns without throwing. On an exception the state
            // stays INITIAL, so the next tap tries again.
            audioState = AudioState.PREPARING;
            showProgressBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressBar() {
        // INVISIBLE keeps the button's layout space while the spinner is shown.
        ivPlayPause.setVisibility(View.INVISIBLE);
        pbStreamProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        pbStreamProgress.setVisibility(View.GONE);
        ivPlayPause.setVisibility(View.VISIBLE);
    }

    private void playAudio() {
        try {
            // In INITIAL, PREPARING or PLAYING the call changes nothing.
            if (audioState == AudioState.PREPARED || audioState == AudioState.PAUSED || audioState == AudioState.COMPLETED) {
                // This cell is passed as the focus listener, so a later loss reaches
                // onAudioFocusChange.
                mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                mediaPlayer.start();
                audioState = AudioState.PLAYING;
                // Starts the progress loop, which reposts itself only while the state stays
                // PLAYING.
                handler.post(timeUpdateRunnable);
                ivPlayPause.setImageResource(messagePart.isMine() ? R.drawable.ic_pause_arrow_white : R.drawable.ic_pause_arrow_primary);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from focus changes, long click and onDetach; it has no effect unless the state is
     * PLAYING.
     */
    public void pauseAudio() {
        try {
            if (audioState == AudioState.PLAYING) {
                // Removes any queued progress update. The runnable would also stop on its next
                // run, because the state becomes PAUSED.
                handler.removeCallbacks(timeUpdateRunnable);
                mediaPlayer.pause();
                audioState = AudioState.PAUSED;
                ivPlayPause.setImageResource(messagePart.isMine() ? R.drawable.ic_play_arrow_white : R.drawable.ic_play_arrow_primary);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the state to INITIAL and gives up focus. After release the player cannot be used
     * again, so this cell must not be played afterward.
     */
    public void stopAndRelease() {
        handler.removeCallbacks(timeUpdateRunnable);
        audioState = AudioState.INITIAL;
        mAudioManager.abandonAudioFocus(this);
        try {
            mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // stop throws in the idle state of a cell that was never played; release still runs.
            mediaPlayer.release();
        }
    }


    private Runnable timeUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // Any state other than PLAYING ends the loop, because the runnable is not reposted.
            if (audioState == AudioState.PLAYING) {
                // During a drag the position write is skipped so the user's thumb stays put, but
                // the loop keeps running.
                if (!isTouchStarted) {
                    int currentPosition, durationRemaining;
                    currentPosition = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress(currentPosition);
                    // With duration 30000 and position 12000, the remaining time is 18000.
                    durationRemaining = (int) (duration - currentPosition);
                    tvPlayTime.setText(DateUtils.getFormattedDuration(durationRemaining));
                }
                // Posting without delay queues the next run right behind other main-thread work,
                // so updates repeat on each pass of the looper.
                handler.post(this);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // A tap on the body selects the cell, a tap on the button drives playback, and other ids
        // are ignored.
        switch (v.getId()) {
            case R.id.inflatedIdCellAudioLayoutOwn:
            case R.id.inflatedIdCellAudioLayoutOther:
                onCellSelected();
                break;
            case R.id.ivPlayPauseOwn:
            case R.id.ivPlayPauseOther:
                checkAndStartAudio();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.inflatedIdCellAudioLayoutOwn:
            case R.id.inflatedIdCellAudioLayoutOther:
                // Playback pauses before the action popup opens.
                pauseAudio();
                showActionPopupWindow();
                return true;
        }
        return false;
    }

    public int getAudioState() {
        return audioState;
    }

    @Override
    public void onDetach() {
        // Detaching pauses playback but does not release the player.
        pauseAudio();
    }

    @Override
    public int getCellId() {
        return R.id.cell_audio;
    }

    @Override
    public int getCellLayout() {
        return R.layout.cell_audio;
    }

    @Override
    public int getOwnStubId() {
        return R.id.cellAudioLayoutOwn;
    }

    @Override
    public int getOtherStubId() {
        return R.id.cellAudioLayoutOther;
    }

    @Override
    public int getOwnStubIdInflated() {
        return R.id.inflatedIdCellAudioLayoutOwn;
    }

    @Override
    public int getOtherStubIdInflated() {
        return R.id.inflatedIdCellAudioLayoutOther;
    }
}
