/*
 * Shows the ringing screen for an incoming app-to-app call, then either hands the call to the
 * in-call screen or records it in history and closes. onCreate wakes the screen, reads the caller
 * from the intent extras or from the shared SinchCallConfig singleton, and prepares a call-history
 * record. Once the Sinch service binds, or a BusCallStarted event arrives, initiateCall looks up
 * the call by id and attaches a listener; isCallInitiated keeps that lookup to a single run.
 * Accepting checks runtime permissions, answers, and opens CallScreenActivity. Rejecting, or an
 * end reported by Sinch, goes through declineCall, which saves the history and stops the service.
 */
package com.norrador.ggtalk.call.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.call.busmodel.BusCallStarted;
import com.norrador.ggtalk.call.enums.CallType;
import com.norrador.ggtalk.call.presenter.SinchService;
import com.norrador.ggtalk.call.utils.SinchCallConfig;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.customview.CircleImageView;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.database.handler.NewCallHistoryHandler;
import com.norrador.ggtalk.database.model.DBCall;
import com.norrador.ggtalk.database.model.DBCallHistory;
import com.norrador.ggtalk.keypad.view.CallScreenActivity;
import com.norrador.ggtalk.utility.Utils;
import com.sinch.android.rtc.MissingPermissionException;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class IncomingCallScreenActivity extends SinchBaseActivity {

    static final String TAG = IncomingCallScreenActivity.class.getSimpleName();
    /**************************** CONSTANT ************************************/
    private final int FREE_AUDIO_CALL_REQUEST_PERMISSION = 101;
    /**
     * Request codes for requestPermissions: answerClicked picks 101 or 102 depending on whether
     * the call offers video, and 103 is used when Sinch reports a missing permission while
     * answering.
     */
    private final int FREE_VIDEO_CALL_REQUEST_PERMISSION = 102;
    private final int REQUEST_PERMISSION_BY_SINCH = 103;
    /**************************** Initialisation File Variables ************************************/
    boolean isCallReceived;
    /**
     * Set at the start of initiateCall so the service-connected callback and the bus event cannot
     * both look up the call and attach two listeners.
     */
    private boolean isCallInitiated = false;
    /**
     * Guards the history insert in declineCall, which both the reject button and onCallEnded can
     * reach.
     */
    private boolean isInserted;
    /**************************** Views ************************************/
    ImageView ivAccept;
    ImageView ivReject;
    TextView tvRemoteUserName;
    TextView tvCallState;
    private CircleImageView ivProfilePic;
    /**************************** Models ************************************/
    private Call call;
    private Contact mContactOfIncomingCaller;
    /**
     * mCallHistory groups entries for the remote user; mCall is the single entry for this ring,
     * timestamped in initiateDBCallHistoryObject and given its type and duration in declineCall.
     */
    private DBCallHistory mCallHistory;
    private DBCall mCall;
    private String mCallId;
    private String remoteUserCallId;
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_accept:
                    answerClicked();
                    break;
                case R.id.iv_reject:
                    // True marks a user decline, so the call is hung up and never reclassified as
                    // missed.
                    declineCall(true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incoming_call);
        awakeScreenIfLock();
        // Views are looked up only after setContentView, and receiveExtra fills
        // mContactOfIncomingCaller before initData reads it; reordering these steps would use an
        // unset contact.
        initView();
        initListener();
        receiveExtra();
        initData();
    }

    private void initData() {
        // A thumbnail URL takes priority over a local image URI; with neither, the view keeps what
        // the layout gives it.
        if (!TextUtils.isEmpty(mContactOfIncomingCaller.getProfileImageThumb())) {
            Utils.setImageFromUrl(ivProfilePic, mContactOfIncomingCaller.getProfileImageThumb(), R.drawable.ic_avatar_placeholder_icon, true);
        } else if (!TextUtils.isEmpty(mContactOfIncomingCaller.getProfileImageUri())) {
            Utils.setImageFromUri(ivProfilePic, mContactOfIncomingCaller.getProfileImageUri(), R.drawable.ic_avatar_placeholder_icon, true);
        }
    }

    void receiveExtra() {
        // When come_from_background is true, an earlier instance has already stored the call in
        // SinchCallConfig, so everything is read back from there; otherwise the intent extras are
        // the source and are written into the config for later instances.
        if (getIntent().hasExtra("come_from_background") && getIntent().getBooleanExtra("come_from_background", false)){
            mCallId = SinchCallConfig.getInstance().getCallId();
            remoteUserCallId = SinchCallConfig.getInstance().getRemoteUserCallId();
            mContactOfIncomingCaller = SinchCallConfig.getInstance().getmContactOfOpponent();
            mCallHistory = SinchCallConfig.getInstance().getCallHistory();
            initiateDBCallHistoryObject();
        }else {
            mCallId = getIntent().getStringExtra("call_id");
            remoteUserCallId = getIntent().getStringExtra("remote_user_id");
            SinchCallConfig.getInstance().setCallId(mCallId);
            SinchCallConfig.getInstance().setRemoteUserCallId(remoteUserCallId);

            // The remote user id doubles as the full phone number: it is used to find the stored
            // contact and then set as that contact's phone, and the contact is flagged with
            // setUser(true).
            mContactOfIncomingCaller = ContactsTableHandler.getInstance().getContactByFullPhone(remoteUserCallId);
            mContactOfIncomingCaller.setUser(true);
            mContactOfIncomingCaller.setProfileFullPhone(remoteUserCallId);
            initiateDBCallHistoryObject();

            SinchCallConfig.getInstance().setmContactOfOpponent(mContactOfIncomingCaller);
            SinchCallConfig.getInstance().setCallHistory(mCallHistory);
            // These flags mark a ringing call in progress for other readers of SinchCallConfig;
            // answerClicked and declineCall both call removeInstance on it when the screen leaves.
            SinchCallConfig.getInstance().setIncomingCallRinging(true);
            SinchCallConfig.getInstance().setCallProcessOnGoing(true);
        }
    }

    private void initiateDBCallHistoryObject() {
        // A history restored from SinchCallConfig is kept; a new one starts as INCOMING and may be
        // switched to MISSED in declineCall.
        if (mCallHistory == null)
            mCallHistory = new DBCallHistory(remoteUserCallId, DBCallHistory.CallDirection.INCOMING);
        if (mCall == null) {
            mCall = new DBCall();
        }
        // The entry's call time is copied to the history's updatedAt, so both carry the same
        // SNTP-based timestamp.
        mCall.setCallTime(Utils.getSntpDate());
        mCallHistory.setUpdatedAt(mCall.getCallTime());
    }

    private void initView() {
        ivAccept = findViewById(R.id.iv_accept);
        ivReject = findViewById(R.id.iv_reject);
        tvRemoteUserName = findViewById(R.id.remoteUser);
        tvCallState = findViewById(R.id.callState);
        ivProfilePic = findViewById(R.id.iv_profile);
    }

    private void initListener() {
        ivAccept.setOnClickListener(mClickListener);
        ivReject.setOnClickListener(mClickListener);
    }

    private void playTone(SinchService.SinchBinder sinchBinder) {
        sinchBinder.playRingtone();
    }

    //***************************************************** CallBacks of SINCH ***********************************************//
    @Override
    public void onServiceConnected() {
        // Registers this screen with the binder and starts the ringtone; the call is looked up
        // here only if Sinch has already started, otherwise onCallStarted does it when
        // BusCallStarted arrives.
        Intent intent = new Intent(getSinchBinder().getSinchContext(), IncomingCallScreenActivity.class);
        getSinchBinder().onActivityConnected(intent);
        playTone(getSinchBinder());
        if (getSinchBinder().isSinchStarted() && !isCallInitiated)
            initiateCall();
    }

    @Subscribe
    public void onCallStarted(BusCallStarted callStarted) {
        // Covers the case where onServiceConnected ran before Sinch had started.
        if (!isCallInitiated)
            initiateCall();
    }

    private void initiateCall() {
        // The flag is set before the lookup, so a failed lookup is not retried; the screen
        // finishes in that case.
        isCallInitiated = true;
        call = getSinchBinder().getCall(mCallId);
        if (call != null) {
            call.addCallListener(new SinchCallListener());
            if (Utils.isValidString(mContactOfIncomingCaller.getName()))
                tvRemoteUserName.setText(mContactOfIncomingCaller.getName());
            else
                tvRemoteUserName.setText(mContactOfIncomingCaller.getProfileFullPhone());
            // Only a video offer changes the label and the accept icon; an audio call keeps the
            // layout defaults.
            if (call.getDetails().isVideoOffered()) {
                tvCallState.setText(R.string.incoming_video_call);
                ivAccept.setImageResource(R.drawable.ic_green_video_call);
            }
        } else {
            Log.e(TAG, "Started with invalid callId or Sinch not started yet, aborting");
            finish();
        }
    }
    //************************************* Permission Section side **************************************//

    private void answerClicked() {
        // If no call is attached yet, code 101 is used, so only the audio permissions are checked.
        int requestCode = call != null && call.getDetails().isVideoOffered() ? FREE_VIDEO_CALL_REQUEST_PERMISSION : FREE_AUDIO_CALL_REQUEST_PERMISSION;
        // When permissions are missing, a request has just been started, and
        // onRequestPermissionsResult calls this method again once all of them are granted.
        if (!hasCallPermissions(requestCode))
            return;
        getSinchBinder().incomingCallReceived();
        if (call == null)
            call = getSinchBinder().getCall(mCallId);
        if (call != null) {
            try {
                call.answer();
                // Any CallScreenActivity still on the app's activity stack is finished, so the one
                // started below is the only one left.
                for (Activity activity : App.getInstance().getActivityStack()) {
                    if (activity instanceof CallScreenActivity)
                        activity.finish();
                }
                // The shared config is dropped because CallScreenActivity receives the contact and
                // call id as extras instead.
                SinchCallConfig.getInstance().removeInstance();
                Intent intent = new Intent(this, CallScreenActivity.class);
                if (call.getDetails().isVideoOffered()) {
                    intent.putExtra("call_type", CallType.App2AppIncomingVideoCall);
                } else {
                    intent.putExtra("call_type", CallType.App2AppIncomingAudioCall);
                }
                intent.putExtra("contract", mContactOfIncomingCaller);
                intent.putExtra("call_id", mCallId);
                intent.putExtra("is_call_incoming", true);
                startActivity(intent);
                finish();
            } catch (MissingPermissionException e) {
                // Request code 103 returns through onRequestPermissionsResult, which retries the
                // answer when the permission is granted.
                ActivityCompat.requestPermissions(this, new String[]{e.getRequiredPermission()}, REQUEST_PERMISSION_BY_SINCH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No call exists for this id, so the screen simply closes.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result must be granted, and every request code leads back to answerClicked.
        if (Utils.areAllPermissionsGranted(grantResults))
            answerClicked();
        else
            Toast.makeText(this, "This application needs permission to use your microphone to function properly.", Toast.LENGTH_LONG).show();
    }

    /**
     * Records the call in history and closes the screen; isUserDeclined is true from the reject
     * button and false from onCallEnded.
     */
    private void declineCall(boolean isUserDeclined) {
        // Once the screen has answered or declined, a later onCallEnded has nothing left to do.
        if (isFinishing())
            return;
        // The user can reject before initiateCall has attached the call, so it is looked up by id
        // here.
        if (call == null)
            call = getSinchBinder().getCall(mCallId);
        // Only a user decline hangs up; when onCallEnded fires, the call is already over.
        if (isUserDeclined && call != null)
            call.hangup();
        if (call != null) {
            mCall.setCallType(call.getDetails().isVideoOffered() ? DBCall.CallType.FREE_VIDEO_CALL : DBCall.CallType.FREE_AUDIO_CALL);
            mCall.setCallDuration(call.getDetails().getDuration());
            // A call that ended without being declined or answered counts as missed
            if (!isUserDeclined) {
                // For example, if the caller cancels while the phone rings, isCallReceived is
                // false and the duration is 0, so the direction becomes MISSED; an established
                // call keeps INCOMING.
                if (!isCallReceived && call.getDetails().getDuration() <= 0)
                    mCallHistory.setCallDirection(DBCallHistory.CallDirection.MISSED);
            }
            mCallHistory.addCall(mCall);
            if (!isInserted) {
                isInserted = true;
                // The insert is posted to the main looper rather than run inline, so it executes
                // after this method has called finish.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NewCallHistoryHandler.insertCallHistoryAsync(mCallHistory);
                    }
                });

            }
        }
        // These run even when no call was found, so the binder, the config and the service are
        // released before the screen closes.
        getSinchBinder().incomingCallRejected();
        SinchCallConfig.getInstance().removeInstance();
        getSinchBinder().onStopSinchService();
        finish();
    }

    /**
     * Returns true below Android M, where no runtime request is made; from M on, it returns false
     * after requesting the audio set (microphone, phone state) or the video set (which adds the
     * camera).
     */
    private boolean hasCallPermissions(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestCode) {
                case FREE_AUDIO_CALL_REQUEST_PERMISSION:
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, requestCode);
                        return false;
                    }
                    break;
                case FREE_VIDEO_CALL_REQUEST_PERMISSION:
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE},
                                requestCode);
                        return false;
                    }
                    break;
            }
        }
        return true;
    }
    //******************************************** Cleanup Activities *******************************//

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause() called");
    }

    /**
     * The back press is swallowed, so the ringing screen closes only through accept, reject or the
     * call ending.
     */
    @Override
    public void onBackPressed() {
    }

    private void awakeScreenIfLock() {
        // Lets the screen appear over the lock screen, turn the display on and stay on while it
        // rings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    //******************************************* Other Implementations ********************************//
    private class SinchCallListener implements CallListener {
        @Override
        public void onCallEnded(Call call) {
            // An end reported by Sinch arrives with isUserDeclined false, so an unanswered call is
            // logged as missed.
            declineCall(false);
        }

        @Override
        public void onCallEstablished(Call call) {
            Log.d(TAG, "Call established");
            // Marks the call as answered, so declineCall will not classify it as missed.
            isCallReceived = true;
        }

        @Override
        public void onCallProgressing(Call call) {
            Log.d(TAG, "Call progressing");
        }

        @Override
        public void onShouldSendPushNotification(Call call, List<PushPair> pushPairs) {
        }
    }
}
