/*
 * Exercises the dial pad on the landing screen, using the shared helpers for login, typing digits
 * and opening the call-type sheet. The first test picks a country through the search screen and
 * feeds its result back by hand, then clears the country, dials a registered number and checks the
 * formatted number, the rate and the video option on the sheet. The second test checks the two
 * refusals on tapping call: a field that holds only the dialing code, and a code that matches no
 * country.
 */
package com.norrador.ggtalk.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.keypad.view.SearchCountryActivity;
import com.norrador.ggtalk.landing.activity.LandingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The keypad dials a number, picks a country, shows the server's rate and offers the call types. */
public class KeypadTest extends CallTestBase {

    /**
     * Reads a `TextView`'s text by id; used for both labels and the number field.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dialCountryRateAndSheet() {
        logIn("+8801711000102");
        LandingActivity landing = landing("+8801711000101");
        assertEquals("Bangladesh", text(landing, R.id.text_view_country_name));

        landing.findViewById(R.id.text_view_country_name).performClick();
        // The request intent is kept because the result must be delivered back against it by hand.
        Intent request = shadowOf(landing).peekNextStartedActivityForResult().intent;
        SearchCountryActivity search = (SearchCountryActivity) startNext(landing);
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("japan", false);
        RecyclerView list = search.findViewById(R.id.countryCodeRecyclerView);
        // The list is measured and laid out so that its row views exist; without this,
        // `getChildAt(0)` has nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("+81", ((TextView) list.getChildAt(0).findViewById(R.id.tvCountryCode)).getText().toString());
        list.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        // The search screen's result is handed to the landing screen, since nothing routes it
        // automatically here.
        shadowOf(landing).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        idle();
        assertEquals("Japan", text(landing, R.id.text_view_country_name));
        // Picking Japan puts its code, "+81", into the number field.
        assertEquals("+81", text(landing, R.id.edit_text_input_number));

        // A long press on backspace clears the number, and the country falls back to Bangladesh.
        landing.findViewById(R.id.iv_back_space).performLongClick();
        idle();
        assertEquals("Bangladesh", text(landing, R.id.text_view_country_name));
        landing.findViewById(R.id.tv_key_plus).performClick();
        // This number logged in at the start of the test, so the sheet offers video below.
        Dialog sheet = dialAndCall(landing, "8801711000102");
        // The typed digits are shown grouped as "+880 1711-000102".
        assertEquals("+880 1711-000102", text(landing, R.id.edit_text_input_number));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.layout_video_call).getVisibility());
        assertEquals("Paid call, 1 credits/min", ((TextView) sheet.findViewById(R.id.tv_paid_call)).getText().toString());
        sheet.findViewById(R.id.tv_cancel).performClick();
        // Cancel dismisses the sheet without calling.
        assertFalse(sheet.isShowing());
    }

    /** A number that is only the dialing code is refused; a number of an unknown code leaves no country chosen. */
    @Test
    public void invalidNumberAndUnknownCode() {
        LandingActivity landing = landing("+8801711000111");
        // The field holds only the dialing code, so the call is refused with a toast.
        landing.findViewById(R.id.tv_call).performClick();
        assertEquals(landing.getString(R.string.input_valid_no), ShadowToast.getTextOfLatestToast());
        EditText field = landing.findViewById(R.id.edit_text_input_number);
        // Four taps remove the four characters of "+880", leaving the field empty.
        for (int i = 0; i < 4; i++) landing.findViewById(R.id.iv_key_cross).performClick();
        landing.findViewById(R.id.tv_key_plus).performClick();
        // With "+" and "0" the field reads "+0", a code that matches no country.
        landing.findViewById(KEYS[0]).performClick();
        idle();
        assertEquals("+0", field.getText().toString());
        assertEquals(landing.getString(R.string.select_country), text(landing, R.id.text_view_country_name));
        // With no country chosen, the call is refused with a different toast.
        landing.findViewById(R.id.tv_call).performClick();
        assertEquals(landing.getString(R.string.please_select_country), ShadowToast.getTextOfLatestToast());
    }
}
