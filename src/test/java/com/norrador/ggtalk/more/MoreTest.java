/*
 * Exercises the More tab and the screens reached from it, with each test logging in a different
 * phone number. Navigation goes through the click helper, which taps a view, idles and returns the
 * activity the tap started through startNext. Dialogs are answered through the newest Robolectric
 * dialog, and toasts are awaited by their exact text. Besides the main flows, the tests cover form
 * validation, offline handling driven by the internet.check.port system property, screens that
 * close without their data, and which system locale is kept. Several checks read results back from
 * the server through a fresh login, such as the saved name, the sound and searchable settings.
 */
package com.norrador.ggtalk.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrador.ggtalk.AppTestBase;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.credit.callback.RedeemListener;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.more.activity.AboutActivity;
import com.norrador.ggtalk.more.activity.EditProfileActivity;
import com.norrador.ggtalk.more.activity.HelpAboutActivity;
import com.norrador.ggtalk.more.activity.LanguageActivity;
import com.norrador.ggtalk.more.activity.NotificationListActivity;
import com.norrador.ggtalk.more.activity.NotificationSettingsActivity;
import com.norrador.ggtalk.more.activity.ProfileActivity;
import com.norrador.ggtalk.more.activity.SettingsActivity;
import com.norrador.ggtalk.more.activity.SubmitFeedbackActivity;
import com.norrador.ggtalk.more.activity.WebViewActivity;
import com.norrador.ggtalk.more.implementation.ContactManageImplementation;
import com.norrador.ggtalk.more.implementation.LogoutImplementation;
import com.norrador.ggtalk.more.interfaces.ContactManageInterface;
import com.norrador.ggtalk.more.interfaces.LogoutInterface;
import com.norrador.ggtalk.more.utils.LocalityContextWrapper;
import com.norrador.ggtalk.sso.view.LoginActivity;
import com.norrador.ggtalk.utility.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Locale;

/** The More tab and the screens it opens, against the server. */
public class MoreTest extends AppTestBase {

    /**
     * Logs in, opens landing and taps the More item. The tab counts as built once the logout row
     * exists.
     */
    private LandingActivity openMoreTab(String phone) {
        logIn(phone);
        LandingActivity landing = start(LandingActivity.class);
        landing.findViewById(R.id.action_more).performClick();
        idle(300);
        until("more tab", () -> landing.findViewById(R.id.tv_logout) != null);
        return landing;
    }

