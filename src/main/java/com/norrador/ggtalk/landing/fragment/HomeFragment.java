/*
 * Builds two new child fragments each time its view is created and hands them to a PagerAdapter on
 * the child fragment manager, with a TabLayout bound to the pager. When the fragment is recreated,
 * onCreate first removes the children the system restored, so only the ones built in onViewCreated
 * remain. The public fields let the host reach the two tabs. Contact sync and activity results are
 * passed on to those tabs, and page changes ask LandingActivity to refresh its menu.
 */
package com.norrador.ggtalk.landing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.call.view.fragment.CallHistoryFragment;
import com.norrador.ggtalk.chat.view.fragment.ChatHistoryListFragment;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.landing.adapter.PagerAdapter;

import java.util.ArrayList;

/**
 * The history page of the landing screen: the call history and the message history as two tabs.
 * The argument "home_page_no" picks the tab shown first (0 calls, 1 messages).
 */
public class HomeFragment extends Fragment {

    /**
     * Public so the host can reach the tabs; null until onViewCreated, then replaced each time the
     * view is built.
     */
    public CallHistoryFragment mCallHistoryFragment;
    public ChatHistoryListFragment mMessageHistoryFragment;
    private ViewPager viewPagerHistory;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager holds restored children only when the fragment is recreated.
        if (savedInstanceState != null) {
            // The tabs are built anew below, so the restored ones are dropped.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f != null && f.isAdded()) {
                    transaction.remove(f);
                }
            }
            // Committed at once, before the view is built, so the old children are gone when the
            // pager adds the new ones; state loss is allowed because that state is not reused.
            transaction.commitNowAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCallHistoryFragment = new CallHistoryFragment();
        mMessageHistoryFragment = new ChatHistoryListFragment();
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(mCallHistoryFragment);
        fragments.add(mMessageHistoryFragment);

        viewPagerHistory = view.findViewById(R.id.viewpager_history);
        // The child manager keeps the tab fragments inside this fragment.
        viewPagerHistory.setAdapter(new PagerAdapter(getChildFragmentManager(), fragments));
        TabLayout tabHistory = view.findViewById(R.id.tab_history);
        tabHistory.setupWithViewPager(viewPagerHistory);
        // The adapter gives no page titles, so the labels are set here, after setupWithViewPager
        // has made one tab per page.
        tabHistory.getTabAt(0).setText(R.string.title_history_tab_calls);
        tabHistory.getTabAt(1).setText(R.string.title_history_tab_messages);
        // Acts only while this fragment is visible to the user and hosted by LandingActivity; it
        // passes 0 whatever the tab.
        viewPagerHistory.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The toolbar actions of the history page depend on the tab shown.
                if (getUserVisibleHint() && getActivity() instanceof LandingActivity) {
                    ((LandingActivity) getActivity()).updateMenu(0);
                }
            }
        });
        // ViewPager clamps a value outside 0..1 to the nearest page.
        viewPagerHistory.setCurrentItem(getArguments() == null ? 0 : getArguments().getInt("home_page_no", 0));
    }

    public int getSelectedHistoryPage() {
        // Returns 0 before the view exists, the same as the call tab.
        return viewPagerHistory == null ? 0 : viewPagerHistory.getCurrentItem();
    }

    public void onContactSynced() {
        // Each tab is told only while it is added, so a tab not yet attached is skipped.
        if (mCallHistoryFragment != null && mCallHistoryFragment.isAdded()) {
            mCallHistoryFragment.onContactSynced();
        }
        if (mMessageHistoryFragment != null && mMessageHistoryFragment.isAdded()) {
            mMessageHistoryFragment.onContactSynced();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The message tab starts its chooser through this fragment, so its result arrives here.
        if (mMessageHistoryFragment != null) {
            // Every result is passed on, whatever its request code.
            mMessageHistoryFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
