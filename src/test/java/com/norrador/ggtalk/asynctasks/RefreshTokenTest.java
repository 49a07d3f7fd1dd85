/*
 * Runs RefreshTokenTask and InternetCheckerTask against the test server and checks the status
 * codes their callbacks report. It also checks the stored prefs keys pk4, pk20 and pk7, and what
 * the landing screen does with each outcome. The logins use distinct numbers, so the tests do not
 * share accounts on the server.
 */
package com.norrador.ggtalk.asynctasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.norrador.ggtalk.AppTestBase;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.sso.view.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The token check before server calls: valid passes, expired is refreshed, refused logs out, no network. */
public class RefreshTokenTest extends AppTestBase {

    /**
     * Runs the task and idles until its callback reports. The array starts at 0, which the test
     * treats as "not reported yet".
     */
    private int refresh() {
        int[] status = {0};
        new RefreshTokenTask(s -> status[0] = s).execute();
        until("token check", () -> status[0] != 0);
        return status[0];
    }

    @Test
    public void validTokenPassesAndExpiredIsRefreshed() {
        logIn("+8801711000003");
        String token = prefs().getAString("pk4", "");
        // Right after login the check returns 1 and leaves pk4 as it was.
        assertEquals(1, refresh());
        assertEquals(token, prefs().getAString("pk4", ""));

        // With pk20 set to 1, the check must store a new pk4 and a pk20 later than the current
        // time.
        prefs().saveALong("pk20", 1);
        assertEquals(1, refresh());
        assertNotEquals(token, prefs().getAString("pk4", ""));
        assertTrue(prefs().getALong("pk20", 0) > System.currentTimeMillis());
    }

    @Test
    public void refusedTokenLogsOutToLoginScreen() {
        logIn("+8801711000004");
        prefs().saveALong("pk20", 1);
        // An unusable pk7 makes the server refuse the refresh.
        prefs().saveAString("pk7", "not-a-refresh-token");
        LandingActivity landing = start(LandingActivity.class);
        // a connection comes up: the landing screen syncs the contacts, which checks the token first
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // started() consumes the recorded start requests as it scans them.
        until("login screen", () -> started(landing, LoginActivity.class));
        // After the refusal pk4 is removed from the prefs and the landing screen finishes.
        assertFalse(prefs().hasThisKey("pk4"));
        assertTrue(landing.isFinishing());
    }

    @Test
    public void noNetworkShowsNoInternet() {
        logIn("+8801711000006");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the check report 4 without reaching the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(4, refresh());
        // The landing screen started offline shows the no-internet toast.
        start(LandingActivity.class);
        assertEquals(app().getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void internetCheckNeedsTheCheckAddressToAnswer() {
        int[] status = {0};
        new InternetCheckerTask(s -> status[0] = s).execute();
        until("check", () -> status[0] != 0);
        // While the check address answers, the check reports 3.
        assertEquals(3, status[0]);
        String port = System.getProperty("internet.check.port");
        // Pointing the check at port 1, where nothing listens, turns the result into 4. The
        // finally block restores the property so later tests see the original port.
        System.setProperty("internet.check.port", "1");
        try {
            status[0] = 0;
            new InternetCheckerTask(s -> status[0] = s).execute();
            until("check", () -> status[0] != 0);
            assertEquals(4, status[0]);
        } finally {
            System.setProperty("internet.check.port", port);
        }
    }
}
