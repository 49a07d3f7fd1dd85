/*
 * onCreate only reads the call type, contact and call id. The call is attached or placed once the
 * Sinch service is started, either in onServiceConnected or when BusCallStarted arrives, and
 * isCallInitiated limits this to one attempt. A SinchCallListener then drives the screen:
 * progressing shows ringing, established starts the duration timer and the video views, and ended
 * runs endCall. endCall is the one teardown, guarded by isCallEnded: it saves history, stops the
 * service and clears SinchCallConfig, then leads to the no-credit dialog, the rating and review
 * flow through RatingReviewPresenter, or finish. A native phone call, or a credit of 1 or less on
 * a paid call, hangs up, which reaches endCall through the listener.
 */
package com.norrador.ggtalk.keypad.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.call.busmodel.BusCallStarted;
import com.norrador.ggtalk.call.busmodel.BusGsmCall;
import com.norrador.ggtalk.call.enums.CallType;
import com.norrador.ggtalk.call.utils.SensorHandler;
import com.norrador.ggtalk.call.utils.SinchCallConfig;
import com.norrador.ggtalk.call.view.activity.SinchBaseActivity;
import com.norrador.ggtalk.call.view.dialogfragment.NoCreditToCallDialogFragment;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.creditdetails.models.BusModelCreditUpdated;
import com.norrador.ggtalk.customview.CircleImageView;
import com.norrador.ggtalk.database.handler.NewCallHistoryHandler;
import com.norrador.ggtalk.database.model.DBCall;
import com.norrador.ggtalk.database.model.DBCallHistory;
import com.norrador.ggtalk.keypad.implementation.RatingImplementation;
import com.norrador.ggtalk.keypad.implementation.ReviewImplementation;
import com.norrador.ggtalk.keypad.interfaces.RatingReviewViewInterface;
import com.norrador.ggtalk.keypad.presenter.RatingReviewPresenter;
import com.norrador.ggtalk.more.dialog.RatingDialogFragment;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Constant;
import com.norrador.ggtalk.utility.DialogUtil;
import com.norrador.ggtalk.utility.Utils;
import com.sinch.android.rtc.MissingPermissionException;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.video.VideoController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The in-call screen of every outgoing call (app to app, audio or video, and paid calls to phone
 * numbers) and of answered incoming calls. The call state lives in SinchCallConfig, so the screen
 * can be reopened from the ongoing notification with "come_from_background".
 */
