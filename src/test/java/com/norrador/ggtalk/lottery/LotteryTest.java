/*
 * Runs the daily lottery screen end to end against the test server. An account receives referral
 * credit and opens the screen from the first row of the credit page. It buys tickets, plays a
 * rewarded ad for a boost, then the round is ended on the server's clock and stopped by a push,
 * and the prize is claimed. The helpers share one rhythm: act, idle, then wait with until. The
 * answer helper reads the dialog found under the tag LotteryDialogFragment and taps one of its
 * buttons. Controllers opened through openFromCreditPage are kept in opened so that closeLotteries
 * can pause, stop and destroy them after each test.
 */
package com.norrador.ggtalk.lottery;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.norrador.ggtalk.AppTestBase;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.credit.callback.RedeemListener;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.fcm.service.FcmListenerService;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.lottery.activity.LotteryActivity;
import com.norrador.ggtalk.more.activity.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The daily lottery from the credit page against the server. */
public class LotteryTest extends AppTestBase {

    /**
     * Only openFromCreditPage adds to this list. Activities made with start, and the ad
     * controller, are not tracked here.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeLotteries() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /** Logs the phone in with the referral credit of a second account applied (50 credits). */
    private void logInWithCredit(String phone, String referrer) {
        server.tokenTtlMs = 10 * server.lotteryPeriodMs; // the token outlives the rounds the test lets pass
        // The referrer logs in only to hand over its referral code. The phone then logs in and its
        // pk6 value goes with the code, so the credit lands on the phone's account.
        String code = logIn(referrer).getData().getReferralCode();
        logIn(phone);
        // A one-element array lets the anonymous listener set a flag that the lambda passed to
        // until can read. Only a successful onApplied sets it, so a failure leaves the wait unmet.
        boolean[] done = new boolean[1];
        CreditPresenter.getInstance().applyRedeemCode(code, prefs().getAString("pk6", ""), new RedeemListener() {
            public void getCode(String c) { }
            public void onApplied(boolean applied, double points) { done[0] = applied; }
            public void onFailed(String message) { }
        });
        until("referral credit", () -> done[0]);
    }

