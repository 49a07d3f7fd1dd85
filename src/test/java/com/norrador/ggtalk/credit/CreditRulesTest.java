/*
 * Checks the credit rules end to end, driving the app's screens and the CreditPresenter singleton
 * against the in-process server that CreditTestBase provides. Each test logs in its own phone
 * number, so balances and cooldowns from one test cannot leak into another. Results that arrive
 * through callbacks are caught in one-element arrays and polled with until, so every assertion
 * runs only after its callback has fired. The balances the tests expect come from the grants made
 * earlier in the same test: a daily_login grant is worth 5 credits.
 */
package com.norrador.ggtalk.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.call.view.dialogfragment.NoCreditToCallDialogFragment;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.contact.view.activity.ChooseGGFoneContactActivity;
import com.norrador.ggtalk.credit.callback.WheelListener;
import com.norrador.ggtalk.credit.model.WheelData;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.creditdetails.view.activity.CreditActivity;
import com.norrador.ggtalk.creditdetails.view.activity.CreditOptionsActivity;
import com.norrador.ggtalk.creditdetails.view.activity.CreditPurchaseActivity;
import com.norrador.ggtalk.landing.activity.LandingActivity;

import org.junit.Test;

import server.Server;

/** Rules the credit jobs rest on: purchase verification, preflight tokens and server limits, PIN and transfer refusals, the wheel's cooldown. */
public class CreditRulesTest extends CreditTestBase {

    /**
     * BillingClient.paid makes the billing flow complete, but the server does not verify the
     * purchase. The failure dialog is therefore shown and the pack stays in
     * pending_purchase_models. The flag is reset in finally, so a failed assertion cannot leave
     * later tests with a paying client.
     */
    @Test
    public void purchaseIsCreditedOnlyWhenTheServerVerifiesIt() {
        logIn("+8801711000201");
        BillingClient.paid = true;
        try {
            CreditPurchaseActivity shop = start(CreditPurchaseActivity.class);
            RecyclerView list = shop.findViewById(R.id.rl_credit_purchase_items);
            until("packs", () -> list.getAdapter().getItemCount() == 4);
            // The list must be measured and laid out before it creates view holders; without this,
            // findViewHolderForAdapterPosition returns null and the click fails.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 3000);
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            until("refused", () -> shop.getSupportFragmentManager().findFragmentByTag("verification_dialog") != null
                    && dialog(shop, "verification_dialog").findViewById(R.id.iv_verification_state_icon).isShown());
            assertEquals("Purchase not verified", ((TextView) dialog(shop, "verification_dialog").findViewById(R.id.tv_verification_dialog_title)).getText().toString());
            // Position 1 is the credits_100 pack, as the pending record shows.
            assertEquals("credits_100", prefs().getPendingPurchaseModels("pending_purchase_models").get(0).getSku());
        } finally {
            BillingClient.paid = false;
        }
        // The signature is computed over this exact JSON. Verifying the same token twice succeeds
        // both times, while a different sku, or a body changed to another token, fails against
        // that signature.
        String json = "{\"productId\":\"credits_100\",\"purchaseToken\":\"t-201\"}";
        assertTrue(verify(json, Server.storeSignature(json), "credits_100"));
        assertTrue(verify(json, Server.storeSignature(json), "credits_100"));
        assertFalse(verify(json, Server.storeSignature(json), "credits_500"));
        assertFalse(verify(json.replace("t-201", "t-202"), Server.storeSignature(json), "credits_100"));
        // The token was verified twice and was also pending, yet the balance must settle at
        // exactly 100. Each purchase token is therefore credited once.
        CreditPresenter.getInstance().loadAvailableCredits(prefs().getAString("pk6", ""), prefs().getAString("pk4", ""));
        until("credited once", () -> prefs().getAFloat("total_credit", 0) == 100f);
    }

    /**
     * Blocks until the presenter answers. The array slot stays null until the callback runs, so
     * the wait cannot stop early on a default false, and the unboxing happens only after the wait.
     */
    boolean verify(String json, String signature, String sku) {
        Boolean[] verified = new Boolean[1];
        CreditPresenter.getInstance().verifyPurchase(json, signature, sku, prefs().getAString("pk6", ""), v -> verified[0] = v);
        until("verification", () -> verified[0] != null);
        return verified[0];
    }