public class CallScreenActivity extends SinchBaseActivity implements View.OnClickListener,
        RatingDialogFragment.RatingDialogListener, RatingReviewViewInterface {

    private static final String TAG = "CallScreenActivity";
    /**
     * Tags passed to the token check and handed back in onValidAccessToken, where they choose
     * between the rating request and the review request.
     */
    private static final String ACTION_RATING = "action_rating";
    private static final String ACTION_REVIEW = "action_review";

    private TextView tvName, tvCallState, tvDuration, tvMute, tvSpeaker, tvKeypad, tvDtmf;
    private ViewGroup llKeypad, flRemoteVideo, flLocalVideo;
    private CircleImageView ivProfile;

    /**
     * Null until initiateCall finds or places a call; it stays null if that fails.
     */
    private Call call;
    private CallType mCallType;
    private Contact mContact;
    /**
     * Null for a new outgoing call; it comes from the extras for an answered or reopened call, and
     * it is replaced by the real call id once the call exists.
     */
    private String mCallId;
    /**
     * isCallInitiated allows one initiateCall per screen. isCallEnded makes endCall run once and
     * gates back, hang-up and the keypad. isRated keeps the screen open when the rating dialog
     * closes. isOutOfCredit picks the no-credit dialog over the rating one.
     */
    private boolean isCallInitiated, isCallEnded, isRated, isOutOfCredit;
    private Date mCallTime;
    private int mRating;
    private String mReview;
    private SensorHandler mSensorHandler;
    private RatingReviewPresenter mRatingReviewPresenter;
    /**
     * Main-looper handler, so the timer always updates views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows the call's own duration and reschedules itself every second. It stops once the call is
     * missing or ended, and onEstablished, endCall and onDestroy remove pending runs.
     */
    private final Runnable mDurationUpdater = new Runnable() {
        @Override
        public void run() {
            if (call == null || isCallEnded)
                return;
            tvDuration.setText(Utils.secToDuration(call.getDetails().getDuration()));
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Sends the key's label as a DTMF tone and appends it to tvDtmf, e.g. pressing 5 then # shows
     * "5#". Presses after the end are ignored.
     */
    private final View.OnClickListener mDtmfClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = ((TextView) v).getText().toString();
            if (call != null && !isCallEnded) {
                call.sendDTMF(key);
                tvDtmf.append(key);
            }
        }
    };

    /**
     * A ringing or off-hook phone line is posted as a BusGsmCall, which onGsmCall turns into a
     * hang-up; the idle state is ignored.
     */
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state != TelephonyManager.CALL_STATE_IDLE)
                EventBus.getDefault().post(new BusGsmCall(phoneNumber));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_screen);
        // Lets the screen show over the lock screen, wake the display and stay on during the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tvName = findViewById(R.id.tv_name);
        tvCallState = findViewById(R.id.tv_call_state);
        tvDuration = findViewById(R.id.tv_call_duration);
        tvMute = findViewById(R.id.tv_mute);
        tvSpeaker = findViewById(R.id.tv_speaker);
        tvKeypad = findViewById(R.id.tv_keypad);
        tvDtmf = findViewById(R.id.tv_dtmf);
        llKeypad = findViewById(R.id.ll_dtmf_keypad);
        flRemoteVideo = findViewById(R.id.fl_remote_video);
        flLocalVideo = findViewById(R.id.fl_local_video);
        tvKeypad.setOnClickListener(this);
        // The keys are the text views of the keypad rows; each sends its own text as a tone.
        for (int i = 1; i < llKeypad.getChildCount(); i++) {
            // Row index starts at 1, so the first child of llKeypad gets no key listener; every
            // child of the later rows must be a TextView, as the click listener casts it.
            ViewGroup row = (ViewGroup) llKeypad.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++)
                row.getChildAt(j).setOnClickListener(mDtmfClickListener);
        }
        ivProfile = findViewById(R.id.iv_profile);
        tvMute.setOnClickListener(this);
        tvSpeaker.setOnClickListener(this);
        findViewById(R.id.tv_hang_up).setOnClickListener(this);

        // Returning here skips the sensor, the phone listener and the presenter, which is why
        // onDestroy null-checks them.
        if (!receiveExtra()) {
            finish();
            return;
        }
        initContactView();
        // Only audio calls use the SensorHandler; it is released in both endCall and onDestroy.
        if (!isVideoCall()) {
            mSensorHandler = new SensorHandler(this);
            mSensorHandler.registerSensorListener();
        }
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // The activity is both context and view of the presenter, which onDestroy destroys.
        mRatingReviewPresenter = new RatingReviewPresenter(this, this, new RatingImplementation(), new ReviewImplementation());
    }

    /**
     * Reads the call from the extras, or from SinchCallConfig when reopened from the background.
     * Returns false when there is no call to show.
     */
    private boolean receiveExtra() {
        SinchCallConfig config = SinchCallConfig.getInstance();
        // When reopened from the background, every value comes from the saved config; otherwise
        // the extras are stored into it so a later reopen finds them.
        if (getIntent().getBooleanExtra(Constant.KEY_COME_FROM_BACKGROUND, false)) {
            mCallType = config.getmCallType();
            mContact = config.getmContactOfOpponent();
            mCallId = config.getCallId();
        } else {
            mCallType = (CallType) getIntent().getSerializableExtra(Constant.KEY_CALL_TYPE);
            mContact = (Contact) getIntent().getSerializableExtra(Constant.KEY_CONTRACT);
            mCallId = getIntent().getStringExtra(Constant.KEY_CALL_ID);
            config.setmCallType(mCallType);
            config.setmContactOfOpponent(mContact);
            config.setCallId(mCallId);
            // Taken from the pk3 preference, or an empty string when it is unset.
            config.setCurrentUserId(PrefManager.getSharePref().getAString("pk3", ""));
        }
        // The call is marked ongoing only when both type and contact are present.
        if (mCallType == null || mContact == null)
            return false;
        config.setCallProcessOnGoing(true);
        return true;
    }

    private void initContactView() {
        // Falls back to the number to call when the name is not a valid string.
        tvName.setText(Utils.isValidString(mContact.getName()) ? mContact.getName() : mContact.getPhoneToCall());
        // Without a thumbnail the layout's own image stays.
        if (!TextUtils.isEmpty(mContact.getProfileImageThumb()))
            Utils.setImageFromUrl(ivProfile, mContact.getProfileImageThumb(), R.drawable.ic_avatar_placeholder_icon, true);
        // Mute, speaker and keypad states come from the config, so a reopened screen matches the
        // running call.
        SinchCallConfig config = SinchCallConfig.getInstance();
        setToggle(tvMute, config.ismIsCallMute());
        setToggle(tvSpeaker, config.isCallSpeakerOn());
        showKeypad(config.ismIsKeypadShowing());
    }

    /**
     * Saved to the config first so a reopened screen shows the same keypad state.
     */
    private void showKeypad(boolean show) {
        SinchCallConfig.getInstance().setmIsKeypadShowing(show);
        llKeypad.setVisibility(show ? View.VISIBLE : View.GONE);
        setToggle(tvKeypad, show);
    }

    /**
     * Only the two app-to-app video types count; paid calls and app audio calls are audio.
     */
    private boolean isVideoCall() {
        return mCallType == CallType.App2AppOutgoingVideoCall || mCallType == CallType.App2AppIncomingVideoCall;
    }

    /**
     * Only the app-to-app incoming types count; every other type is logged as outgoing in the
     * history.
     */
    private boolean isIncomingCall() {
        return mCallType == CallType.App2AppIncomingAudioCall || mCallType == CallType.App2AppIncomingVideoCall;
    }

    @Override
    public void onServiceConnected() {
        // The ongoing notification is made to reopen this screen.
        getSinchBinder().onActivityConnected(new Intent(getSinchBinder().getSinchContext(), CallScreenActivity.class));
        // If Sinch has not started yet, BusCallStarted triggers initiateCall later; the flag keeps
        // the two paths from placing two calls.
        if (getSinchBinder().isSinchStarted() && !isCallInitiated)
            initiateCall();
    }

    @Subscribe
    public void onCallStarted(BusCallStarted callStarted) {
        // Needs a bound service; if the event comes before binding, onServiceConnected starts the
        // call instead.
        if (!isCallInitiated && getSinchBinder() != null)
            initiateCall();
    }

    /**
     * Attaches to a known call (answered incoming call, or a reopened screen) or places a new one.
     */
    private void initiateCall() {
        // Set before the attempt, so a failed attempt is not repeated by the other trigger.
        isCallInitiated = true;
        try {
            // A known id means attaching to an existing call, which covers answered incoming calls
            // and reopened screens.
            if (mCallId != null) {
                call = getSinchBinder().getCall(mCallId);
            } else {
                switch (mCallType) {
                    case App2AppOutgoingVideoCall:
                        // App-to-app calls address the contact by its full profile phone, while
                        // paid calls dial the phone number to call.
                        call = getSinchBinder().callUserVideo(mContact.getProfileFullPhone());
                        break;
                    case App2CellularCall:
                        call = getSinchBinder().callPhoneNumber(mContact.getPhoneToCall());
                        break;
                    default:
                        call = getSinchBinder().callUser(mContact.getProfileFullPhone());
                        break;
                }
            }
        } catch (MissingPermissionException e) {
            // A missing permission only shows a toast; call stays null and the screen ends below.
            Toast.makeText(this, getString(R.string.permission_needed), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no call, endCall saves no history, and since the duration is 0 it finishes without
        // a rating.
        if (call == null) {
            endCall();
            return;
        }
        // Stored back in the config so a reopened screen can attach to this call.
        mCallId = call.getCallId();
        SinchCallConfig.getInstance().setCallId(mCallId);
        // Set once per screen, so a screen reopened from the background takes a new time.
        if (mCallTime == null)
            mCallTime = Utils.getSntpDate();
        // From here on, the call's progress, establishment and end drive the screen through
        // SinchCallListener.
        call.addCallListener(new SinchCallListener());
        // Ringing left the speakerphone on; video calls use it unless a headset is plugged. A screen
        // reopened from the background keeps the saved speaker state.
        setSpeaker(getIntent().getBooleanExtra(Constant.KEY_COME_FROM_BACKGROUND, false)
                ? SinchCallConfig.getInstance().isCallSpeakerOn()
                : isVideoCall() && !getSinchBinder().isHeadPhonePluged());
        // A reopened screen may attach to a call that is already connected, so the in-call state
        // is restored here rather than waiting for the listener.
        if (SinchCallConfig.getInstance().ismIsCallEstablished())
            onEstablished();
    }

    private void onEstablished() {
        getSinchBinder().stopProgressTone();
        // Both flags go to the shared config, so a screen reopened later goes straight to the
        // in-call state.
        SinchCallConfig.getInstance().setmIsCallEstablished(true);
        SinchCallConfig.getInstance().setCallReceived(true);
        tvCallState.setText(R.string.call_status_in_call);
        // Removed before posting, so a second call here, from initiateCall and from the listener,
        // still runs one timer.
        mHandler.removeCallbacks(mDurationUpdater);
        mHandler.post(mDurationUpdater);
        VideoController videoController = getSinchBinder().getVideoController();
        // Video views are added only for video calls and only when the controller exists.
        if (isVideoCall() && videoController != null) {
            showVideoView(videoController.getRemoteView(), flRemoteVideo);
            showVideoView(videoController.getLocalView(), flLocalVideo);
        }
    }

    /**
     * The controller keeps one view of each kind, so a screen reopened from the background takes
     * them over from the one before.
     */
    private void showVideoView(View view, ViewGroup container) {
        // Detaching first avoids the exception that addView throws for a view that already has a
        // parent.
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        container.addView(view);
    }

    private void setSpeaker(boolean on) {
        if (on)
            getSinchBinder().speakerEnableController();
        else
            getSinchBinder().speakerDisableController();
        // Recorded in the config so the toggle and any reopened screen show the new state.
        SinchCallConfig.getInstance().setIsCallSpeakerOn(on);
        setToggle(tvSpeaker, on);
    }

    private void setToggle(TextView view, boolean on) {
        view.setSelected(on);
        // Selected with full opacity means on; off is drawn at 60% opacity.
        view.setAlpha(on ? 1f : 0.6f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // After the end, the button only closes the screen. With a call it hangs up and
            // endCall follows through the listener; with no call it ends the screen directly.
            case R.id.tv_hang_up:
                if (isCallEnded)
                    finish();
                else if (call != null)
                    call.hangup();
                else
                    endCall();
                break;
            case R.id.tv_mute:
                // Without a bound service the mute state is left as it is.
                if (getSinchBinder() == null)
                    break;
                // The new state is the opposite of the saved one, so the config, not the view,
                // decides.
                boolean mute = !SinchCallConfig.getInstance().ismIsCallMute();
                if (mute)
                    getSinchBinder().audioMuteController();
                else
                    getSinchBinder().audioUnmuteController();
                SinchCallConfig.getInstance().setIsCallMute(mute);
                setToggle(tvMute, mute);
                break;
            case R.id.tv_keypad:
                // Flips the keypad's current visibility.
                showKeypad(llKeypad.getVisibility() != View.VISIBLE);
                break;
            case R.id.tv_speaker:
                if (getSinchBinder() != null)
                    setSpeaker(!SinchCallConfig.getInstance().isCallSpeakerOn());
                break;
        }
    }

    /**
     * A native phone call ends the app call.
     */
    @Subscribe
    public void onGsmCall(BusGsmCall gsmCall) {
        Log.i(TAG, "Native call: " + gsmCall.getIncomingNo());
        // Moved to the UI thread, since the bus may deliver on the poster's thread; the hang-up
        // then ends the screen through the listener.
        runOnUiThread(() -> {
            if (call != null && !isCallEnded)
                call.hangup();
        });
    }

    /**
     * A balance reported during a paid call (call cost push, credit reload) that no longer pays for
     * it ends the call, and the no-credit dialog tells why.
     */
    @Subscribe
    public void onCreditUpdated(BusModelCreditUpdated creditUpdated) {
        runOnUiThread(() -> {
            // Only a paid call that is still running reacts, e.g. a credit of 2 keeps the call
            // while 1 or 0 ends it.
            if (mCallType != CallType.App2CellularCall || isCallEnded || creditUpdated.getCredit() > 1)
                return;
            // Set before hanging up so that endCall shows the no-credit dialog instead of the
            // rating.
            isOutOfCredit = true;
            if (call != null)
                call.hangup();
            else
                endCall();
        });
    }

    /**
     * Records the call, removes the video views and releases the service and the shared state. Then
     * the no-credit dialog shows when the credit ran out, the rating dialog when the call was
     * connected; else it closes.
     */
    private void endCall() {
        // Runs once, although the listener's end event, a failed start, credit loss and hang-up
        // can all reach it.
        if (isCallEnded)
            return;
        isCallEnded = true;
        mHandler.removeCallbacks(mDurationUpdater);
        tvCallState.setText(R.string.call_status_ended);
        flRemoteVideo.removeAllViews();
        flLocalVideo.removeAllViews();
        // 0 when there is no call, which also rules out the rating dialog below.
        int duration = call == null ? 0 : call.getDetails().getDuration();
        // History is saved for any call that exists, even one that never connected (duration 0).
        if (call != null)
            insertHistory(duration);
        if (getSinchBinder() != null) {
            getSinchBinder().stopProgressTone();
            getSinchBinder().onStopSinchService();
        }
        SinchCallConfig.getInstance().removeInstance();
        if (mSensorHandler != null)
            mSensorHandler.unRegisterSensorListener();
        // Credit loss wins over the rating; the rating needs a connected call (duration above 0)
        // and a screen that is not already finishing; every other case closes.
        if (isOutOfCredit) {
            new NoCreditToCallDialogFragment().show(getSupportFragmentManager(), TAG);
        } else if (duration > 0 && !isFinishing()) {
            Bundle args = new Bundle();
            args.putInt(RatingDialogFragment.KEY_TYPE, RatingDialogFragment.CALL);
            DialogUtil.showRatingDialog(getSupportFragmentManager(), args, this);
        } else {
            finish();
        }
    }

    private void insertHistory(int duration) {
        // The history entry is keyed by the call's remote user id, with the direction taken from
        // isIncomingCall.
        DBCallHistory history = new DBCallHistory(call.getRemoteUserId(),
                isIncomingCall() ? DBCallHistory.CallDirection.INCOMING : DBCallHistory.CallDirection.OUTGOING);
        DBCall dbCall = new DBCall();
        // Paid calls are stored as paid audio, app video calls as free video, and the rest as free
        // audio.
        dbCall.setCallType(mCallType == CallType.App2CellularCall ? DBCall.CallType.PAID_AUDIO_CALL
                : isVideoCall() ? DBCall.CallType.FREE_VIDEO_CALL : DBCall.CallType.FREE_AUDIO_CALL);
        dbCall.setCallDuration(duration);
        dbCall.setCallTime(mCallTime);
        // The start time serves as both the call time and the entry's update time; initiateCall
        // sets it right after the call is known.
        history.setUpdatedAt(mCallTime);
        history.addCall(dbCall);
        // Written asynchronously, so closing the screen does not wait for the database.
        NewCallHistoryHandler.insertCallHistoryAsync(history);
    }

    @Override
    public void onBackPressed() {
        // The call is ended with the hang-up button.
        if (isCallEnded)
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate registered; the null checks cover a screen closed early by
        // receiveExtra.
        mHandler.removeCallbacks(mDurationUpdater);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (mSensorHandler != null)
            mSensorHandler.unRegisterSensorListener();
        if (mRatingReviewPresenter != null)
            mRatingReviewPresenter.destroy();
        super.onDestroy();
    }

    //********************************************* Rating *******************************************//

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Marks the call as rated so closing the rating dialog does not close the screen; the
        // token check then leads to onValidAccessToken.
        isRated = true;
        // Stars are rounded to whole numbers, e.g. 3.5 becomes 4 and 2.4 becomes 2.
        mRating = Math.round(rating);
        mRatingReviewPresenter.isValidToken(ACTION_RATING);
    }

    @Override
    public void onDialogDismissed(DialogInterface dialog) {
        // Closing the dialog without a rating ends the screen; after a rating, the rating and
        // review results close it.
        if (!isRated)
            finish();
    }

    @Override
    public void onValidAccessToken(String action) {
        // The action tag tells which request the token check was for.
        if (ACTION_REVIEW.equals(action)) {
            HashMap<String, String> details = new HashMap<>();
            details.put("review", mReview);
            // Uses the pk4 and pk6 preferences, empty when unset, and ties the review to the call
            // by mCallId.
            mRatingReviewPresenter.review(PrefManager.getSharePref().getAString("pk4", ""), mCallId,
                    PrefManager.getSharePref().getAString("pk6", ""), details);
            return;
        }
        // Any other action sends the rating with the same preferences and call id.
        mRatingReviewPresenter.rating(PrefManager.getSharePref().getAString("pk4", ""), mCallId, mRating,
                PrefManager.getSharePref().getAString("pk6", ""));
    }

    @Override
    public void onRatingSuccess(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // A successful rating leads on to the review dialog.
        showReviewDialog();
    }

    /**
     * Asks for a review of the rated call. Send posts a typed review; skip, back or an empty text
     * closes the screen.
     */
    private void showReviewDialog() {
        final EditText input = new EditText(this);
        input.setHint(R.string.call_review_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.call_review_title)
                .setView(input)
                .setPositiveButton(R.string.call_review_send, (dialog, which) -> {
                    // Text that is blank or only whitespace counts as empty.
                    mReview = input.getText().toString().trim();
                    if (mReview.isEmpty())
                        finish();
                    else
                        mRatingReviewPresenter.isValidToken(ACTION_REVIEW);
                })
                .setNegativeButton(R.string.call_review_skip, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }

    /**
     * A failed rating shows its message and skips the review.
     */
    @Override
    public void onRatingError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onReviewSuccess(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onReviewError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Handshake and authentication failures close the screen without a message.
     */
    @Override
    public void onSSlHandshakeException() {
        finish();
    }

    @Override
    public void onNoInternet() {
        Toast.makeText(this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Progress events are ignored by this screen.
     */
    @Override
    public void onShowProgress(String message) {
    }

    @Override
    public void onHideProgress() {
    }

    @Override
    public void onAuthenticationFailed() {
        finish();
    }

    @Override
    public void onAuthenticationError() {
        finish();
    }

    //*************************************** Sinch call listener ***********************************//

    private class SinchCallListener implements CallListener {
        @Override
        public void onCallProgressing(Call progressingCall) {
            // The progress tone started here plays until onEstablished or endCall stops it.
            tvCallState.setText(R.string.call_status_ringing);
            if (getSinchBinder() != null)
                getSinchBinder().playProgressTone();
        }

        @Override
        public void onCallEstablished(Call establishedCall) {
            // Needs the bound service, since onEstablished uses it throughout.
            if (getSinchBinder() != null)
                onEstablished();
        }

        @Override
        public void onCallEnded(Call endedCall) {
            // Every end of the call, local or remote, arrives here.
            endCall();
        }

        /**
         * No push notification is sent from this screen.
         */
        @Override
        public void onShouldSendPushNotification(Call pushCall, List<PushPair> pushPairs) {
        }
    }
}