    private ActivityController<LotteryActivity> openFromCreditPage() {
        LandingActivity landing = start(LandingActivity.class);
        landing.findViewById(R.id.action_credit).performClick();
        idle(300);
        // The balance and the credit list are both awaited before the first row is tapped.
        until("balance", () -> prefs().getAFloat("total_credit", 0) > 0);
        RecyclerView list = landing.findViewById(R.id.creditRecyclerView);
        until("credit list", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // The intent started by the landing screen is replayed into a new controller, because
        // Robolectric does not launch started activities itself. setup takes it through create,
        // start and resume.
        ActivityController<LotteryActivity> c = Robolectric.buildActivity(LotteryActivity.class, shadowOf(landing).getNextStartedActivity()).setup();
        opened.add(c);
        until("daily page", () -> c.get().findViewById(R.id.tvEnterLottery) != null);
        return c;
    }

    /**
     * Idles first so pending fragment transactions are committed before the lookup. Returns null
     * when no lottery dialog is showing.
     */
    private DialogFragment dialog(FragmentActivity a) {
        idle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("LotteryDialogFragment");
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(300);
    }

    /**
     * The message carries only a type and goes through a new service instance. The idle afterwards
     * lets the screen react before the next check.
     */
    private void push(String type) {
        Robolectric.buildService(FcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app").addData("type", type).build());
        idle(300);
    }

    /** Waits for the lottery dialog, checks its title and message, and taps one of its buttons. */
    private void answer(FragmentActivity a, String title, String message, int button) {
        until(title, () -> dialog(a) != null);
        // The dialog is looked up again after the wait. The same view then serves both text checks
        // and the button tap.
        View v = dialog(a).getView();
        assertEquals(title, ((TextView) v.findViewById(R.id.tvDialogTitle)).getText().toString());
        assertEquals(message, ((TextView) v.findViewById(R.id.tvDialogMessage)).getText().toString());
        v.findViewById(button).performClick();
        idle(300);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dailyLottery() throws Exception {
        logInWithCredit("+8801711000351", "+8801711000350");
        ActivityController<LotteryActivity> c = openFromCreditPage();
        LotteryActivity lottery = c.get();
        View screen = lottery.getWindow().getDecorView();
        until("prize pictures", () -> ((ImageView) lottery.findViewById(R.id.ivThirdPrize)).getDrawable() != null);
        // These are the visible texts in screen order. Before entry the title shows twice and the
        // lottery id label has nothing after it.
        assertEquals(asList("Daily lottery", "Daily lottery", "Lottery ID ", "No previous winners", "Enter lottery"), visibleTexts(screen));
        // two tickets bought against the balance, then shown with the countdown
        click(lottery, R.id.tvEnterLottery);
        // One plus tap raises the count from 1 to 2, and the price shown becomes 10.0, which puts
        // a ticket at 5.0.
        click(lottery, R.id.iv_plus);
        assertEquals(asList("Buy tickets", "Daily lottery"), visibleTexts(screen).subList(0, 2));
        assertEquals(asList("-", "2", "+", "10.0", "Top participants"), visibleTexts(screen).subList(3, 8));
        click(lottery, R.id.iv_right_section_clicker);
        answer(lottery, "Congratulations", "You bought 2 tickets for 10.0 credits", R.id.tvLeft);
        // The 50-credit referral balance minus 10.0 for two tickets leaves 40.
        assertEquals(40f, prefs().getAFloat("total_credit", 0), 0);
        List<String> texts = visibleTexts(screen);
        // The text at index 2 must have the hh:mm:ss shape of a countdown. The text itself serves
        // as the failure message.
        assertTrue(texts.get(2), texts.get(2).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(asList("2", "Buy more tickets", "Boost my luck"), texts.subList(3, 6));
        // the boost: the rewarded video plays in front of the lottery, which resumes after it
        until("ad loaded", () -> lottery.findViewById(R.id.tvBottomAction).isEnabled());
        click(lottery, R.id.tvBottomAction);
        // The ad activity is built from the intent the lottery started. The lottery is paused and
        // stopped while the ad shows, so it goes through a real restart once the ad is destroyed.
        ActivityController<?> ad = Robolectric.buildActivity(AdActivity.class, shadowOf(lottery).getNextStartedActivity()).setup();
        c.pause().stop();
        idle(1200);
        ad.pause().stop().destroy();
        c.restart().start().resume();
        // The boost confirmation is checked only after the lottery has resumed.
        answer(lottery, "Congratulations", "You have successfully increased your chance to win", R.id.tvLeft);
        // top participants, opened from the buy view
        click(lottery, R.id.iv_right_section_clicker);
        click(lottery, R.id.tvBottomAction);
        // startNext gives the activity the lottery started. Its list ends with one row: this
        // account with its two tickets.
        Activity top = startNext(lottery);
        until("participants", () -> ((RecyclerView) top.findViewById(R.id.rvParticipants)).getChildCount() == 1);
        assertEquals(asList("Top participants", "1", "7000002", "Bought 2 tickets"), visibleTexts(top.getWindow().getDecorView()));
        lottery.onBackPressed();
        idle(300);
        assertEquals("Boost my luck", text(lottery, R.id.tvBottomAction));
        // the round ends and is drawn; the push stops it; the ticket holder checks who won and claims the prize
        server.advance(server.lotteryPeriodMs);
        push("lottery_stopped");
        assertEquals(asList("2", "Check who won"), visibleTexts(screen).subList(3, 5));
        click(lottery, R.id.iv_right_section_clicker);
        // Two dialogs come in turn, both naming the 100.00 prize: the win notice, closed with the
        // left button, then the congratulation, closed with the right.
        answer(lottery, "You won", "You have won 100.00 credits", R.id.tvLeft);
        answer(lottery, "Congratulations", "You have won 100.00 credits", R.id.tvRight);
        until("new round", () -> dialog(lottery) == null && lottery.findViewById(R.id.tvEnterLottery) != null);
        idle(300);
        texts = visibleTexts(screen);
        // The winner's phone and the prize now show as the last result above a new entry button,
        // and the id label gains a value.
        assertEquals(asList("+8801711000351", "100 credits", "Enter lottery"), texts.subList(3, 6));
        assertTrue(texts.get(2).startsWith("Lottery ID L"));
        // 40 credits before the draw plus the 100-credit prize gives 140.
        assertEquals(140f, prefs().getAFloat("total_credit", 0), 0);
        // the rules page
        lottery.onOptionsItemSelected(new RoboMenuItem(R.id.action_rules));
        Activity rules = startNext(lottery);
        assertTrue(rules instanceof WebViewActivity);
        assertEquals("Lottery rules", rules.getIntent().getStringExtra("title"));
        String url = shadowOf((WebView) rules.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The web view must load the activity's constant URL. That URL is also fetched over the
        // network, and the page must contain the rules heading.
        assertEquals(LotteryActivity.URL_LOTTERY_RULES, url);
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Lottery rules</h1><p>Buy tickets"));
        }
    }

    /**
     * The rules the job rests on: the stopped push without tickets resets to a fresh lottery; tickets
     * costing more than the balance are refused before any call; a claim before the draw is told so; a
     * purchase, claim or top list answered with an HTTP error (the session expired) ends in the error
     * dialog or toast, the loader hidden.
     */
    @Test
    public void rules() {
        logInWithCredit("+8801711000361", "+8801711000360");
        LotteryActivity lottery = openFromCreditPage().get();
        View screen = lottery.getWindow().getDecorView();
        click(lottery, R.id.tvEnterLottery);
        // Stopped with no tickets bought, the screen returns to the entry view, and a positive end
        // time is stored for the new round.
        push("lottery_stopped");
        until("reset", () -> lottery.findViewById(R.id.iv_plus) == null && lottery.findViewById(R.id.tvEnterLottery) != null);
        assertTrue(prefs().getALong("current_lottery_end_time", 0) > 0);

        click(lottery, R.id.tvEnterLottery);
        // Ten taps would make 11 tickets at 5.0 each, 55.0 in all, which is above the 50 balance.
        // After the refusal the count is back at 1 and the price at 5.0.
        for (int i = 0; i < 10; i++) click(lottery, R.id.iv_plus);
        click(lottery, R.id.iv_right_section_clicker);
        answer(lottery, "Credits not available", "You have 50.00 credits, not enough for these tickets", R.id.tvLeft);
        assertEquals(asList("-", "1", "+", "5.0"), visibleTexts(screen).subList(3, 7));
        click(lottery, R.id.iv_right_section_clicker);
        answer(lottery, "Congratulations", "You bought 1 tickets for 5.0 credits", R.id.tvLeft);
        // This stop comes without moving the server clock, so the round is not drawn, and the
        // claim gets the not-drawn dialog while the button keeps its check label.
        push("lottery_stopped");
        click(lottery, R.id.iv_right_section_clicker);
        answer(lottery, "Sorry", "The lottery has not been drawn yet", R.id.tvLeft);
        assertEquals("Check who won", text(lottery, R.id.tv_buy_more_or_check_tickets));

        // a second screen, still running with the ticket: the session expires before buying more
        LotteryActivity second = openFromCreditPage().get();
        click(second, R.id.tvEnterLottery);
        click(second, R.id.iv_right_section_clicker);
        // Moving the clock by the token lifetime expires the session, so the next purchase gets an
        // HTTP error. That shows two error dialogs, closed left then right, and leaves the loader
        // hidden.
        server.advance(server.tokenTtlMs);
        click(second, R.id.iv_right_section_clicker);
        answer(second, "ERROR", "Something went wrong. Please try again.", R.id.tvLeft);
        answer(second, "ERROR", "Something went wrong. Please try again.", R.id.tvRight);
        assertEquals(View.GONE, second.findViewById(R.id.pbLoading).getVisibility());
        click(second, R.id.tvBottomAction);
        Activity top = startNext(second);
        // The top list fails as well: its progress bar hides and the generic error toast shows.
        until("top list error", () -> !top.findViewById(R.id.pbTopParticipants).isShown());
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        // Back on the first screen, which holds one ticket, the claim after expiry shows the
        // claim-failed error and hides the loader.
        click(lottery, R.id.iv_right_section_clicker);
        answer(lottery, "ERROR", "Reward claim failed", R.id.tvRight);
        assertEquals(View.GONE, lottery.findViewById(R.id.pbLoading).getVisibility());
        // A lottery screen started directly while the session is expired shows the empty view with
        // its two messages.
        LotteryActivity again = start(LotteryActivity.class);
        until("empty view", () -> again.findViewById(R.id.viewEmpty).isShown());
        assertEquals(asList("Daily lottery", "No lottery available", "Try again later for a new lottery"),
                visibleTexts(again.getWindow().getDecorView()));
    }
}
