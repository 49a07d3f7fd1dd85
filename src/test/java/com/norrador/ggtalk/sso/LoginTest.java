package com.norrador.ggtalk.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norrador.ggtalk.AppTestBase;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.keypad.model.Country;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.sso.view.LoginActivity;

import org.junit.Test;

/** J2: log in by phone number through the sign-in screen and POST social/login; a wrong code is refused. */
public class LoginTest extends AppTestBase {

    @Test
    public void phoneNumberLogsInAndOpensLanding() {
        LoginActivity login = logInOnLoginScreen("+8801711000002");
        until("landing started", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("+8801711000002", prefs().getAString("pk3", ""));
        assertFalse(prefs().getAString("pk4", "").isEmpty());
        assertEquals("BD", prefs().getAnObject("key_user_country", Country.class).getIso());
        assertTrue(prefs().getALong("pk20", 0) > System.currentTimeMillis());
    }

    @Test
    public void wrongCodeIsRefusedAndShown() {
        LoginActivity login = logInOnLoginScreen("12345");
        String failed = login.getString(R.string.failed_to_login);
        until("failure shown", () -> visibleTexts(login.getWindow().getDecorView()).contains(failed));
        assertFalse(prefs().hasThisKey("pk4"));
        assertTrue(login.findViewById(R.id.tv_login).isShown());
        assertTrue(login.findViewById(R.id.tv_login).isEnabled());
    }
}
