/*
 * Supplies the pages of a category pager from two parallel arrays. categories gives the page count
 * and tab titles, and categoriesId gives each page's feed type and category id for
 * StoryListFragment.from. The one exception is the entry marked "-100", which becomes a
 * SavedStoryFragment. Pages are tagged "FEED_FRAGMENT#" plus their position, which is how
 * updateProfressViewOffset finds a page's fragment.
 */
package com.norvofen.common.ui.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norvofen.common.ui.fragment.SavedStoryFragment;
import com.norvofen.common.ui.fragment.StoryListFragment;
import com.norvofen.common.ui.widget.TaggedFragmentStatePagerAdapter;

public class NewsStoriesPagerAdapter extends TaggedFragmentStatePagerAdapter{
    private static final String NEWS_CATEGORIES = "categories";
    private static final String NEWS_FEATURED = "news-featured";
    private static final String NEWS_LATEST = "latest-news";
    private static final String NEWS_MERO_PANI_BHANNU_CHA = "citizen-report";
    private static final String NEWS_PROMOTED = "promoted-contents";
    private static final String NEWS_POPULAR = "popular";
    private static final String TAG_TEMPLATE = "FEED_FRAGMENT#";

    /**
     * Runs parallel to categoriesId: index i of each array describes the same page, so both must
     * keep 15 entries in the same order.
     */
    private static final String[] categories = {
            "न्यूज मार्क","समाचार","विशेष","विचार/अनुभूति","धेरैले पढेको",
            "प्रवर्धित सामग्री","राजनीति","समाज","मनोरञ्जन","विज्ञान प्रविधि",
            "अर्थ","खेल","अन्तर्राष्ट्रिय","साहित्य-कला","मेरो पनि भन्नु छ"};

    /**
     * Each pair is {feed type, category id}, and either may be null; only the first pair carries
     * "-100", the value getItem tests for.
     */
    private static final String[][] categoriesId = {
            {null,"-100"}, {NEWS_LATEST,null}, {NEWS_FEATURED,null}, {NEWS_CATEGORIES,"25"},
            {NEWS_POPULAR,null}, {NEWS_PROMOTED, null}, {NEWS_CATEGORIES,"14"}, {NEWS_CATEGORIES,"17"},
            {NEWS_CATEGORIES,"16"}, {NEWS_CATEGORIES,"19"}, {NEWS_CATEGORIES,"15"},
            {NEWS_CATEGORIES,"18"}, {NEWS_CATEGORIES,"24"}, {NEWS_CATEGORIES,"29"},{NEWS_MERO_PANI_BHANNU_CHA,null}
    };

    public NewsStoriesPagerAdapter(FragmentManager fm){
        super(fm);
    }

    @Override
    public int getCount() {
        return categories.length;
    }

    /**
     * For example, position 6 gives from("categories", "14"), position 1 gives from("latest-news",
     * null), and position 0 gives the saved-story page.
     */
    @Override
    public Fragment getItem(int position) {
        if("-100".equals(categoriesId[position][1])){
            return new SavedStoryFragment();
        }else {
            return StoryListFragment.from(
                    categoriesId[position][0],
                    categoriesId[position][1]
            );
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories[position];
    }

    /**
     * Positions at or past the end give "" instead of throwing.
     */
    public static String getCategoryName(int position){
        if(categories.length > position){
            return categories[position];
        }else{
            return "";
        }
    }

    /**
     * Returns the first element of the pair, the feed type, so position 3 gives "categories" and
     * position 0 gives null.
     */
    public static String getCategoryId(int position){
        if(categoriesId.length > position){
            return categoriesId[position][0];
        }else{
            return "";
        }
    }

    /**
     * Uses an exact, case-sensitive title match where the first match wins; -1 means no match,
     * which includes a null category.
     */
    @Override
    public int getCategoryPosition(String category){
        int position = -1;
        for(int i=0;i<categories.length;i++){
            if(categories[i].equals(category)){
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public String getTag(int position) {
        return TAG_TEMPLATE+position;
    }

    /**
     * The offset goes to the page's fragment that the pager holds under its tag; a page that is
     * not held now has no fragment to take it.
     */
    public void updateProfressViewOffset(int position,int offset){
        StoryListFragment fragment = (StoryListFragment) fragmentManager.findFragmentByTag(getTag(position));
        if (fragment != null) {
            fragment.updateProgressViewOffset(offset);
        }
    }

}
