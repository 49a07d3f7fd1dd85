package com.norrador.ggtalk.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.norrador.ggtalk.AppTestBase;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.sso.view.LoginActivity;
import com.norrador.ggtalk.utility.AppConfig;

import org.junit.Test;

/** The app starts on the splash, then offers the login button, or opens the landing screen when logged in. */
public class StartTest extends AppTestBase {

    @Test
    public void splashThenLoginButton() {
        // App.onCreate, on a device with Play services, set up the remote config with its defaults
        assertNotNull(app().getRemoteConfig());
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        View button = login.findViewById(R.id.tv_login);
        assertFalse(button.isShown());
        assertTrue(login.findViewById(R.id.gg_dots_loader).isShown());
        idle(2500);
        assertTrue(button.isShown());
        assertEquals(View.GONE, login.findViewById(R.id.gg_dots_loader).getVisibility());
        assertTrue(visibleTexts(login.getWindow().getDecorView()).contains(login.getString(R.string.login_with_phone)));
        // with the login button shown, the remote config comes from the server's console
        until("remote config", () -> AppConfig.getInstance().isLoaded());
        assertEquals("http://api.service.example/pages/about.html", AppConfig.ABOUT_URL);
    }

    @Test
    public void loggedInGoesStraightToLanding() {
        logIn("+8801711000001");
        Activity login = launch();
        until("landing started", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(LandingActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
