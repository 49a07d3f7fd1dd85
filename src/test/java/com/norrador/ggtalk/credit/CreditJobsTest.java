/*
 * Runs the credit features from a logged-in start, each test with an account number of its own.
 * Balances are checked against the daily login's five credits or a zero start. A feature is
 * reached by clicking a credit-page row, or by starting the credit hub or another screen directly.
 * Rewards behind an ad take a button click, then watchAd, then a resume or dialog check. Results
 * that arrive in the background are awaited with until; activities the app asked to start are
 * built from the intent it requested.
 */
package com.norrador.ggtalk.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.credit.activity.DailyCheckInActivity;
import com.norrador.ggtalk.credit.activity.FillInInfoActivity;
import com.norrador.ggtalk.credit.activity.InviteFriendsActivity;
import com.norrador.ggtalk.credit.activity.ParticleActivity;
import com.norrador.ggtalk.credit.activity.RedeemCodeActivity;
import com.norrador.ggtalk.creditdetails.view.activity.CreditOptionsActivity;
import com.norrador.ggtalk.creditdetails.view.activity.CreditPurchaseActivity;
import com.norrador.ggtalk.creditdetails.view.activity.TransactionHistoryActivity;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.contact.view.activity.ChooseGGFoneContactActivity;
import com.norrador.ggtalk.credit.callback.WheelListener;
import com.norrador.ggtalk.credit.model.WheelData;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The credit jobs from the app's start, against the replacement server and the ad/billing stand-ins. */
public class CreditJobsTest extends CreditTestBase {
    @Test
    public void creditPageShowsBalanceSpinsWheelAndResetsCooldownByVideo() {
        logIn("+8801711000027");
        // The daily login reward must already be granted, so asking for it again gives null. The
        // local total is cleared and the presenter reset so the page has to load 5.00 afresh.
        assertNull(earn("daily_login"));
        prefs().removeAKey("total_credit");
        CreditPresenter.getInstance().resetData();
        LandingActivity l = creditPage("+8801711000027");
        until("balance", () -> creditMenu(l).equals("CREDIT: 5.00"));
        assertEquals(6, ((RecyclerView) l.findViewById(R.id.creditRecyclerView)).getAdapter().getItemCount());
        l.findViewById(R.id.play).performClick();
        until("spin", () -> prefs().getALong("timer", 0) > 0);
        Intent confetti = null;
        // Drains every activity start recorded on the application and keeps the last confetti
        // intent. Its credit extra is the prize, and the prize counts as 0 if no confetti was
        // started.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ParticleActivity.class.getName())) confetti = i;
        }
        double prize = confetti == null ? 0 : confetti.getDoubleExtra("credit", 0);
        // With a prize of 2.5, for example, the menu must read "CREDIT: 7.50".
        until("prize credited", () -> creditMenu(l).equals(String.format("CREDIT: %.2f", 5 + prize)));
        if (confetti != null) {
            Activity particle = start(ParticleActivity.class, confetti);
            assertEquals(l.getString(R.string.you_have_earned, String.valueOf(prize)), ((TextView) particle.findViewById(R.id.tvEarnedCredit)).getText().toString());
            until("confetti over", particle::isFinishing);
            // After the confetti screen finishes, pausing and resuming the landing page plays out
            // the return to it.
            landingCtl.pause().resume();
        }
        TextView countdown = l.findViewById(R.id.coundown);
        // The countdown must show 03 or 04 hours followed by minutes and seconds, for example
        // 03:59:58, while the play button is disabled.
        until("cooldown", () -> countdown.getText().toString().matches("0[34]:\\d\\d:\\d\\d"));
        assertFalse(l.findViewById(R.id.play).isEnabled());

        // The reset asks for confirmation and then shows a video. Once the video is watched, the
        // countdown gives way to the free-spin text.
        l.findViewById(R.id.resetBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        watchAd();
        until("free spin", () -> countdown.getText().toString().equals(l.getString(R.string.free_spin)));
        assertTrue(l.findViewById(R.id.play).isEnabled());
    }