    /**
     * A made-up token is refused. A fresh preflight token grants daily_login once, and reusing
     * that token for ad_video is refused, so each token is single use. A second daily_login with
     * its own fresh token is still refused until a day passes, and profile_gift is refused
     * outright. The final 10 equals two daily grants of 5.
     */
    @Test
    public void coinGrantsNeedAFreshTokenAndKeepTheServersLimits() {
        logIn("+8801711000202");
        String refused = "Failed To Update Credit";
        assertEquals(refused, grant("daily_login", "forged"));
        String[] token = new String[1];
        CreditPresenter.getInstance().getPreflightToken(t -> token[0] = t);
        until("token", () -> token[0] != null);
        assertNull(grant("daily_login", token[0]));
        assertEquals(refused, grant("ad_video", token[0]));
        assertEquals(refused, earn("daily_login"));
        assertEquals(refused, earn("profile_gift"));
        // Advances the server clock by one day: 24 × 3,600,000 ms = 86,400,000 ms.
        server.advance(24 * 3600_000L);
        assertNull(earn("daily_login"));
        assertEquals(10f, prefs().getAFloat("total_credit", 0), 0);
    }

    /**
     * The first login creates the receiving account, and the second login makes +8801711000203 the
     * current user. After one daily grant the sender holds 5 credits, which every refused transfer
     * below must leave unchanged.
     */
    @Test
    public void pinAndTransferRefusalsAreShown() {
        logIn("+8801711000303");
        logIn("+8801711000203");
        assertNull(earn("daily_login"));
        CreditOptionsActivity hub = start(CreditOptionsActivity.class);
        hub.findViewById(R.id.tv_pin).performClick();
        View set = dialog(hub, "pin_set_reset");
        ((EditText) set.findViewById(R.id.et_pin_number)).setText("123");
        set.findViewById(R.id.btn_set_reset).performClick();
        // The 3-digit PIN is refused before it is stored.
        assertEquals("Invalid PIN: a PIN has 4 digits", ((TextView) set.findViewById(R.id.tv_invalid_pin)).getText().toString());
        ((EditText) set.findViewById(R.id.et_pin_number)).setText("1234");
        set.findViewById(R.id.btn_set_reset).performClick();
        // The PIN menu switching to its "change PIN" label is the sign that the PIN was saved.
        until("PIN set", () -> text(hub, R.id.tv_pin).equals(hub.getString(R.string.text_change_pin)));

        hub.findViewById(R.id.tv_pin).performClick();
        View change = dialog(hub, "pin_change");
        ((EditText) change.findViewById(R.id.et_current_pin_number)).setText("1234");
        ((EditText) change.findViewById(R.id.et_new_pin_number)).setText("1234");
        change.findViewById(R.id.btn_change).performClick();
        // Reusing the current PIN as the new one is refused in the dialog itself.
        assertEquals("Invalid PIN: the new PIN must differ from the current one", ((TextView) change.findViewById(R.id.tv_invalid_new_pin)).getText().toString());
        ((EditText) change.findViewById(R.id.et_current_pin_number)).setText("1111");
        ((EditText) change.findViewById(R.id.et_new_pin_number)).setText("2222");
        change.findViewById(R.id.btn_change).performClick();
        // A wrong current PIN (1111 instead of 1234) is refused. The message is searched in the
        // whole window because it is not shown inside the change dialog.
        until("wrong PIN refused", () -> visibleTexts(hub.getWindow().getDecorView()).contains(hub.getString(R.string.pin_changed_failed)));

        pick(hub, "+8801711000203");
        until("self refused", () -> text(hub, R.id.tv_receiver).equals("You cannot transfer credits to yourself"));
        pick(hub, "+8801711000303");
        // 100 exceeds the balance of 5, so the transfer is refused even though the PIN is correct.
        assertEquals("Not enough credit", transfer(hub, "100", "1234"));
        // 3 is within the balance, so this refusal comes from the PIN alone.
        assertEquals("The PIN is wrong", transfer(hub, "3", "9999"));
        assertEquals(5f, prefs().getAFloat("total_credit", 0), 0);
    }

