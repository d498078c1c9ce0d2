/*
 * Backs a ViewPager with fragments and tab titles held in two parallel lists, filled through
 * addFragment and emptied through removeAllFragment. The pager reads pages by position through
 * getItem, getCount and getPageTitle, so both lists must stay the same length, with index i in
 * each belonging to the same page.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The contest details tabs: each page is a fragment with the title its tab shows, in the order
 * they were added.
 */
public class ContestViewPageAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();

    public ContestViewPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appending to both lists together keeps fragment i paired with title i.
     */
    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    /**
     * The pager picks up the new count only after notifyDataSetChanged, which this method does not
     * call.
     */
    public void removeAllFragment() {
        fragmentList.clear();
        titleList.clear();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