    @Test
    public void dailyCheckInAfterTheAdAddsCoinsOnce() {
        LandingActivity landing = creditPage("+8801711000028");
        // Row 1 asks for the check-in screen, which is then built from that requested intent so
        // its lifecycle can be driven.
        clickRow(landing, 1);
        ActivityController<DailyCheckInActivity> c = control(DailyCheckInActivity.class, asked(DailyCheckInActivity.class));
        DailyCheckInActivity checkIn = c.get();
        idle(1500);
        // The first click leads to the ad. After watchAd and a resume, the second click performs
        // the check-in.
        checkIn.findViewById(R.id.btnCredit).performClick();
        watchAd();
        c.pause().resume();
        idle(1500);
        checkIn.findViewById(R.id.btnCredit).performClick();
        until("checked in", () -> checkIn.findViewById(R.id.checkInTimer).isShown());
        assertFalse(checkIn.findViewById(R.id.btnCredit).isShown());
        // The check-in credits 5, and the grid holds 10 items.
        assertEquals(5f, prefs().getAFloat("total_credit", 0), 0);
        RecyclerView grid = checkIn.findViewById(R.id.checkInRecyclerView);
        assertEquals(10, grid.getAdapter().getItemCount());
    }

    @Test
    public void referralCodeOfAnotherAccountCreditsOnceAndInviteShowsOwnCode() {
        logIn("+8801711000129");
        // The other account's code is read from its invite screen as a 4-character string.
        InviteFriendsActivity invite = start(InviteFriendsActivity.class);
        TextView code = invite.findViewById(R.id.tv_referral_code);
        until("own code", () -> code.getText().length() == 4);
        String referral = code.getText().toString();

        LandingActivity landing = creditPage("+8801711000029");
        // Row 5 opens the redeem screen.
        clickRow(landing, 5);
        RedeemCodeActivity redeem = open(RedeemCodeActivity.class);
        enterCode(redeem, referral);
        redeem.findViewById(R.id.btnDone).performClick();
        until("redeemed", () -> redeem.getSupportFragmentManager().findFragmentByTag("RedeemSuccessDialog") != null);
        idle();
        View dialog = ((DialogFragment) redeem.getSupportFragmentManager().findFragmentByTag("RedeemSuccessDialog")).getView();
        // Redeeming the other account's code must report 50.0 earned.
        assertEquals(redeem.getString(R.string.you_have_earned, "50.0"), ((TextView) dialog.findViewById(R.id.tv_tid)).getText().toString());
        dialog.findViewById(R.id.btn_done).performClick();
        assertTrue(redeem.isFinishing());
        // After a redeem, the credit list drops from 6 rows to 5.
        until("redeem row gone", () -> ((RecyclerView) landing.findViewById(R.id.creditRecyclerView)).getAdapter().getItemCount() == 5);
        until("balance", () -> creditMenu(landing).equals("CREDIT: 50.00"));

        RedeemCodeActivity again = start(RedeemCodeActivity.class);
        enterCode(again, referral);
        again.findViewById(R.id.btnDone).performClick();
        // A second redeem of the same code must be refused with the invalid_code toast.
        until("refused", () -> again.getString(R.string.invalid_code).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fillInInfoGiftIsGrantedOnce() {
        logIn("+8801711000030");
        CreditOptionsActivity hub = start(CreditOptionsActivity.class);
        until("gift row", () -> hub.findViewById(R.id.tv_fill_in_info).isShown());
        hub.findViewById(R.id.tv_fill_in_info).performClick();
        FillInInfoActivity form = open(FillInInfoActivity.class);
        ((EditText) form.findViewById(R.id.edit_first_name)).setText("Ana Rahman");
        ((EditText) form.findViewById(R.id.edit_email)).setText("ana@example.com");
        form.findViewById(R.id.edit_birthday).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 is May.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Spinner) form.findViewById(R.id.spinner_gender)).setSelection(2);
        idle();
        assertEquals("100 % Complete", ((TextView) form.findViewById(R.id.progress_title)).getText().toString());
        form.findViewById(R.id.btn_claim_reward).performClick();
        // Claiming finishes the form and credits 20.
        until("gift", () -> form.isFinishing());
        assertEquals("Congrats! Successfully claimed And Got Credits 20.0", ShadowToast.getTextOfLatestToast());
        assertEquals(20f, prefs().getAFloat("total_credit", 0), 0);

        CreditOptionsActivity again = start(CreditOptionsActivity.class);
        // A reopened hub waits for the claimed flag to be 1 and must then hide the gift row.
        until("claimed", () -> prefs().getAInt("is_profile_gift_claimed", 0) == 1);
        assertFalse(again.findViewById(R.id.tv_fill_in_info).isShown());
    }

