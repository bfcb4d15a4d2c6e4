package com.norvofen.common.ui.activity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * A screen of named pages.
 */
public abstract class GenericViewPagerActivity extends HPBaseActivity {

    /**
     * Pages that can also be found by name, e.g. from a link's query.
     */
    public static abstract class GenericFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        public GenericFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The page called name; the first page when no page is.
         */
        public int getPositionByName(String name) {
            // The base class knows no names, so every name gives the first page. Subclasses
            // override this to map names to pages.
            return 0;
        }
    }
}
