/*
 * Maps six tab positions to titles and feed types using two parallel arrays. getItem chooses the
 * kind of page by feed type: the share type gives ShareStoryFragment, the inquiry type gives
 * DeshPradeshNeedyFragment, and the other four give a StoryListFragment of that feed with no
 * category. The static helpers return a title or feed type by position, and "" when the position
 * is past the end. Each page's tag is TAG_TEMPLATE followed by its position.
 */
package com.norvofen.common.ui.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norvofen.common.ui.fragment.DeshPradeshNeedyFragment;
import com.norvofen.common.ui.fragment.StoryListFragment;
import com.norvofen.common.ui.widget.TaggedFragmentStatePagerAdapter;

/**
 * The Desh Pradesh tabs: story feeds, the share-your-story form and the foreign-employment
 * inquiry. categoriesId holds the feed type at the same index as the title.
 */
public class DeshPradeshStoriesPagerAdapter extends TaggedFragmentStatePagerAdapter {
    private static final String NEWS_DESH_PRADESH = "deshparadesh-news";
    private static final String NEWS_DESH_PRADESH_FEATURED = "deshparadesh-featured";
    private static final String NEWS_DESH_PRADESH_STORY = "deshparadesh-story";
    private static final String NEWS_DESH_PRADESH_SHARE = "deshparadesh-share";
    private static final String NEWS_DESH_PRADESH_INQUIRY = "deshparadesh-inquiry";
    private static final String NEWS_DESH_PRADESH_UPAYOGI = "deshparadesh-upayogi";
    private static final String TAG_TEMPLATE = "DESH_PRADESH_FRAGMENT#";

    /**
     * Both arrays must keep the same length and order. getCount reads categories, but getItem
     * reads categoriesId at the same index, so a mismatch gives the wrong feed or an
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] categories = {
            "समाचार", "विशेष", "मेरो कथा मेरो भोगाई", "अनुभव/समस्या", "प्रश्न उत्तर", "उपयोगी जानकारी"};

    private static final String[] categoriesId = {
            NEWS_DESH_PRADESH, NEWS_DESH_PRADESH_FEATURED, NEWS_DESH_PRADESH_STORY,
            NEWS_DESH_PRADESH_SHARE, NEWS_DESH_PRADESH_INQUIRY, NEWS_DESH_PRADESH_UPAYOGI};

    public DeshPradeshStoriesPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return categories.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 3 resolves to the share type, and position 4 to the inquiry type. The remaining
        // positions all fall through to a story list.
        String newsType = categoriesId[position];
        if (NEWS_DESH_PRADESH_SHARE.equals(newsType)) {
            return ShareStoryFragment.from(newsType, null);
        } else if (NEWS_DESH_PRADESH_INQUIRY.equals(newsType)) {
            return new DeshPradeshNeedyFragment();
        }
        return StoryListFragment.from(newsType, null);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories[position];
    }

    public static String getCategoryName(int position) {
        // Only the upper bound is checked. A negative position throws
        // ArrayIndexOutOfBoundsException instead of returning "".
        if (categories.length > position) {
            return categories[position];
        } else {
            return "";
        }
    }

    /**
     * The feed type of the tab.
     */
    public static String getCategoryId(int position) {
        // Uses the same upper-bound-only check as getCategoryName. For example, position 5 gives
        // "deshparadesh-upayogi" and position 6 gives "".
        if (categoriesId.length > position) {
            return categoriesId[position];
        } else {
            return "";
        }
    }

    @Override
    public int getCategoryPosition(String category) {
        // Matches the shown title only, not the feed type. For example, "विशेष" gives 1, while
        // "deshparadesh-featured" gives -1.
        for (int i = 0; i < categories.length; i++) {
            if (categories[i].equals(category)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getTag(int position) {
        // Position 2 gives "DESH_PRADESH_FRAGMENT#2".
        return TAG_TEMPLATE + position;
    }
}
