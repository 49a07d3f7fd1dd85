/*
 * Serves a fixed list of ready-made fragments to a ViewPager: the page at a position is the
 * fragment at that index, and the count is the list size.
 */
package com.norrador.ggtalk.landing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The pages of a pager, one fragment each, in list order.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments;

    public PagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        // The list is kept by reference, so changing it later changes what the pager can show.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
