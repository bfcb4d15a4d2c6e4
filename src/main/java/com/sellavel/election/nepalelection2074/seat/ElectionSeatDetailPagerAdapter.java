/*
 * Two-page adapter built on the shared generic pager base class. Position 1 maps to the SA
 * fragment and any other position maps to the HOR one.
 */
package com.sellavel.election.nepalelection2074.seat;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norvofen.common.ui.activity.GenericViewPagerActivity;

public class ElectionSeatDetailPagerAdapter extends GenericViewPagerActivity.GenericFragmentStatePagerAdapter {

    public ElectionSeatDetailPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on every call, unlike the nested adapter in
        // ElectionSeatDetailFragment, which caches its fragments.
        if (position == 1) {
            return ElectionStateDetailFragment.newInstance();
        } else {
            return ElectionHouseDetailFragment.newInstance();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 1) {
            return "प्रदेशसभा";
        } else {
            return "प्रतिनिधिसभा";
        }
    }

    @Override
    public int getPositionByName(String seat) {
        // The match ignores case, so "sa" also selects position 1.
        if ("SA".equalsIgnoreCase(seat)) {
            return 1;
        } else {
            return 0;
        }
    }
}
