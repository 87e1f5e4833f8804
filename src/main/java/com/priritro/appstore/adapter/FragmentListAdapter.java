/*
 * Pager adapter over a list of fragments: page i is fragments[i], and the page count is the list's
 * size.
 */
package com.priritro.appstore.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of a ViewPager, one fragment each, in the list's order.
 */
public class FragmentListAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a page only when its FragmentManager has none for that
        // position, so the list order must not change.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
