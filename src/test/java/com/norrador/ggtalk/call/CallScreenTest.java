/*
 * Drives outgoing calls end to end in Robolectric: each test logs in a landing screen, dials on
 * the keypad, picks a call type on the sheet and waits on the call screen's state text before
 * acting. Hang-up and the other call controls are clicks on real views. Results are checked in
 * three places: the stored call history read back through `history()`, the `SinchCallConfig`
 * singleton that holds the live call's flags, and, for ratings, the test server's stored list.
 * Credit is set in preferences before dialing, because the sheet and the no-credit checks read it
 * from there.
 */
package com.norrador.ggtalk.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.call.utils.SinchCallConfig;
import com.norrador.ggtalk.call.view.dialogfragment.NoCreditToCallDialogFragment;
import com.norrador.ggtalk.database.model.DBCall;
import com.norrador.ggtalk.database.model.DBCallHistory;
import com.norrador.ggtalk.fcm.service.FcmListenerService;
import com.norrador.ggtalk.keypad.view.CallScreenActivity;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.more.dialog.RatingDialogFragment;
import com.sinch.android.rtc.video.VideoController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.Server;

/** Calls placed from the keypad go through the call screen into the history, then get rated and reviewed. */
public class CallScreenTest extends CallTestBase {

    /** Dials the number, picks the sheet's choice and returns the call screen once the call is connected. */
    private CallScreenActivity callFromKeypad(LandingActivity landing, String digits, int choice) {
        // The choice id is clicked on the sheet returned by `dialAndCall`, so the sheet must
        // already show the rate; `dialAndCall` waits for that before returning.
        dialAndCall(landing, digits).findViewById(choice).performClick();
        // The call screen is the activity the landing screen started after the sheet click, not
        // one built by the test.
        CallScreenActivity screen = (CallScreenActivity) startNext(landing);
        TextView state = screen.findViewById(R.id.tv_call_state);
        // Ringing is awaited before connected so that a screen stuck before ringing fails with the
        // "ringing" label rather than a vaguer "connected" timeout.
        until("ringing", () -> state.getText().toString().equals(screen.getString(R.string.call_status_ringing)));
        until("connected", () -> state.getText().toString().equals(screen.getString(R.string.call_status_in_call)));
        return screen;
    }