    @Test
    public void rewardedVideoGrantsItsReward() {
        LandingActivity landing = creditPage("+8801711000031");
        // Row 3 starts the rewarded video. Once it is watched, a dialog reports 2.0 and the
        // balance becomes 2.00.
        clickRow(landing, 3);
        watchAd();
        until("reward", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogMessage().equals(landing.getString(R.string.you_have_earned, "2.0")));
        until("balance", () -> creditMenu(landing).equals("CREDIT: 2.00"));
    }

    @Test
    public void packListShowsAndPurchaseEndsUnpaidWithoutCoins() {
        logIn("+8801711000032");
        CreditOptionsActivity hub = start(CreditOptionsActivity.class);
        hub.findViewById(R.id.tv_buy_credits).performClick();
        CreditPurchaseActivity shop = open(CreditPurchaseActivity.class);
        RecyclerView list = shop.findViewById(R.id.rl_credit_purchase_items);
        until("packs", () -> list.getAdapter().getItemCount() == 4);
        // Measuring and laying the list out in a 1000×3000 box makes it bind its rows, so their
        // texts can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // The prices from the store arrive after the pack rows themselves.
        until("store prices", () -> visibleTexts(list).contains("$1.99"));
        assertTrue(visibleTexts(list).containsAll(List.of("Select a pack", "500 Credits", "500 credits", "+50 bonus credits", "Buy")));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(500);
        // Clicking a pack must open no fragment. The stored total must read 0 and not the -1
        // default, so the key exists but no coins were added.
        assertTrue(shop.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(0f, prefs().getAFloat("total_credit", -1), 0);
    }

    @Test
    public void creditHubSetsAndChangesPinTransfersAndListsHistoryAndRates() {
        // The receiver account is created first. The sender then logs in and has only the daily
        // login's 5.00.
        logIn("+8801711000133");
        logIn("+8801711000033");
        assertNull(earn("daily_login"));
        CreditOptionsActivity hub = start(CreditOptionsActivity.class);
        until("balance", () -> text(hub, R.id.tv_total_credit).equals("5.00 credits"));
        until("rates", () -> visibleTexts(hub.findViewById(R.id.rv_call_rates)).containsAll(List.of("Bangladesh Mobile", "Bangladesh Landline")));

        hub.findViewById(R.id.tv_pin).performClick();
        View set = dialog(hub, "pin_set_reset");
        ((EditText) set.findViewById(R.id.et_pin_number)).setText("1234");
        set.findViewById(R.id.btn_set_reset).performClick();
        // Once a PIN is set, the same row offers to change it.
        until("PIN set", () -> text(hub, R.id.tv_pin).equals(hub.getString(R.string.text_change_pin)));
        hub.findViewById(R.id.tv_pin).performClick();
        View change = dialog(hub, "pin_change");
        ((EditText) change.findViewById(R.id.et_current_pin_number)).setText("1234");
        ((EditText) change.findViewById(R.id.et_new_pin_number)).setText("5678");
        change.findViewById(R.id.btn_change).performClick();
        until("PIN changed", () -> visibleTexts(hub.getWindow().getDecorView()).contains(hub.getString(R.string.pin_changed_successfully)));

        hub.findViewById(R.id.btn_choose_app_user).performClick();
        Contact receiver = new Contact();
        receiver.setUser(true);
        receiver.setProfileFullPhone("+8801711000133");
        // The contact picker's result is handed back by hand with a contact marked as an app user.
        shadowOf(hub).receiveResult(asked(ChooseGGFoneContactActivity.class), Activity.RESULT_OK, new Intent().putExtra("contact", receiver));
        ((EditText) hub.findViewById(R.id.et_amount)).setText("3");
        // Transfer is clicked again on each poll until the confirm dialog appears, because the
        // receiver check finishes in the background.
        until("receiver checked", () -> {
            hub.findViewById(R.id.btn_transfer).performClick();
            idle();
            return hub.getSupportFragmentManager().findFragmentByTag("confirm_transfer") != null;
        });
        assertEquals("+8801711000133", text(hub, R.id.tv_receiver));
        View confirm = dialog(hub, "confirm_transfer");
        assertEquals("3.00 credits", ((TextView) confirm.findViewById(R.id.tv_amount)).getText().toString());
        ((EditText) confirm.findViewById(R.id.et_pin_number)).setText("5678");
        confirm.findViewById(R.id.btn_confirm).performClick();
        until("sent", () -> hub.getSupportFragmentManager().findFragmentByTag("transaction_successful_dialog") != null);
        View done = dialog(hub, "transaction_successful_dialog");
        // The success message shows the receiver's number without its plus sign.
        assertEquals("You sent 3.00 credits to 8801711000133.", ((TextView) done.findViewById(R.id.tv_msg_transfer_successful)).getText().toString());
        // 5.00 − 3.00 leaves 2.00.
        until("balance after", () -> text(hub, R.id.tv_total_credit).equals("2.00 credits"));

        hub.findViewById(R.id.tv_transaction_history).performClick();
        // The sender's history must list the −3.00 credit transfer and the 5.00 login credit.
        assertTrue(history(open(TransactionHistoryActivity.class)).containsAll(List.of("-3.00", "Credit transfer", "5.00")));
        logIn("+8801711000133");
        // Logging in as the receiver shows the 3.00 received.
        assertTrue(history(start(TransactionHistoryActivity.class)).contains("3.00"));
    }

    @Test
    public void reminderAlarmsPostTheirNotifications() {
        logIn("+8801711000034");
        boolean[] spun = new boolean[1];
        // A spin is fetched through the presenter before the landing page starts. Only the
        // response flips the flag.
        CreditPresenter.getInstance().getWheelData(prefs().getAString("pk6", ""), new WheelListener() {
            public void onWheelResponse(WheelData data) { spun[0] = true; }
            public void onRotate(int number) { }
            public void onShowTimer(long previous, long current, double difference) { }
            public void onWheelFailure() { }
        });
        until("spun", () -> spun[0]);
        // The landing page is built from the intent that launch asked for, and it must first see
        // the stored spin time.
        launch();
        landingCtl = control(LandingActivity.class, asked(LandingActivity.class));
        LandingActivity l = landingCtl.get();
        until("last spin", () -> prefs().getALong("timer", 0) > 0);
        l.goToCreditPage();
        until("cooldown", () -> l.findViewById(R.id.resetBtn) != null && l.findViewById(R.id.resetBtn).isShown());
        ShadowAlarmManager spinnerAlarms = shadowOf((AlarmManager) l.getSystemService(Context.ALARM_SERVICE));
        // The spin reminder is read before the check-in screen schedules its own alarm.
        ShadowAlarmManager.ScheduledAlarm spinner = spinnerAlarms.peekNextScheduledAlarm();
        clickRow(l, 1);
        DailyCheckInActivity checkIn = open(DailyCheckInActivity.class);
        ShadowAlarmManager checkInAlarms = shadowOf((AlarmManager) checkIn.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm daily = checkInAlarms.peekNextScheduledAlarm();
        // The two alarms must carry different pending intents.
        assertNotEquals(spinner.operation, daily.operation);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        spinnerAlarms.fireAlarm(spinner);
        idle();
        // Both reminders post with id 0, so the second one replaces the first and is read back
        // with the same id.
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("Free Credits", shadowOf(posted).getContentTitle().toString());
        // The spin reminder opens the landing page at page 3.
        assertEquals(3, shadowOf(posted.contentIntent).getSavedIntent().getIntExtra(LandingActivity.KEY_PAGE_NO, -1));
        checkInAlarms.fireAlarm(daily);
        idle();
        posted = shadowOf(notifications).getNotification(0);
        assertEquals("Daily Gift", shadowOf(posted).getContentTitle().toString());
        // The check-in reminder opens the check-in screen itself.
        assertEquals(DailyCheckInActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
