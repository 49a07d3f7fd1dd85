/*
 * Drives the sign-in screen with a phone number and checks what each login leaves behind. Each
 * test calls logInOnLoginScreen, then polls with until for the app's reaction: a started landing
 * screen or the failure text. A successful login is checked through the next started activity and
 * the saved preferences. The refused login is checked by the missing pk4 value and a login button
 * that is still shown and enabled.
 */
package com.norrador.ggtalk.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norrador.ggtalk.AppTestBase;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.keypad.model.Country;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.sso.view.LoginActivity;

import org.junit.Test;

/** Log in by phone number through the sign-in screen and POST social/login; a wrong code is refused. */
public class LoginTest extends AppTestBase {

    /**
     * Gives null when the activity has no view with that id, so a poll on the landing screen's
     * keypad simply keeps waiting.
     */
    private static String text(Activity a, int id) {
        TextView view = a.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void phoneNumberLogsInAndOpensLanding() {
        LoginActivity login = logInOnLoginScreen("+8801711000002");
        // Peeking leaves the started intent in place, so getNextStartedActivity below can still
        // take it.
        until("landing started", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("+8801711000002", prefs().getAString("pk3", ""));
        assertFalse(prefs().getAString("pk4", "").isEmpty());
        assertEquals("BD", prefs().getAnObject("key_user_country", Country.class).getIso());
        assertTrue(prefs().getALong("pk20", 0) > System.currentTimeMillis());
    }

    /** A number of a country the list once lacked logs in; the landing screen's keypad shows that country. */
    @Test
    public void argentineNumberLogsInAndKeypadShowsArgentina() {
        LoginActivity login = logInOnLoginScreen("+5491123456789");
        until("landing started", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity landing = startNext(login);
        until("keypad country", () -> "Argentina".equals(text(landing, R.id.text_view_country_name)));
        assertEquals("🇦🇷", text(landing, R.id.tv_country_flag_tiny));
    }

    @Test
    public void wrongCodeIsRefusedAndShown() {
        // With the AccountKit stub this becomes the authorization code "code-12345", which the
        // login request must refuse.
        LoginActivity login = logInOnLoginScreen("12345");
        String failed = login.getString(R.string.failed_to_login);
        until("failure shown", () -> visibleTexts(login.getWindow().getDecorView()).contains(failed));
        assertFalse(prefs().hasThisKey("pk4"));
        assertTrue(login.findViewById(R.id.tv_login).isShown());
        assertTrue(login.findViewById(R.id.tv_login).isEnabled());
    }
}