    @Test
    public void appToAppCall() {
        // The callee is logged in first, which makes it a reachable app user for the free call.
        logIn("+8801711000202");
        LandingActivity landing = landing("+8801711000201");
        CallScreenActivity screen = callFromKeypad(landing, "1711000202", R.id.bg_free_call);
        assertEquals("+8801711000202", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        // 2100 ms of clock time is just past two whole seconds, so the duration label reads
        // "00:02s".
        idle(2100);
        assertEquals("00:02s", ((TextView) screen.findViewById(R.id.tv_call_duration)).getText().toString());
        screen.findViewById(R.id.tv_hang_up).performClick();
        until("history", () -> history().size() == 1);
        DBCallHistory h = history().get(0);
        // The history id asserted here is the peer's full number with one digit appended.
        assertEquals("+88017110002021", h.getId());
        assertEquals(DBCall.CallType.FREE_AUDIO_CALL, h.getCallList().get(0).getCallType());
        assertTrue(h.getCallList().get(0).getCallDuration() >= 2);
        // Once the call has been hung up, the shared config must no longer report a call in
        // progress.
        assertFalse(SinchCallConfig.getInstance().isCallProcessOnGoing());
    }

    @Test
    public void paidCallAndNoCredit() {
        LandingActivity landing = landing("+8801711000211");
        // 0.5 credits is below the sheet's rate of 1 credit per minute.
        prefs().saveAFloat("total_credit", 0.5f);
        Dialog sheet = dialAndCall(landing, "1711000299");
        // This number never logged in, and for it the sheet hides the video option.
        assertEquals(View.GONE, sheet.findViewById(R.id.layout_video_call).getVisibility());
        assertEquals("Paid call, 1 credits/min", ((TextView) sheet.findViewById(R.id.tv_paid_call)).getText().toString());
        sheet.findViewById(R.id.bg_paid_call).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(landing.getString(R.string.msg_no_credit_to_make_call), ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
        // The no-credit popup replaces the call, so no call screen may be started.
        assertFalse(started(landing, CallScreenActivity.class));
        popup.dismiss();

        // With 10 credits the same paid call is allowed.
        prefs().saveAFloat("total_credit", 10f);
        // No digits are passed because the number typed for the refused attempt is still in the
        // field; the history id below confirms the same number was called.
        CallScreenActivity screen = callFromKeypad(landing, "", R.id.bg_paid_call);
        idle(1100);
        screen.findViewById(R.id.tv_hang_up).performClick();
        until("history", () -> history().size() == 1);
        assertEquals("+88017110002991", history().get(0).getId());
        assertEquals(DBCall.CallType.PAID_AUDIO_CALL, history().get(0).getCallList().get(0).getCallType());
    }

    /** A call rated and then reviewed: both reach the server under the call's id, and the screen shows the server's answer. */
    @Test
    public void ratingAndReviewAfterCall() throws Exception {
        logIn("+8801711000222");
        LandingActivity landing = landing("+8801711000221");
        CallScreenActivity screen = callFromKeypad(landing, "1711000222", R.id.bg_free_call);
        // The call id is read while the call is live so that the server's stored entries can be
        // matched to this call afterwards.
        String callId = SinchCallConfig.getInstance().getCallId();
        idle(1100);
        screen.findViewById(R.id.tv_hang_up).performClick();
        // Settling after hang-up lets the rating dialog fragment be added before it is looked up
        // by tag.
        idle();
        RatingDialogFragment dialog = (RatingDialogFragment) screen.getSupportFragmentManager().findFragmentByTag(RatingDialogFragment.TAG_FRAGMENT);
        assertEquals(screen.getString(R.string.msg_rating_dialog_message), ((TextView) dialog.getView().findViewById(R.id.text_message)).getText().toString());
        ((RatingBar) dialog.getView().findViewById(R.id.rating_bar)).setRating(2f);
        // Setting two stars is enough to send the rating; the thank-you toast is the sign that the
        // server answered.
        until("rating sent", () -> "Thank you for rating the call".equals(ShadowToast.getTextOfLatestToast()));
        // The review prompt is the newest dialog once the rating is acknowledged.
        AlertDialog review = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) review.findViewById(R.id.custom)).getChildAt(0)).setText("echo on the line");
        // The positive button sends the review text typed into the dialog's first custom child.
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("review sent", () -> "Thank you for your review".equals(ShadowToast.getTextOfLatestToast()));
        // After the review is sent, the call screen closes itself.
        assertTrue(screen.isFinishing());
        // The server keeps its entries in a private `ratings` list, which is read through
        // reflection.
        Field stored = Server.class.getDeclaredField("ratings");
        stored.setAccessible(true);
        List<String> sent = new ArrayList<>();
        // Only entries for this call id are kept; an entry with a `rating` key is a rating, any
        // other is taken as a review.
        for (Map<?, ?> entry : (List<Map<?, ?>>) stored.get(server))
            if (callId.equals(entry.get("callid"))) sent.add(entry.containsKey("rating") ? "rating " + entry.get("rating") : "review " + entry.get("review"));
        // The rating must come first and the review second, in the order they were sent.
        assertEquals(Arrays.asList("rating 2", "review echo on the line"), sent);
    }

    /** A video call's screen holds the controller's remote and local views while connected, and none once hung up. */
    @Test
    public void videoViews() {
        logIn("+8801711000252");
        LandingActivity landing = landing("+8801711000251");
        CallScreenActivity screen = callFromKeypad(landing, "1711000252", R.id.bg_video_call);
        VideoController video = app().getSinchClient().getVideoController();
        ViewGroup remote = screen.findViewById(R.id.fl_remote_video), local = screen.findViewById(R.id.fl_local_video);
        // The containers hold the controller's own view objects, checked by identity rather than
        // by type.
        assertSame(video.getRemoteView(), remote.getChildAt(0));
        assertSame(video.getLocalView(), local.getChildAt(0));
        screen.findViewById(R.id.tv_hang_up).performClick();
        idle();
        // After hang-up both containers are emptied.
        assertEquals(0, remote.getChildCount() + local.getChildCount());
    }

    /** A video call: mute, speaker and the tone keypad, a screen reopened from the notification, and a native call ending the call. */
    @Test
    public void controlsReopenAndNativeCall() {
        logIn("+8801711000232");
        LandingActivity landing = landing("+8801711000231");
        CallScreenActivity screen = callFromKeypad(landing, "1711000232", R.id.bg_video_call);
        // The speaker starts selected for a video call.
        assertTrue(screen.findViewById(R.id.tv_speaker).isSelected());
        screen.findViewById(R.id.tv_mute).performClick();
        screen.findViewById(R.id.tv_speaker).performClick();
        screen.findViewById(R.id.tv_keypad).performClick();
        // Each control's selected state flips on its click: mute turns on and the speaker turns
        // off.
        assertTrue(screen.findViewById(R.id.tv_mute).isSelected());
        assertFalse(screen.findViewById(R.id.tv_speaker).isSelected());
        View keypad = screen.findViewById(R.id.ll_dtmf_keypad);
        assertTrue(keypad.isShown());
        ((android.view.ViewGroup) ((android.view.ViewGroup) keypad).getChildAt(1)).getChildAt(1).performClick();
        assertEquals("2", ((TextView) screen.findViewById(R.id.tv_dtmf)).getText().toString());
        SinchCallConfig config = SinchCallConfig.getInstance();
        // The same four states are mirrored in the shared config, which is what a reopened screen
        // reads back.
        assertTrue(config.ismIsCallMute() && !config.isCallSpeakerOn() && config.ismIsKeypadShowing() && config.ismIsCallEstablished());

        // The `come_from_background` extra reopens the screen onto the call already in progress,
        // as a notification tap does.
        CallScreenActivity reopened = start(CallScreenActivity.class, new Intent(app(), CallScreenActivity.class).putExtra("come_from_background", true));
        // The reopened screen reaches the in-call state without a new ringing phase.
        until("reattached", () -> ((TextView) reopened.findViewById(R.id.tv_call_state)).getText().toString().equals(reopened.getString(R.string.call_status_in_call)));
        assertEquals("+8801711000232", ((TextView) reopened.findViewById(R.id.tv_name)).getText().toString());
        // The mute state set on the first screen carries over through the shared config.
        assertTrue(reopened.findViewById(R.id.tv_mute).isSelected());
        // The first screen is finished so that only the reopened one reacts to the native call.
        screen.finish();

        TelephonyManager tm = (TelephonyManager) reopened.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing native call reported by the phone state must end the app call.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "+8801811000000");
        until("ended by the native call", () -> ((TextView) reopened.findViewById(R.id.tv_call_state)).getText().toString().equals(reopened.getString(R.string.call_status_ended)));
        until("history", () -> history().size() == 1);
        // The history records the call as a free video call even though it was ended by the native
        // call.
        assertEquals(DBCall.CallType.FREE_VIDEO_CALL, history().get(0).getCallList().get(0).getCallType());
    }

    /** A call-cost push during a paid call that leaves no credit ends the call and shows the no-credit dialog. */
    @Test
    public void creditRunsOutDuringPaidCall() {
        LandingActivity landing = landing("+8801711000241");
        // 3 credits cover the rate, so the paid call starts.
        prefs().saveAFloat("total_credit", 3f);
        CallScreenActivity screen = callFromKeypad(landing, "1711000298", R.id.bg_paid_call);
        // The push service is built directly and fed the message, standing in for a delivery from
        // Firebase.
        FcmListenerService fcm = Robolectric.buildService(FcmListenerService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "call_cost").addData("id", "7")
                .addData("title", "Call cost").addData("body", "2 credits used").addData("total_point", "0.5").build());
        idle();
        // The no-credit dialog is added under the tag `CallScreenActivity`.
        until("dialog", () -> screen.getSupportFragmentManager().findFragmentByTag("CallScreenActivity") instanceof NoCreditToCallDialogFragment);
        assertEquals(screen.getString(R.string.call_status_ended), ((TextView) screen.findViewById(R.id.tv_call_state)).getText().toString());
        // The call ended by the push is still written to history.
        assertNotNull(history().get(0));
        // Hang-up on an already ended call only closes the screen.
        screen.findViewById(R.id.tv_hang_up).performClick();
        assertTrue(screen.isFinishing());
    }
}
