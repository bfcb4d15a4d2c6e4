/*
 * Two tabs, each a StoryListFragment of the feed type at the same index, with no category. The
 * static getCategoryName returns "" past the end, and getCategoryPosition returns -1 for unknown
 * names.
 */
package com.norvofen.common.ui.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norvofen.common.ui.fragment.StoryListFragment;
import com.norvofen.common.ui.widget.TaggedFragmentStatePagerAdapter;

/**
 * The election news tabs. categoriesId holds the feed type at the same index as the title; a tab
 * is found by either.
 */
public class ElectionNewsStoriesPagerAdapter extends TaggedFragmentStatePagerAdapter {
    private static final String NEWS_STATE_PROVINCE_ELECTION = "state-province-election-2074";
    private static final String NEWS_LATEST = "latest-news";
    private static final String TAG_TEMPLATE = "ELECTION_FEED_FRAGMENT#";

    private static final String[] categories = {"प्रदेश निर्वाचन", "समाचार"};

    /**
     * Must stay the same length and order as categories. getItem reads this array, while getCount
     * reads categories.
     */
    private static final String[] categoriesId = {NEWS_STATE_PROVINCE_ELECTION, NEWS_LATEST};

    public ElectionNewsStoriesPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return categories.length;
    }

    @Override
    public Fragment getItem(int position) {
        return StoryListFragment.from(categoriesId[position], null);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories[position];
    }

    public static String getCategoryName(int position) {
        // Only the upper bound is checked, so a negative position throws.
        if (categories.length > position) {
            return categories[position];
        } else {
            return "";
        }
    }

    @Override
    public int getCategoryPosition(String category) {
        for (int i = 0; i < categories.length; i++) {
            // Accepts either the title or the feed type. For example, "latest-news" and "समाचार"
            // both give 1.
            if (categories[i].equals(category) || categoriesId[i].equals(category)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getTag(int position) {
        // Position 0 gives "ELECTION_FEED_FRAGMENT#0".
        return TAG_TEMPLATE + position;
    }
}