    /**
     * Answers the contact picker the app started with a Contact marked as an app user.
     * receiveResult needs the exact intent the app asked with, which asked supplies.
     */
    void pick(CreditOptionsActivity hub, String phone) {
        hub.findViewById(R.id.btn_choose_app_user).performClick();
        Contact receiver = new Contact();
        receiver.setUser(true);
        receiver.setProfileFullPhone(phone);
        shadowOf(hub).receiveResult(asked(ChooseGGFoneContactActivity.class), Activity.RESULT_OK, new Intent().putExtra("contact", receiver));
        idle();
    }

    /** Confirms a transfer with the PIN and returns the failure the app shows. */
    String transfer(CreditOptionsActivity hub, String amount, String pin) {
        ((EditText) hub.findViewById(R.id.et_amount)).setText(amount);
        // Keeps pressing Transfer until the confirm dialog appears, because the button opens it
        // only after the receiver check has finished.
        until("receiver checked", () -> {
            hub.findViewById(R.id.btn_transfer).performClick();
            idle();
            return hub.getSupportFragmentManager().findFragmentByTag("confirm_transfer") != null;
        });
        View confirm = dialog(hub, "confirm_transfer");
        ((EditText) confirm.findViewById(R.id.et_pin_number)).setText(pin);
        confirm.findViewById(R.id.btn_confirm).performClick();
        until("failed", () -> hub.getSupportFragmentManager().findFragmentByTag("transaction_failed_dialog") != null);
        View failed = dialog(hub, "transaction_failed_dialog");
        String message = ((TextView) failed.findViewById(R.id.tv_msg_transfer_failed)).getText().toString();
        // OK is pressed before returning, so the next transfer starts from the hub rather than
        // from an open failure dialog.
        failed.findViewById(R.id.btn_ok).performClick();
        idle();
        return message;
    }

    /**
     * Records a spin made elsewhere, then waits one minute before pressing play on the landing
     * screen. The remaining time must read 03:5x:xx, which counts from that earlier spin and not
     * from this press. The stored timer must equal the server's spin time, and pausing and
     * resuming must keep the same countdown.
     */
    @Test
    public void spinRefusedByTheServersCooldownCountsFromTheLastSpin() {
        LandingActivity l = creditPage("+8801711000204");
        long[] lastSpin = new long[1];
        CreditPresenter.getInstance().getWheelData(prefs().getAString("pk6", ""), new WheelListener() {
            // The server's current time in the wheel data is taken as the moment of the last spin.
            public void onWheelResponse(WheelData data) { lastSpin[0] = data.getData().getTime().getCurrentTime(); }
            public void onRotate(int number) { }
            public void onShowTimer(long previous, long current, double difference) { }
            public void onWheelFailure() { }
        });
        until("spun elsewhere", () -> lastSpin[0] > 0);
        server.advance(60_000);
        l.findViewById(R.id.play).performClick();
        TextView countdown = l.findViewById(R.id.coundown);
        until("time left", () -> countdown.getText().toString().matches("03:5\\d:\\d\\d"));
        assertEquals(lastSpin[0], prefs().getALong("timer", 0));
        landingCtl.pause().resume();
        assertTrue(countdown.getText().toString().matches("03:5\\d:\\d\\d"));
    }

    /**
     * A new account runs out of credit away from the landing screen. Tapping "earn credit" must
     * open CreditActivity, with six ways to earn and a free spin offered, since this account has
     * never spun.
     */
    @Test
    public void noCreditDialogOutsideTheLandingOpensTheEarnScreen() {
        logIn("+8801711000205");
        CreditOptionsActivity host = start(CreditOptionsActivity.class);
        new NoCreditToCallDialogFragment().show(host.getSupportFragmentManager(), "no_credit");
        idle();
        ((NoCreditToCallDialogFragment) host.getSupportFragmentManager().findFragmentByTag("no_credit")).getView().findViewById(R.id.tv_earn_credit).performClick();
        CreditActivity earn = open(CreditActivity.class);
        until("credit page", () -> earn.findViewById(R.id.creditRecyclerView) != null && earn.findViewById(R.id.creditRecyclerView).isShown());
        assertEquals(6, ((RecyclerView) earn.findViewById(R.id.creditRecyclerView)).getAdapter().getItemCount());
        assertEquals(earn.getString(R.string.free_spin), text(earn, R.id.coundown));
    }
}
