/*
 * Pager for the schedule screen with seven pages, one per weekday from Sun to Sat. Each page is a
 * ProgramScheduleFragment whose day index is its position, and each fragment is tagged
 * "FEED_FRAGMENT#" plus that position.
 */
package com.sellavel.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norvofen.common.ui.widget.TaggedFragmentStatePagerAdapter;

public class ProgramSchedulePagerAdapter extends TaggedFragmentStatePagerAdapter {
    private static final String[] categories = {"Sun", "Mon", "Tue", "Wed", "Thr", "Fri", "Sat"};
    private static final String TAG_TEMPLATE = "FEED_FRAGMENT#";

    public ProgramSchedulePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public static String getCategoryName(int position) {
        // Positions past the end give an empty string; a negative position is not checked and
        // throws ArrayIndexOutOfBoundsException.
        if (categories.length > position) {
            return categories[position];
        }
        return "";
    }

    public void updateProfressViewOffset(final int offset, int pos) {
    }

    @Override
    public int getCount() {
        return categories.length;
    }

    @Override
    public Fragment getItem(int position) {
        // The position is passed unchanged as the day key that the fragment looks up in the
        // schedule map.
        return ProgramScheduleFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories[position];
    }

    @Override
    public String getTag(int position) {
        return TAG_TEMPLATE + position;
    }
}