    /**
     * Returns the activity the tap started. Callers cast the result to the screen they expect, so
     * a different screen fails the cast.
     */
    private Activity click(Activity from, int id) {
        from.findViewById(id).performClick();
        idle();
        return startNext(from);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the newest dialog and casts it to a support AlertDialog. which is a DialogInterface
     * button constant such as BUTTON_POSITIVE.
     */
    private void clickDialogButton(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(which).performClick();
        idle();
    }

    private void toast(String expected) {
        // Compares against the latest toast only, so a matching toast followed by a different one
        // does not count.
        until("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void moreTabShowsAccountAndRates() {
        LandingActivity landing = openMoreTab("+8801711000601");
        assertEquals("Phone: +8801711000601", text(landing, R.id.text_phone_number));
        // A new account shows a zero balance with two decimals.
        assertEquals("0.00 Credits", text(landing, R.id.text_credit));
        // The store URL comes from remote config and must be set before the 5-star pass, whose
        // started intent is compared with it.
        until("remote config", () -> AppConfig.APP_STORE_URL != null);
        // The rating is set on the bar instead of being tapped. Each pass reopens the dialog and
        // finds it again under the tag rating_dialog: first 5 stars, then 2.
        for (float rating : new float[]{5, 2}) {
            landing.findViewById(R.id.tv_rate_us).performClick();
            idle();
            DialogFragment dialog = (DialogFragment) landing.getSupportFragmentManager().findFragmentByTag("rating_dialog");
            assertEquals("How do you like the app?", ((TextView) dialog.getView().findViewById(R.id.text_message)).getText().toString());
            ((RatingBar) dialog.getView().findViewById(R.id.rating_bar)).setRating(rating);
            idle();
        }
        // 2 stars open the feedback form; before that, 5 stars opened the store page
        assertEquals(SubmitFeedbackActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        Intent store = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppConfig.APP_STORE_URL, store.getDataString());
    }

    @Test
    public void logOut() {
        LandingActivity landing = openMoreTab("+8801711000602");
        landing.findViewById(R.id.tv_logout).performClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        toast("Logged out");
        assertTrue(landing.isFinishing());
        assertTrue(started(landing, LoginActivity.class));
        // pk4 is read with a null default, so the check passes only when the key is gone.
        assertNull(prefs().getAString("pk4", null));
    }

    @Test
    public void profileAndEditWithPhoto() throws Exception {
        LandingActivity landing = openMoreTab("+8801711000603");
        ProfileActivity profile = (ProfileActivity) click(landing, R.id.view_profile);
        // The profile waits for its info block to show. An account without an email shows the
        // no-information text.
        until("profile", () -> profile.findViewById(R.id.linear_info).isShown());
        assertEquals("+8801711000603", text(profile, R.id.text_phone));
        assertEquals("No information", text(profile, R.id.text_email));
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        EditProfileActivity edit = (EditProfileActivity) startNext(profile);

        // A real 40 by 30 JPEG is written to the cache so the picker result points at a readable
        // image file.
        File photo = new File(edit.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        edit.findViewById(R.id.civ_profile_image).performClick();
        // Tapping the image must start a GET_CONTENT pick for result. The test answers it with the
        // file's Uri as if the file had been chosen.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload counts as done once the private mImageUrl field holds a value.
        until("upload", () -> uploaded(edit));

        ((EditText) edit.findViewById(R.id.edit_first_name)).setText("Ann");
        ((EditText) edit.findViewById(R.id.edit_last_name)).setText("Lee");
        ((EditText) edit.findViewById(R.id.edit_email)).setText("ann@example.com");
        ((Spinner) edit.findViewById(R.id.spinner_gender)).setSelection(2);
        edit.findViewById(R.id.btn_save).performClick();
        until("saved", edit::isFinishing);
        idle();
        // After the edit screen finishes, the new name shows on the profile, in the landing header
        // and in a fresh login, and p14 holds a URL under the server's files path.
        assertEquals("Ann Lee", text(profile, R.id.text_name));
        assertEquals("Female", text(profile, R.id.text_gender));
        assertEquals("Profile of Ann Lee saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Ann Lee", text(landing, R.id.text_profile_name));
        assertTrue(prefs().getAString("p14", "").startsWith("http://api.service.example/files/"));
        assertEquals("Ann Lee", logIn("+8801711000603").getData().getFullName());
    }

    /**
     * Reads the private field by reflection. If the field is missing, the lookup error is rethrown
     * as an AssertionError rather than read as not uploaded.
     */
    private static boolean uploaded(EditProfileActivity edit) {
        try {
            Field f = EditProfileActivity.class.getDeclaredField("mImageUrl");
            f.setAccessible(true);
            return f.get(edit) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void notificationListPages() {
        String code = logIn("+8801711000604").getData().getReferralCode();
        // i runs from 10 to 30, so accounts +8801711001010 through +8801711001030, 21 in all, each
        // apply the first account's code and send it one referral notification.
        for (int i = 10; i < 31; i++) {
            logIn("+88017110010" + i);
            boolean[] done = new boolean[1];
            CreditPresenter.getInstance().applyRedeemCode(code, prefs().getAString("pk6", ""), new RedeemListener() {
                public void getCode(String c) { }
                public void onApplied(boolean applied, double points) { done[0] = applied; }
                public void onFailed(String message) { }
            });
            until("referral", () -> done[0]);
        }
        LandingActivity landing = openMoreTab("+8801711000604");
        Activity list = click(landing, R.id.tv_notification);
        RecyclerView rv = list.findViewById(R.id.recycler_view_notification);
        until("rows", () -> rv.getChildCount() > 0);
        // The first row found belongs to the last account, 1030.
        assertEquals("Referral", text(list, R.id.text_title));
        assertEquals("+8801711001030 used your referral code", text(list, R.id.text_message));
        // The first load holds 20 rows. Scrolling to the last one brings the count to 21, with
        // view type 3 at position 20.
        assertEquals(20, rv.getAdapter().getItemCount());
        rv.scrollToPosition(19);
        until("second page", () -> rv.getAdapter().getItemCount() == 21 && rv.getAdapter().getItemViewType(20) == 3);
    }

    @Test
    public void settings() {
        LandingActivity landing = openMoreTab("+8801711000606");
        SettingsActivity settings = (SettingsActivity) click(landing, R.id.tv_settings);
        assertEquals("Settings", settings.getSupportActionBar().getTitle());

        Activity notification = click(settings, R.id.rl_notification_settings);
        View sound = notification.findViewById(R.id.switch_sound);
        // Sound starts on. One tap turns it off and saves it, which the later login confirms with
        // getSound false.
        assertTrue(((Checkable) sound).isChecked());
        sound.performClick();
        toast("Settings saved");
        Activity privacy = click(settings, R.id.rl_privacy_settings);
        // Turning search visibility off is confirmed on the server through the searchable flag of
        // a fresh login.
        privacy.findViewById(R.id.switch_search_visibility).performClick();
        idle(300);
        until("privacy saved", () -> !logIn("+8801711000606").getData().getSearchable());
        until("remote config", () -> AppConfig.PRIVACY_URL != null);
        WebViewActivity policy = (WebViewActivity) click(privacy, R.id.rl_privacy_policy_settings);
        // The privacy policy page must load the URL taken from remote config, which is awaited
        // first.
        assertEquals(AppConfig.PRIVACY_URL, shadowOf((WebView) policy.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertFalse(logIn("+8801711000606").getData().getSound());

        LanguageActivity language = (LanguageActivity) click(settings, R.id.rl_language_settings);
        RecyclerView rows = language.findViewById(R.id.recycler_view_language);
        // Row 0 shows the selection tick at start. Choosing row 1 stores bn and BD, finishes the
        // language list and starts settings.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.languageSelectionTick).getVisibility());
        rows.getChildAt(1).performClick();
        idle();
        assertEquals("bn", prefs().getAString("language", ""));
        assertEquals("BD", prefs().getAString("country", ""));
        assertTrue(language.isFinishing());
        assertTrue(started(language, SettingsActivity.class));
        // the landing screen is recreated on its More page, in Bengali
        Activity recreated = app().getActivityStack().stream().filter(a -> a instanceof LandingActivity).findFirst().get();
        until("Bengali More page", () -> visibleTexts(recreated.getWindow().getDecorView()).contains("সেটিংস"));
    }

    @Test
    public void blockedContactsUnblock() {
        String other = logIn("+8801711000608").getData().getProfileId();
        logIn("+8801711000607");
        boolean[] blocked = new boolean[1];
        // Blocks the second account's profile id through the contact-manage call using the first
        // account's pk4 value, before the blocked list is opened.
        new ContactManageImplementation().contactManage(prefs().getAString("pk4", ""), other, "blocked", new ContactManageInterface.ContactManageListener() {
            public void onContactManageSuccess(String message) { blocked[0] = true; }
            public void onContactManageError(String message) { }
        });
        until("blocked", () -> blocked[0]);
        LandingActivity landing = openMoreTab("+8801711000607");
        Activity list = click(click(landing, R.id.tv_settings), R.id.rl_blocked_contacts);
        RecyclerView rv = list.findViewById(R.id.recycler_view_blocked_contact);
        until("rows", () -> rv.getChildCount() > 0 && list.findViewById(R.id.text_name) != null);
        assertEquals("+8801711000608", text(list, R.id.text_name));
        // Tapping the row asks for confirmation. The positive button unblocks, shows the unblock
        // toast, and the list then shows its empty title.
        list.findViewById(R.id.rl_blocked_contact).performClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        toast("Contact unblocked");
        idle();
        assertEquals("No blocked contacts", text(list, R.id.tvTitle));
    }

    @Test
    public void helpAboutAndFeedback() {
        LandingActivity landing = openMoreTab("+8801711000609");
        // The help URL comes from remote config, so it is awaited before help opens. About's web
        // button is checked against ABOUT_URL.
        until("remote config", () -> AppConfig.HELP_URL != null);
        HelpAboutActivity help = (HelpAboutActivity) click(landing, R.id.tv_help_about);
        WebViewActivity page = (WebViewActivity) click(help, R.id.rl_help);
        assertEquals(AppConfig.HELP_URL, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("Help", page.getSupportActionBar().getTitle());
        AboutActivity about = (AboutActivity) click(help, R.id.rl_about);
        assertEquals("Version 1.3.2", text(about, R.id.tv_version));
        page = (WebViewActivity) click(about, R.id.btn_visit_wesite);
        assertEquals(AppConfig.ABOUT_URL, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Feedback opens from the help screen. A filled title and content submit, thank the user
        // and finish the screen.
        SubmitFeedbackActivity feedback = (SubmitFeedbackActivity) click(help, R.id.rl_submit_feedback);
        ((EditText) feedback.findViewById(R.id.edit_title)).setText("Calls");
        ((EditText) feedback.findViewById(R.id.edit_content)).setText("Clear sound");
        feedback.findViewById(R.id.btn_submit).performClick();
        toast("Thank you for your feedback");
        assertTrue(feedback.isFinishing());
    }

    // ---- rules the jobs rest on

    @Test
    public void formsRefuseInvalidInput() {
        logIn("+8801711000610");
        SubmitFeedbackActivity feedback = start(SubmitFeedbackActivity.class);
        // An empty submit marks the title first. Once a title is set, the content error follows,
        // and the screen stays open.
        feedback.findViewById(R.id.btn_submit).performClick();
        until("title error", () -> ((EditText) feedback.findViewById(R.id.edit_title)).getError() != null);
        assertEquals("Enter a title", ((EditText) feedback.findViewById(R.id.edit_title)).getError().toString());
        ((EditText) feedback.findViewById(R.id.edit_title)).setText("Calls");
        feedback.findViewById(R.id.btn_submit).performClick();
        until("content error", () -> ((EditText) feedback.findViewById(R.id.edit_content)).getError() != null);
        assertFalse(feedback.isFinishing());

        EditProfileActivity edit = start(EditProfileActivity.class);
        // Each case sets only the first name and the email. A is too short, ann@ is not a valid
        // address, and with both filled the missing gender shows as a toast. All three results are
        // checked after the loop.
        String[][] cases = {{"A", "", "", "first"}, {"Ann", "", "ann@", "email"}, {"Ann", "", "", "gender"}};
        for (String[] c : cases) {
            ((EditText) edit.findViewById(R.id.edit_first_name)).setText(c[0]);
            ((EditText) edit.findViewById(R.id.edit_email)).setText(c[2]);
            edit.findViewById(R.id.btn_save).performClick();
            idle();
        }
        assertEquals("The first name needs at least 2 letters", ((EditText) edit.findViewById(R.id.edit_first_name)).getError().toString());
        assertEquals("Enter a valid email address", ((EditText) edit.findViewById(R.id.edit_email)).getError().toString());
        assertEquals("Select gender", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void logOutWithRefusedTokenStillLogsOut() {
        LandingActivity landing = openMoreTab("+8801711000611");
        boolean[] done = new boolean[1];
        // Logs the pk4 value out on the server first. The in-app logout that follows still shows
        // its own message and reaches the login screen.
        new LogoutImplementation().logout(prefs().getAString("pk4", ""),
                new LogoutInterface.LogoutFinishedListener() {
                    public void onLogoutSuccess(String message) { done[0] = true; }
                    public void onLogoutError(String message) { }
                });
        until("server logout", () -> done[0]);
        landing.findViewById(R.id.tv_logout).performClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        toast("You have been logged out");
        assertTrue(started(landing, LoginActivity.class));
    }

    @Test
    public void offlineTogglesRevertAndProfileRetries() {
        logIn("+8801711000612");
        Activity notification = start(NotificationSettingsActivity.class);
        CompoundButton vibration = notification.findViewById(R.id.switch_vibration);
        // Setting internet.check.port to 1 is how this test makes the app see no connection. The
        // saved value is put back in finally.
        String port = System.getProperty("internet.check.port");
        System.setProperty("internet.check.port", "1");
        try {
            vibration.performClick();
            // While offline, the tapped vibration switch turns back on. After a further idle it
            // stays on, and the vibration preference is still true.
            until("revert", () -> vibration.isChecked());
            idle(500);
            assertTrue(vibration.isChecked());
            assertTrue(prefs().getABoolean("vibration", false));

            ProfileActivity profile = start(ProfileActivity.class);
            until("offline panel", () -> profile.findViewById(R.id.layout_no_internet).isShown());
            // Restoring the port before Try again lets the profile load and hides the offline
            // panel.
            System.setProperty("internet.check.port", port);
            profile.findViewById(R.id.btn_try_again).performClick();
            until("profile", () -> profile.findViewById(R.id.text_id).isShown());
            assertFalse(profile.findViewById(R.id.layout_no_internet).isShown());
        } finally {
            System.setProperty("internet.check.port", port);
        }
    }

    @Test
    public void screensWithoutTheirDataClose() {
        logIn("+8801711000613");
        // With pk6 set to an id that has no profile, the profile screen toasts and finishes. A web
        // view opened through start finishes as well.
        prefs().saveAString("pk6", "999999");
        ProfileActivity profile = start(ProfileActivity.class);
        toast("Profile not found");
        assertTrue(profile.isFinishing());
        assertTrue(start(WebViewActivity.class).isFinishing());
    }

    @Test
    public void emptyNotificationList() {
        logIn("+8801711000614");
        Activity list = start(NotificationListActivity.class);
        until("empty view", () -> list.findViewById(R.id.tvTitle) != null);
        // A new account's notification list shows its empty title. Back from it starts landing.
        assertEquals("No notifications yet", text(list, R.id.tvTitle));
        list.onBackPressed();
        assertTrue(started(list, LandingActivity.class));
    }

    @Test
    public void systemLocaleIsKeptWhenListed() {
        Configuration config = new Configuration(app().getResources().getConfiguration());
        // Each case clears the stored language and country, then wraps a context set to one system
        // locale. bn_BD stays as the default locale, while fr_FR is not kept and the default
        // becomes en_US.
        String[][] cases = {{"bn", "BD", "bn_BD"}, {"fr", "FR", "en_US"}};
        for (String[] c : cases) {
            prefs().removeAKey("language");
            prefs().removeAKey("country");
            config.setLocale(new Locale(c[0], c[1]));
            LocalityContextWrapper.wrap(app().createConfigurationContext(config));
            assertEquals(c[2], Locale.getDefault().toString());
        }
    }
}
