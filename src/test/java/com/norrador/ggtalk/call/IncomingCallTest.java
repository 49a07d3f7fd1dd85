/*
 * Feeds Sinch call pushes through the app's Firebase push service and follows what the app does
 * with them. `ring` builds the payload, delivers it, skips any started activities until it finds
 * the incoming screen, and starts that screen with the intent the app sent. Tests then accept,
 * decline, let the call time out, or reopen the screen from the launcher. Outcomes are read from
 * stored call history, with the newest entry first. Two things are shared with the app: the static
 * force-update flag, which is restored in a `finally` block, and the permissions granted on the
 * shadow application.
 */
package com.norrador.ggtalk.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.call.view.activity.IncomingCallScreenActivity;
import com.norrador.ggtalk.database.model.DBCall;
import com.norrador.ggtalk.database.model.DBCallHistory;
import com.norrador.ggtalk.fcm.service.FcmListenerService;
import com.norrador.ggtalk.keypad.view.CallScreenActivity;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.utility.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A call push reaches Sinch through the app's push service and opens the incoming screen. */
public class IncomingCallTest extends CallTestBase {

    /** Delivers a Sinch call push from the number and returns the incoming screen the app opens. */
    private IncomingCallScreenActivity ring(String from, String id, boolean video) {
        // The payload carries the timestamp in whole seconds since the epoch, the call id, the
        // caller and a video flag, as JSON text.
        String sinch = "{\"timestamp\":" + System.currentTimeMillis() / 1000 + ",\"type\":\"call\",\"id\":\"" + id
                + "\",\"from\":\"" + from + "\",\"video\":" + video + "}";
        // The payload goes under the `sinch` data key of an otherwise empty push.
        Robolectric.buildService(FcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app").addData("sinch", sinch).build());
        idle();
        Intent next;
        // Intents are drained until the incoming screen's intent appears; any other started
        // intent, including one without a component, is skipped.
        do next = shadowOf(app()).getNextStartedActivity();
        while (next != null && (next.getComponent() == null || !IncomingCallScreenActivity.class.getName().equals(next.getComponent().getClassName())));
        // `null` means no incoming screen was opened, which the forced-update test relies on.
        if (next == null) return null;
        IncomingCallScreenActivity screen = start(IncomingCallScreenActivity.class, next);
        // The screen is ready once the caller's number is shown.
        until("caller shown", () -> ((TextView) screen.findViewById(R.id.remoteUser)).getText().toString().equals(from));
        return screen;
    }

    @Test
    public void answerLeadsToCallScreen() {
        LandingActivity landing = landing("+8801711000301");
        IncomingCallScreenActivity ringing = ring("+8801711000302", "call-1", false);
        assertEquals(ringing.getString(R.string.incoming_audio_call), ((TextView) ringing.findViewById(R.id.callState)).getText().toString());
        ringing.findViewById(R.id.iv_accept).performClick();
        // Accepting closes the ringing screen.
        assertTrue(ringing.isFinishing());
        // The call screen is the activity started by the ringing screen.
        CallScreenActivity screen = (CallScreenActivity) startNext(ringing);
        TextView state = screen.findViewById(R.id.tv_call_state);
        until("connected", () -> state.getText().toString().equals(screen.getString(R.string.call_status_in_call)));
        idle(1100);
        screen.findViewById(R.id.tv_hang_up).performClick();
        until("history", () -> history().size() == 1);
        DBCallHistory h = history().get(0);
        // The history id asserted here is the caller's number with a trailing 0.
        assertEquals("+88017110003020", h.getId());
        assertEquals(1, h.getCallList().size());
        assertTrue(h.getCallList().get(0).getCallDuration() >= 1);
    }

    /** Declined, the call is kept as incoming; unanswered until the caller gives up, as missed; a video call says so. */
    @Test
    public void declineMissedAndVideo() {
        landing("+8801711000311");
        IncomingCallScreenActivity ringing = ring("+8801711000312", "call-2", false);
        ringing.findViewById(R.id.iv_reject).performClick();
        // The declined call is written to history even though it was never answered.
        until("declined call kept", () -> history().size() == 1);
        idle(500);
        DBCallHistory declined = history().get(0);
        assertEquals("+88017110003120", declined.getId());
        assertEquals(1, declined.getCallList().size());
        // A declined call has zero duration.
        assertEquals(0, declined.getCallList().get(0).getCallDuration());

        IncomingCallScreenActivity video = ring("+8801711000313", "call-3", true);
        assertEquals(video.getString(R.string.incoming_video_call), ((TextView) video.findViewById(R.id.callState)).getText().toString());
        // 46 s of clock time passes without an answer, long enough for the caller to give up.
        idle(46000);
        until("missed call kept", () -> history().size() == 2);
        // Index 0 holds the newer, missed call, so history lists the newest first.
        DBCallHistory missed = history().get(0);
        assertEquals("+88017110003132", missed.getId());
        assertEquals(DBCall.CallType.FREE_VIDEO_CALL, missed.getCallList().get(0).getCallType());
        // The unanswered screen closes by itself.
        assertTrue(video.isFinishing());
    }

    /** While a forced update is pending, a call is hung up and no screen opens. */
    @Test
    public void forcedUpdateDropsCall() {
        landing("+8801711000321");
        // The flag is static and shared by every test in the run, so it is reset in `finally` even
        // when the assertion fails.
        AppConfig.IS_FORCE_UPDATE_NEEDED = true;
        try {
            // No incoming screen may open while the update is pending.
            assertNull(ring("+8801711000322", "call-4", false));
        } finally {
            AppConfig.IS_FORCE_UPDATE_NEEDED = false;
        }
        // The call client holds no call under this id, so the call was hung up rather than kept.
        assertNull(app().getSinchClient().getCallClient().getCall("call-4"));
    }

    /** Answering without the phone permission asks for it; refused, the screen says so and asks no more. */
    @Test
    public void refusedPermissionIsNotAskedAgain() {
        landing("+8801711000341");
        // Denying the phone permission makes accepting ask for permissions.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        IncomingCallScreenActivity ringing = ring("+8801711000342", "call-6", false);
        ringing.findViewById(R.id.iv_accept).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(ringing).getLastRequestedPermission();
        // The result grants the first requested permission and denies the second.
        ringing.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // `assertSame` on the last request proves that no second request was made after the
        // refusal.
        assertSame("asked once", asked, shadowOf(ringing).getLastRequestedPermission());
        assertEquals("This application needs permission to use your microphone to function properly.", ShadowToast.getTextOfLatestToast());
    }

    /** The launcher brings a ringing call's screen back from the shared call state; declining there records the call. */
    @Test
    public void reopenedWhileRinging() {
        landing("+8801711000331");
        // The incoming screen is closed while the call still rings.
        ring("+8801711000332", "call-5", false).finish();
        // Launching the app again goes through the launch screen, which must hand over to the
        // ringing call.
        Activity login = launch();
        // The launch screen finishes once it has started the incoming screen.
        until("incoming screen again", () -> login.isFinishing());
        IncomingCallScreenActivity again = (IncomingCallScreenActivity) startNext(login);
        until("caller shown", () -> ((TextView) again.findViewById(R.id.remoteUser)).getText().toString().equals("+8801711000332"));
        again.findViewById(R.id.iv_reject).performClick();
        until("declined call kept", () -> history().size() == 1);
        idle(500);
        assertEquals("+88017110003320", history().get(0).getId());
        // One record only: the reopened screen does not add a second entry for the same call.
        assertEquals(1, history().size());
    }
}
