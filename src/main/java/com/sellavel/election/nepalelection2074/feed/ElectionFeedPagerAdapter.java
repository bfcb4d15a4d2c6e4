/*
 * Supplies the three election feed pages (latest results ticker, Twitter feed and election news
 * stories) with their titles. It also maps tab names to page positions. As a
 * FragmentStatePagerAdapter it calls getItem only when a page has to be created, and each call
 * returns a new fragment.
 */
package com.sellavel.election.nepalelection2074.feed;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norvofen.common.ui.fragment.StoryListFragment;
import com.norvofen.common.util.LanguageUtility;

public class ElectionFeedPagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private final FragmentManager fm;

    public ElectionFeedPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.fm = fm;
    }

    @Override
    public int getCount() {
        // This count must agree with getItem, getPageTitle and getPositionByName, which all assume
        // positions 0 to 2.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = ElectionFeedTickerBasedFragment.newInstance();
                break;
            case 1:
                fragment = ElectionFeedTwitterBasedFragment.newInstance();
                break;
            case 2:
                // Page 2 is a story list for the "state-province-election-2074" source string,
                // with null as the second argument to StoryListFragment.from.
                fragment = StoryListFragment.from("state-province-election-2074", null);
                ((StoryListFragment) fragment).setParentNews(false);
                break;
            // Positions outside 0 to 2 fall back to the ticker page, matching the title fallback.
            default:
                fragment = ElectionFeedTickerBasedFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                // For position 0 the formatted string is "en:New Results,ne:भर्खरै"; both
                // languages go to LanguageUtility in a single string along with the context.
                return LanguageUtility.getLocalizedString(
                        context,
                        String.format("en:%s,ne:%s", "New Results", "भर्खरै")
                );
            case 1:
                return LanguageUtility.getLocalizedString(
                        context,
                        String.format("en:%s,ne:%s", "Twitter Feed", "ट्वीटर")
                );
            case 2:
                return LanguageUtility.getLocalizedString(
                        context,
                        String.format("en:%s,ne:%s", "Election News", "चुनावी समाचार")
                );
        }
        // Any other position gets the same title as position 0.
        return LanguageUtility.getLocalizedString(
                context,
                String.format("en:%s,ne:%s", "New Results", "भर्खरै")
        );
    }

    /**
     * The inverse of getItem's order: "ticker" gives 0, "twitter" 1 and "news" 2. Any other name
     * falls back to 0.
     */
    public int getPositionByName(String name) {
        switch (name) {
            case "ticker":
                return 0;
            case "twitter":
                return 1;
            case "news":
                return 2;
            default:
                return 0;
        }
    }
}
