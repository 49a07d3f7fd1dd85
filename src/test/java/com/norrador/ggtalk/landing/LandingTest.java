/*
 * Checks the landing screen after login. Its pager holds five fragments in a fixed order and it
 * opens on the third page, the keypad. Each of the five bottom-bar items selects the matching
 * page, checks its own menu item and sets the toolbar title. The test waits for the calling
 * service to start before it inspects the pages.
 */
package com.norrador.ggtalk.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.norrador.ggtalk.AppTestBase;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.contact.view.fragment.ContactFragment;
import com.norrador.ggtalk.credit.fragment.CreditFragment;
import com.norrador.ggtalk.keypad.view.KeypadFragment;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.landing.fragment.HomeFragment;
import com.norrador.ggtalk.more.fragment.MoreFragment;

import org.junit.Test;

/** The landing screen holds its five pages, opens on the keypad, and the bottom bar moves between them. */
public class LandingTest extends AppTestBase {

    @Test
    public void fivePagesAndBottomBar() {
        logIn("+8801711000005");
        LandingActivity landing = start(LandingActivity.class);
        ViewPager pager = landing.findViewById(R.id.viewpager);
        BottomNavigationView bar = landing.findViewById(R.id.bottom_navigation);
        Toolbar toolbar = landing.findViewById(R.id.toolbar);
        until("calling service started", () -> app().isSinchStarted());
        // Pages are fetched from the adapter by position and only their class is checked. The cast
        // relies on the adapter being a FragmentPagerAdapter.
        assertEquals(5, pager.getAdapter().getCount());
        Class<?>[] pages = {HomeFragment.class, ContactFragment.class, KeypadFragment.class, CreditFragment.class, MoreFragment.class};
        for (int i = 0; i < pages.length; i++) {
            assertTrue(pages[i].isInstance(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i)));
        }
        assertEquals(5, bar.getMenu().size());
        // Index 2 is the keypad, so the toolbar starts with the call title.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(landing.getString(R.string.msg_call), toolbar.getTitle());

        // items, titles and the page classes line up by index, so tapping item i must show page i,
        // check menu item i and set title i. The first item leads to the home page, whose title is
        // the app name.
        int[] items = {R.id.action_history, R.id.action_contact, R.id.action_keypad, R.id.action_credit, R.id.action_more};
        int[] titles = {R.string.app_name, R.string.msg_contact, R.string.msg_call, R.string.msg_credit, R.string.msg_more};
        for (int i = 0; i < items.length; i++) {
            bar.findViewById(items[i]).performClick();
            idle(300);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(bar.getMenu().getItem(i).isChecked());
            assertEquals(landing.getString(titles[i]), toolbar.getTitle());
        }
    }
}
