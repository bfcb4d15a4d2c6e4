/*
 * Hosts two swipeable pages, HOR party results at position 0 and SA at position 1, and picks the
 * opening page from the "seat" argument. onAttach creates the nested pager adapter on the child
 * fragment manager. onCreateView attaches that adapter to the ViewPager and jumps to the requested
 * page. getSharableContent forwards to whichever page is currently selected. Both page fragments
 * implement SharableGenerator, which the cast in getSharableContent depends on.
 */
package com.sellavel.election.nepalelection2074.seat;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sellavel.R;
import com.sellavel.election.nepalelection2074.models.Sharable;
import com.sellavel.election.nepalelection2074.models.SharableGenerator;

public class ElectionSeatDetailFragment extends Fragment implements SharableGenerator {

    private ViewPager mPager;
    /**
     * This resolves to the nested ElectionSeatDetailPagerAdapter below, which shadows the
     * top-level class of the same name in this package.
     */
    private ElectionSeatDetailPagerAdapter mAdapter;

    public static ElectionSeatDetailFragment newInstance(Bundle args) {
        ElectionSeatDetailFragment fragment = new ElectionSeatDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public String getSeatType() {
        // Falls back to "HOR" when the arguments have no "seat" entry or it is null.
        return getArguments().getString("seat", "HOR");
    }

    @Override
    public Sharable getSharableContent() {
        // onCreateView must have run first, since mPager is set there; getItem returns the
        // instance it cached for that position rather than a new one.
        return ((SharableGenerator) mAdapter.getItem(mPager.getCurrentItem())).getSharableContent();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created on attach so it already exists when onCreateView hands it to the pager; it uses
        // the child fragment manager because the pages live inside this fragment.
        mAdapter = new ElectionSeatDetailPagerAdapter(getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_election_pager, container, false);
        layout.setEnabled(false);
        mPager = layout.findViewById(R.id.pager);
        // With only two pages, a limit of 1 keeps both of them alive.
        mPager.setOffscreenPageLimit(1);
        mPager.setAdapter(mAdapter);
        String seatType = getSeatType();
        // getSeatType never returns null here, but an explicitly empty "seat" value skips the jump
        // and leaves the pager on position 0.
        if (!seatType.isEmpty()) {
            // The jump is not animated. For example, "sa" or "SA" opens position 1 directly, and
            // any other value lands on position 0.
            mPager.setCurrentItem(mAdapter.getPositionByName(seatType), false);
        }
        return layout;
    }

    public static class ElectionSeatDetailPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Caches one fragment per position, so getItem hands back the same instance on every call.
         */
        private SparseArray<Fragment> mFragments = new SparseArray<>();

        public ElectionSeatDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (mFragments.get(position) == null) {
                // Position 1 is the SA page; every other position, which in practice means 0, gets
                // the HOR page.
                if (position == 1) {
                    mFragments.put(position, ElectionStateDetailFragment.newInstance());
                } else {
                    mFragments.put(position, ElectionHouseDetailFragment.newInstance());
                }
            }

            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 1) {
                return "प्रदेशसभा";
            } else {
                return "प्रतिनिधिसभा";
            }
        }

        public int getPositionByName(String seat) {
            // The match ignores case: "SA" maps to 1, and any other name, including "HOR" or null,
            // maps to 0.
            if ("SA".equalsIgnoreCase(seat)) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
