/*
 * Serves fixed lists of fragments and titles to the Home ViewPager; the page count comes from the
 * fragment list alone.
 */
package com.dratero.videobox.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dratero.videobox.model.HomeTitle;
import com.dratero.videobox.ui.home.FragmentEx;

import java.util.List;

/**
 * The Home pager: page i is fragment i, titled with title i.
 */
public class HomeTitlePagerAdapter extends FragmentPagerAdapter {

    private final List<FragmentEx> fragments;
    private final List<HomeTitle> titles;

    /**
     * Both lists are read by position, so titles needs at least as many entries as fragments, or
     * getPageTitle throws IndexOutOfBoundsException.
     */
    public HomeTitlePagerAdapter(FragmentManager manager, List<FragmentEx> fragments, List<HomeTitle> titles) {
        super(manager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for pages its FragmentManager does not hold yet, so
        // each fragment is added once.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position).getTitle();
    }
}
