package com.norrador.ggtalk.call;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.widget.EditText;

import com.norrador.ggtalk.AppTestBase;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.call.presenter.SinchService;
import com.norrador.ggtalk.database.handler.NewCallHistoryHandler;
import com.norrador.ggtalk.database.model.DBCallHistory;
import com.norrador.ggtalk.landing.activity.LandingActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** What the call tests share: a logged-in landing screen with the Sinch service bound, and the keypad. */
abstract class CallTestBase extends AppTestBase {

    static final int[] KEYS = {R.id.tv_key0, R.id.tv_key1, R.id.tv_key2, R.id.tv_key3, R.id.tv_key4,
            R.id.tv_key5, R.id.tv_key6, R.id.tv_key7, R.id.tv_key8, R.id.tv_key9};

    /**
     * Logs the number in and opens the landing screen; the system side of binding is done here:
     * SinchService is created and answers the app's bindService calls.
     */
    LandingActivity landing(String phone) {
        logIn(phone);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        LandingActivity landing = start(LandingActivity.class);
        until("Sinch started", () -> app().isSinchStarted());
        SinchService service = Robolectric.buildService(SinchService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), SinchService.class), service.onBind(null));
        EditText field = landing.findViewById(R.id.edit_text_input_number);
        until("dialing code", () -> field.getText().toString().equals("+880"));
        return landing;
    }

    /** Types the digits on the keypad, taps call and returns the call-type sheet once the rate is in it. */
    Dialog dialAndCall(Activity screen, String digits) {
        for (char c : digits.toCharArray()) screen.findViewById(KEYS[c - '0']).performClick();
        idle();
        screen.findViewById(R.id.tv_call).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        until("rate in the sheet", () -> ((android.widget.TextView) sheet.findViewById(R.id.tv_paid_call)).getText().toString().contains("/min"));
        return sheet;
    }

    static List<DBCallHistory> history() {
        return NewCallHistoryHandler.loadAllCallHistorySync();
    }
}
