/*
 * Shared helpers for the credit tests. Robolectric only records the activities the app starts, so
 * helpers pull the recorded intent with asked and start the screen themselves with start, open or
 * control. Every controller built through control is destroyed after the test. creditPage leaves
 * the landing controller in landingCtl so tests can pause and resume it. The async helpers poll
 * with until rather than assume a fixed delay.
 */
package com.norrador.ggtalk.credit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.norrador.ggtalk.AppTestBase;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.credit.activity.RedeemCodeActivity;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.credit.callback.GGCoinListener;
import com.norrador.ggtalk.credit.model.GGCoin;
import com.norrador.ggtalk.creditdetails.listeners.TokenReceivedListener;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the credit tests: the credit page from the app's start, screens the app asks for, ads, coin grants. */
abstract class CreditTestBase extends AppTestBase {
    /**
     * Holds every controller created through control. closeOwn tears each one down, so no activity
     * outlives its test.
     */
    private final List<ActivityController<?>> own = new ArrayList<>();

    @After
    public void closeOwn() {
        // Controllers come out of setup() resumed, so they are taken down in lifecycle order:
        // pause, stop, destroy.
        for (ActivityController<?> c : own) c.pause().stop().destroy();
    }

    /**
     * Set by creditPage; tests use it to pause and resume the landing screen.
     */
    ActivityController<LandingActivity> landingCtl;

    /** Logs the account in, starts the app (the login screen opens the landing) and shows the credit page. */
    LandingActivity creditPage(String phone) {
        logIn(phone);
        launch();
        // The landing screen is built from the intent the app asked for, so it receives the same
        // extras the app sent.
        landingCtl = control(LandingActivity.class, asked(LandingActivity.class));
        LandingActivity l = landingCtl.get();
        l.goToCreditPage();
        until("credit page", () -> l.findViewById(R.id.creditRecyclerView) != null && l.findViewById(R.id.creditRecyclerView).isShown());
        return l;
    }

    static void clickRow(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.creditRecyclerView);
        // Measuring and laying out make the RecyclerView bind its rows, so a view holder exists at
        // the position.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Waits for the app to ask for the given screen (other requests, e.g. permission requests, are passed over). */
    Intent asked(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        // Each poll takes one recorded intent off the queue. Intents that do not match are dropped
        // and not seen again.
        until(type.getSimpleName() + " asked for", () -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    <T extends Activity> T open(Class<T> type) {
        return start(type, asked(type));
    }

    /** Plays the ad that the app asked the ad stand-in to show, to its end. */
    void watchAd() {
        open(AdActivity.class);
        idle(1200);
    }

    <T extends Activity> ActivityController<T> control(Class<T> type, Intent intent) {
        // setup() moves the activity through create, start and resume. idle then runs whatever
        // those steps posted.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        own.add(c);
        idle();
        return c;
    }

    String creditMenu(LandingActivity landing) {
        return shadowOf(landing).getOptionsMenu().findItem(R.id.action_total_credit).getTitle().toString();
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void enterCode(RedeemCodeActivity redeem, String code) {
        ViewGroup boxes = redeem.findViewById(R.id.otpLayout);
        // Writes one character into each of the first four boxes. A code shorter than four
        // characters makes substring throw.
        for (int i = 0; i < 4; i++) ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
    }

    /** Claims a coin package through the app's presenter with a fresh preflight token; returns null or the failure. */
    String earn(String packageCode) {
        return grant(packageCode, null);
    }

    /**
     * With a null fixedToken, a fresh preflight token is fetched and the claim runs in its
     * callback. Otherwise the claim uses the given token directly, which is how forged or reused
     * tokens are tested. "ok" marks success, so the method returns null then, or else the server's
     * failure message.
     */
    String grant(String packageCode, String fixedToken) {
        String[] result = new String[1];
        TokenReceivedListener claim = token -> CreditPresenter.getInstance().getGGCoin(prefs().getAString("pk6", ""), packageCode, token, new GGCoinListener() {
            public void onUpdateCoin(GGCoin coin) { result[0] = "ok"; }
            public void onFailedToUpdateCoin(String message) { result[0] = message; }
        });
        if (fixedToken == null) CreditPresenter.getInstance().getPreflightToken(claim);
        else claim.onTokenReceived(fixedToken);
        until("coins", () -> result[0] != null);
        return "ok".equals(result[0]) ? null : result[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    View dialog(FragmentActivity a, String tag) {
        // Idles first so pending fragment transactions commit; before that, the tagged dialog may
        // not be found yet.
        idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    List<String> history(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler_transaction_history);
        // Waits for the adapter and for the progress bar to hide, then lays out the list so its
        // rows are bound before their texts are read.
        until("history", () -> list.getAdapter() != null && !a.findViewById(R.id.pb_load_transaction_history).isShown());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return visibleTexts(list);
    }
}
